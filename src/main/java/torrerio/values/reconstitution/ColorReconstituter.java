/*
 * Rebuilds a java/awt/Color from its int field "value" and wraps it, with the object, in a
 * ColorJObjectValue.
 */
package torrerio.values.reconstitution;

import java.awt.Color;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.values.ColorJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.IntegerValue;
import torrerio.values.Value;

public class ColorReconstituter extends AbstractScalarReconstituter {
	String getDesiredFieldName(int whichField) {
		return "value";
	}

	char getDesiredFieldSignature() {
		return 'I';
	}

	String getSupportedClassName() {
		return "java/awt/Color";
	}

	/**
	 *		@throws ParseException When it can't reconstitute color
	 */
	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
		// new Color(int) takes bits 16 to 23 as red, 8 to 15 as green and 0 to 7 as blue, with
		// alpha 255. For example, 0x00FF8000 gives red 255, green 128, blue 0.
		IntegerValue theRGBValue = (IntegerValue) fields.value(getFieldPosition(0));

		// Color constructor will destructure RGB value for us
		return new ColorJObjectValue(object, new Color(theRGBValue.intValue()));
	}
}
