package programmer;

import java.util.ArrayList;

/**
 * Splits a byte buffer into checksummed frames and collects their payload bytes
 */
public final class FrameParser {
  public final byte[] data;
  public final ArrayList<Byte> payload;
  public final ArrayList<ArrayList<Byte>> frames;
  public boolean complete;

  public FrameParser(byte[] buffer) {
    frames = new ArrayList<>();
    payload = new ArrayList<>();
    complete = false;
    data = buffer;
    int offset = 0;
    boolean done = false;

    do {
      if (offset >= data.length) {
        done = true;
        break;
      }

      if (tryParsePrefix(offset)) {
        frames.add(new ArrayList<>());
        if (tryParseChecksum(offset) && parseFrame(offset)) {
          offset = offset + (data[offset + 1] & 0xFF) + 6;
          continue;
        }
      }

      // Stop at the first frame that doesn't parse
      offset = -1;
    } while (offset >= 0);

    complete = done;
  }

  private boolean tryParsePrefix(int offset) {
    // While there are still at least 6 bytes left...
    if (data.length - offset < 6) {
      return false;
    }

    // ...the second byte says how much data follows, 0 to 255 bytes, and all of it is there...
    int payloadLength = data[offset + 1] & 0xFF;
    if (data.length - offset < payloadLength + 6) {
      return false;
    }

    // ...and the start of the prefix is valid...
    if (data[offset] != (byte) 0x3A) {
      return false;
    }

    byte addressType = data[offset + 4];

    // ...and a type 0x01 frame carries no data and ends the buffer...
    if (addressType == (byte) 0x01
        && (payloadLength > 0 || data.length > offset + payloadLength + 6)) {
      return false;
    }

    // ...and a type 0x00 frame carries data...
    if (addressType == (byte) 0x00 && payloadLength == 0) {
      return false;
    }

    // ...then we're good!
    return true;
  }

  private boolean tryParseChecksum(int offset) {
    int payloadLength = data[offset + 1] & 0xFF;

    // Copy of the frame's header and checksum
    byte[] frame = new byte[payloadLength + 6];
    frame[0] = (byte) payloadLength;
    frame[1] = data[offset + 2];
    frame[2] = data[offset + 3];
    frame[3] = data[offset + 4];
    for (int i = 0; i < payloadLength; i++) {
      frame[i] = data[i + offset + 5];
    }
    int index = payloadLength + 5;
    frame[index] = data[offset + 5 + payloadLength];

    // Add together all the bytes in the prefix + data
    int checksum = 0;
    for (int i = 0; i < (payloadLength + 4); i++) {
      checksum += data[offset + i + 1];
    }
    checksum = checksum & 0xFF;
    checksum = 256 - checksum;

    return (byte) checksum == frame[index];
  }

  private boolean parseFrame(int offset) {
    int payloadLength = data[offset + 1] & 0xFF;
    int index;

    for (int i = 0; i < payloadLength; i++) {
      index = offset + i + 5;
      try {
        payload.add(data[index]);
      } catch (ArrayIndexOutOfBoundsException e) {
        return false;
      }
    }

    return true;
  }

  // Returns <= 128 bytes of payload in a packet starting at index
  public final byte[] getChunk(int index) {
    int payloadSize = payload.size();

    // Fail early if index lies outside the payload
    try {
      payload.get(index);
    } catch (Exception e) {
      String msg = "Index " + index + " is out of bounds!";
      throw new IndexOutOfBoundsException(msg);
    }

    int size, i;
    if ((index + 128) > payloadSize) {
      size = payloadSize - index;
    } else {
      size = 128;
    }

    byte[] chunk = new byte[size];
    for (i = 0; i < size; i++) {
      chunk[i] = payload.get(index + i);
    }

    return chunk;
  }

  public static void dumpByte(byte b) {
    toHex(new byte[]{b});
  }

  public static void dumpHex(byte[] bytes) {
    toHex(bytes);
  }

  public static String toHex(byte[] bytes) {
    final char[] hexArray = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    char[] replyChars = new char[bytes.length * 5];

    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;

      int k = j * 5;
      replyChars[k] = '[';
      replyChars[k + 1] = hexArray[v >>> 4];
      replyChars[k + 2] = hexArray[v & 0x0F];
      replyChars[k + 3] = ']';
      replyChars[k + 4] = ' ';
    }

    return new String(replyChars);
  }

}
