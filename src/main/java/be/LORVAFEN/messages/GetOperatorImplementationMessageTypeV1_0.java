/*
 * Reads and writes version 1.0 operator implementation requests, with write emitting the fields in
 * exactly the order read parses them, so the two must change together. message() builds a request
 * from GetOperatorImplementationParams plus the caller's user data. The argument type list is
 * passed through without copying, so the params, the message and what write sends all share one
 * list. One instance is created when the class loads.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The common header (user id, flag, algorithm, signature), then the operator name, a 16-bit count
 * of argument type names and each name as small UTF.
 */
public final class GetOperatorImplementationMessageTypeV1_0 extends GetOperatorImplementationMessageType {
	private static GetOperatorImplementationMessageType instance = new GetOperatorImplementationMessageTypeV1_0();

	public static GetOperatorImplementationMessageType getInstance() {
		return instance;
	}

	private GetOperatorImplementationMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
		// A signed 16-bit length; a negative value is rejected before any signature bytes are
		// read.
		short length = in.readShort();
		if (length < 0)
			throw new IOException("Invalid signature length: " + length);
		byte[] signature = readBytes(in, length);
		String operatorInvocationName = MyDataInputStream.getSmallUTFString(in);
		List argumentTypeNames = new LinkedList();
		// A zero or negative count gives an empty list without reading further; a count of 2 reads
		// two names.
		for (int count = in.readShort(); count > 0; count--)
			argumentTypeNames.add(MyDataInputStream.getSmallUTFString(in));
		return new GetOperatorImplementationMessageV1_0(operatorInvocationName, argumentTypeNames, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof GetOperatorImplementationMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());
			// The instanceof check has already passed, so this cast to the base class cannot fail.
			GetOperatorImplementationMessage m = (GetOperatorImplementationMessage) message;
			MyDataOutputStream.writeSmallUTF(m.getUserID(), out);
			out.write(m.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(m.getUserAuthenticationAlgorithm(), out);
			byte[] signature = m.getSignature();
			out.writeShort(signature.length);
			out.write(signature);
			MyDataOutputStream.writeSmallUTF(m.getOperatorInvocationName(), out);
			// The count is a 16-bit value, so more than 32767 names would read back as a negative
			// count and produce an empty list.
			out.writeShort(m.getArgumentTypeNames().size());
			// Each element is cast to String; any other element type fails with
			// ClassCastException, which is rethrown unchanged.
			for (Iterator i = m.getArgumentTypeNames().iterator(); i.hasNext();)
				MyDataOutputStream.writeSmallUTF((String) i.next(), out);
		} catch (Throwable thrown) {
			// The original exception, IOException included, escapes unchanged even though write
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public GetOperatorImplementationMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		GetOperatorImplementationParams p = (GetOperatorImplementationParams) params;
		// params must be a GetOperatorImplementationParams; the argument list reference is handed
		// on as is.
		return new GetOperatorImplementationMessageV1_0(p.getOperatorInvocationName(), p.getArgumentTypeNames(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
