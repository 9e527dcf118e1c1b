/*
 * Rebuilds a java/util/BitSet from its recorded "bits" long array. Each long contributes 64 bits
 * in order, and the result is attached to the object as its detail.
 */
package torrerio.values.reconstitution;

import java.util.BitSet;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.LongValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class BitSetReconstituter extends AbstractReconstituter {
	static final String _desiredFieldSignature =
		SignatureParser.makeArrayTypePattern('J');

	boolean getDesiredFieldIsStatic(int whichField) {
		return false;
	}

	String getDesiredFieldName(int whichField) {
		return "bits";
	}

	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature;
	}

	int getNumFieldsNeeded() {
		return 1;
	}

	String getSupportedClassName() {
		return "java/util/BitSet";
	}

	/**
	 *	Reconstitute the java object based upon knowledge of the underlying
	 *	class.
	 *
	 *	@throws ParseException If reconstitution fails for any reason.
	 */
	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
		TupleValue theValue = (TupleValue) fields.value(getFieldPosition(0));
		BitSet detail = new BitSet();

		// Word i covers bit indexes i*64 through i*64+63. For example, word 1 holding 5 (binary
		// 101) sets bits 64 and 66.
		for (int i = 0; i < theValue.numElements(); i++) {
			long val = ((LongValue) theValue.value(i)).longValue();
			long mask = 0x1;
		
			// The mask walks from the lowest bit upward; at j = 63 it is the sign bit, which the
			// != 0 test still detects.
			for (int j = 0; j < 64; j++) {
				if ((val & mask) != 0) {
					detail.set((i * 64) + j);
				}
				
				mask = mask << 1;
			}
		}
		
		return new DetailedJObjectValue(object, detail);
	}
}
