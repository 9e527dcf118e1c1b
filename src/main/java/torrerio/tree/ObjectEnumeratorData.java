package torrerio.tree;

import torrerio.entities.JObject;

// used to keep track of unique JObjects returned by an Enumeration
public class ObjectEnumeratorData {

    final JObject _object;
    int _multiplicity;

    ObjectEnumeratorData(JObject object) {
        _object = object;
        // Creation counts as the first occurrence, so incrMultiplicity is called only for later
        // duplicates.
        _multiplicity = 1;
    }

    public void incrMultiplicity() { _multiplicity++; }

    public int multiplicity() { return _multiplicity; }

    public JObject object() { return _object; }
}
