package torrerio.util;

import java.lang.reflect.Array;

/**
 * Attempts to determine the size an object takes up in memory on the heap
 */
public class Sizer {

  /**
   * Returns the number of bytes per string character.
   */
  public static int bytesPerStringElement() {
    return 2;
  }

  /**
   * Returns the size in bytes of the specific object. For arrays this should
   * reflect the length of the array and the type of its elements.
   *
   */
  public static int figureSize( Object o ) {
    // want to summarize NULLs as POINTERs
    if ( o == null )
      return pointerSize();
    else if ( o instanceof Boolean )
      return 4;
    else if ( o instanceof Byte )
      return 1;
    else if ( o instanceof Character )
      return 2;
    else if ( o instanceof Short )
      return 2;
    else if ( o instanceof Integer )
      return 4;
    else if ( o instanceof Float )
      return 4;
    else if ( o instanceof Long )
      return 8;
    else if ( o instanceof Double )
      return 8;
    else if ( o.getClass().isArray() ) {
      // Assumes every element is the size of element 0, so int[10] gives 40. An array whose first
      // element is null counts pointers. Nested arrays are sized recursively. Strings count only
      // their characters, so "abc" gives 6.
      int length = Array.getLength( o );
      if ( length == 0 )
        return 0;
      else
        return length * figureSize( Array.get( o, 0 ) );
    }
    else if ( o instanceof String )
      return stringSize( (String) o );
    else
      return pointerSize();
  }

  /**
   *
   * @return the number of bytes used for a pointer.
   */
  public static int pointerSize() {
    return 4;
  }

  /**
   * Returns the size in bytes of the characters of the string.
   */
  public static int stringSize( String s ) {
    return s.length() * bytesPerStringElement();
  }
}
