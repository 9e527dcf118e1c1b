/*
 * Reconstitutes java/lang/Character from its field "value", signature character C.
 */
package torrerio.values.reconstitution;

public class CharacterReconstituter extends AbstractScalarReconstituter {
	char getDesiredFieldSignature() {
		return 'C';
	}

	String getSupportedClassName() {
		return "java/lang/Character";
	}
}
