/*
 * Reconstitutes java/lang/Byte from its field "value", signature character B.
 */
package torrerio.values.reconstitution;

public class ByteReconstituter extends AbstractScalarReconstituter {
	char getDesiredFieldSignature() {
		return 'B';
	}

	String getSupportedClassName() {
		return "java/lang/Byte";
	}
}
