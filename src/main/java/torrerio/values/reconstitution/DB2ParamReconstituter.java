/*
 * Passes through the ParamElement's Object field "value" instead of building a value for the
 * element itself. DB2Query asks for index 0 to read a bound parameter from fields recorded after a
 * set call.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * Null translation of the DB2PreparedStatement$ParamElement class.
 * Returns the contents of the ParamElement instead of the ParamElement
 */
public class DB2ParamReconstituter extends AbstractReconstituter {

	/**
	 * Entry i of both arrays describes field i, and findJClass reads both up to
	 * getNumFieldsNeeded, so that count must match their length.
	 */
	static final String[] _desiredFieldSignature = {
		SignatureParser.makeObjectTypePattern("java/lang/Object")
	};
	static final String[] _desiredFieldName =
	{ "value" };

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
		return 1;
	}

	String getSupportedClassName() {
		return "COM/ibm/db2/jdbc/app/DB2PreparedStatement$ParamElement";
	}
public Value reconstitute(
	int which,
	JObject object,
	FieldsTupleValue fields)
	throws ParseException {
	// which selects the field slot, so only 0 is valid here; getFieldPosition indexes the
	// one-element positions array with it.
	return fields.value( getFieldPosition( which ) );
}
}
