/*
 * Serializes version 1.1 start-transaction messages: the version 1.0 fields followed by one byte
 * each for read-only and auto-commit. It works through one shared instance. message accepts those
 * two flags, refuses DDL capture and does not pass on the snapshot mode argument. read and write
 * must keep the same field order, since the stream carries no field markers.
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

public final class StartTransactionMessageTypeV1_1 extends StartTransactionMessageType {

  private static StartTransactionMessageType instance = new StartTransactionMessageTypeV1_1();

  static StartTransactionMessageType getInstance() {
    return instance;
  }

  private StartTransactionMessageTypeV1_1() {
    // Message version 1.1, used for LorvaFen version 1.2.
    super(Version.ONE_ONE, Version.ONE_TWO);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    String userID = MyDataInputStream.getSmallUTFString(in);
    // Any byte other than 1 reads as false, both here and for the two flags read below.
    boolean userAuthenticatedByClient = in.readByte() == 1;
    String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
    // Tells readBytes how many signature bytes follow.
    short signatureLength = in.readShort();
    byte[] signature = readBytes(in, signatureLength);
    boolean readOnlyTransaction = in.readByte() == 1;
    boolean autoCommit = in.readByte() == 1;
    return new StartTransactionMessageV1_1(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      // A message of another class is refused by its class name, and the catch rethrows that
      // exception unchanged.
      if (!(msg instanceof StartTransactionMessageV1_1)) throw new IllegalArgumentException(msg.getClass().getName());
      StartTransactionMessageV1_1 message = (StartTransactionMessageV1_1) msg;
      MyDataOutputStream.writeSmallUTF(message.getUserID(), out);
      out.writeByte((message.isUserAuthenticatedByClient())? 1: 0);
      MyDataOutputStream.writeSmallUTF(message.getUserAuthenticationAlgorithm(), out);
      byte[] signature = message.getSignature();
      // The length goes first so that read can take exactly that many signature bytes.
      out.writeShort(signature.length);
      out.write(signature);
      // Written after the signature, matching the order in read.
      out.writeByte((message.isReadOnlyTransaction())? 1: 0);
      out.writeByte((message.isAutoCommit())? 1: 0);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public StartTransactionMessage message(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm,  byte[] signature, boolean readOnlyTransaction, boolean autoCommit, DDLCapture ddlCapture, SnapShotIsolationMode snapShotIsolationMode) {
    // Only DDL capture is refused; any mix of the read-only and auto-commit flags passes. A null
    // ddlCapture throws NullPointerException here.
    if (ddlCapture.isCapturingDDL()) {
      throw new IllegalArgumentException(Messages.getString("StartTransactionMessageTypeV1_1.IncompatibleWithServer"));
    }
    return new StartTransactionMessageV1_1(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit);
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast lets checked exceptions, such as an IOException from out, pass through
    // undeclared.
    throw (T) thrown;
  }
}
