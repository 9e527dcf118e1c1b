/*
 * Maps a data set of invocations to the distinct objects they were called on. It accepts any
 * source that can be cast to invocations, scans the cast rows in order and keeps each receiver
 * once, in first-seen order.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.tree.StdInvocation;

public class ReceiverTransformation implements Transformation
{

   public boolean canTransform(DataAdapter type)
   {
      return Cast.isCastAllowed(type, InvocationDataAdapter.type());
   }

   public String name()
   {
      return "Target objects";
   }

   public DataAdapter resultType()
   {
      return ObjectDataAdapter.type();
   }

   public DataSet transform(DataSet source, Slice slice)
   {
      DataSet sourceInvocations =
         Cast.cast(source, slice, InvocationDataAdapter.type());

      Vector results = new Vector();
      int n = sourceInvocations.getRowCount();

      for (int i=0; i<n; i++) {
	 StdInvocation inv = (StdInvocation)sourceInvocations.getObject(i);
	 JObject obj = inv.object();

	 // Vector.contains scans linearly using equals, so this loop is quadratic in the row count.
	 if (!results.contains(obj)) results.addElement(obj);
      }

      return new DataSet(ObjectDataAdapter.type(), results);
   }
}
