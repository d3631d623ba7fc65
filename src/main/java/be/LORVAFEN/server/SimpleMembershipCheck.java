package be.LORVAFEN.server;

/**
 * A membership check that decides on the tuple alone (a filter or a pair of filters), under the
 * name its implementers use.
 */
interface SimpleMembershipCheck extends TupleMembershipCheck {

}
