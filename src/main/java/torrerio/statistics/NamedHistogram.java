/*
 * Interface for histograms whose buckets can be given names.
 */
package torrerio.statistics;

public interface NamedHistogram extends Histogram {

public String name(int bucket);

}
