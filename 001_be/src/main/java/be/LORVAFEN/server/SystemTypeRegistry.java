/*
 * Maps the parsed names of the system catalog relvars to the singleton objects that serve them, in
 * a read-only map built once when the registry singleton is created.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.HashMap;
import java.util.Map;

final class SystemTypeRegistry 
{
	/**
	 * Initialised while the static instance is constructed, so ServerEngine.relvarNameType must be
	 * usable by the time this class is first loaded.
	 */
	private final Map typeMap=buildTypeMap();
	
	private static SystemTypeRegistry instance=new SystemTypeRegistry();
	static SystemTypeRegistry getInstance() 
	{
		return instance;
	}
	private SystemTypeRegistry()
	{
		//don't allow instanciation from outside
	}

	private Map buildTypeMap()
	{
		HashMap hashmap=new HashMap();
		hashmap.put(ServerEngine.relvarNameType.parseValue("RELVARATTRIBUTE"),EmptyIndexSource.getInstance()); 
		hashmap.put(ServerEngine.relvarNameType.parseValue("VIRTUALRELVAR"),ConstantRelationHolder.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("KEY"),SingletonEmptyOperation.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("KEYATTRIBUTE"),ImpactedConstraintsHolder.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("TUPLECONSTRAINT"),StaticRelation.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("DATABASECONSTRAINT"),PlanBaseSingleton.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("RECORDTYPE"), DefaultOperatorSet2.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("RECORDATTRIBUTE"), PlanBaseUnordered.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("INDEX"), PairedOperatorSingleton.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("INDEXCOMPONENT"), DefaultHandler.getInstance());
		hashmap.put(ServerEngine.relvarNameType.parseValue("TUPLEINDEX"), DefaultInstance.getInstance());
		return new MyReadOnlyMap(hashmap);
	}
	BaseRelation getType(TypedValue typedValue) 
	{
		// Keys are parsed relvar-name values, so a lookup matches only when the TypedValue equals
		// one of them; the stored object is returned cast to BaseRelation.
		return (BaseRelation) typeMap.get(typedValue);
	}

}
