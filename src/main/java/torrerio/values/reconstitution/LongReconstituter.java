/*
 * Serves java/lang/Long through the scalar base with a field of signature 'J'.
 */
package torrerio.values.reconstitution;

public class LongReconstituter extends AbstractScalarReconstituter {

    char getDesiredFieldSignature() {
	return 'J';
    }

    String getSupportedClassName() {
	return "java/lang/Long";
    }
}
