package torrerio.values.reconstitution;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.tree.Invocation;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * Subclasses describe the fields they need by index 0..getNumFieldsNeeded()-1. The field positions
 * are resolved on first use and cached per instance.
 */
public abstract class AbstractReconstituter implements Reconstituter {
	boolean _fieldPositionsKnown = false;
	int[] _fieldPositions;
	JClass _classCache;

	/**
	 * For use by reconstitution factory class in determining which class
	 * is most suitable for translation of the object.  Returns the depth
	 * of the given class in this type hierarchy. -1 if not in hierarchy.
	 */
	public int canHandleThisClass(JClass startingClazz) {
		JClass clazz = startingClazz;
		int distance = 0;

		// Counts superclass steps: 0 if the class itself matches, 1 for a direct subclass, and so
		// on up to the root.
		while (clazz != null) {
			if (clazz.name().equals(getSupportedClassName()))
				return distance;

			clazz = clazz.superclass();
			distance++;
		}

		return -1;
	}

	/**
	 * Obtain & cache the JClass this reconstitution will support.
	 */
	JClass getJClass() {
		// Only a non-null lookup result is cached, so a failed lookup is repeated on every call.
		if (_classCache == null) {
			_classCache = JClass.lookup(getSupportedClassName());
		}

		return _classCache;
	}

	/**
	 * Find the JClass this reconstitution will support.
	 * This is implemented via inefficient hokey string compare.
	 */
	void findJClass() throws ParseException {
		// The position array is indexed in the same order as the getDesired* methods.
		_fieldPositions = new int[getNumFieldsNeeded()];

		for (int i = 0; i < getNumFieldsNeeded(); i++) {
			int candidateFieldPosition = SignatureParser.findMatchingFieldIndex(
				getJClass(), getDesiredFieldName(i), false, getDesiredFieldSignature(i), getDesiredFieldIsStatic(i));

			// Any missing field aborts the whole search. The known flag stays false, so the next
			// getFieldPosition retries from scratch.
			if (candidateFieldPosition == -1) {
				throw new ParseException(
					"Couldn't find desired field \"" +
					getDesiredFieldName(i) +
					"\" in the " +
					getJClass() +
					" class, reconstituting as this: " +
					getSupportedClassName());
			}

			_fieldPositions[i] = candidateFieldPosition;
		}

		_fieldPositionsKnown = true;
	}

	abstract boolean getDesiredFieldIsStatic(int whichField);
	abstract String getDesiredFieldName(int whichField);
	abstract String getDesiredFieldSignature(int whichField);

	/**
	 * Hokey string compare to find the position for the given
	 * field of the current JClass.
	 *
	 *	@param whichField Number indicating which field you want
	 *	@throws ParseException If unable to find jclass or field position
	 */
	int getFieldPosition(int whichField) throws ParseException {
		if (!_fieldPositionsKnown) {
			findJClass();
		}

		if (!_fieldPositionsKnown) {
			throw new ParseException("Couldn't reconstitute the " + getSupportedClassName() +
				" because couldn't find appropriate JClass.");
		}

		// whichField must lie in 0..getNumFieldsNeeded()-1, otherwise the array index throws.
		return _fieldPositions[whichField];
	}

	abstract int getNumFieldsNeeded();

	/**
	 * Some classes of objects can be displayed in multiple ways.
	 * In general, a class can be translated or not translated.  If it is
	 * translated, there may be multiple ways of translating it.
	 *
	 * This routine enables client to determine how many ways this renderer
	 * can translate a class desired by client.
	 */
	public int getNumRenderers() {
		return 1;
	}

	abstract String getSupportedClassName();

	/**
	 *	Reconstitute the java object based upon knowledge of the underlying
	 *	class.
	 *	The default implementation just ignores the given invocation.
	 *
	 *	@param inv the invocation in which the obj and field values came into
	 *		existance.
	 *	@throws ParseException If reconstitution fails for any reason.
	 */
	public Value reconstitute(int which, JObject object, FieldsTupleValue fields, Invocation inv) throws ParseException {
		// The default drops inv. Subclasses that need invocation context override this.
		return reconstitute(which, object, fields);
	}
}
