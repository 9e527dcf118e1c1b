/*
 * Serves java/util/Random through the scalar base, overriding the field name to seed, of signature
 * 'J'.
 */
package torrerio.values.reconstitution;

public class RandomReconstituter extends AbstractScalarReconstituter {

    String getDesiredFieldName(int whichField) {
	return "seed";
    }
    
    char getDesiredFieldSignature() {
	return 'J';
    }
    
    String getSupportedClassName() {
	return "java/util/Random";
    }
    
}
