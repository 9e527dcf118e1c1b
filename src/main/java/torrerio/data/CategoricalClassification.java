package torrerio.data;

/**
 * Breaks down area of the visualization into categories.  Generally,
 * each category corresponds to a distinct value a given user datum
 */
public abstract class CategoricalClassification extends Classification {

  /**
   * Report which bucket a producer of an image (e.g. caller class in a rectangle
   * plot) should emit itself into.  For example, "non-application"
   * or "application" based on whether or not that caller resides in the
   * application.  Bucket indices must lie in the range [0, numBuckets() - 1].
   * But the classifier may allow -1, and objects having that bucket will be
   * categorized in the null bucket, also known as the bucket for unknown
   * values.
   *
   * @param obj
   *    an arbitrary object (e.g. JObject)
   */
  public abstract int bucket(Object obj);
}
