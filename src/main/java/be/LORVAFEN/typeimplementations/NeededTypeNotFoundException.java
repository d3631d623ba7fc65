package be.LORVAFEN.typeimplementations;

/**
 * Unchecked counterpart of the NotFoundException of a type lookup, for callers to whom a missing type is fatal.
 */
public final class NeededTypeNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message names the type
     * @param cause the NotFoundException of the lookup
     */
    public NeededTypeNotFoundException(String message, Throwable cause) {
        // Keeping the cause leaves the NotFoundException of the lookup reachable through getCause.
        super(message, cause);
    }
}
