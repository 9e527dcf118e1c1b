/*
 * Filter property whose values are Booleans, with the Boolean class found by name once and then
 * cached.
 */
package torrerio.filters;

public class BooleanFilterProperty extends AbstractFilterProperty {
	
	static Class booleanClass;



	BooleanFilterProperty(String name, boolean defaultValue, String description) {
		super(name, loadBooleanClass(), new Boolean(defaultValue), description);
	}


	static Class loadBooleanClass() {
		Class c = booleanClass;
		if (c == null) {
			try {
				c = Class.forName("java.lang.Boolean");
			} catch (ClassNotFoundException e) {
				// Turns the checked exception into an error so constructors need not declare it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			booleanClass = c;
		}
		return c;
	}
}
