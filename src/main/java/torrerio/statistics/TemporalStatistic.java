package torrerio.statistics;

/**
 * Both measures depend on the order of the values, not just on which values occur. Reordering the
 * same values can change distance and finality, and neither measure is derived from the run-length
 * statistics.
 */
public interface TemporalStatistic {

/**
 * Return the average distance between equal values.
 */
public double distance();

/**
 * Returns a number between 0 and 1, depending on whether the most frequently occuring value
 * in the distribution is found at the end of the distribution.  A score of 0 indicates a distribution
 * in which the highest frequency occuring value is average (or that is the only value in the distribution).
 * A score of 1 indicates that the most frequently occuring value is found at the end of the 
 * distribution (or that the second most frequently occuring value has a frequency of 0).
 
 * If several values occur with the same frequency, the one that occurs last in the sequence is chosen.
 * This is especially pertinent to a sequence with no repeated values - in effect it is difficult to
 * compute the "most frequently occuring value" in such a distribution, and so the most frequently occuring
 * value is set to be the last one.
 * 
 * The finality score is normalized to be average and on the same scale.  Thus if a number has a finality
 * score of 0.33, and another number has a finality score of 0.66, this indicates that the former number
 * tends toward the beginning and the latter number tends toward the end of their respective distributions,
 * and the degrees to which they do so relative to each other.
 *  
 * Of course, some numbers have a very smoothly distributed pattern of occurrance, and will tend to score 
 * around 0.5 in this context.  It doesn't mean they are extra-lazy or anything - it means they are average.
 */
public double finality();

}
