package be.LORVAFEN.client.jsba;

/**
 * Marks a Java class whose instances stand for tuples of one or more relvars. The attribute values
 * are read through the getters the class offers for each relvar: getters annotated with
 * {@link GetterMethod}, or getters named get&lt;Relvar&gt;&lt;Attribute&gt; returning the value text.
 */
public interface DBObject {
}
