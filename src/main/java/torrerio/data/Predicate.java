package torrerio.data;

/**
 * An interface that defines the methods required by any class that represents
 * a predicate.
 */

public interface Predicate {

    /**
     * Returns an copy of the this predicate expression.
     */
    public Predicate copy();

    /**
     * Tests whether this predicate is equal to the supplied predicate.
     * The two queries must
     * have equal predicates for the queries to be equal.
     * Returns a boolean value indicating whether this predicate is equal to the
     * supplied predicate.
     */
    public boolean equals(Predicate source);

    /**
     * Evaluates the given data object against this predicate.
     * The two parameters are the data object and a slice in which to evaluate
     * the membership of an data object to the base set.
     * The return result is a boolean indicating the truth of the predicate
     * evaluation.
     */
    public boolean evaluate(Data object, Slice slice)
        throws QueryEvaluationException;

    /**
     * Returns a boolean value indicating whether the predicate
     * is valid within a Slice context.
     * A predicate is valid when it has at least one valid Expression.
     */
    public boolean isValid();

    /**
     * Returns the data adapter.
     */
    public DataAdapter type();

    /**
     * Determines whether this predicate is in a valid state.
     * Predicate validation involves crawling down through to all contained
     * predicates invoking <code>validate</code> on each of them.
     */
    public void validate();
}
