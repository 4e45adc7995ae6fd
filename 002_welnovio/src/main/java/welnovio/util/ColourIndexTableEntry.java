/*
 * Pairs a packed RGB value with two ints; only n can change, via increment.
 */
package welnovio.util;

//private use only; package access only
class ColourIndexTableEntry {

  private int rgb;
  private int i;
  private int n;

  public ColourIndexTableEntry(int rgb, int n, int i) {
    this.rgb = rgb;
    this.i   = i;
    this.n   = n;
  }

  // R = 0 ; G = 1 ; B = 2 ;
  public final byte getByte(int component) {
    switch(component) {
    case 0:
      return (byte)((rgb >> 16) & 0xff);
    case 1: 
      return (byte)((rgb >> 8) & 0xff);
    case 2:
      return (byte)(rgb & 0xff);
    default:
      return 0;
    }
  }

  public final int getIndex() {
    return i;
  }
  
  public final int getNumber() {
    return n;
  }

  public final void increment() {
    n++;
  }
}
