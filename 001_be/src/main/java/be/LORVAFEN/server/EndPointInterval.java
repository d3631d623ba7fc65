/*
 * Builds an Operator from a name and relvar type, with an IntervalEndPointOfOperatorImplementation
 * over that same type and the given flags.
 */
package be.LORVAFEN.server;

final class EndPointInterval extends Operator {

    /**
     * Only class constructor
     */
    EndPointInterval(String name, AttributeType relvarType, String intervalFlags) {
        super(name, new IntervalEndPointOfOperatorImplementation(relvarType, intervalFlags), relvarType);
    }
}
