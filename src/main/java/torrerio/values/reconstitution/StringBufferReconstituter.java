/*
 * Rebuilds the text of a java/lang/StringBuffer from two instance fields: the char array "value"
 * and the int "count". The AbstractStringReconstituter hooks return the array and the number of
 * characters in use.
 */
package torrerio.values.reconstitution;

import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.IntegerValue;
import torrerio.values.TupleValue;

public class StringBufferReconstituter extends AbstractStringReconstituter {

	TupleValue reconstituteCharacterArray(FieldsTupleValue fields) throws ParseException {
		return (TupleValue) fields.value(getFieldPosition(0));
	}

	int reconstituteStringLength(FieldsTupleValue fields) throws ParseException {
		TupleValue theCharArray = reconstituteCharacterArray(fields);
		int theCount = ((IntegerValue)fields.value(getFieldPosition(1))).intValue();
		// The buffer's array is usually longer than its content, so count limits the length; the
		// min also keeps the length inside the array. Example: a 16-char array with count 5 gives
		// 5; count 20 with a 16-char array gives 16.
		return Math.min(theCharArray.numElements(), theCount);
	}

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldIsStatic(int)
	 */
	boolean getDesiredFieldIsStatic(int whichField) {
		return false;
	}

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldName(int)
	 */
	String getDesiredFieldName(int whichField) { return _desiredFieldName[whichField]; }

    /**
     * Order matters: index 0 must stay "value" and index 1 "count". getFieldPosition(0) and (1)
     * and the signature array use the same indices.
     */
    static final String[] _desiredFieldName = {"value", "count"};

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldSignature(int)
	 */
	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature[whichField];
	}

	static final String[] _desiredFieldSignature = {SignatureParser.makeArrayTypePattern('C'), SignatureParser.makeScalarTypePattern('I')};

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getNumFieldsNeeded()
	 */
	int getNumFieldsNeeded() { return 2; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getSupportedClassName()
	 */
	String getSupportedClassName() { return "java/lang/StringBuffer"; }
}
