package torrerio.data;

import torrerio.entities.JClass;

/**
 * Data used in the visualizations.  Each implementing data class has
 * specified its own underlying data and allows some set of attributes
 * and operations on those attributes.
 */
public interface Data {

  /**
   * Return the metadata for this object; for example, burst objects
   * are associated with the BurstDataAdapter.
   */
  DataAdapter adapter();

  /**
   * Clear the slice membership information
   */
  void reset(Slice s);

  /**
   * Embed slice membership data into this datum.
   */
  void setSliceMembershipInfo(int info);

  /**
   * Get the slice membership data embedded into this datum.
   */
  int sliceMembershipInfo();

  // Per-slice metrics. Data kinds that don't keep a metric answer 0 and ignore
  // the increments; the slice arguments of incr* are slice ids.

  /** Time spent in this datum's own code in the slice. */
  default long cpuTime(Slice slice) { return 0; }

  /** Time this datum was on a call stack in the slice. */
  default long timeOnStack(Slice slice) throws QueryEvaluationException { return 0; }

  /** Number of calls to this datum in the slice. */
  default int numCalls(Slice slice) { return 0; }

  /** Method time and calls, counted by the class of the method called. */
  default long methodCpuTime(Slice slice) { return 0; }

  default long methodTimeOnStack(Slice slice) { return 0; }

  default int numMethodCalls(Slice slice) { return 0; }

  /** Instance counts and sizes in bytes in the slice. */
  default int numberOfInstances(Slice slice) { return 0; }

  default int numberOfLiveInstances(Slice slice) { return 0; }

  default int totalSize(Slice slice) { return 0; }

  default int liveSize(Slice slice) { return 0; }

  default void incrCalls(int i, int slice) {}

  default void incrCpuTime(long delta, int slice) {}

  default void incrTimeOnStack(long delta, int slice) {}

  default void incrMethodCalls(int i, int slice) {}

  default void incrMethodCpuTime(long delta, int slice) {}

  /** Add the instance counts and sizes of the class in the slice. */
  default void incrInstanceMetrics(JClass clas, Slice slice) {}

  /**
   * Mark a method (or object) of this datum's classes as active on the stack,
   * so time is counted once however deep the reentrancy.
   */
  default void startMethodClassComputation() {}

  default void startObjectClassComputation() {}

}
