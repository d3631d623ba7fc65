/*
 * Reads and writes version 1.1 error messages as an error number, a text and a fatal flag, and
 * builds them through message(), which limits the text length. Only message() truncates; read
 * accepts whatever text arrives. write emits the fields in the order read parses them, and
 * failures are rethrown unchanged.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message version 1.1, used from LorvaFen version 1.4 on: the same layout as 1.0, plus one
 * trailing fatal byte.
 */
public final class LorvaFenErrorMessageTypeV1_1 extends LorvaFenErrorMessageType {

  private static LorvaFenErrorMessageType instance = new LorvaFenErrorMessageTypeV1_1();

  static LorvaFenErrorMessageType getInstance() {
    return instance;
  }
  /**
   * A compile-time constant, so it is inlined and is ready even though it is declared after the
   * instance initializer.
   */
  private static final int MAX_MESSAGE_LENGTH = 8192;
  private LorvaFenErrorMessageTypeV1_1() {
    super(Version.ONE_ONE, Version.ONE_FOUR);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    long number = in.readLong();
    String text = MyDataInputStream.getSmallUTFString(in);
    // Any non-zero byte means fatal, unlike the commit flag, which needs exactly 1; write sends 1
    // or 0.
    boolean fatal = in.readByte() != 0;
    return new LorvaFenErrorMessageV1_1(number, text, fatal);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      if (!(msg instanceof LorvaFenErrorMessageV1_1)) throw new IllegalArgumentException(msg.getClass().getName());
      LorvaFenErrorMessageV1_1 message = (LorvaFenErrorMessageV1_1) msg;
      out.writeLong(message.getErrorNumber());
      MyDataOutputStream.writeSmallUTF(message.getOriginalExceptionMessage(), out);
      out.writeByte(message.isFatal() ? 1 : 0);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public LorvaFenErrorMessage message(long number, String text, boolean fatal) {
    // Keeps at most 8192 chars: a 10000-char text keeps its first 8192, and a shorter one is kept
    // whole; a null text fails with NullPointerException.
    return new LorvaFenErrorMessageV1_1(number, text.substring(0, Math.min(text.length(), MAX_MESSAGE_LENGTH)), fatal);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
