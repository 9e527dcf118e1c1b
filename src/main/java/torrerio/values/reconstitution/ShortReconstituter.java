package torrerio.values.reconstitution;

/**
 * Handles java.lang.Short, whose scalar field has type code 'S'.
 */
public class ShortReconstituter extends AbstractScalarReconstituter {

    char getDesiredFieldSignature() {
	return 'S';
    }

    String getSupportedClassName() {
	return "java/lang/Short";
    }
}
