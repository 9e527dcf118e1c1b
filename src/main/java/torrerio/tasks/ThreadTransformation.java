/*
 * Maps a data set of invocations to the distinct threads they ran in, for any source that can be
 * cast to invocations. Rows are read in order and each thread is added the first time it appears,
 * so the result follows first appearance.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.JThread;
import torrerio.tree.StdInvocation;

public class ThreadTransformation implements Transformation
{

    public boolean canTransform(DataAdapter type)
    {
        return Cast.isCastAllowed(type, InvocationDataAdapter.type());
    }

    public String name()
    {
        return "Threads where called";
    }

    public DataAdapter resultType()
    {
        return ThreadDataAdapter.type();
    }

    public DataSet transform(DataSet source, Slice slice)
    {
        DataSet sourceInvocations = 
            Cast.cast(source, slice, InvocationDataAdapter.type());
        
        Vector results = new Vector();
        int n = sourceInvocations.getRowCount();
        
        for (int i = 0; i < n; i++)
        {
            StdInvocation inv = (StdInvocation)sourceInvocations.getObject(i);
            JThread thread = inv.thread();
            
            // Duplicates are found by a linear equals scan; e.g. three invocations spread over two
            // threads give a result of two rows.
            if (!results.contains(thread))
                results.addElement(thread);
        }
        
        return new DataSet(ThreadDataAdapter.type(), results);
    }
}
