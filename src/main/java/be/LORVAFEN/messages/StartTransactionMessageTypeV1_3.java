/*
 * Serializes version 1.3 start-transaction messages: the version 1.0 fields followed by four
 * one-byte flags for read-only, auto-commit, DDL capture and snapshot isolation. Unlike the V1_0
 * and V1_1 types, message refuses no option and passes them all on, taking the DDL flag from
 * ddlCapture. read and write must list the fields in the same order. The snapshot mode travels as
 * 1 for ON and 0 for anything else.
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

public final class StartTransactionMessageTypeV1_3 extends StartTransactionMessageType {

  private static StartTransactionMessageType instance = new StartTransactionMessageTypeV1_3();

  static StartTransactionMessageType getInstance() {
    return instance;
  }

  private StartTransactionMessageTypeV1_3() {
    // Message version 1.3, used from LorvaFen version 1.5 on.
    super(Version.ONE_THREE, Version.ONE_FIVE);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    String userID = MyDataInputStream.getSmallUTFString(in);
    // Each flag byte reads as true only when it equals 1.
    boolean userAuthenticatedByClient = in.readByte() == 1;
    String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
    short signatureLength = in.readShort();
    byte[] signature = readBytes(in, signatureLength);
    boolean readOnlyTransaction = in.readByte() == 1;
    boolean autoCommit = in.readByte() == 1;
    boolean captureDDL = in.readByte() == 1;
    // Maps byte 1 to ON and any other byte to OFF. The StartTransactionMessage constructor still
    // stores OFF when readOnlyTransaction is false.
    SnapShotIsolationMode snapShotIsolationMode = (in.readByte() == 1 )? SnapShotIsolationMode.ON: SnapShotIsolationMode.OFF;
    return new StartTransactionMessageV1_3(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit, captureDDL, snapShotIsolationMode);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      // A message of another class is refused by its class name, and the catch rethrows that
      // exception unchanged.
      if (!(msg instanceof StartTransactionMessageV1_3)) throw new IllegalArgumentException(msg.getClass().getName());
      StartTransactionMessageV1_3 message = (StartTransactionMessageV1_3) msg;
      MyDataOutputStream.writeSmallUTF(message.getUserID(), out);
      out.writeByte((message.isUserAuthenticatedByClient())? 1: 0);
      MyDataOutputStream.writeSmallUTF(message.getUserAuthenticationAlgorithm(), out);
      byte[] signature = message.getSignature();
      out.writeShort(signature.length);
      out.write(signature);
      out.writeByte((message.isReadOnlyTransaction())? 1: 0);
      out.writeByte((message.isAutoCommit())? 1: 0);
      out.writeByte((message.isCaptureDDL())? 1: 0);
      // Any mode other than ON is written as 0. A message built without read-only stores OFF, so
      // it always sends 0 here.
      out.writeByte((message.getSnapShotIsolationMode() == SnapShotIsolationMode.ON )? 1: 0);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public StartTransactionMessage message(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm,  byte[] signature, boolean readOnlyTransaction, boolean autoCommit, DDLCapture ddlCapture, SnapShotIsolationMode snapShotIsolationMode) {
    // A null ddlCapture throws NullPointerException here.
    return new StartTransactionMessageV1_3(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit, ddlCapture.isCapturingDDL(), snapShotIsolationMode);
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast lets checked exceptions, such as an IOException from out, pass through
    // undeclared.
    throw (T) thrown;
  }
}
