package torrerio.util;

import java.util.Vector;

/**
 * Maintains a counted set of object values. For example, if I had a unique set
 * of objects storing the integers { 2, 3, 2, 1, 3 } I would end up with 3
 * values 1, 2, and 3, with the counts 1, 2, and 2, respectively.
 *
 */
public class UniqueSet {

  /**
   * Returns true if the collection contains the value; false otherwise.
   */
  public boolean containsValue( Object value ) {
    // indexOf compares with equals and scans linearly, so each lookup costs time in proportion to
    // size().
    int i = _list.indexOf( value );
    if ( i >= 0 )
      return true;
    else
      return false;
  }

  /**
   * Returns count for the specified element.
   */
  public int count( int index ) {
    // Takes a position, not a key. Positions change after sort or sortbyvalue.
    return _count.elementAt( index );
  }

  /**
   * Returns the item for a specified element, not the value, not the count!
   * Do <code>count( int index )</code> for that.
   */
  public Object elementAt( int index ) {
    return _list.elementAt( index );
  }

  /**
   * Returns the count for the specified key.
   */
  public int get( Object key ) {
    int i = _list.indexOf( key );
    if ( i < 0 )
      return 0;
    else
      return _count.elementAt(i);
  }

  /**
   * Inserts an object value and returns its count.
   */
  public int put( Object value ) {
    // The first insertion appends the value with count 1. Later insertions of an equal value only
    // bump its count, and the new count is returned.
    int i = _list.indexOf( value );
    if ( i < 0 ) {
      _list.addElement( value );
      _count.addElement( 1 );
      return 1;
    }
    else {
      int count = _count.elementAt( i ) + 1;
      _count.setElementAt( count, i );
      return count;
    }
  }

  /**
   * The middle element is moved to l as the pivot. Elements with larger counts are gathered in
   * front of it, which gives a descending order.
   */
  protected void quicksort( int l, int r ) {

    if ( l >= r )
      return;

    int temp;

    quickswap( l, (l+r) / 2 );
    temp = l;
    for ( int i=l+1; i <= r; i++ ) {
      int count = _count.elementAt(i);
      int pivotCount = _count.elementAt(l);
      if ( count > pivotCount )
        quickswap( ++temp, i );
    }

    quickswap( l, temp );

    quicksort( l, temp-1 );
    quicksort( temp+1, r );
  }

  /**
   * Numbers compare by longValue, so fractions are truncated. Strings compare by compareTo. Values
   * of other types never move ahead of the pivot. Values in one sort must be all Numbers or all
   * Strings, because the pivot is cast to the same type as the element.
   */
  protected void quicksortbyvalue( int l, int r ) {
    if ( l >= r )
      return;
    quickswap( l, (l+r) / 2 );
    int temp = l;
    for ( int i=l+1; i <= r; i++ ) {
    Object value = _list.elementAt(i);
      Object pivotValue = _list.elementAt(l);
      if ( value instanceof Number ) {
        if ( ((Number) value).longValue() < ((Number) pivotValue).longValue() ) {
        temp++;
        quickswap( temp, i );
      }
      }
      else if ( value instanceof String ) {
        if ( ((String) value).compareTo( (String) pivotValue ) < 0 ) {
          temp++;
          quickswap( temp, i );
        }
      }
    }
    quickswap( l, temp );
    quicksortbyvalue( l, temp-1 );
    quicksortbyvalue( temp+1, r );
  }

  /**
   * Swaps both vectors together so that a position in _list keeps matching the same position in
   * _count.
   */
  protected void quickswap( int i, int j ) {
    Object ob = _list.elementAt( i );
    _list.setElementAt( _list.elementAt(j), i );
    _list.setElementAt( ob, j );
    int val = _count.elementAt( i );
    _count.setElementAt( _count.elementAt(j), i );
    _count.setElementAt( val, j );
  }

  /**
   * Returns the size of the element array. This is the number of unique objects in
   * the set.
   */
  public int size() {
    return _list.size();
  }

  /**
   * Sorts counts and element values according to the count (from high counts to
   * low).
   */
  public void sort() {
    // An empty set calls quicksort(0, -1), which returns immediately.
    quicksort( 0, size()-1 );
  }

  /**
   * Sorts counts and element values according to the element value (from low
   * ranks to high).
   */
  public void sortbyvalue() {
    quicksortbyvalue( 0, size()-1 );
  }

  // Must keep parallel arrays. These is no "hashed list" available.
  private Vector _list = new Vector();
  /**
   * Parallel to _list: the count at position i belongs to the value at position i.
   */
  private IntegerVector _count = new IntegerVector();
}
