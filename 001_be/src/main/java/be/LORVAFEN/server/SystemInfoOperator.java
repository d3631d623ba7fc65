package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Arrays;
import java.util.HashSet;

final class SystemInfoOperator extends AbstractValueLookup
{
	private static AbstractValueLookup instance=new SystemInfoOperator();
	static AbstractValueLookup getInstance()
	{
		return instance;
	}
	private SystemInfoOperator() 
	{
		//make a private constructor to enforce singleton creation
	}
	/**
	 * Return a relation to the caller with details relevant to this database system.
	 * <p>Currently these details include (memory sizes in KB):
	 * <ul><li>the number of available processors = Runtime.getRuntime().availableProcessors()
	 * <li>free memory = Runtime.getRuntime().freeMemory()
	 * <li>used memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
	 * <li>max free memory = Runtime.getRuntime().maxMemory()
	 * @param q No parameter values accepted
	 * @return A relation holding one tuple with the system information
	 */
	@Override
	Relation lookupValue(String q, Session session)
	{
		Runtime runtime = Runtime.getRuntime();
		int availableProcessors = runtime.availableProcessors();
		// Sizes are given in KB by integer division, so 512 MiB becomes 524288. An int holds
		// values up to about 2 TiB in KB.
		int freeMemory = (int)(runtime.freeMemory()/1024L);
		int usedMemory = (int)((runtime.totalMemory() - runtime.freeMemory())/1024L);
		int maxFreeMemory = (int)(runtime.maxMemory()/1024L); //The maximum amount of memory that the Java virtual machine will attempt to use.

		AttributeType myType = ServerEngine.lookupType("INT",null);
		Attribute processors = new Component(ServerEngine.attributeNameType.parseValue("AVAILABLEPROCESSORS"), myType);
		Attribute free = new Component(ServerEngine.attributeNameType.parseValue("FREEMEMORY"), myType);
		Attribute used = new Component(ServerEngine.attributeNameType.parseValue("USEDMEMORY"), myType);
		Attribute maxfree = new Component(ServerEngine.attributeNameType.parseValue("MAXFREEMEMORY"), myType);
		IntersectableHashMap values = new IntersectableHashMap();
		// Each figure passes through its string form so it is parsed as an INT value.
		values.put(processors.getDomainName(),processors.parseValueOrFail(availableProcessors + ""));
		values.put(free.getDomainName(),free.parseValueOrFail(freeMemory + ""));
		values.put(used.getDomainName(),used.parseValueOrFail(usedMemory + ""));
		values.put(maxfree.getDomainName(),maxfree.parseValueOrFail(maxFreeMemory + ""));
		// Four INT attributes; the relation always holds exactly one tuple.
		Heading2 newHeading = new Heading2(new HashSet(Arrays.asList(new Attribute[]{processors,free,used,maxfree})));
		Relation result = new Relation(newHeading);
		result.addTupleWithoutHeadingCheck(new Tuple2(values,newHeading));
		return result;
	}
}
