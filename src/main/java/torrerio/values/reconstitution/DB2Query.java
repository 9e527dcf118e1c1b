package torrerio.values.reconstitution;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.StdInvocation;
import torrerio.util.FuzzyStringCompare;
import torrerio.util.ParseException;
import torrerio.values.FieldsTupleValue;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

/**
 * This class represents an SQL query that is made through the JDBC driver
 * to the DB2 DBMS. It has all query parameter values available so that
 * binding information can be displayed
 * 
 * This class is very fragile and requires a particular translation of the
 * COM.ibm.db2.jdbc.app.DB2PreparedStatement object and it's related inner classes
 */
public class DB2Query  {


	/**
	 * invocation that started this query, naturally this is an invocation of a
	 * COM.ibm.db2.jdbc.app.DB2PreparedStatement object
	 */
	private StdInvocation _seedInv;
	/**
	 * values of actual parameters used in the query. elements may be null if
	 * values are not obtainable
	 */
	private Vector _params;
	/**
	 * a registry between each invocation of an sql method in 
	 * COM.ibm.db2.jdbc.app.DB2PreparedStatement object and its associated
	 * DB2Query 
	 **/
	private static Hashtable _allQueries = null;
	/**
	 * variable to hold the state of whether the queries known to _allQueries 
	 * are valid, values for this variable are not kept automatically updated, so
	 * use invalidate() to signal when validation must occur
	 */
	private static boolean _isValid = false;

	/**
	 * An interface to signal the static DB2Query class that a validate() is
	 * necessary
	 */
	public static void invalidate() {
		// Only clears the flag. The next getter call rebuilds the whole table.
		_isValid = false;
	}
	/**
	 * internal method for wholesale re-building of the static table _allQueries
	 */
	private static void validate() {
		// Rebuilt from scratch each time. If an uncaught exception escapes, _isValid stays false
		// and the next call tries again.
		_allQueries = new Hashtable();
		// local cached equivalent to the jclasses that are accessed here
		JClass db2PreparedStatement = null;
		JClass db2ParamElement = null;
		JClass db2PrimitiveData = null;
		// local cached equivalent to the jmessages that are accessed here
		Vector queryMethods = new Vector();
		Vector paramElementMethods = new Vector();
		Vector primitiveDataMethods = new Vector();

		// find all the JClass instances of interest
		Enumeration classes = JClass.all();
		while (classes.hasMoreElements()) {
			JClass clas = (JClass) classes.nextElement();
			// The query class is found by reconstituter type, not by name. If several classes
			// match, the last one enumerated wins.
			if (clas.reconstituter() instanceof DB2QueryReconstituter) {
				// a query class is known
				db2PreparedStatement = clas;
				// so find the jmessages that are related
				JMessage[] messages = clas.messages();
				for (int i = 0; i < messages.length; i++) {
					JMessage message = messages[i];
					// Only these three message names seed a query.
					if (message.name().equals("executeQuery")
						|| message.name().equals("executeUpdate")
						|| message.name().equals("executeBatch")) {
						queryMethods.addElement(message);
					}
				}
			}
			if (clas
				.name()
				.equals("COM/ibm/db2/jdbc/app/DB2PreparedStatement$ParamElement")) {
				// inner class of PreparedStatement that holds parameter details 
				db2ParamElement = clas;
				JMessage[] messages = clas.messages();
				for (int i = 0; i < messages.length; i++) {
					JMessage message = messages[i];
					// ParamElement takes every message matching "set*", while PrimitiveData below
					// takes only the exact name "set".
					if (FuzzyStringCompare.fuzzyEquals(
						message.name(),
						"set*")) {
						paramElementMethods.addElement(message);
					}
				}
			}
			if (clas
				.name()
				.equals("COM/ibm/db2/jdbc/app/DB2PreparedStatement$PrimitiveData")) {
				// inner class of PreparedStatement that holds parameter details 
				db2PrimitiveData = clas;
				JMessage[] messages = clas.messages();
				for (int i = 0; i < messages.length; i++) {
					JMessage message = messages[i];
					if (message.name().equals("set")) {
						primitiveDataMethods.addElement(message);
					}
				}
			}
		}

		TreeModel treeModel = (TreeModel) Torrerio
			.getComponent("torrerio.models.TreeModel");
		Vector allInvocations = treeModel.all();
		int numInvocations = allInvocations.size();
		Vector queryInvocations = new Vector();
		Vector paramElementInvocations = new Vector();
		Vector primitiveDataInvocations = new Vector();
		for (int i = 0; i < numInvocations; i++) {
			StdInvocation inv = (StdInvocation) allInvocations.elementAt(i);
			// query information for
			if ((inv.object().instanceOf() == db2PreparedStatement)
				&& queryMethods.contains(inv.message())) {
				queryInvocations.addElement(inv);
				// remember the invocation
				DB2Query query = new DB2Query(inv);
				// Keyed by the invocation object itself, which getQuery looks up directly.
				_allQueries.put(inv, query);
			} else
				// binding related information
				if (
					(inv.object().instanceOf() == db2ParamElement)
						&& paramElementMethods.contains(inv.message())) {
					paramElementInvocations.addElement(inv);
				} else if ((inv.object().instanceOf() == db2PrimitiveData) && primitiveDataMethods.contains(inv.message())) {
					primitiveDataInvocations.addElement(inv);
			}
		}

		// now that the gathering is done,
		// for each query, find the arguments of value, if possible
		Enumeration q = _allQueries.elements();
		while (q.hasMoreElements()) {
			// a query from the list of all queries
			DB2Query query = (DB2Query) q.nextElement();
			StdInvocation queryInv = query.getSeedInv();
			// Entry values give the bindings as they stand when the query starts.
			FieldsTupleValue fieldValues = queryInv.fieldValuesAtEnter();
			try {
				if (fieldValues != null) {
					// get the params registered to the statement (field 2 of the query reconstituter)
					TupleValue params =
						(TupleValue) queryInv
							.object()
							.instanceOf()
							.reconstitute(
								2,
								queryInv.object(),
								fieldValues);
					if (params != null) {
						// for each parameter bound to the query
						int numParams = params.numElements();
						// create as many slots in the query as are needed
						query._params = new Vector(numParams);
						// bit of a hack to make sure there are enough attached 
						// slots to the vector
						query._params.setSize(numParams);
						// check each of the bindings
						for (int i = 0; i < numParams; i++) {
							// setup a default parameter of "unknown"
							Value paramValue = null;

							JObject paramElement = ((JObjectValue)params.value(i)).getJObject();
							// find the ParamElement related to the query
							// compare by object only
							int numParamElementSets =
								paramElementInvocations.size();
							// record the right ParamElement
							StdInvocation paramElementSetInv = null;

							// search backwards for a set that ended before the query started
							for (int j = numParamElementSets - 1; j >= 0; j--) {
								StdInvocation inv =
									(StdInvocation) paramElementInvocations
										.elementAt(
										j);
								// Scanning from the end takes the last-collected set of this
								// ParamElement that ended at or before the query start. Sets that
								// end later are skipped.
								if (inv.object() == paramElement) {
									// matching object
									if (inv.end() <= queryInv.start()) {
										// found the right one
										paramElementSetInv = inv;
										break;
									}
									// still not found
								}
							}
							// With no matching set, the slot stays null because the assignment
							// below is inside this branch.
							if (paramElementSetInv != null) {
								// found the ParamElement set related
								// to this query/parameter combo
								FieldsTupleValue paramElementFieldValues =
									paramElementSetInv.fieldValuesAtExit();
								// Exit values give the state after the set completed.
								if (paramElementFieldValues != null) {
									// reconstitute the value of the parameter (field 0 of ParamElement)
									paramValue =
										paramElement
											.instanceOf()
											.reconstitute(
												0,
												paramElement,
												paramElementFieldValues);
									// Only object-valued parameters are unwrapped further; scalars
									// are kept as reconstituted.
									if (paramValue instanceof JObjectValue) {
										// the parameter (itself) may be 
										// managed by the DBMS, in this case
										// more work is needed to reconstitute it
										JObject paramValueObject = ((JObjectValue)paramValue).getJObject();
										if (paramValueObject.instanceOf() == db2PrimitiveData) {
											// reconstitute the parameter as well
											// since it is an instance of db2PrimitiveData
											// use nested loops...not the best way :-(
		
											// find the PrimitiveData container related to the query
											// compare by object only
											int numPrimitiveDataSets =
												primitiveDataInvocations.size();
											// record the right PrimitiveData
											StdInvocation primitiveDataSetInv = null;

											// search backwards for a set that ended before the query started
											for (int j = numPrimitiveDataSets - 1; j >= 0; j--) {
												StdInvocation inv =
													(StdInvocation) primitiveDataInvocations
														.elementAt(
														j);
												if (inv.object() == paramValueObject) {
													// matching object
													if (inv.end() <= queryInv.start()) {
														// found the right one
														primitiveDataSetInv = inv;
														break;
													}
													// still not found
												}
											}
											if (primitiveDataSetInv != null) {
												// found the PrimitiveData set related
												// to this query/parameter combo
												FieldsTupleValue primitiveDataFieldValues =
												primitiveDataSetInv.fieldValuesAtExit();
												// An unknown set overload throws
												// MalformedSQLException. That ends parameter
												// collection for this query only.
												if (primitiveDataFieldValues != null) {
													// reconstitute the value of the parameter
													paramValue = DB2PrimitiveDataReconstituter.getValueFromInvocation(primitiveDataSetInv, primitiveDataFieldValues);
												}
											}
										}
									}
								}
								// null if the value of the parameter could not be reconstituted
								query._params.setElementAt(paramValue, i);
							}
						}
					}
				}
			} catch (ParseException pe) {
				// A failure abandons the rest of this query's parameters. Slots already filled
				// keep their values, and the remaining queries are still processed.
				System.err.println(pe);
			} catch (MalformedSQLException mse) {
				System.err.println(mse);
			} catch (Exception ex) {
				System.err.println(ex);
			}
		}
		// Set even if some queries failed, so failures are not retried until invalidate() is
		// called.
		_isValid = true;
	}
	/**
	 * method to generate a single query, does not add it to 
	 * _allQueries
	 * 
	 * @param seedInv the invocation to set as the source of this query
	 */
	private DB2Query(StdInvocation seedInv) {
		_seedInv = seedInv;
		// Stays empty unless validate finds field values and a params tuple, so getNumParams then
		// returns 0.
		_params = new Vector();
	}


	/**
	 * 
	 * @param seedInv invocation who's underlying query is to be retrieved
	 * @return an instance of a DB2Query object corresponding to the 
	 * 	seed invocation provided. Null if the invocation handed is not associated
	 * to a database query.
	 */
	public static DB2Query getQuery(StdInvocation seedInv) {
		if (! _isValid) {
			validate();
		}
		// Null for any invocation that is not executeQuery, executeUpdate or executeBatch on the
		// query class.
		return (DB2Query) _allQueries.get(seedInv);
	}
	/**
	 * 
	 * @return how many bound parameters are known to this query
	 */
	public int getNumParams() {
		// A rebuild creates fresh DB2Query instances and fills only those, so keep an instance
		// only while the table stays valid.
		if (! _isValid) {
			validate();
		}
		return _params.size();
	}
	/**
	 * 
	 * @param i  the ith bound parameter is requested
	 * @return Value containing the i'th java-bound parameter. Null indicates
	 * 	either unknown parameter value, or unknown parameter type.
	 */
	public Value getParam(int i) {
		if (! _isValid) {
			validate();
		}
		// i must be below getNumParams(), otherwise Vector throws ArrayIndexOutOfBoundsException.
		return (Value) _params.elementAt(i);
	}
	/**
	 * 
	 * @return vector containing the parameters bounded to the query. 
	 */
	public Vector params() {
		if (! _isValid) {
			validate();
		}
		// Returns the live vector, so caller changes alter this query.
		return _params;
	}
	/**
	 * 
	 * @return the invocation that this query is "invoked by"
	 */
	public StdInvocation getSeedInv() {
		return _seedInv;
	}


}
