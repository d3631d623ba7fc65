package be.LORVAFEN.messages;

/**
 * Has no fields; a file pool request carries nothing beyond its type.
 */
public class FilePoolParams extends MessageParams {
}
