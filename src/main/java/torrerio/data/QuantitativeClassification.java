/*
 * Holds the value range and bucket count for numeric classifications, whose subclasses compute
 * bucket(long) from them. The setters store their arguments without checking them.
 */
package torrerio.data;

/**
 * Breaks down the area of the visualization into buckets over a range of
 * numeric values, from a low to a high value.
 */
public abstract class QuantitativeClassification extends Classification {
  protected long _rangeLow;
  protected long _rangeHigh;
  protected int  _numBuckets;

  /**
   * Report which bucket the value falls in, in [0, numBuckets() - 1], or
   * NULL_BUCKET for a value that can't be classified.
   */
  public abstract int bucket(long value);

  public int numBuckets() {
    return _numBuckets;
  }

  public void setNumBuckets(int numBuckets) {
    _numBuckets = numBuckets;
  }

  public void setRange(long low, long high) {
    _rangeLow = low;
    _rangeHigh = high;
  }
}
