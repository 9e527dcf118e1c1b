package torrerio.data;

/**
 * An exception thrown in the event of a Query being evaluated in
 * an invalid context.
 */

public class QueryEvaluationException extends Exception {

    /**
     * This exception is checked, so every evaluating caller must catch or declare it.
     */
    public QueryEvaluationException() {
        super();
    }

    public QueryEvaluationException(String s) {
        super(s);
    }

}
