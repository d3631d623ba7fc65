package be.LORVAFEN.client.jsba;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines one attribute: its name, its type name, and whether its value text must be escaped. On a
 * setter taking a ValueBuffer it marks the setter DBObjectFactory uses for that attribute; inside a
 * {@link GetterMethod} it describes the attribute the getter delivers.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
public @interface AttributeDef {
	String attributeName();

	// A type name such as STRING or LONG, as used on the setters in this package.
	String typeName();

	// False unless given.
	boolean requiresEscaping() default false;
}
