/*
 * Resolves an implementation depending on the message class: an operator implementation by
 * invocation name and argument type names, or a type implementation by type name. It then packs
 * two byte images of that implementation into a one-tuple relation whose two attributes both have
 * the BITS type. The class file is read as a resource through the implementation's own class, so
 * it comes from wherever that class was loaded. Any I/O failure is reported as error 556.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerTypeImplementationCommand;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.GetOperatorImplementationMessage;
import be.LORVAFEN.messages.GetTypeImplementationMessage;
import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Monitor command that ships a type (or operator) implementation to the client: both its serialized
 * instance and its class file bytes.
 */
final class TypeImplementationDumpCommand extends MonitorCommandHandler {
	 
	private static MonitorCommandHandler INSTANCE = new TypeImplementationDumpCommand();

	static MonitorCommandHandler getInstance() {
		return INSTANCE;
	}

	private TypeImplementationDumpCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		// GETOPERATORIMPLEMENTATION ships an operator implementation in the same two attributes.
		final Object typeImplementation = commandInstance instanceof GetOperatorImplementationMessage
			? OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
					NameIdentifier.get(((GetOperatorImplementationMessage)commandInstance).getOperatorInvocationName()),
					new CollectionTransformer(StringToNameIdentifierTransformer.getInstance())
							.transformToList(((GetOperatorImplementationMessage)commandInstance).getArgumentTypeNames()))
			: ServerEngine.getTypeImplementation(((GetTypeImplementationMessage)commandInstance).getTypeName());
		final String clName = typeImplementation.getClass().getName();
		// The resource name is the qualified class name with dots turned into slashes and .class
		// appended, after one leading character. For example, class a.b.C gives a/b/C.class after
		// that character. Try-with-resources closes the stream on every path.
		try (InputStream is =
			typeImplementation.getClass().getResourceAsStream(
					new StringBuilder(String.valueOf((char)0x2F))
							.append(clName.replace('.', '/'))
							.append(".class").toString())) { //$NON-NLS-1$
			ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
			byte[] buf = new byte[8 * 1024];
			int len;
			// Copies the class file in 8 KiB chunks until read returns -1. The output buffer grows
			// as needed, so 8 KiB is only its starting size.
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			final byte[] classImage = bos.toByteArray();
			// A fresh buffer receives the Java serialization of the implementation instance. If
			// the object is not serializable, writeObject throws an IOException, which becomes
			// error 556 below.
			bos = new ByteArrayOutputStream(2 * 1024);
			final ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(typeImplementation);
			final byte[] serialization = bos.toByteArray();
			final Set tupleSet = new HashSet(); 
			final Map tupleMap = new HashMap();
			// The tuple and heading both key on ATTRIBUTENAME_IMP_I and ATTRIBUTENAME_CLASSIMG_I
			// from ServerTypeImplementationCommand, so a reader can find the two images by those
			// constants.
			tupleMap.put(
					ServerTypeImplementationCommand.ATTRIBUTENAME_IMP_I,
					DbmsBitsImplementation.getValueBuffer(serialization));
			tupleMap.put(
					ServerTypeImplementationCommand.ATTRIBUTENAME_CLASSIMG_I,
					DbmsBitsImplementation.getValueBuffer(classImage));
			tupleSet.add(new TupleBuffer(tupleMap, 0));
			// Both attributes are declared with the BITS type, looked up with a null first
			// argument.
			final TypeDeclaration bitsType =
				TypeDeclaration.getTypeDeclaration(
						null,
						TYPENAMES.BITS_I);
			return new Relation(
					new Heading(
							MyTreeMap.createMap(
									new MyReadOnlyEntry(
											ServerTypeImplementationCommand.ATTRIBUTENAME_IMP_I,
											bitsType),
									new MyReadOnlyEntry(
											ServerTypeImplementationCommand.ATTRIBUTENAME_CLASSIMG_I,
											bitsType)),
									false),
									new RelationBuffer(tupleSet));
		} catch (IOException ioe) {
			// I/O errors while reading the class file or serializing the instance are wrapped as
			// error 556 with no message arguments.
			throw new DbmsRuntimeException(556L, new String[0], ioe);
		}
	}
	
}
