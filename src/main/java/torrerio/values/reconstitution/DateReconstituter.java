/*
 * Turns a captured java.util.Date into a displayable value from two instance fields, cal and
 * fastTime, found through getFieldPosition. The result wraps a Date built from fastTime together
 * with the object, and the field index argument is ignored.
 */
package torrerio.values.reconstitution;

import java.util.Date;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.LongValue;
import torrerio.values.NullValue;
import torrerio.values.Value;

public class DateReconstituter extends AbstractReconstituter {
    
    static final String _desiredFieldSignature[] = {
	SignatureParser.makeScalarTypePattern('L'),
	SignatureParser.makeScalarTypePattern('J')
    };
    
    static final String _desiredFieldName[] = {
	"cal",
	"fastTime"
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
	return 2;
    }
    
    String getSupportedClassName() {
	return "java/util/Date";
    }
    
    public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
	Value calVal = fields.value(getFieldPosition(0));
	// Only a cal field holding the shared null value is decoded; any other value makes
	// reconstitute return null without reading fastTime.
	if (calVal != NullValue.sharedInstance()) {
	    return null;
	}
	LongValue timeVal = (LongValue) fields.value(getFieldPosition(1));
	// fastTime is passed as milliseconds to the Date constructor; a field that is not a LongValue
	// fails the cast above.
	Date dateVal = new Date(timeVal.longValue());
	return new DetailedJObjectValue(object, dateVal);
    }
}
