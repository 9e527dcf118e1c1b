package torrerio.values.reconstitution;

import java.util.Vector;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.filters.FilterSet;
import torrerio.filters.LiveValueFilter;
import torrerio.main.Torrerio;
import torrerio.tasks.Cast;
import torrerio.tree.Invocation;
import torrerio.tree.StdInvocation;
import torrerio.ui.LiveConfiguration;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.JObjectValue;
import torrerio.values.MaterializedValue;
import torrerio.values.StringValue;
import torrerio.values.Value;

/**
 * Reconstitutes a DB2PreparedStatement from three instance fields: the SQL text, its result set
 * and its parameter row. The static helpers below parse that SQL text by plain string search,
 * keyword by keyword.
 */
public class DB2QueryReconstituter extends AbstractReconstituter  {
    
    /**
     * Entry i here and entry i of _desiredFieldName describe the same field, so both arrays must
     * keep the same order and the length that getNumFieldsNeeded returns.
     */
    static final String _desiredFieldSignature[] = {
	SignatureParser.makeObjectTypePattern("java/lang/String"),
	SignatureParser.makeObjectTypePattern("COM/ibm/db2/jdbc/app/DB2ResultSet"),
	SignatureParser.makeObjectArrayTypePattern(
	      SignatureParser.makeObjectTypePattern("COM/ibm/db2/jdbc/app/DB2PreparedStatement$ParamElement"))
    };    
    static final String _desiredFieldName[] = {
	"sql",
	"resultSet",
	"paramRow"
    };
    
    boolean getDesiredFieldIsStatic(int whichField) {
	return false;
    }

    String getDesiredFieldName(int whichField) {
	return _desiredFieldName[whichField];
    }

    String getDesiredFieldSignature(int whichField) {
	return _desiredFieldSignature[whichField];
    }

    int getNumFieldsNeeded() {
	return 3;
    }

    String getSupportedClassName() {
	return "COM/ibm/db2/jdbc/app/DB2PreparedStatement";
    }
    
    /**
     * Returns the recorded value of field 'which' unchanged.
     */
    public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
	return fields.value(getFieldPosition(which));
    }

    /**
     * Override to show parameter values as well
     **/
    public Value reconstitute(int which, JObject object, FieldsTupleValue fields, Invocation inv) throws ParseException {
	// Only field 0, the SQL text, gets the parameter values appended, and only when an invocation
	// is given to look them up. The output is the text, then " : ", then the vector's string form.
	if (which == 0 && inv != null) {
	    // When no query is known for the invocation, the SQL text is shown alone.
	    Vector blankValues = blankValues(inv);
	    return new MaterializedValue(fields.value(getFieldPosition(0)) + 
					 (blankValues == null ? "" : (" : " + blankValues(inv))));
	} else {
	    return fields.value(getFieldPosition(which));
	}
    }
    
    /**
     * Reconstitutes the SQL string for the query
     **/
    public static String reconstituteSQLString(Invocation inv) throws MalformedSQLException {
	// Any failure is reported as a MalformedSQLException without SQL text. This covers a null
	// value and a field 0 that is not a StringValue.
	FieldsTupleValue fieldValues = inv.fieldValuesAtEnter();
	try {
	    StringValue value = (StringValue) inv.object().instanceOf().reconstitute(0, inv.object(), fieldValues);
	    if (value == null) {
		throw new MalformedSQLException();
	    }
	    return (String) value.value();
	} catch (Exception e) {
	    throw new MalformedSQLException();
	}
    }
    
    static int computeWhereIndex(String sql) throws MalformedSQLException {
	return computeIndex(sql, "WHERE", "where", false);
    }
    
    /**
     * FROM is required, so a query without it throws. WHERE is optional and yields -1.
     */
    static int computeFromIndex(String sql) throws MalformedSQLException {
	return computeIndex(sql, "FROM", "from", true);
    }
    
    /**
     * The upper-case spelling is tried first, then the lower-case one. Mixed case such as "From"
     * is never matched, and a keyword inside a name or a literal also matches.
     */
    static int computeIndex(String sql, String pattern, 
			    String patternAlternate, boolean  complainIfNotFound) 
	throws MalformedSQLException {
	int index = sql.indexOf(pattern);
	if (index == -1) {
	    index = sql.indexOf(patternAlternate); 
	}
	if (index == -1) {
	    if (complainIfNotFound) {
		throw new MalformedSQLException(sql);
	    } else {
		return -1;
	    }
	} else {
	    return index;
	}
    }  
	
    /**
     * Name of the table queried
     */
    public static String table(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	int fromIndex = computeFromIndex(sql);
	// Skips "FROM" and one more character, then any further whitespace. The table name runs to the
	// next whitespace, so "FROM tab t WHERE ..." gives "tab".
	int begin = eatWhiteSpaceForwards(sql, fromIndex + "FROM".length() + 1);
	int end = eatNonWhiteSpaceForwards(sql, begin);
	return sql.substring(begin, end);
    }
    
    /**
     * Number of columns in the resultset
     */
    public static int numColumns(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	final String selectString = "SELECT";
	int whereIndex = computeWhereIndex(sql);
	// Counts the commas between just past "SELECT " and FROM, or WHERE, or the end of the string,
	// plus one. "SELECT a, b, c FROM t" gives 3.
	int iter = selectString.length() + 1;
	int end = whereIndex == -1 ? sql.length() : whereIndex;
	int fromIndex = computeIndex(sql, "FROM", "from", false);
	if (fromIndex != -1 && fromIndex < end) {
	    end = fromIndex;
	}
	int count = 1;
	while (iter != -1 && iter < end) {
	    iter = sql.indexOf(',', iter + 1);
	    if (iter != -1 && iter < end) {
		count++;
	    }
	}
	return count;
    }
    
    
    /**
     * Number of predicate clauses.
     */
    public static int numClauses(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	final String whereString = "WHERE";
	int whereIndex = computeWhereIndex(sql);
	if (whereIndex == -1) {
	    return 0;
	}
	// Counts every '=' after WHERE, so "WHERE a = ? AND b = ?" gives 2. A query without WHERE
	// gives 0.
	int iter = whereIndex + whereString.length() + 1;
	int count = 0;
	while (iter != -1) {
	    iter = sql.indexOf('=', iter + 1);
	    if (iter != -1) {
		count++;
	    }
	}
	return count;
    }
    
    /**
     * Number of blanks in the clause
     */
    public static int numBlankClauses(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	// The search starts at index 1. It counts every later '?', including any inside a literal.
	int iter = 0;
	int count = 0;
	while (iter != -1) {
	    iter = sql.indexOf('?', iter + 1);
	    if (iter != -1) {
		count++;
	    }
	}
	return count;
    }
    
    /**
     * Vector of Strings denoting column names
     */
    public static Vector columns(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	
	int fromIndex = computeFromIndex(sql);
	int whereIndex = computeWhereIndex(sql);
	if (whereIndex == -1) {
	    whereIndex = sql.length();
	}
	// The column list ends at FROM, or at WHERE if that comes first.
	int stop = Math.min(fromIndex, whereIndex);
	String tableAlias = tableAlias(sql);
	Vector result = new Vector();
	// Each pass takes one whitespace-delimited token and drops a trailing comma. "SELECT t.a, t.b
	// FROM tab t WHERE t.a = ?" gives ["a", "b"].
	for (int iter = "SELECT".length() + 1; iter != -1 && iter < stop; iter = eatWhiteSpaceForwards(sql, iter)) {
	    // advance to next beginning of column (skipping past any preceding whitespace)
	    iter = eatWhiteSpaceForwards(sql, iter);
	    // mark the beginning
	    int begin = iter;
	    // advance to the whitespace character ending the column
	    iter = eatNonWhiteSpaceForwards(sql, iter);
	    int end = iter;
	    if (sql.charAt(end - 1) == ',') {
		end = end - 1;
	    }
	    result.addElement(stripAlias(tableAlias, sql, begin, end));
	}
	return result;
    }

    /**
     * The alias for the table
     */
    public static String tableAlias(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	int fromIndex = computeFromIndex(sql);
	int whereIndex = computeWhereIndex(sql);
	// The alias is the second token after FROM. "FROM tab t WHERE" gives "t", while in "FROM tab
	// WHERE" the token is WHERE, which ends past whereIndex and gives null. Without WHERE,
	// whereIndex is -1 and the result is null.
	int begin = eatWhiteSpaceForwards(sql, fromIndex + "FROM".length() + 1);
	int end = eatNonWhiteSpaceForwards(sql, begin);
	begin = eatWhiteSpaceForwards(sql, end);
	end = eatNonWhiteSpaceForwards(sql, begin);
	if (end < whereIndex) {
	    return sql.substring(begin, end);
	} else {
	    return null;
	}
    }  
    
    /**
     * Vector of Strings denoting the column names compared against blanks
     */
    public static Vector blankClauses(String sql) throws MalformedSQLException {
	if (sql == null) {
	    throw new MalformedSQLException();
	}
	String tableAlias = tableAlias(sql);
	Vector result = new Vector();
	for (int current = 0; current != -1; ) {
	    // For each '?', only the form "column = ?" adds a name. "WHERE t.a = ? AND b > ?" with
	    // alias t gives ["a"].
	    current = sql.indexOf('?', current + 1);
	    if (current != -1) { 
		// skip the whitespace before the blank
		int iter = eatWhiteSpaceBackwards(sql, current - 1);
		// make sure its an equals clause
		if (sql.charAt(iter) == '=') {
		    // move back to the non-whitespace character ending the column
		    iter = eatWhiteSpaceBackwards(sql, iter - 1);
		    // end is exclusive, and begin is one past the whitespace before the column name.
		    int end = iter + 1;
		    // move back to the whitespace character before the column
		    iter = eatNonWhiteSpaceBackwards(sql, iter);
		    int begin = iter + 1;
		    result.addElement(stripAlias(tableAlias, sql, begin, end));
		}
	    }
	}
	return result;
    }  
    
    /**
     * Removes a leading "alias." only when the text before the first dot at or after begin equals
     * the table alias. Other qualifiers stay, and a null alias strips nothing.
     */
    static String stripAlias(String tableAlias, String sql, int begin, int end) {
        int dotIndex = sql.indexOf('.', begin);
	int realBegin = begin;
	int realEnd = end;
        if (dotIndex != -1 && dotIndex <= end) {
	    String thisAlias = sql.substring(begin, dotIndex);
	    if (thisAlias.equals(tableAlias)) {
		// strip dot and alias
		realBegin = dotIndex + 1;
		realEnd = end;
	    }
	}
	return sql.substring(realBegin, realEnd);
    }
    
    /**
     * Vector denoting the matching values
     */
    public static  Vector blankValues(Invocation queryInv)  {
	// Returns null when DB2Query has no query for this invocation.
	DB2Query query = DB2Query.getQuery((StdInvocation) queryInv);
	if (query != null) {
	    return query.params();
	}
	return null;
    }
    
    /**
     * Number of rows read from the result set of the query
     */
    public static int numResultRows(Invocation query, Slice slice) throws MalformedSQLException {
	// Counts the "next" calls on the result set in field 1 that start no earlier than the query.
	// It stops at the first "reset" after one has been counted, and any failure or missing result
	// set becomes a MalformedSQLException.
	FieldsTupleValue fieldValues = query.fieldValuesAtEnter();
	
	try {
	    JObjectValue value = (JObjectValue) query.object().instanceOf().reconstitute(1, query.object(), fieldValues);
	    if (value != null) {
		JObject obj = value.getJObject();
		DataSet data = new DataSet(obj);
		DataSet invokes = Cast.cast(data, slice, InvocationDataAdapter.type());
		int numResultRows = 0;
		boolean foundOne = false;
		for (int i = 0; i < invokes.getRowCount(); i++) {
		    Invocation objInv = (Invocation) invokes.getObject(i);
		    // once we find one start and then find a "reset" we're done
		    if (foundOne && objInv.message().name().equals("reset")) {
			return numResultRows;
		    }
		    // if we've not yet found a "reset" count all the "next"
		    if (objInv.message().name().equals("next")) {
			// A "next" that starts before this query is not counted.
			if (objInv.start() >= query.start()) {
			    foundOne = true;
			    numResultRows++;
			}
		    }
		}
		return numResultRows;
	    }
	} catch (Exception e) {
	    // fall through and give up
	}
	throw new MalformedSQLException();
    }
    
    // returns the index of the first non-white-space character at or before 'start'
    static int eatWhiteSpaceBackwards(String string, int start) {
	return eatWhiteSpace(string, start, -1);
    }
    
    // returns the index of the first non-white-space character at or after 'start'
    static int eatWhiteSpaceForwards(String string, int start) {
	return eatWhiteSpace(string, start, 1);
    }
    
    // returns the index of the first non-white-space character reached from 'start'
    // increment is -1 if eating backwards and 1 if eating forwards
    static int eatWhiteSpace(String string, int start, int increment) {
	// Forwards, the scan stops at the end of the string. Backwards, the caller must reach a
	// non-whitespace character inside the string, or charAt throws StringIndexOutOfBoundsException.
	while (start < string.length() && Character.isWhitespace(string.charAt(start))) {
	    start = start + increment;
	}
	return start;
    }
    
    // returns the index of the first white-space character at or before 'start'
    static int eatNonWhiteSpaceBackwards(String string, int start) {
	return eatNonWhiteSpace(string, start, -1);
    }
    
    // returns the index of the first white-space character at or after 'start'
    static int eatNonWhiteSpaceForwards(String string, int start) {
	return eatNonWhiteSpace(string, start, 1);
    }
    
    // returns the index of the first white-space character reached from 'start'
    // increment is -1 if eating backwards and 1 if eating forwards
    static int eatNonWhiteSpace(String string, int start, int increment) {
	// Forwards, the scan stops at the end of the string. A token that runs to the start of the
	// string makes charAt throw StringIndexOutOfBoundsException.
	while (start < string.length() && ! Character.isWhitespace(string.charAt(start))) {
	    start = start + increment;
	}
	return start;
    }
    
    /**
     * Enable the default configuration
     */
    public static void enableLiveConfig() {
        // Records fields for executeQuery on the statement and for set* on ParamElement and
        // PrimitiveData. These recorded fields are what reconstitute and blankValues read.
        LiveConfiguration lc = Torrerio.getLiveConfiguration();

        FilterSet filters = lc.getActiveFilters();
        LiveValueFilter template = null;
	LiveValueFilter filter = null;
	
        template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement");
        template.setMethodName("executeQuery");
        filter = (LiveValueFilter) filters.lookupOrAdd(template);
        // Fields are enabled on the filter returned by lookupOrAdd, not on the template.
        filter.setIncludeFields(true);
        filters.merge(filter, LiveValueFilter.getFieldsProperty());
	
	template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement$ParamElement");
	template.setMethodName("set*");
        filter = (LiveValueFilter) filters.lookupOrAdd(template);
        filter.setIncludeFields(true);
        filters.merge(filter, LiveValueFilter.getFieldsProperty());
	
	template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement$PrimitiveData");
	template.setMethodName("set*");
        filter = (LiveValueFilter) filters.lookupOrAdd(template);
        filter.setIncludeFields(true);
        filters.merge(filter, LiveValueFilter.getFieldsProperty());
    }

    /**
     * Disable the default configuration
     */
    public static void disableLiveConfig() {
        LiveConfiguration lc = Torrerio.getLiveConfiguration();

	FilterSet filters = lc.getActiveFilters();
        LiveValueFilter template = null;
	
        // These templates must repeat the class and method names used in enableLiveConfig, so keep
        // both methods in step.
        template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement");
        template.setMethodName("executeQuery");
        filters.remove(template);
	
	 template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement$ParamElement");
	template.setMethodName("set*");
        filters.remove(template);
	
	template = new LiveValueFilter();
        template.setClassName("COM/ibm/db2/jdbc/app/DB2PreparedStatement$PrimitiveData");
	template.setMethodName("set*");
        filters.remove(template);
    }    

}
