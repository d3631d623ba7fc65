package be.LORVAFEN.server;

/**
 * Singleton ConditionRule combining a strict and a lenient relocation resolver.
 */
final class RelocatorHolder extends ConditionRule {
    /**
     * Created eagerly at class load. The private constructor keeps this the only instance.
     */
    private static RelocatorHolder instance = new RelocatorHolder();
    
    static RelocatorHolder getInstance() {
        return instance;
    }
    
    private RelocatorHolder() {
        super(new StrictRelocationResolver(), new LenientRelocationResolver());
    }
}
