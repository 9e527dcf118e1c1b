package torrerio.data;

import java.util.Vector;

/**
 * The Query is the root that contains the predicate lists. It also contains
 * Type information.
 */

public class Query {
    //  The DataAdapter to which the Query is to be applied.
    DataAdapter _type;      
    //  The object that contains the predicate (may become a list)
    Predicate _predicate;   
    //  Stores the variable name if this query is to be captured.
    Variable _variable;     
    //  The parent Query that this Query is child of.
    Query _parent;          
    //  Stores validity of this query.
    boolean _isValid;       

    /**
     * Constructs a Query object with the given data adapter.
     */
    public Query(DataAdapter type) {
        // clear installs an empty PredicateList, so a new query starts invalid and addExpression's
        // cast holds.
        _type = type;
        clear();
    }

    /**
     * Returns the Query's data adapter.
     */
    public DataAdapter adapter() {
        return _type;
    }

    /**
     * Adds a single expression to the end of the predicate list.
     * The following parameters are required:
     *     int attribute: the attribute the Expression applies to
     *     Operator operator: the Operator that compares the two operands
     *     Object value1: the left-hand operand
     *     Object value2: the right-hand operand
     *     boolean negation: indicating if the Expression is to be negated
     *         in the conjunction list
     *     Operator predicateListOperator: an Operator (AND or OR) to linking
     *         boolean Expressions.
     */
    public void addExpression(int attribute, Operator operator, Object value1,
        Object value2, boolean negation,
        Operator predicateListOperator) {
        //  Create the Expression object
        Expression expression =
            new Expression(this, _type, attribute, operator, value1, value2);
        // Requires the predicate to be a PredicateList, and appends the expression at the end. A
        // null predicateListOperator ends the list there; a non-null one leaves a link for the
        // next expression.
        PredicateList predicates = (PredicateList)_predicate;
        predicates.update(predicates.size(), expression, negation,
            predicateListOperator);
    }

    /**
     * Clears the Query object and sets the predicate to an empty state.
     */
    public void clear() {
        _isValid = false;
        setPredicate(new PredicateList(_type, this));
    }

    /**
     * Returns an copy of the the Query.
     */
    public Query copy() {
        // The copy shares the parent, and its variable carries only the name, not the value.
        // validate is needed because the constructor leaves the copy invalid.
        Query newQuery = new Query(_type);
        newQuery.setVariable((_variable==null)?
            null: _variable.copy());
        newQuery.setPredicate((_predicate==null)?
            null: _predicate.copy());
        newQuery.setParent(_parent);
        newQuery.validate();     
        return newQuery;
    }

    /**
     * Tests whether this Query is equal to the supplied Query. The two queries
     * must have equal type, predicates and if present Variable names for the
     * queries to be equal.
     * Returns a boolean value indicating whether this Query is equal to the
     * supplied Query.
     */
    public boolean equals(Object src) {
        Query source = (Query)src;
        boolean result = true;
        if ((_predicate != null) && (source.predicate() != null)) {
            if ((_variable != null) && (source.variable() != null)) {
                result = true;
            } else {
                if (_variable != source.variable())
                    result = false;
            }
        } else {
            result = (_predicate == source.predicate());
        }
        // Variables match by name only, and the adapter must be the very same instance.
        result = result &&
            (_type == source.adapter()) &&
            ((_predicate == null) || _predicate.equals(source.predicate())) &&
            ((_variable == null) || _variable.equals(source.variable()));
        return result;
    }

    /**
     * Evaluates the given data object against this Query.
     * The two parameters are the data object and a slice in which to evaluate
     * the membership of a data object to the base set.
     * The return result is a boolean indicating the truth of
    this Query.
     */
    public boolean evaluate(Data object, Slice slice)
        throws QueryEvaluationException {
        // An invalid query accepts every object.
        if (!_isValid)
            return true;
        return _predicate.evaluate(object, slice);
    }

    /**
    * Evaluates all the data objects in the given dataset against this query.
     * Returns a new DataSet containing all the data objects that "pass" the
     * query object.
     * The parameters are the source DataSet and the slice in which to perform
     * the evaluation.
     */
    public DataSet evaluate(DataSet source, Slice slice)
        throws QueryEvaluationException {
        Vector resultVector = new Vector();
        DataSet resultDataSet = new DataSet(_type, resultVector);
        // Objects are added in source order until hasElement reports no object at index i. An
        // invalid query passes all of them.
        for (int i=0; source.hasElement(i); i++) {
            Data object = source.getObject(i);
            //  If the object in the DataSet passes the query
            //  then add it to the resultant DataSet.
            if (evaluate(object, slice)) {
                resultVector.addElement(object);
            }
        }
        return resultDataSet;
    }

    /**
    * Evaluates all the data objects in the given dataset against this query.
    * Returns true if any of the data objects "pass" the query object.
    * Otherwise false is returned. True is also returned for an invalid query.
     * The parameters are the source DataSet and the slice in which to perform
     * the evaluation.
     */
    public boolean evaluateAny(DataSet source, Slice slice)
        throws QueryEvaluationException {
        // An invalid query returns true even for an empty source, while a valid query on an empty
        // source returns false.
        if (!_isValid)
            return true;
        for (int i=0; source.hasElement(i); i++) {
            Data object = source.getObject(i);
            //  If the object in the DataSet passes, then return true
            if (evaluate(object, slice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Search this query and all ancestors looking for a variable
     * with the given name. Return the first matching variable found
     * or null if no match occurs.
     */
    public Variable findVariable(String name) {
        // The nearest query wins, so an inner variable hides an outer one with the same name.
        for (Query q = this; q != null; q = q.parent()) {
            if (q.variable() != null) {
                if (q.variable().name().equals(name)) {
                    return q.variable();
                }
            }
        }
        return null;
    }

    /**
     * Returns a boolean value indicating whether the query
     * is valid.
     */
    public boolean isValid() {
        return _isValid;
    }

     /**
     * Returns the parent of this Query.
     */
    public Query parent() {
        return _parent;
    }

    /**
     * Returns the predicate list.
     */
    public Predicate predicate() {
        return _predicate;
    }

    /**
     * Sets the parent of this Query.
     */
    public void setParent(Query parent) {
        _parent = parent;
    }

    /**
     * Sets the predicate list.
     */
    public void setPredicate(Predicate predicate) {
        _predicate = predicate;
    }

    /**
     * Sets the associated variable.
     */
    public void setVariable(Variable v) {
        _variable = v;
    }

    /**
     * Returns a printable String description of this Query.
     */
    public String toString() {
        // Prints as "name: predicate", or just the predicate text when there is no variable.
        return ((_variable == null)? "": _variable.name() + ": ") +
            ((_predicate == null)? "": _predicate.toString());
    }

    /**
    * Determines whether this Query is in a valid state.
     */
    public void validate() {
        // A null predicate makes the query invalid, so it then accepts everything.
        if (_predicate != null) {
            _predicate.validate();
            _isValid = _predicate.isValid();
        } else
            _isValid = false;
    }

    /**
     * Returns the variable associated with this query.
     */
    public Variable variable() {
        return _variable;
    }

    /**
     * Returns all the query variables that are in scope at this Query.
     */
    public Vector variables() {
        Vector result = new Vector();
        // The innermost variable comes first, and shadowed names still appear.
        for (Query q = this; q != null; q = q.parent()) {
            if (q.variable() != null)
                result.addElement(q.variable());
        }
        return result;
    }

}
