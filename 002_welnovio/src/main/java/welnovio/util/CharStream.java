/*
 * Hands out a byte array one byte at a time; past the end nextByte returns 0, and reset rewinds to
 * the first byte.
 */
package welnovio.util;

class CharStream {
  private byte[] data;
  private int i;
  
  public CharStream(byte[] data) {
    this.data = data;
    i = 0;
  }

  public final byte nextByte() {
    try {
      return data[i++];
    }
    catch(ArrayIndexOutOfBoundsException e) { // EOF
      return 0;
    }
  }

  public final void reset() {
    i = 0;
  }

  public final int size() {
    return data.length;
  }
}
