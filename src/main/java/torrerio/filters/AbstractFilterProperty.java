/*
 * Base for filter property descriptors holding a name, value class, default value and description,
 * all fixed at construction. Two properties are equal when their names and concrete classes match.
 * That lets a fresh but equal property find values in a filter's Hashtable.
 */
package torrerio.filters;

public abstract class AbstractFilterProperty implements FilterProperty {
	final String _propertyName;
	final Class _propertyClazz;
	final Object _defaultValue;
	final String _description;


	AbstractFilterProperty(String name, Class clazz, Object defaultValue, String description) {
		super();
		_propertyName = name;
		_propertyClazz = clazz;
		_defaultValue = defaultValue;
		_description = description;
	}
	public boolean equals(Object other) {
		if (other instanceof FilterProperty) {
			if (equals((FilterProperty)other)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Mixes the name with the concrete class so that equal properties hash alike, as equals
	 * requires.
	 */
	public int hashCode() {
		return getName().hashCode() * 31 + getClass().hashCode();
	}
	public boolean equals(FilterProperty other) {
		//compares only name and class (not description or default value)
		if (getName().equals(other.getName())
			&& getClass().equals(other.getClass())) {
			return true;
		} else {
			return false;
		}
	}
	public Class getClazz() { return _propertyClazz; }
	public Object getDefaultValue() { return _defaultValue; }
	public String getDescription() { return _description; }
	public String getName() { return _propertyName; }
	public String toString() { return _propertyName; }
}
