/*
 * Monitor command that reports JVM resources as a one-tuple relation of four INT attributes:
 * available processors, free memory, used memory and maximum memory, with the memory figures in
 * kilobytes. Values are read from Runtime at call time, so each call gives a fresh snapshot. The
 * attribute names are looked up once into static fields shared by all calls.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;

final class SystemResourceCommand extends MonitorCommandHandler {
	 
	private static MonitorCommandHandler INSTANCE = new SystemResourceCommand();

	static MonitorCommandHandler getInstance() {
		return INSTANCE;
	}

	private SystemResourceCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		// All four attributes share the built-in INT declaration, cast to a scalar type
		// declaration for the heading.
		ScalarTypeDeclaration intType = (ScalarTypeDeclaration) TypeDeclaration.INT;
		final Runtime rt = Runtime.getRuntime();
		// Used memory is total minus free heap. Each byte count is divided by 1024 before
		// narrowing to int; for example, a total of 536870912 and a free figure of 268435456 bytes
		// give USEDMEMORY 262144. The Runtime figures come from separate calls, so they can shift
		// slightly between reads.
		return new Relation(
				new Heading(
						MyTreeMap.createMap(
								new MyReadOnlyEntry(
										availableProcessorsName,
										intType),
										new MyReadOnlyEntry(
												freeMemoryName,
												intType),
												new MyReadOnlyEntry(
														usedMemoryName,
														intType),
														new MyReadOnlyEntry(
																maxFreeMemoryName,
																intType)),
						false),
						new RelationBuffer(
								MyHashSet.createSet(
										new TupleBuffer[]{
												new TupleBuffer(
														true,
														MyHashMap.createMap(												
																new MyReadOnlyEntry(
																		availableProcessorsName,
																		DbmsIntImplementation.getValueBuffer(rt.availableProcessors())),
																		new MyReadOnlyEntry(
																				freeMemoryName,
																				DbmsIntImplementation.getValueBuffer((int)(rt.freeMemory() / 1024L))),
																				new MyReadOnlyEntry(
																						usedMemoryName,
																						DbmsIntImplementation.getValueBuffer((int)((rt.totalMemory() - rt.freeMemory()) / 1024L))),
																						new MyReadOnlyEntry(
																								maxFreeMemoryName,
																								DbmsIntImplementation.getValueBuffer((int)(rt.maxMemory() / 1024L)))))})));
	}
	
	final private static NameIdentifier availableProcessorsName = 
		NameIdentifier.get("AVAILABLEPROCESSORS");
	final private static NameIdentifier freeMemoryName =
		NameIdentifier.get("FREEMEMORY");
	final private static NameIdentifier usedMemoryName =
		NameIdentifier.get("USEDMEMORY");
	/**
	 * This attribute carries Runtime.maxMemory in kilobytes.
	 */
	final private static NameIdentifier maxFreeMemoryName =
		NameIdentifier.get("MAXFREEMEMORY");
	
}
