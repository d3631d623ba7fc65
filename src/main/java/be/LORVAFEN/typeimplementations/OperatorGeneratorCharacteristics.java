package be.LORVAFEN.typeimplementations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * The annotation to be used by an operation implementation generator
 * class for specifying the characteristics of itself.
 */

@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperatorGeneratorCharacteristics {

    /**
     * <p>
     * Used for defining the maximum number of explicit argument expressions
     * that the operation implementation generator will take.
     */
    public int maximumArgumentCount();

    /**
     * <p>
     * Used for defining the minimum number of explicit argument expressions
     * that the operation implementation generator will take.
     */
    public int minimumArgumentCount();

    /**
     * <p>
     * Used for defining the name that can be used for invoking an operation
     * implementation generated for this operation implementation
     * generator.
     * <p>
     * @return the generator name
     */
    public String name();

    /**
     * <p>
     * Used for defining the types of the argument expressions
     * that will be taken.
     * <p>
     * @return the signature
     */
    public OperatorGeneratorArgumentType[] signature();

}
