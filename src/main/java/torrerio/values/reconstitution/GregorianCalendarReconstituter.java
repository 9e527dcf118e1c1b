/*
 * Shows a captured java.util.GregorianCalendar as a Date built from its single long field, time,
 * paired with the object in a DetailedJObjectValue.
 */
package torrerio.values.reconstitution;

import java.util.Date;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.LongValue;
import torrerio.values.Value;

public class GregorianCalendarReconstituter extends AbstractReconstituter {
    
    static final String _desiredFieldSignature[] = {
	SignatureParser.makeScalarTypePattern('J')
    };
    
    static final String _desiredFieldName[] = {
	"time"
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
	return 1;
    }
    
    String getSupportedClassName() {
	return "java/util/GregorianCalendar";
    }
    
    /**
     * The field index is ignored: every call reads field 0, so the result is the same for any
     * which.
     */
    public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
	LongValue timeVal = (LongValue) fields.value(getFieldPosition(0));
	// The time value is passed as milliseconds to the Date constructor.
	Date dateVal = new Date(timeVal.longValue());
	return new DetailedJObjectValue(object, dateVal);
    }
    
}
