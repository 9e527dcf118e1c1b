/*
 * Summarises a captured java.util.Hashtable by its int field count rather than by its contents,
 * returning a StringValue tied to the object.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.IntegerValue;
import torrerio.values.StringValue;
import torrerio.values.Value;

public class HashtableReconstituter extends AbstractReconstituter {

    static final String _desiredFieldSignature = 
	SignatureParser.makeScalarTypePattern('I');

    boolean getDesiredFieldIsStatic(int whichField) {
	return false;
    }
    
    /**
     * Every field index maps to the same name, count, since only one field is needed.
     */
    String getDesiredFieldName(int whichField) {
	return "count";
    }
    
    String getDesiredFieldSignature(int whichField) {
	return _desiredFieldSignature;
    }
    
    int getNumFieldsNeeded() {
	return 1;
    }
    
    String getSupportedClassName() {
	return "java/util/Hashtable";
    }

    public Value reconstitute(int which, 
			      JObject object, 
			      FieldsTupleValue fields) throws ParseException {
	IntegerValue theValue = (IntegerValue) (fields.value(getFieldPosition(0)));
	// A count of 3 gives the tag "3 entries"; a count of 1 still gives "1 entries".
	String tag = theValue.intValue() + " entries";
	return new StringValue(object, tag);
    }
}
