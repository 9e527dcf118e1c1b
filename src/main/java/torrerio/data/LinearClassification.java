/*
 * Maps long values into equal-width buckets between _rangeLow and _rangeHigh. Values below the
 * range go to bucket -1, and values at or above _rangeHigh go to the last bucket.
 */
package torrerio.data;

import java.util.Vector;

public class LinearClassification extends QuantitativeClassification {

public int bucket(long value) {
  if (value < _rangeLow) {
    return -1;  // the NULL bucket
  } else if (value >= _rangeHigh) {
    return _numBuckets - 1;
  } else {
    // Interior values spread over buckets 0 to _numBuckets - 2. For example, with low 0, high 100
    // and 11 buckets, 50 gives 10*50/100 = 5 and 99 gives 9.
    return (int)((_numBuckets - 1) * (value - _rangeLow) /
                 (_rangeHigh - _rangeLow));
  }
}

public void classify(Vector data) {}

public String label(int n) {
  if (n == -1) {
    // Only the -1 bucket, bucket 0 and the last bucket get labels; the middle buckets return "".
    return (_nullBucketLabel == null ? "< " + _rangeLow : _nullBucketLabel);
  } else if (n == (_numBuckets - 1)) {
    return _rangeHigh + "+";
  } else if (n == 0) {
    return _rangeLow + "";
  } else {
    return "";
  }
}

}
