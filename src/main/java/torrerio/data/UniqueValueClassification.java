package torrerio.data;

import java.util.Vector;

/**
 * A categorical classification where unique values are
 * used to define the buckets.
 */

public class UniqueValueClassification extends CategoricalClassification  {
    //  The vector of unique values
    protected Vector _values = new Vector();

    //  The vector of labels to be associated with each value.

    protected Vector _labels = new Vector();

    /**
     * Adds the supplied value associating it with the supplied label.
     */
    public void addValue(Object value, String label) {
        // Values and labels are parallel vectors, and index i of each forms bucket i.
        _values.addElement(value);
        _labels.addElement(label);
    }

    /**
     * Returns the bucket index in which the supplied value falls.
     * If the classification doesn't find a suitable bucket -1 is returned.
     */
    public int bucket(Object value) {
        for (int i=0; i<_values.size(); i++) {
            // The first match wins, so a duplicate value added later never gets its own bucket.
            // Matching uses the stored value's equals.
            if (_values.elementAt(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing; the buckets are defined by the values added through
     * <code>addValue</code>.
     */
    public void classify(Vector values) {
    }

    /**
     * Returns the label associated with the nth bucket given by the supplied
     * index.
     */
    public String label(int n) {
        // -1 is the no-match result of bucket and maps to the null-bucket label.
        if (n == -1) return _nullBucketLabel;
        return (String)_labels.elementAt(n);
    }

    /**
     * Returnst he number of buckets into which the dataset has
     * been classified.
     */
    public int numBuckets() {
        // Counts only the added values; the -1 bucket is not included.
        return _values.size();
    }

}
