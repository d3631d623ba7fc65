/*
 * Encodes the start of a sub-transaction as two bytes, read-only first and auto-commit second. It
 * builds these messages through one shared instance. read and message both hand this instance to
 * the message constructor, so every message they produce refers back to it.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StartSubTransactionMessageTypeV1_0 extends StartSubTransactionMessageType {

  private static StartSubTransactionMessageType instance = new StartSubTransactionMessageTypeV1_0();

  static StartSubTransactionMessageType getInstance() {
    return instance;
  }

  private StartSubTransactionMessageTypeV1_0() {
    // Message version 1.0, used from LorvaFen version 1.2 on.
    super(Version.ONE_ZERO, Version.ONE_TWO);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    // A byte of 1 means true; every other value reads as false.
    boolean readOnlyTransaction = in.readByte() == 1;
    boolean autoCommit = in.readByte() == 1;
    return new StartSubTransactionMessageV1_0(this, readOnlyTransaction, autoCommit);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      // A message of another class is refused by its class name, and the catch rethrows that
      // exception without wrapping it.
      if (!(msg instanceof StartSubTransactionMessageV1_0)) throw new IllegalArgumentException(msg.getClass().getName());
      StartSubTransactionMessageV1_0 message = (StartSubTransactionMessageV1_0) msg;
      // The byte order must match read.
      out.writeByte((message.isReadOnlyTransaction())? 1: 0);
      out.writeByte((message.isAutoCommit())? 1: 0);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public StartSubTransactionMessage message(boolean readOnlyTransaction, boolean autoCommit) {
    return new StartSubTransactionMessageV1_0(this, readOnlyTransaction, autoCommit);
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast lets checked exceptions, such as an IOException from out, pass through
    // undeclared.
    throw (T) thrown;
  }
}
