/*
 * Base for kill connection wire forms; it adds only their shared type ID to the compiled monitor
 * command base class.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class KillConnectionMessageType extends ExecuteCompiledMonitorCommandMessageType {
    public static final int MESSAGETYPEID = 823246967;

    KillConnectionMessageType(Version version, Version minimumThatSupportsThisType) {
        super(KillConnectionMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
    }
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
