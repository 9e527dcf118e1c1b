/*
 * Filter property whose values are Integers; the Integer class is found by name once and kept in a
 * static field.
 */
package torrerio.filters;

public class IntegerFilterProperty extends AbstractFilterProperty {
	
	static Class integerClass;

	public IntegerFilterProperty(String name, int defaultValue, String description) {
		super(name, loadIntegerClass(), new Integer(defaultValue), description);
	}

	static Class loadIntegerClass() {
		Class c = integerClass;
		// The first call fills the cache, and later calls return the stored Class without a
		// lookup.
		if (c == null) {
			try {
				c = Class.forName("java.lang.Integer");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			integerClass = c;
		}
		return c;
	}
}
