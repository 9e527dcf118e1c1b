/*
 * Serves java/lang/Double through the shared scalar base, asking for a field of signature 'D'.
 */
package torrerio.values.reconstitution;

public class DoubleReconstituter extends AbstractScalarReconstituter {
    
    char getDesiredFieldSignature() {
	return 'D';
    }
    
    String getSupportedClassName() {
	return "java/lang/Double";
    }
    
}
