/*
 * Unique value meaning "no value": the class registers itself on load, sharedInstance resolves the
 * instance through the inherited sharedInstance(Class), size is 0 and value() yields "void".
 */
package torrerio.values;

public class VoidValue extends UniqueValue {
	static Class cachedClass;

	public VoidValue() {
		super();
	}

	static {
		// The class reference is cached in a static field, and a load failure is rethrown as
		// NoClassDefFoundError.
		if (cachedClass == null) {
			try {
				cachedClass = Class.forName("torrerio.values.VoidValue");
			} catch (ClassNotFoundException e) {
			 	throw new NoClassDefFoundError(e.getMessage());
			}
		}
		register(cachedClass);
	}
	
	public static Value sharedInstance() {
		if (cachedClass == null) {
			try {
				cachedClass = Class.forName("torrerio.values.VoidValue");
			} catch (ClassNotFoundException e) {
			 	throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return sharedInstance(cachedClass);
	}	

	public int size() {
		return 0;
	}

	public String toString() {
		return "void";
	}

	/**
	 * A value()
	 * returns the string "void"
	 */

	public Object value() {
		// Goes through toString, so a subclass that overrides toString, such as UnknownValue,
		// changes this result too.
		return this.toString();
	}
}
