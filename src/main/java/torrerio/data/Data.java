package torrerio.data;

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

}
