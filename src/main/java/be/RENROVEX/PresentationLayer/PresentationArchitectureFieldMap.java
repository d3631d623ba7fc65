/*
 * Registers the architecture value getters under fixed field names such as "Date", "Userid" and
 * "USERSESSIONTOKEN", in one shared map that getInstance returns. Each getter is itself a shared
 * instance from its own getInstance. Lookups use HashMap's case-sensitive String keys, so "Userid"
 * and "USERID" are different keys.
 */
package be.RENROVEX.PresentationLayer;

import java.util.HashMap;

final class PresentationArchitectureFieldMap extends HashMap<String,ArchitectureValueGetter> {

	/**
	 * Created when the class is loaded, so the map is already filled before the first getInstance
	 * call.
	 */
	private static PresentationArchitectureFieldMap instance = new PresentationArchitectureFieldMap();
	static PresentationArchitectureFieldMap getInstance()
		{ return instance; }
	private static final long serialVersionUID = -8313999835008551056L;
	
	/**
	 * Private, so the only map is the static instance; put replaces the value if a key is entered
	 * twice.
	 */
	private PresentationArchitectureFieldMap() {
		super();
		put("CharSet"           ,                     ArchitectureValueGetterForCharSet.getInstance());
		put("Date"              ,                  ArchitectureValueGetterForDate.getInstance());
		put("Time"              ,                  ArchitectureValueGetterForTime.getInstance());
		put("Message"           ,               ArchitectureValueGetterForMessage.getInstance());
		put("ApplicationName"   ,       ArchitectureValueGetterForApplicationName.getInstance());
		put("ServerInfo"        ,            ArchitectureValueGetterForServerInfo.getInstance());
		put("PresentationName"  ,      ArchitectureValueGetterForPresentationName.getInstance());
		put("PresentationFunction",  ArchitectureValueGetterForPresentationFunction.getInstance());
		put("Userid"            ,                ArchitectureValueGetterForUserid.getInstance());
		put("USERSESSIONID"     ,               ArchitectureValueGetterForUSERSESSIONID.getInstance());
		put("USERSESSIONTOKEN"  ,               ArchitectureValueGetterForUSERSESSIONTOKEN.getInstance());
	}


}
