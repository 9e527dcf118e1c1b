/*
 * Exposes invocation groups as table rows with six columns: the group itself, its short name, its
 * full name, its discriminant, its call count, and its cumulative time contribution. The
 * contribution needs a slice, so only the slice-taking getValueAt answers it; the plain getValueAt
 * answers the other five and returns null for it. No columns are listed for default or viewable
 * display, and all() returns null instead of a data set.
 */
package torrerio.data;

import torrerio.tree.InvocationGroup;

public class InvocationGroupDataAdapter extends AbstractDataAdapter 
{

  public static final int THIS = 0;
  public static final int NAME = 1;
  public static final int FULLNAME = 2;
  public static final int DISCRIMINANT = 3;
  public static final int CONTRIBUTION = 4;
  public static final int NUMCALLS = 5;

  private static final int _numAttributes = 6;

private InvocationGroupDataAdapter() {
  super(_numAttributes, "torrerio.tree.InvocationGroup", THIS);

  defineColumn(THIS, "group of invocations", "torrerio.tree.InvocationGroup");
  defineColumn(NAME, "name", "java.lang.String");
  defineColumn(FULLNAME, "full name", "java.lang.String");
  defineColumn(DISCRIMINANT, "group", "java.lang.Object");
  defineColumn(CONTRIBUTION, "cumulative time contribution", "java.lang.Long", null, true, true);
  defineColumn(NUMCALLS, "number of calls", "java.lang.Integer");

  // The default and viewable lists are the same empty array object.
  _defaultAttributes = new int[0];
  _viewableAttributes = _defaultAttributes;
}

public DataSet all() {
  return null;
}

public Object getValueAt(Data object, int columnIndex) {
  // The row must be an InvocationGroup; CONTRIBUTION and unknown indices fall to the default case
  // and give null.
  InvocationGroup invGroup = (InvocationGroup)object;
  switch (columnIndex) {
    case THIS: {
      return invGroup;
    }
    case NAME: {
      return invGroup.name();
    }
    case FULLNAME: {
      return invGroup.fullname();
    }
    case DISCRIMINANT: {
      return invGroup.discriminant();
    }
    case NUMCALLS: {
      return new Integer(invGroup.numCalls());
    }

    default:
      return null;
  }
}

public Object getValueAt(Data object, int columnIndex, Slice slice) throws QueryEvaluationException {
  InvocationGroup invGroup = (InvocationGroup)object;
  switch (columnIndex) {
    case CONTRIBUTION:
      // Boxes the group's timeOnStackContribution for the given slice as a Long, matching the
      // column's declared type.
      return new Long(invGroup.timeOnStackContribution(slice));
    default:
      return null;
  }
}

public String pluralName() {
  return "Invocation groups"; 
}

public static InvocationGroupDataAdapter type() {
  return _type;
}
/**
 * This is the sole instance, built at class initialization through the private constructor; type()
 * returns it.
 */
protected static InvocationGroupDataAdapter _type = new InvocationGroupDataAdapter();

public String typeName() {
  return "Invocation group";
}

}
