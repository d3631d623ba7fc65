/*
 * Converts space-calculation messages to and from a byte stream and builds them from
 * SpaceCalcParams, all through one shared instance. The stream holds the user ID, an
 * authentication flag byte, the algorithm name and a short-prefixed signature. Then come the entry
 * type text, entry size, entry count, page size and gap count.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SpaceCalcMessageTypeV1_0 extends SpaceCalcMessageType {

  /**
   * Built when the class loads; SpaceCalcMessageV1_0 fetches it as its type.
   */
  private static SpaceCalcMessageTypeV1_0 instance = new SpaceCalcMessageTypeV1_0();

  public static SpaceCalcMessageTypeV1_0 getInstance() {
    return instance;
  }

  private SpaceCalcMessageTypeV1_0() {
    // Message version 1.0, used from LorvaFen version 1.5 on.
    super(Version.ONE_ZERO, Version.ONE_FIVE);
  }

  @Override
  ServerMessage read(DataInputStream in) throws IOException {
    // ExecuteCompiledMonitorCommandMessage fields
    String userID = MyDataInputStream.getSmallUTFString(in);
    // Any byte other than 1 reads as false.
    boolean userAuthenticatedByClient = in.readByte() == 1;
    String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
    // This 16-bit length is passed to readBytes as the count of signature bytes that follow.
    short signatureLength = in.readShort();
    byte[] signature = readBytes(in, signatureLength);
    // SpaceCalcMessage fields
    String entryTypeText = MyDataInputStream.getSmallUTFString(in);
    // The order below must match write exactly: size, count, page size, gap count.
    int entrySize = in.readInt();
    long entryCount =in.readLong();
    int pageSize =  in.readInt();
    int gapCount = in.readInt();

    return new SpaceCalcMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, entryTypeText,  entrySize, entryCount, pageSize, gapCount);
  }

  @Override
  void write(ServerMessage msg, DataOutputStream out) {
    try {
      // A message of any other class is refused by its class name, and the catch below rethrows
      // that exception unchanged.
      if (!(msg instanceof SpaceCalcMessageV1_0)) throw new IllegalArgumentException(msg.getClass().getName());
      SpaceCalcMessageV1_0 message = (SpaceCalcMessageV1_0) msg;
      MyDataOutputStream.writeSmallUTF(message.getUserID(), out);
      // This is written as one byte, 1 or 0, which read reads back with readByte.
      out.write(message.isUserAuthenticatedByClient()? 1: 0);
      MyDataOutputStream.writeSmallUTF(message.getUserAuthenticationAlgorithm(), out);
      byte[] signature = message.getSignature();
      // The length goes before the bytes so that read can size the signature.
      out.writeShort(signature.length);
      out.write(signature);
      MyDataOutputStream.writeSmallUTF(message.getEntryTypeText(), out);
      out.writeInt(message.getEntrySize());
      out.writeLong(message.getEntryCount());
      out.writeInt(message.getPageSize());
      out.writeInt(message.getGapCount());
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public SpaceCalcMessage message(MessageParams params,
                                                 byte[] signature,
                                                 String userAuthenticationAlgorithm,
                                                 boolean userAuthenticatedByClient,
                                                 String userID) {
    // Any other MessageParams subclass fails here with ClassCastException.
    SpaceCalcParams p = (SpaceCalcParams) params;

    // Each params value is copied into the message as it is, next to the separately passed user
    // and signature data.
    return new SpaceCalcMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, p.getEntryTypeText(), p.getEntrySize(), p.getEntryCount(), p.getPageSize(), p.getGapCount());
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so an IOException from out or the IllegalArgumentException
    // above leaves undeclared and unwrapped. The RuntimeException return type only lets callers
    // write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
