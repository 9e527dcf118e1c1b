/*
 * Describes one filter property: name, value class, default and description.
 */
package torrerio.filters;

public interface FilterProperty {
	
	boolean equals(FilterProperty other);
	Class getClazz();
	Object getDefaultValue();
	String getDescription();
	String getName();
	
}
