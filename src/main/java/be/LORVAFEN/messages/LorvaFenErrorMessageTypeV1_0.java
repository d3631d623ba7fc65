/*
 * Serializes version 1.0 error messages as an 8-byte number followed by a short UTF text. It also
 * builds those messages, all through one shared instance. read and write must keep the same field
 * order, since the stream has no field markers.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LorvaFenErrorMessageTypeV1_0 extends LorvaFenErrorMessageType {

  /**
   * Created when the class loads; each LorvaFenErrorMessageV1_0 fetches it through getInstance as
   * its type.
   */
  private static LorvaFenErrorMessageType instance = new LorvaFenErrorMessageTypeV1_0();

  static LorvaFenErrorMessageType getInstance() {
    return instance;
  }
  /**
   * Upper bound on the characters that message keeps; longer text is cut, not refused.
   */
  private static final int MAX_MESSAGE_LENGTH = 8192;
  private LorvaFenErrorMessageTypeV1_0() {
    // Message version 1.0, used for LorvaFen versions 1.0 to 1.3; from 1.4 on
    // LorvaFenErrorMessageTypeV1_1 is used.
    super(Version.ONE_ZERO, Version.ONE_ZERO);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    long number = in.readLong();
    String text = MyDataInputStream.getSmallUTFString(in);
    return new LorvaFenErrorMessageV1_0(number, text);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      if (!(msg instanceof LorvaFenErrorMessageV1_0)) throw new IllegalArgumentException(msg.getClass().getName());
      LorvaFenErrorMessageV1_0 message = (LorvaFenErrorMessageV1_0) msg;
      out.writeLong(message.getErrorNumber());
      MyDataOutputStream.writeSmallUTF(message.getOriginalExceptionMessage(), out);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public LorvaFenErrorMessage message(long number, String text, boolean fatal) {
    // The fatal flag is not passed on, so messages of this version are never fatal. A
    // 10000-character text keeps its first 8192 characters, a 20-character text stays whole, and a
    // null text throws NullPointerException.
    return new LorvaFenErrorMessageV1_0(number, text.substring(0, Math.min(text.length(), MAX_MESSAGE_LENGTH)));
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original throwable leaves unchanged, checked or not;
    // the RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
