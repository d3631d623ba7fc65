/*
 * Serializes version 1.0 start-transaction messages, which hold only the user ID, authentication
 * flag, algorithm name and a length-prefixed signature. It works through one shared instance. The
 * format has no room for transaction flags or a snapshot mode. So message refuses any request for
 * read-only, auto-commit or DDL capture, and read builds messages with those at their defaults.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.DDLCapture;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StartTransactionMessageTypeV1_0 extends StartTransactionMessageType {

  private static StartTransactionMessageType instance = new StartTransactionMessageTypeV1_0();

  static StartTransactionMessageType getInstance() {
    return instance;
  }

  private StartTransactionMessageTypeV1_0() {
    // Message version 1.0, used for LorvaFen versions 1.0 and 1.1.
    super(Version.ONE_ZERO, Version.ONE_ZERO);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    String userID = MyDataInputStream.getSmallUTFString(in);
    // Only a byte of 1 counts as authenticated.
    boolean userAuthenticatedByClient = in.readByte() == 1;
    String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
    // A 16-bit count of the signature bytes that readBytes takes next.
    short signatureLength = in.readShort();
    byte[] signature = readBytes(in, signatureLength);
    return new StartTransactionMessageV1_0(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      if (!(msg instanceof StartTransactionMessageV1_0)) throw new IllegalArgumentException(msg.getClass().getName());
      StartTransactionMessageV1_0 message = (StartTransactionMessageV1_0) msg;
      MyDataOutputStream.writeSmallUTF(message.getUserID(), out);
      out.writeByte((message.isUserAuthenticatedByClient())? 1: 0);
      MyDataOutputStream.writeSmallUTF(message.getUserAuthenticationAlgorithm(), out);
      byte[] signature = message.getSignature();
      out.writeShort(signature.length);
      out.write(signature);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public StartTransactionMessage message(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, boolean readOnlyTransaction, boolean autoCommit, DDLCapture ddlCapture, SnapShotIsolationMode snapShotIsolationMode) {
    // For example, autoCommit true throws here even when the other two are false; only all three
    // false gets through. A null ddlCapture throws NullPointerException only when both earlier
    // flags are false.
    if (readOnlyTransaction || autoCommit || ddlCapture.isCapturingDDL()) {
      throw new IllegalArgumentException(Messages.getString("StartTransactionMessageTypeV1_0.IncompatibleWithServer"));
    }
    // The snapshot mode argument is dropped, so the message always gets OFF.
    return new StartTransactionMessageV1_0(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast lets checked exceptions, such as an IOException from out, pass through
    // undeclared.
    throw (T) thrown;
  }
}
