/*
 * Base for reconstituters of wrapper objects holding one instance field named "value": subclasses
 * supply only its type character and class name, and reconstitute pairs that field's recorded
 * value with the object.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JObject;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.DetailedJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

public abstract class AbstractScalarReconstituter extends AbstractReconstituter {
	/**
	 * Built while the instance is constructed, from the subclass's type character, so that
	 * override must return a constant and not read subclass fields.
	 */
	final String _desiredFieldSignature =
		SignatureParser.makeScalarTypePattern(getDesiredFieldSignature());

	boolean getDesiredFieldIsStatic(int whichField) {
		return false;
	}

	String getDesiredFieldName(int whichField) {
		return "value";
	}

	abstract char getDesiredFieldSignature();

	String getDesiredFieldSignature(int whichField) {
		return _desiredFieldSignature;
	}

	int getNumFieldsNeeded() {
		return 1;
	}

	/**
	 *	Reconstitute the java object based upon knowledge of the underlying
	 *	class.
	 *
	 *	@throws ParseException If reconstitution fails for any reason.
	 */
	public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
		// getFieldPosition resolves the field index on first use and throws ParseException when
		// the class has no matching field.
		Value value = fields.value(getFieldPosition(0));

		return new DetailedJObjectValue(object, value);
	}
}
