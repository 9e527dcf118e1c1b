package torrerio.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumerator for ancestral relationship to an execution tree.
 */
public class InvocationCallerEnumerator implements Enumeration {

	/**
	 * Creates an enumerator that will enumerate start's ancestors
	 * (but not start).
	 */
	public InvocationCallerEnumerator(Invocation start) {
		this(start, false);
	}

	/**
	 * Creates an enumerator that will enumerate start's ancestors
	 * and optionally start itself.
	 */
	public InvocationCallerEnumerator(Invocation start, boolean includeStart) {
		_start = start;
		_includeStart = includeStart;
		_previous = null;
	}

	/**
	 * Returns true if the enumeration has more elements.
	 */
	public boolean hasMoreElements() {
		// More elements remain while the last one returned has a caller. Before the first call,
		// they remain if start is included or has a caller. Example: with start excluded at depth
		// 2, the results are its caller, then the root, then none.
		if ( ( ( _previous != null ) && _previous.caller() != null )
				||
				(
					( _previous == null ) &&
					(  _includeStart || _start.caller() != null )
				)
			) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next element of this enumeration if this enumeration
	 * object has at least one more element to provide.
	 */
	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}

		// The first call returns start itself or its caller. Later calls step up one caller at a
		// time.
		if (_previous==null) {
			if (_includeStart) {
				_previous = _start;
			} else {
				_previous = _start.caller();
			}
		} else {
			_previous = _previous.caller();
		}

		return _previous;
	}

// PROTECTED REGION
	/**
	 * Indicates if start should be included in the enumeration.
	 */
	protected boolean _includeStart;
	/**
	 * The previous result from nextElement().
	 */
	protected Invocation _previous;
	/**
	 * The root element for this enumeration.
	 */
	protected Invocation _start;
// END PROTECTED REGION

}
