package be.LORVAFEN.client.jsba;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the relvars whose tuples the annotated DBObject class stands for.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Relvars {
	/**
	 * The runtime retention lets this be read reflectively; one class may name several relvars.
	 */
	String[] relvarNames();
}
