package be.LORVAFEN.typeimplementations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * The marker annotation for a relational operator generator class whose
 * operator takes exactly one relation argument (plus, possibly, text
 * arguments), such as RENAME, RESTRICT, EXTEND, GROUP or UNPACK.
 * RelationalOperator.isMonoRelationOperator() tests for it.
 */

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MonoRelationOperator {

}
