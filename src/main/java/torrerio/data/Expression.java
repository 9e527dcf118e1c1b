package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An expression consists of an attribute, operator, and up to two values.  The
 * values can either be literals, or subqueries or <code>null</code> if not
 * applicable.
 **/

public class Expression implements Predicate {
  /**
   * Resolved by name in init(). If one lookup fails, the error is printed and that constant and
   * all later ones stay null.
   */
  public static Class BOOLEAN;
  public static Class INTEGER;
  public static Class LONG;
  public static Class STRING; 
  public static Class DATASET;
  public static Class JOBJECT;
  public static Class JCLASS;
  public static Class JMESSAGE;
  public static Class JTHREAD;
  public static Class INVOCATION;
  public static Class JPACKAGE;
  public static Class BURST;

  // Resolve the attribute class constants
  static {
    init();
  }

  public static final int NULL_ATTRIBUTE = -1;
  protected Query _query;
  protected DataAdapter _type;
  protected boolean _isValid;

  // Core state of an expression
  protected int _attribute;
  protected Class _attributeClass;
  protected boolean _attributeIsReference;
  protected Operator _operator;
  protected Object _value1;
  protected Object _value2; // Between operator only

  /**
   * Expression constructor.
   */
  public Expression(Query query, DataAdapter type) {
    _query = query;
    _type = type;
    // A new expression has no attribute and stays invalid until validate() runs.
    _attribute = NULL_ATTRIBUTE;
    _isValid = false;
  }

  /**
   * Expression constructor.
   */
  public Expression(Query context, DataAdapter type, int attribute, 
                    Operator operator, Object value1, Object value2) {
    // setAttribute must come first, since it derives the attribute class. None of these setters
    // validate.
    this(context, type);
    setAttribute(attribute);
    setOperator(operator);
    setValue1(value1);
    setValue2(value2);
  }

  /**
   * Answers the attribute of the datatype that the expression queries.
   */
  public int attribute() {
    return _attribute;
  }

  /**
   * Answers a copy of the query tree.  This includes hard copies of any
   * subquery trees as well as local references.
   */
  public Predicate copy() {
    Expression newExpression =
      new Expression(_query, _type, _attribute, _operator, copyValue(_value1), 
                     copyValue(_value2));
    newExpression.validate();
    return newExpression;
  }

  /**
   * Subqueries are deep-copied. A Vector gets a new Vector that shares its elements, and other
   * values are shared as they are.
   */
  protected Object copyValue(Object value) {
    if (value == null)
      return null;
    else if (value instanceof Query)
      return ((Query) value).copy();
    else if (value instanceof Vector) {
      Vector vector = new Vector();
      for (Enumeration e = ((Vector) value).elements(); 
           e.hasMoreElements(); vector.addElement(e.nextElement()));
      return vector;
    } else 
      return value;
  }
  /**
   * Do the two queries represent the same qualifications?  Subqueries are tested
   *   recursively, so identical tree structure is required.
   */
  public boolean equals(Predicate src) {
    // Only attribute, operator and values are compared, not query or type. A non-Expression
    // argument throws ClassCastException.
    Expression source = (Expression) src;

    return
      _attribute == source._attribute &&
      equalValues(_operator, source._operator) &&
      equalValues(_value1, source._value1) &&
      equalValues(_value2, source._value2);
  }

  protected boolean equalValues(Object value1, Object value2) {
    // null equals only null.
    if (value1 == null || value2 == null)
      if (value1 == value2)
        return true;
      else
        return false;
    else if (value1 instanceof Vector) {
      Vector vector1 = (Vector) value1;
      // When value1 is a Vector, value2 is cast to one too. Elements are compared with equals, so
      // a null element in vector1 throws.
      Vector vector2 = (Vector) value2;

      if (vector1.size() != vector2.size())
        return false;

      int n = vector1.size();
      for (int i = 0; i < n; i++)
        if (!vector1.elementAt(i).equals(vector2.elementAt(i)))
          return false;

      return true;
    } else
      return value1.equals(value2);
  }

  /**
   * Does the object satisfy this query?
   */
  public boolean evaluate(Data object, Slice slice) 
    throws QueryEvaluationException {
    boolean result = false, typeError = false;

    // An invalid expression accepts every object, so an incomplete filter excludes nothing.
    if (!_isValid)
      return true;

    if (object == null)
      return false;

    try {
      Object attributeValue = null;

      // Retrieve the object's current value for the attribute
      boolean isAttributeSliceDependent = 
        _type.isColumnSliceDependent(_attribute);
      if (isAttributeSliceDependent) {
        // Slice-dependent values are read from the parent slice. A slice with no parent is
        // rejected.
        Slice parentSlice = slice.parent();
        if (parentSlice == null) {
          String message = "Filtering by slice-dependent attributes is not currently supported in "+
            "non-root slices.  Create a new slice or a child workspace "+
            "to use this feature.";
          throw new QueryEvaluationException(message);
        }
        attributeValue = _type.getValueAt(object, _attribute, parentSlice);
      }
      else
        attributeValue = _type.getValueAt(object, _attribute);
      // A missing value fails, except for reference attributes, so ISNULL can still match them.
      if (attributeValue == null && ! _attributeIsReference)
        return false;

      // The query variable is bound to the current value before any comparison reads it.
      if (_query.variable() != null)
        _query.variable().setValue(attributeValue);

      // Do the comparison of the value to the objects attribute value
      if (_operator == Operator.IN && 
          (_attributeClass == INTEGER ||
           _attributeClass == LONG ||
           _attributeClass == BOOLEAN ||
           _attributeClass == STRING))
        result = ((Vector) evaluateValue(_value1)).indexOf(attributeValue) >= 0;
      else if (_attributeClass == INTEGER || _attributeClass == LONG) {
        // Integer and Long are both compared as long.
        long attr = ((Number) attributeValue).longValue();
        long value1 = ((Number) evaluateValue(_value1)).longValue();
        if (_operator == Operator.EQ)
          result = attr == value1;
        else if (_operator == Operator.NE)
          result = attr != value1;
        else if (_operator == Operator.GT)
          result = attr > value1;
        else if (_operator == Operator.LT)
          result = attr < value1;
        else if (_operator == Operator.GE)
          result = attr >= value1;
        else if (_operator == Operator.LE)
          result = attr <= value1;
        else if (_operator == Operator.BETWEEN) {
          long value2 = ((Number) evaluateValue(_value2)).longValue();
          // BETWEEN includes both ends: 5 between 1 and 5 is true.
          result = attr >= value1 && attr <= value2;
        } else
          typeError = true;
      } else if (_attributeClass == BOOLEAN) 
        result = ((Boolean) attributeValue).booleanValue();
      else if (_attributeClass == STRING) {
        String attr = (String) attributeValue;
        if (_operator == Operator.EQ)
          result = attr.equals((String) evaluateValue(_value1));
        else if (_operator == Operator.CONTAINS)
          result = attr.indexOf((String) evaluateValue(_value1)) != -1;
        else
          typeError = true;
      } else if (_attributeClass == JOBJECT ||
                 _attributeClass == JCLASS ||
                 _attributeClass == JMESSAGE ||
                 _attributeClass == BURST ||
                 _attributeClass == JPACKAGE ||
                 _attributeClass == JTHREAD ||
                 _attributeClass == INVOCATION) {
        if (_operator == Operator.IN) {
          if (_value1 instanceof Vector)
            result = ((Vector) _value1).contains(attributeValue);
          else
            result = ((DataSet) _value1).contains(attributeValue);
        } else if (_operator == Operator.WHERE)
          result = ((Query) _value1).evaluate((Data) attributeValue, slice);
        else if (_operator == Operator.ISNULL)
          result = attributeValue == null;
        else
          typeError = true;
      } else if (_attributeClass == DATASET) {
        if (_operator == Operator.IN)
          if (attributeValue instanceof Vector)
            result = ((DataSet) _value1).containsAny((Vector) attributeValue);
          else
            result = ((DataSet) _value1).containsAny((DataSet) attributeValue);
        else if (_operator == Operator.WHERE)
          result = ((Query) _value1).evaluateAny((DataSet) attributeValue, slice);
        else
          typeError = true;
      } else
        typeError = true;
    } catch (ClassCastException e) {typeError = true;}

    if (typeError)
      throw new QueryEvaluationException("Operation not supported for datatype.  " + toString());
    else
      return result;
  }

  protected Object evaluateValue(Object value) {
    return value;
  }

  private static void init() {
    try {
      BOOLEAN = Class.forName("java.lang.Boolean");
      INTEGER = Class.forName("java.lang.Integer");
      LONG = Class.forName("java.lang.Long");
      STRING = Class.forName("java.lang.String");
      DATASET = Class.forName("torrerio.data.DataSet");
      JOBJECT = Class.forName("torrerio.entities.JObject");
      JCLASS = Class.forName("torrerio.entities.JClass");
      JMESSAGE = Class.forName("torrerio.entities.JMessage");
      JTHREAD = Class.forName("torrerio.entities.JThread");
      INVOCATION = Class.forName("torrerio.tree.StdInvocation");
      JPACKAGE = Class.forName("torrerio.entities.JPackage");
      BURST = Class.forName("torrerio.entities.Burst");
    } catch (Exception e) {System.err.println(e);}
  }

  /**
   * Is the expression set up in a complete and valid state
   *
   *@return true if the expression represents a valid query.
  */
  public boolean isValid() {
    return _isValid;
  }

  /** 
   * Answers the operator of the expression. Only BETWEEN requires the
   * knowledge of the second value.
   */
  public Operator operator() {
    return _operator;
  }

  /**
   * Set the attribute of the datatype that the expression queries.
   */
  public void setAttribute(int attribute) {
    _attribute = attribute;
    if (_attribute != NULL_ATTRIBUTE) {
      // The class is looked up once here, when the attribute is set, and used by evaluate and
      // validate.
      _attributeClass = _type.getColumnClass(_attribute);
      _attributeIsReference = 
        _attributeClass == JOBJECT || 
        _attributeClass == JCLASS  || 
        _attributeClass == JMESSAGE ||
        _attributeClass == JPACKAGE || 
        _attributeClass == JTHREAD ||
        _attributeClass == BURST ||	
        _attributeClass == INVOCATION;
    } else {
      _attributeClass = null;
      _attributeIsReference = false;
    }
  }

  /**
   * Set the operator of the expression.  Only BETWEEN requires the knowledge
   * of the second value.
   */
  public void setOperator(Operator operator)
  {
    _operator = operator;
  }

  /**
   * Set the first value that the operator applies to, either a literal or a
   * subquery.
   */
  public void setValue1(Object value) {
    _value1 = value;
  }

  /**
   * Set the the second value that the BETWEEN operator applies to, either a
   * literal or a subquery.  For all other operators, this set of methods is not
   * used.
   */
  public void setValue2(Object value) {
    _value2 = value;
  }

  /**
   * Provides a brief description of the expression, if an attribute is set.
   */
  public String toString() {
    String s = "";
    // An expression with no attribute describes itself as an empty string.
    if (_attribute != NULL_ATTRIBUTE) 
      s = (_type.getColumnName(attribute())) +
        (_operator == null ? "" : " " + _operator) +
        (_operator == Operator.WHERE ? " (" + _value1 + ")" : (_value1 == null ? "" : " " + _value1)) +
        (_operator == Operator.BETWEEN ? " and " + (_value2 == null ? "" : _value2) : "");
    return s;
  }

  /**
   * Answers the DataAdapter the expression refers to.
   */
  public DataAdapter type() {
    return _type;
  }

  /**
   * Ensure that the expression is valid.  If the expression does not specify an
   * attribute, do not set the expression as valid. 
   */
  public void validate() {
    // The checks run in order, and the first failing rule leaves the expression invalid.
    _isValid = true;

    if (_attribute == NULL_ATTRIBUTE)
      _isValid = false;

    // Don't check values when testing a boolean -- they're ignored
    else if (_attributeClass == BOOLEAN)
      ;

    // Check for a value, and if necessary, a second value
    else if (_operator == null || _operator == Operator.NULLOPERATOR)
      _isValid = false;
    else if ((_value1 == null) && (_operator != Operator.ISNULL))
      _isValid = false;
    else if (_operator == Operator.BETWEEN && _value2 == null)
      _isValid = false;

    // Validate any subquery
    else if (_operator == Operator.WHERE) {
      // A WHERE subquery is validated recursively, and an invalid subquery makes this expression
      // invalid too.
      if (_value1 != null)
        ((Query) _value1).validate();
      if (_value1 == null || !((Query) _value1).isValid())
        _isValid = false;
    }
  }

  /**
   * Answers the first value that the operator applies to, either a literal or a
   * subquery.
   */
  public Object value1() {
    return _value1;
  }

  /**
   * Answers the the second value that the BETWEEN operator applies to, either a
   * literal or a subquery.  For all other operators, this set of methods is not
   * used.
   */
  public Object value2() {
    return _value2;
  }
}
