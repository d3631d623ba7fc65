package be.LORVAFEN.server;

/**
 * A sequence generator.
 *
 */
final class SequenceGenerator {
    
    /**
     * Starts at the smallest long, so the first id is Long.MIN_VALUE + 1; ids increase by one and
     * are unique within one run.
     */
    private static long counter=Long.MIN_VALUE;
    

    /**
     * Creates a new sequence id.
     * @return a new sequence id.
     */
    static synchronized Long nextId() {
        return new Long(++counter);
    }
    
    private SequenceGenerator() {
        // No instantiation necessary
    }
    
    
}
