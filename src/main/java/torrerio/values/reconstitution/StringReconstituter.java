/*
 * Rebuilds a java/lang/String from its single char-array field "value". The stored length is the
 * whole array, with no count field to trim it.
 */
package torrerio.values.reconstitution;

import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.TupleValue;

public class StringReconstituter extends AbstractStringReconstituter {

	TupleValue reconstituteCharacterArray(FieldsTupleValue fields) throws ParseException {
		return (TupleValue) fields.value(getFieldPosition(0));
	}

	/**
	 * Length is the array's element count. An empty array gives 0.
	 */
	int reconstituteStringLength(FieldsTupleValue fields) throws ParseException {
		TupleValue theCharArray = reconstituteCharacterArray(fields);
		return theCharArray.numElements();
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
	String getDesiredFieldName(int whichField) { return "value"; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldSignature(int)
	 */
	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature;
	}

	static final String _desiredFieldSignature = SignatureParser.makeArrayTypePattern('C');

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getNumFieldsNeeded()
	 */
	int getNumFieldsNeeded() { return 1; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getSupportedClassName()
	 */
	String getSupportedClassName() { return "java/lang/String"; }
}
