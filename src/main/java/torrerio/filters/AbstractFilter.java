/*
 * Base for filters that keep their property values in a Hashtable keyed by FilterProperty, with
 * the set of properties taken from the subclass's getSchema(). The no-argument constructor seeds
 * every schema property with its default. The copy constructor clones another filter's table
 * instead. Equality and toString look only at index properties.
 */
package torrerio.filters;

import java.util.Hashtable;

public abstract class AbstractFilter implements Filter {
	public static final String WILDCARD = "*";

	final Hashtable _filterPropertyValues;


	public AbstractFilter() {
		super();
		_filterPropertyValues = new Hashtable();
		// getSchema() runs inside this constructor, before the subclass's own fields are set, so a
		// schema kept in an instance field would still be null here.
		for (int i = 0; i < getSchema().numProperties(); i++) {
			FilterProperty prop = getSchema().getProperty(i);
			putDefaultPropertyValue(prop, prop.getDefaultValue());
		}
	}
	public AbstractFilter(AbstractFilter other) {
		super();
		// Hashtable.clone is shallow: the keys and values are shared with the other filter, and
		// only the table is new.
		_filterPropertyValues = (Hashtable)(other._filterPropertyValues.clone());
	}
	public boolean equals(Object other) {
		if (other instanceof Filter) {
			if (equals((Filter)other)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * First fails if the other schema lacks any of this filter's index properties, then compares
	 * each index value with equals. Example: with index properties name and kind, the result is
	 * true only when the other has both and both values match.
	 */
	public boolean equals(Filter other) {
		//if other is not a superset of this filter, then return false
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			if (! other.getSchema().hasIndexProperty(getSchema().getIndexProperty(i))) {
				return false;
			}
		}
		//now compare the schema properties for equality
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			FilterProperty prop = getSchema().getIndexProperty(i);
			Object myVal = getPropertyValue(prop);
			Object yourVal = other.getPropertyValue(prop);
			// Non-index properties never affect the result; a null value of this filter's own
			// throws here.
			if (! myVal.equals(yourVal)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Throws ClassCastException if the stored value is not a Boolean, and NullPointerException if
	 * none is stored.
	 */
	public boolean getBooleanPropertyValue(FilterProperty property) {
		return ((Boolean)(getPropertyValue(property))).booleanValue();
	}
	public Object getPropertyValue(FilterProperty property) {
		return _filterPropertyValues.get(property);
	}
	public String getStringPropertyValue(FilterProperty property) {
		return (String) getPropertyValue(property);
	}
	public void putDefaultPropertyValue(FilterProperty property, Object value) {
		putPropertyValue(property, value);
	}
	public void putPropertyValue(FilterProperty property, Object value) {
		_filterPropertyValues.put(property, value);
	}
	public String toString() {
		String result = "Filter: ";
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			FilterProperty prop = getSchema().getIndexProperty(i);
			Object value = getPropertyValue(prop);
			result += prop + ":" + value + " ";
		}
		return result;
	}
}
