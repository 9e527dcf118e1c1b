package torrerio.values;

import torrerio.tree.Invocation;
import torrerio.util.SignatureParser;

/**
 * Information about the arguments passed. The number of arguments may not be determinable
 * from a message signature, hence the strategy of a default value which can be replaced
 * as necessary.
 *
 */
public class ArgumentsTupleValue extends TupleValue {
  /**
   * Shared by every invocation whose signature declares no arguments.
   */
  static final TupleValue _emptyTuple = new ArgumentsTupleValue();

  protected ArgumentsTupleValue() {
    super(new Value[0]);
  }

  public ArgumentsTupleValue(Value[] values) {
    super(values);
  }

  /**
   * If the signature for the message features no arguments, return the empty tuple. Otherwise,
   * return unknown.
   */
  public static Value defaultValueIfUnknown(Invocation inv) {
    // Any failure to read or parse the signature counts as unknown, never as zero arguments.
    try {
      int numArgs = SignatureParser.numArgs(inv.message().signature());
      if (numArgs == 0)
        return _emptyTuple;
      return UnknownValue.sharedInstance();
    } catch (Exception e) {
      return UnknownValue.sharedInstance();
    }
  }

  public String toString() {
    // Prints the elements comma-separated, with no brackets.
    return toString("", ",", "");
  }
}
