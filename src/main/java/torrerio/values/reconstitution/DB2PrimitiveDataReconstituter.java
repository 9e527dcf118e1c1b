package torrerio.values.reconstitution;

import java.util.Hashtable;

import torrerio.entities.JObject;
import torrerio.tree.StdInvocation;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * Null translation of the DB2PreparedStatement$PrimitiveData class.
 * Returns the contents of the PrimitiveData instead of the PrimitiveData
 */
public class DB2PrimitiveDataReconstituter extends AbstractReconstituter {

	
	/**
	 * enclosing DB2PreparedStatement instance (this$0)
	 */
	public static final int THIS0 = 0;
	/**
	 * double form of the set method
	 */
	public static final int DOUBLEVAL = 1;
	/**
	 * int form of the set method
	 */
	public static final int INTVAL = 2;
	/**
	 * float form of the set method
	 */
	public static final int FLOATVAL = 3;
	/**
	 * long form of the set method
	 */
	public static final int LONGVAL = 4;
	/**
	 * short form of the set method
	 */
	public static final int SHORTVAL = 5;

	/**
	 * Parallel to _desiredFieldName and indexed by the constants above. The order must stay
	 * aligned across both arrays and with getNumFieldsNeeded().
	 */
	static final String[] _desiredFieldSignature = {
		SignatureParser.makeObjectTypePattern("COM/ibm/db2/jdbc/app/DB2PreparedStatement"),
		SignatureParser.makeScalarTypePattern('D'),
		SignatureParser.makeScalarTypePattern('I'),
		SignatureParser.makeScalarTypePattern('F'),
		SignatureParser.makeScalarTypePattern('J'),
		SignatureParser.makeScalarTypePattern('S')
	};
	static final String[] _desiredFieldName =
	{ "this$0", "doubleVal", "intVal", "floatVal", "longVal", "shortVal" };

	/**
	 * Keys are message toString forms, values are field indexes. For example, "set(long)" maps to
	 * 4 = LONGVAL, the "longVal" field with a 'J' signature. THIS0 is never mapped.
	 */
	private static Hashtable _methodToValueMapping = new Hashtable() {
		{
			put("set(double)", new Integer(DOUBLEVAL));
			put("set(int)", new Integer(INTVAL));
			put("set(float)", new Integer(FLOATVAL));
			put("set(long)", new Integer(LONGVAL));
			put("set(short)", new Integer(SHORTVAL));
		}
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
		return 6;
	}

	String getSupportedClassName() {
		return "COM/ibm/db2/jdbc/app/DB2PreparedStatement$PrimitiveData";
	}

	/**
	 * Return a values field based on invoction information
	 */
	public Value reconstitute(
		int which,
		JObject object,
		FieldsTupleValue fields)
		throws ParseException {
		// which picks one field by the constants above. findJClass needs all six fields present,
		// otherwise ParseException.
		return fields.value(getFieldPosition(which));
	}

	/**
	 * Return a values field based on invoction information
	 */
	public static Value getValueFromInvocation(
		StdInvocation inv,
		FieldsTupleValue fields)
		throws MalformedSQLException, ParseException {
		Integer field;
		
		// search for a matching method
		field =
			(Integer) _methodToValueMapping.get(inv.message().toString());
		if (field != null) {
			// match found! Reconstitute the field that the set method wrote
			return inv.object().instanceOf().reconstitute(field.intValue(), inv.object(), fields);
		} else {
			// Only the five set overloads in the table are accepted.
			throw new MalformedSQLException(
				"Unknown method in DB2PreparedStatement$PrimitiveData:"
					+ inv.message().toString());
		}
	}

}
