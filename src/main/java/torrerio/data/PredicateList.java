package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A class representing the list predicate expressions. Predicate expressions
 * are linked together by binary operators (AND and OR). Each predicate in the
 * list may be taken as is or negated.
 */

public class PredicateList implements Predicate {
    //  Stores a vector of Predicate objects
    protected Vector _predicates;   

    //  Stores a vector of Operator objects
    protected Vector _operators;    

    //  Stores a vector of Boolean objects indicating if complementation
    //  applied.
    protected Vector _negations;    

    //  The DataAdapter class.
    protected DataAdapter _type;    

    //  The Query that this operator lives in.
    protected Query _context;       

    //  Stores if this predicate list is valid
    protected boolean _isValid;     

    /**
     * Constructs a new PredicateList.
     * The parameters are the data adapter and context Query.
     */
    public PredicateList(DataAdapter type, Query context) {
        // A new list starts invalid, so evaluate accepts every object until validate is called.
        _type = type;
        _context = context;
        _isValid = false;
        _predicates = new Vector();
        _operators = new Vector();
        _negations = new Vector();
    }

    /**
     * Returns an copy of the this predicate expression.
     */
    public Predicate copy() {
        // Sub-predicates are copied deeply, while the negation Booleans and the Operators are
        // shared. The copy starts invalid, so the caller must validate it.
        PredicateList newPredicateList = new PredicateList(_type, _context);
        //  Copy the negations
        for (int i=0; i < _negations.size(); i++)    
            newPredicateList._negations.addElement(_negations.elementAt(i));
        //  Copy the operators
        for (int i=0; i < _operators.size(); i++) 
            newPredicateList._operators.addElement(_operators.elementAt(i));
        //  Copy the predicates
        for (int i=0; i < _predicates.size(); i++)
            newPredicateList._predicates.addElement(predicate(i).copy());

        return newPredicateList;
    }

    /**
     * Tests whether this predicate is equal to the supplied predicate.
     * The two queries must
     * have equal predicates for the queries to be equal.
     * Returns a boolean value indicating whether this predicate is equal to the
     * supplied predicate.
     */
    public boolean equals(Predicate src) {
        // Operators are compared only between neighbouring predicates, from 0 to size-2. A
        // trailing operator left by update is ignored.
        PredicateList source = (PredicateList)src;
        //  Check that adapters are the same
        if (_type != source.type())
            return false;
        //  Check for number of predicates
        if (size() != source.size())
            return false;
        //  Check for same predicates and in conjunctions list
        for (int i=0; i < _predicates.size(); i++) 
            if ((!predicate(i).equals(source.predicate(i))) ||
                (negation(i) != source.negation(i)) ||
                (i < _predicates.size()-1 &&
                !operator(i).equals(source.operator(i))))
                return false;

        //  All OK...is the same query.
        return true;
    }

    /**
    * Evaluates the predicate at the given index, applying its negation.
    * @see torrerio.data.PredicateList.evaluate(Data, Slice)
    * The parameters are the index in the predicate list, the data object to
    * evaluate and the slice context containing the data object.
    */
    protected boolean evaluate(int index, Data object, Slice slice)
        throws QueryEvaluationException {
        boolean result =
            ((Predicate)_predicates.elementAt(index)).evaluate(object, slice);
        if (((Boolean)_negations.elementAt(index)).booleanValue())
            result = !result;
        return result;
    }

    /**
     * Evaluates the given data object against this predicate.
     * The two parameters are the data object and a slice in which to evaluate
     * the membership of a data object to the base set.
     * The return result is a boolean indicating the truth of the predicate
     * evaluation.
     */
    public boolean evaluate(Data object, Slice slice)
        throws QueryEvaluationException {
        // An invalid list, including one that was empty when validated, accepts every object.
        if (!_isValid)
            return true;
        boolean result = evaluate(0, object, slice);
        // Operators apply strictly left to right with no precedence, so A OR B AND C means (A OR
        // B) AND C. Short-circuiting skips predicate i when the running result already decides it.
        // Any operator other than AND or OR leaves the result unchanged.
        for (int i=1; i < _predicates.size(); i++) {
            Operator op = (Operator)_operators.elementAt(i-1);
            if (op==Operator.AND)
                result = result && evaluate(i, object, slice);
            else if (op==Operator.OR)
                result = result || evaluate(i, object, slice);
        }
        return result;
    }

    /**
     * Returns a boolean value indicating whether the predicate
     * is valid.
     * A predicate is valid when it has at least one valid Expression.
     */
    public boolean isValid() {
        return _isValid;
    }

    /**
     * Returns the negation at the specified index in the predicate list.
     */
    public boolean negation(int i) {
        return ((Boolean)_negations.elementAt(i)).booleanValue();
    }

    /**
     * Returns the Operator at the specified index in the predicate list.
     */
    public Operator operator(int i) {
        return (Operator)_operators.elementAt(i);
    }

    /**
     * Returns the predicate at the specified index.
     */
    public Predicate predicate(int i) {
        return (Predicate)_predicates.elementAt(i);
    }

    /**
     * Removes the predicate at the specified index
     * from the predicate list. Order doesn't change.
     */
    public void remove(int index) {
        //  Remove the predicate at the index parameter given
        _predicates.removeElementAt(index);
        //  Remove also the Operator preceding the predicate,
        //  or the following one if it is the first predicate.
        if (index > 0)
            _operators.removeElementAt(index - 1);
        else if (_operators.size() > 0)
            _operators.removeElementAt(0);
        // For index 0 the operator that followed it is removed, so the remaining operators keep
        // joining the same predicates.
        _negations.removeElementAt(index);
    }

    /**
     * Sets the specified Operator in the Expression list to the supplied Operator.
     * Order doesn't change.
     * Parameters are the Operator index and the Operator itself.
     */
    public void setOperator(int index, Operator operator) {
        _operators.setElementAt(operator, index);
    }

    /**
     * Returns the size of the predicate list.
     */
    public int size() {
        return _predicates.size();
    }

    /**
     * Returns a printable String description of this predicate.
     */
    public String toString() {
        // Each predicate after the first is preceded by its operator, and a negated one by NOT. A
        // nested list is wrapped in parentheses after an extra space.
        String s = "";
        for (int i=0; i < size(); i++) {
            //  Don't add a gap for negation or operator if it is the first
            s += ((i > 0)? " " + operator(i-1) + " ": "") +
                 ((negation(i))? Operator.NOT + " ": "") +
                 //  If the predicate is an Expression just display
                 //  its expression string
                 ((predicate(i) instanceof Expression)?
                   predicate(i).toString():
                  //  If a PredicateList surround in parentheses.
                   " (" + predicate(i) +")");

        }
        return s;
    }

    /**
     * Returns the data adapter.
     */
    public DataAdapter type() {
        return _type;
    }

    /**
     * Updates the member values of the predicate list.
     * Parameters are the index of the boolean expression, the predicate
     * itself, a boolean indicating if negation applies, and an Operator
     * representing AND or OR.
     */
    public void update(int i, Predicate predicate, boolean negate,
        Operator operator) {
        //  Update the predicate
        if (_predicates.size() <= i)
            _predicates.setSize(i+1);
        // Writing past the end grows the vector, and any skipped slots stay null. Those slots must
        // be filled before evaluate or toString runs.
        _predicates.setElementAt(predicate, i);

        //  Update the negation
        if (_negations.size() <= i)
            _negations.setSize(i + 1);
        _negations.setElementAt(new Boolean(negate), i);

        //  Update the conjunction
        //  If a null object for the new conjunction has been passed
        //  the list is truncated after this predicate.
        //  If the parameter is a valid Operator we want to set the conjunction
        //  and create one if necessary.
        if (operator == null) {
            //  The _operators vector must be one element shorter than
            //  the the other vector.
            _operators.setSize(i);
            // With predicates at 0 to 4, update(2, p, false, null) leaves 3 predicates, 3
            // negations and 2 operators, dropping everything after index 2.
            _predicates.setSize(i + 1);
            _negations.setSize(i + 1);
        } else {
            // A non-null operator is stored at index i as the link to predicate i+1. Until that
            // predicate is added there are as many operators as predicates.
            if (_operators.size() <= i)
                _operators.setSize(i+1);
            _operators.setElementAt(operator, i);
        }
    }

    /**
     * Determines whether this predicate is in a valid state.
     * Because a predicate list is a collection of predicates it will
     * be valid if any of its containing predicates is valid.
     */
    public void validate() {
        // The flag is set only in this method, so update and remove keep the previous result until
        // validate runs again.
        if (_predicates.size() == 0) {
            _isValid = false;
            return;
        }

        //  Start by invalidating everything and then
        //  set only what we know to be valid.
        _isValid = false;
        Enumeration predicates = _predicates.elements();
        // Every child is validated even after a valid one is found, so all nested flags are
        // refreshed.
        while (predicates.hasMoreElements()) {
            Predicate p = (Predicate)predicates.nextElement();
            p.validate();
            //  If any predicate is valid the this predicate list
            //  will be valid (semantically, that is)
            if (p.isValid()) {
                _isValid = true;
            }
        }
    }

}
