/*
 * Read-only answers to the tracing options chosen when adding filters.
 */
package torrerio.filters;

public interface AddFilterConfiguration {

	boolean triggerOn();
	boolean restrictTo();
	boolean includeArgs();
	boolean includeFields();
	boolean includeReturns();

}
