/*
 * Turns a captured java/util/Vector into a VectorJObjectValue built from its "elementData" field,
 * an array of object references, read as a TupleValue. Only that one instance field is asked for
 * and read.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;
import torrerio.values.VectorJObjectValue;

public class VectorReconstituter extends AbstractReconstituter {

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldIsStatic(int)
	 */
	boolean getDesiredFieldIsStatic(int whichField) {
		return false;
	}

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldName(int)
	 */
	String getDesiredFieldName(int whichField) { return "elementData"; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldSignature(int)
	 */
	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature;
	}

	static final String _desiredFieldSignature = SignatureParser.makeArrayTypePattern('L');

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getNumFieldsNeeded()
	 */
	int getNumFieldsNeeded() { return 1; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getSupportedClassName()
	 */
	String getSupportedClassName() { return "java/util/Vector"; }

	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {

		// Throws ClassCastException if field slot 0 is not a TupleValue, for example if the
		// signature match picked a different value kind.
		TupleValue theValue = (TupleValue) fields.value(getFieldPosition(0));

		return new VectorJObjectValue(object, theValue);
	} 
}
