package torrerio.util;

import java.awt.Color;

public class SpectrumColorMap {

  /**
   * Maps an integer to one of 512 cached spectrum colors.
   */
  public static Color color( int i ) {
    // Math.abs(Integer.MIN_VALUE) stays negative, but that value % 512 is 0, so the index is
    // always between 0 and 511.
    i = Math.abs( i ) % 512;
    if ( spectrum[i] == null ) {
      // Each channel takes 3 bits of i in steps of 32, up to 224. For example, 73 gives red 32,
      // green 32 and blue 32.
      int red = ((i % 8)*32);
      int green = ((i / 8) % 8)*32;
      int blue = (((i) / 64) % 8)*32;
      Color c = new Color( red, green, blue );
      spectrum[i] = c;
      return c;
    }
    else
      return spectrum[i];
  }

  /**
   * Maps the hash code of the string to a color; a null string maps like 0.
   */
  public static Color color( String s ) {
    if ( s == null )
      return color( 0 );
    else
      return color( s.hashCode() );
  }

  static final Color[] spectrum = new Color[512];
}
