/*
 * Base for hot restart wire forms; it adds only the type ID that all of them share to the compiled
 * monitor command base.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class HotRestartMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 1075335553;

	HotRestartMessageType(Version version, Version minimumThatSupportsThisType) {
		super(HotRestartMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

//	  Local Variables:
//	  mode: java
//	  c-basic-offset: 4
//	  tab-width: 4
//	  End:
