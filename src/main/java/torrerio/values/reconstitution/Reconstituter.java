package torrerio.values.reconstitution;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.tree.Invocation;
import torrerio.util.ParseException;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * ReconstitutionRegistry picks the implementation with the smallest non-negative
 * canHandleThisClass result and hands out a new instance of its class.
 */
public interface Reconstituter {
    /*
     * Returns how specifically this Reconstituter handles 'clazz'
     * (smaller is more specific).  If this Reconstituter
     * cannot handle 'clazz', a -1 is returned.
     */
    int canHandleThisClass(JClass clazz);

    /*
     * Generates a value representing the 'whichField'th field of the object
     * referenced by 'object' whose field values are listed in 'fields'.
     */
    Value reconstitute(int whichField, JObject object, FieldsTupleValue fields) throws ParseException;

    /*
     * Generates a value representing the 'whichField'th field of the object
     * referenced by 'object' in the given invocation whose field values are
     * listed in 'fields'.
     */
    Value reconstitute(int whichField, JObject object, FieldsTupleValue fields, Invocation inv) throws ParseException;
}
