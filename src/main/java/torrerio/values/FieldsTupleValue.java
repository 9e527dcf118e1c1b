package torrerio.values;

import torrerio.tree.Invocation;

/**
 * Information about the field values displayed on return.
 * 
 *
 */
public class FieldsTupleValue extends TupleValue {
  static final TupleValue _emptyTuple = new FieldsTupleValue();
  // todo GENERALIZE
  static Class _finalValueClass;

  protected FieldsTupleValue() {
    super(new Value[0]);
  }

  public FieldsTupleValue(Value[] values) {
    super(values);
  }

  public static Value defaultValueIfUnknown(Invocation inv) {
    // A class with no fields always gets the shared empty tuple.
    if (inv.implementor().numFields() == 0)
      return _emptyTuple;
    return UnknownValue.sharedInstance();
  }

  /**
   * Diffs the values of this against the checkpoint version. When a field holding a FinalValue
   * is encountered, it is replaced with the value from the checkpointed version.
   * 
   * <p><em>Precondition</em>: this field tuple and the checkpointed field tuple are the same size!
   */
  public void diff(FieldsTupleValue checkpointedVersion) {
    Value checkpoint;
    Value newVersion;
    Class finalValueClass = null;
    for (int i = 0; i < this.numElements(); ++i) {
      newVersion = value(i);
      Class newVersionClass = newVersion.getClass();
      // Loaded lazily by name. Class.forName also runs FinalValue's static initializer, which
      // registers its shared instance.
      if (_finalValueClass == null)
      {
        try
        {
          _finalValueClass = Class.forName("torrerio.values.FinalValue");
        }
        catch(ClassNotFoundException cnfe)
        {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
      // todo GENERALIZE
      finalValueClass = _finalValueClass;
      // This is an exact class match, so subclasses of FinalValue are left in place.
      if (newVersionClass == finalValueClass) {
        // only keep the checkpoint version where the final value is displayed 
        checkpoint = checkpointedVersion.value(i);
        this.setValueAt(checkpoint, i);
      }
    }
  }
  
  public String toString() {
    return toString("{", ",", "}");
  }
}
