package torrerio.statistics;

/*
 * The interface for any distribution of numbers with 
 * discrete, non-overlapping ranges, such as set statistics, or
 * given numbers of discrete items.
 * 
 */

 
public interface Histogram extends Statistic {
public void add(double x);
public Statistic bucketStats();
public int defaultNumBuckets();
public double getBucketWidth();
public double getMax();
public double getMaxVal(int i);
public double getMin();
public double getMinVal(int i);
public int maxBucketSize();
public int numBuckets();
public int size(int i);
/**
 * Count of all values added, across every bucket; size(i) counts one bucket.
 */
public int totalPopulation();
}
