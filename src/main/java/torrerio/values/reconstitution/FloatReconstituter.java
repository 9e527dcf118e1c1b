/*
 * Serves java/lang/Float through the scalar base with a field of signature 'F'.
 */
package torrerio.values.reconstitution;

public class FloatReconstituter extends AbstractScalarReconstituter {

    char getDesiredFieldSignature() {
	return 'F';
    }

    String getSupportedClassName() {
	return "java/lang/Float";
    }
}
