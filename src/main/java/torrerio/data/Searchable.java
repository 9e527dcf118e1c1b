package torrerio.data;

/**
 * An interface defining the methods required by any objects that represent
 * some dataset against which a search may be applied.
 */

public interface Searchable {

    /**
     * Returns the search dataset. This is the base set to which the search
     * applies. In a slice this is the cumulative dataset based on the
     * predicates of this slice and its ancestors.
     */
    public DataSet dataset();

    /**
     * Sets the dataset over which searches are to be performed. The supplied
     * dataset represents the maximal set to which a search may apply. In a
     * slice dataset this will be the cumulative dataset of the parent slice
     * based on all ancestors of this slice.
     */
    public void setDataSet(DataSet dataSet);

}
