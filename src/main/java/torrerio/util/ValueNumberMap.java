package torrerio.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Assigns sequential numbers to distinct values while keeping the values in
 * numbering order.
 */
public class ValueNumberMap {

  /**
   * Does reverse lookup for the value number.
   */
  public Object getObject( int valueNumber ) {
    // Valid for 0 up to numNumbers()-1, because the values are stored in numbering order.
    return _viceversa.elementAt( valueNumber );
  }

  /**
   * Returns a monotonic increasing integer number associated with the specified
   * value. The value can be numbered only once, and subsequent lookups will
   * return this value.
   */
  public int getValueNumber( Object value ) {
    // Hashtable rejects a null key, so a null value cannot be numbered. Numbers start at 0 and
    // follow first-seen order.
    Integer number = (Integer) _valueNumberer.get( value );
    if ( number == null ) {
      number = new Integer( _nextNumber++ );
      _valueNumberer.put( value, number );
      // Appending as the number is assigned keeps each value's position in _viceversa equal to its
      // number.
      _viceversa.addElement( value );
    }
    return number.intValue();
  }

  /**
   * Returns the number of numbers. Max index + 1.
   */
  public int numNumbers() {
    return _nextNumber;
  }

  private int _nextNumber = 0;

  private final Hashtable _valueNumberer = new Hashtable();
  private final Vector _viceversa = new Vector();  // number to value reverse lookup
}
