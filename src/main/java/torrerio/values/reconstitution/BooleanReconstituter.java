/*
 * Reconstitutes java/lang/Boolean from its field "value", signature character Z.
 */
package torrerio.values.reconstitution;

public class BooleanReconstituter extends AbstractScalarReconstituter {
	char getDesiredFieldSignature() {
		return 'Z';
	}

	String getSupportedClassName() {
		return "java/lang/Boolean";
	}
}
