/*
 * Stands for a value that was not recorded: it reuses the void value's size and shared-instance
 * lookup, never equals anything, and reports equality as uncertain.
 */
package torrerio.values;

import torrerio.util.TrinaryLogic;

public class UnknownValue extends VoidValue {
	static Class cachedClass;

	public UnknownValue() {
		super();
	}


	/**
	 * Returns false for every argument, including this same instance, so an unrecorded value never
	 * matches.
	 */
	public boolean equals(Value other) {
		return false;
	}
	
	public TrinaryLogic maybeEquals( Value other ) {
		return TrinaryLogic.notsure();
	}

static {
	if (cachedClass == null) {
		try {
			cachedClass = Class.forName("torrerio.values.UnknownValue");
		} catch (ClassNotFoundException e) {
		 	throw new NoClassDefFoundError(e.getMessage());
		}
	}
	register(cachedClass);
}


public static Value sharedInstance() {
	if (cachedClass == null) {
		try {
			cachedClass = Class.forName("torrerio.values.UnknownValue");
		} catch (ClassNotFoundException e) {
		 	throw new NoClassDefFoundError(e.getMessage());
		}
	}
	return sharedInstance(cachedClass);
}


/**
 * The inherited value() calls toString, so it also yields this text.
 */
public String toString() {
	return "not recorded";
}
}
