/*
 * Result of UNPACK validation; hands heading, string and key definitions unchanged to its
 * superclass.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;

public class UNPACKInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
    public UNPACKInvocationResultDetails(Heading h, String r, Collection keyDefs) {
        super(h,r,keyDefs);
    }
}
