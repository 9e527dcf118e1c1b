package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.values.CharacterValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.StringValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public abstract class AbstractStringReconstituter extends AbstractReconstituter {
	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
		return new StringValue(object, reconstituteString(fields));
	}

	/**
	 * Reconstitute a string value from given object based upon knowledge
	 * of java underlying class this handles.
	 *
	 */
	public String reconstituteString(FieldsTupleValue fields) throws ParseException {
		try {
			int length = reconstituteStringLength(fields);
			TupleValue theCharArray = reconstituteCharacterArray(fields);
			// The length comes from its own field and may be smaller than the array; only the
			// first length chars are used. For example, length 3 over an 8-element array gives 3
			// chars.
			char[] theChars = new char[ length ];
			
			for (int i = 0; i < length; i++) {
				CharacterValue aChar = (CharacterValue) theCharArray.value(i);
				theChars[ i ] = aChar.charValue();
			}
	
			return new String(theChars);
		}
		catch (Exception err) {
			throw new ParseException("Couldn't reconstitute the " + getSupportedClassName() + " for some reason: " + err);
		}
	}

	/**
	 * Reconstitute the character array from the given field values.
	 */
	abstract TupleValue reconstituteCharacterArray(FieldsTupleValue fields) throws ParseException;

	/**
	 * Reconstitute the length of the string from the given field values.
	 */
	abstract int reconstituteStringLength(FieldsTupleValue fields) throws ParseException;
}
