/*
 * Checked exception for an invalid query specification, declared by PredicateListEditor.apply.
 */
package torrerio.mapping;

public class QuerySpecificationException extends Exception {

	public QuerySpecificationException() {
		super();
	}

	public QuerySpecificationException(String s) {
		super(s);
	}
}
