/*
 * Converts a data set into another kind, reporting which source types it accepts and what type it
 * yields.
 */
package torrerio.tasks;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.Slice;

public interface Transformation
{
    boolean canTransform(DataAdapter type);
    String name();
    DataAdapter resultType();
    
    DataSet transform(DataSet source, Slice slice);
}
