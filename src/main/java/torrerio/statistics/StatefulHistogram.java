package torrerio.statistics;

/*
 * A Histogram with more behavior, specifically, it holds values, can be rebucketed,
 * and can zoomIn on a bucket by creating a new StatefulHistogram to bucket just those
 * values.
 * 
 */
 
public interface StatefulHistogram extends Histogram {
public double getValue(int i);
/**
 * Re-divides the held values, which is possible only because the values are kept.
 */
public void rebucket(int numBuckets);
public void rebucketWithMinAndMax(int numBuckets, double min, double max);
/**
 * Like rebucket, but use a threshold, below which no values will be bucketed, but just 
 * remain in one bucket, and the rest of the values will be divided into the remaining
 * buckets.
 */
public void rebucketWithThreshold(int numBuckets, double threshold);
public StatefulHistogram zoomIn(int bucket);
}
