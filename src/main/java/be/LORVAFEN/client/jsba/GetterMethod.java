package be.LORVAFEN.client.jsba;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that delivers an attribute value for the relvars named. With one attribute
 * definition it applies to every relvar named; otherwise the definition at the relvar's position is
 * used.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GetterMethod {
	String[] relvarNames();

	/**
	 * Either one entry, or one per relvar name in the same order; DBObjectGetters picks by that
	 * position.
	 */
	AttributeDef[] attributeDefs();
}
