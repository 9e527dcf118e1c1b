/*
 * Serves java/lang/Integer through the scalar base with a field of signature 'I'.
 */
package torrerio.values.reconstitution;

public class IntegerReconstituter extends AbstractScalarReconstituter {

    char getDesiredFieldSignature() {
	return 'I';
    }

    String getSupportedClassName() {
	return "java/lang/Integer";
    }
}
