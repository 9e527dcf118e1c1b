/*
 * Contract for filters: values looked up by FilterProperty, a schema, an emptiness test and
 * publishing to an event source.
 */
package torrerio.filters;

import torrerio.trace.EventSource;

public interface Filter {

	boolean equals(Filter other);
	Object getPropertyValue(FilterProperty property);
	FilterSchema getSchema();
	boolean isEmpty();
	void publish(EventSource theEventSource);
	void putPropertyValue(FilterProperty property, Object value);
}
