/*
 * Rebuilds the number held by a captured java.text.DigitList from its decimalAt, count and digits
 * fields and returns it as a DoubleValue wrapped with the object. The digits are summed as a
 * fraction below one, then scaled by ten to the power decimalAt.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.ByteValue;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.DoubleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.IntegerValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class DigitListReconstituter extends AbstractReconstituter {

    static final String _desiredFieldSignature[] = {
	SignatureParser.makeScalarTypePattern('I'),
	SignatureParser.makeScalarTypePattern('I'),
	SignatureParser.makeArrayTypePattern('B')
    };
    static final String _desiredFieldName[] = {
	"decimalAt",
	"count",
	"digits"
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
	return 3;
    }

    String getSupportedClassName() {
	return "java/text/DigitList";
    }
    
    public Value reconstitute(int which, 
			      JObject object, 
			      FieldsTupleValue fields) throws ParseException {
	// The stored value is the exponent, so a stored 2 gives 2.
	int decimalAt = ((IntegerValue)fields.value(getFieldPosition(0))).intValue();
	int count = ((IntegerValue)fields.value(getFieldPosition(1))).intValue();
	TupleValue digits = (TupleValue) fields.value(getFieldPosition(2));

	double sum = 0.0;
	// initialize factor to the place value of the first digit (the digit following the '.')
	double factor = Math.pow((double) 10, (double) -1);
	// Only the first count digits are used, and never more than the digits tuple holds; each byte
	// value is taken as the digit itself.
	for (int i = 0; i < Math.min(count, digits.numElements()); i++) {
	    int thisDigit = ((ByteValue) digits.value(i)).intValue();
	    sum += (thisDigit * factor);
	    factor = factor / 10d;
	}
	// Example: digits 1, 2, 5 with count 3 sum to 0.125, and decimalAt 2 scales that to 12.5.
	double value = sum * Math.pow(10, decimalAt);
	return new DetailedJObjectValue(object, 
					new DoubleValue(value));
    }
}
