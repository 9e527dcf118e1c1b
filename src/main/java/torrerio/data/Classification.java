package torrerio.data;

import java.io.Serializable;
import java.util.Vector;

/**
 * Represents strategies for partitioning an area into discrete segments,
 * each of which represents some set of data values of interest to the user.
 */
public abstract class Classification implements Serializable {

  /**
   * Bucket for values that can't be classified; its label is set with
   * <i>setNullBucketLabel()</i>
   */
  public static final int NULL_BUCKET = -1;

  /**
   * Label shown for NULL_BUCKET (-1), which lies outside 0..numBuckets()-1 and so never collides
   * with a real bucket. It stays null until setNullBucketLabel is called.
   */
  protected String _nullBucketLabel;

  /**
   * Determine the number of segments needed to break this area; these segments
   * will have bucket numbers [0, numBuckets() - 1].  The bucket numbers of
   * objects will depend on what data is loaded at any one time (e.g.
   * non-application or application)
   */
  public abstract int numBuckets();

  /**
   * Find labels for the area segments, i.e. the values that the user data represented
   * by the segment can take, e.g. "non-application" and "application".
   *
   * @param bucket
   *    the bucket number (0 - numBuckets() - 1) whose label is to be retrieved
   */
  public abstract String label(int bucket);

  /**
   * Categorize all possible elements into buckets.
   */
  public abstract void classify(Vector collection);

  /**
   * Determine the label that unknown values should get, e.g, "(unknown)"
   */
  public void setNullBucketLabel(String label) {
    // Each call replaces the previous label, and null is accepted.
    _nullBucketLabel = label;
  }

}
