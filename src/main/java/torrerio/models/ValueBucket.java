/*
 * Stores the values captured for invocations in four independent maps keyed by Invocation:
 * arguments, fields at enter, fields at exit and return value. Each add replaces any earlier value
 * for the same invocation, and each getter returns null when nothing was stored.
 */
package torrerio.models;

import java.util.Hashtable;

import torrerio.tree.Invocation;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class ValueBucket {

	/**
	 * Hashtable rejects null keys and values, so each add needs a non-null invocation and a
	 * non-null value.
	 */
	final Hashtable _argValues = new Hashtable();
	final Hashtable _fieldValuesAtEnter = new Hashtable();
	final Hashtable _fieldValuesAtExit = new Hashtable();
	final Hashtable _returnValues = new Hashtable();	

	public void addArgValuesAssociation(Invocation inv, TupleValue v) {
		_argValues.put(inv, v);
	}

	public void addFieldValuesAtEnterAssociation(Invocation inv, TupleValue v) {
		_fieldValuesAtEnter.put(inv, v);
	}

	public void addFieldValuesAtExitAssociation(Invocation inv, TupleValue v) {
		_fieldValuesAtExit.put(inv, v);
	}

	public void addReturnValueAssociation(Invocation inv, Value returnValue) {
		_returnValues.put(inv, returnValue);
	}

	public TupleValue argValues(Invocation inv) {
		return (TupleValue) _argValues.get(inv);
	}

	public TupleValue fieldValuesAtEnter(Invocation inv) {
		return (TupleValue) _fieldValuesAtEnter.get(inv);
	}

	public TupleValue fieldValuesAtExit(Invocation inv) {
		return (TupleValue) _fieldValuesAtExit.get(inv);
	}

	/**
	 * Each has method is true exactly when the matching getter returns non-null.
	 */
	public boolean hasArgValues(Invocation inv) {
		if (argValues(inv) != null) {
			return true;
		} else {
			return false;
		}	
	}

	public boolean hasFieldValuesAtEnter(Invocation inv) {
		if (fieldValuesAtEnter(inv) != null) {
			return true;
		} else {
			return false;
		}	
	}

	public boolean hasFieldValuesAtExit(Invocation inv) {
		if (fieldValuesAtExit(inv) != null) {
			return true;
		} else {
			return false;
		}	
	}

	public boolean hasReturnValue(Invocation inv) {
		if (returnValue(inv) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears all four maps; the invocations themselves are not changed.
	 */
	public void reset() {
		_argValues.clear();
		_returnValues.clear();
		_fieldValuesAtEnter.clear();
		_fieldValuesAtExit.clear();
	}

	public Value returnValue(Invocation inv) {
		return (Value) _returnValues.get(inv);
	}
}
