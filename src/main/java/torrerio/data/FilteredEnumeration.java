/*
 * Wraps an Enumeration and yields only the elements that the given Slice accepts, reading one
 * element ahead. hasMoreElements fetches and holds the next match. nextElement hands that match
 * over and clears the hold, so the two calls may interleave in any order.
 */
package torrerio.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class FilteredEnumeration implements Enumeration {

  protected Enumeration _enumeration;
  protected Slice _slice;
  protected Object _nextElement;
  protected boolean _haveNextElement;

public FilteredEnumeration(Enumeration enumeration, Slice slice) {
  _enumeration = enumeration;
  _slice = slice;
  _nextElement = null;
  _haveNextElement = false;
}

/**
 * Skips rejected elements until a match or the end. Every element must be a Data, or the cast
 * fails.
 */
protected void getNextFilteredElement() {
  for (;;) {
    if (!_enumeration.hasMoreElements()) {
      _haveNextElement = false;
      break;
    }
    _nextElement = _enumeration.nextElement();
    if (_slice.evaluate((Data)_nextElement)) {
      _haveNextElement = true;
      break;
    }
  }
}

public boolean hasMoreElements() {
  if (_haveNextElement) return true;

  getNextFilteredElement();

  return _haveNextElement;
}

public Object nextElement() throws NoSuchElementException {
  if (!_haveNextElement) {
    getNextFilteredElement();
    if (!_haveNextElement) { throw new NoSuchElementException(); }
  }
  // Clearing the flag makes the next call fetch a new match instead of returning this one again.
  _haveNextElement = false;
  return _nextElement;
}

}
