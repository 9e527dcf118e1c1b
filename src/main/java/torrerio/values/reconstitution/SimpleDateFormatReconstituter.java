/*
 * Turns a captured java/text/SimpleDateFormat object into a DetailedJObjectValue that carries its
 * format pattern. The overrides describe one non-static field, "pattern", with a scalar 'L'
 * signature from SignatureParser. reconstitute then reads that field's value out of the supplied
 * FieldsTupleValue.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.StringValue;
import torrerio.values.Value;

public class SimpleDateFormatReconstituter extends AbstractReconstituter { 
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
	 * Indexed by whichField, so only index 0 is valid; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] _desiredFieldName = {"pattern"};

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getDesiredFieldSignature(int)
	 */
	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature[whichField];
	}

	static final String[] _desiredFieldSignature = {SignatureParser.makeScalarTypePattern('L')};

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getNumFieldsNeeded()
	 */
	int getNumFieldsNeeded() { return 1; }

	/* (non-Javadoc)
	 * @see torrerio.values.reconstitution.AbstractReconstituter#getSupportedClassName()
	 */
	String getSupportedClassName() { return "java/text/SimpleDateFormat"; }

	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {

		// getFieldPosition(0) maps the first desired field to its slot in the tuple. The cast
		// throws ClassCastException if that slot holds anything but a StringValue.
		StringValue patternVal = (StringValue) fields.value(getFieldPosition(0));

		String pattern= (String) patternVal.value();

		return new DetailedJObjectValue(object, pattern);
	} 
}
