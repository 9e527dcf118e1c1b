/*
 * Signals that a SQL query string could not be found or parsed; toString reports the offending
 * string when one was supplied.
 */
package torrerio.values.reconstitution;

public class MalformedSQLException extends Exception {
    final String _sql;
    
    public MalformedSQLException() {
	_sql = null;
    }
    
    public MalformedSQLException(String sql) {
	_sql = sql;
    }
    
    public String toString() {
	if (_sql == null) {
	    return "Can't determine SQL query string";
	} else {
	    return "Malformed SQL query string: " + _sql;
	}
    }
    
}
