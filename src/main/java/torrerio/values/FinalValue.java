package torrerio.values;

public class FinalValue extends VoidValue {
  static Class _finalValueClass;

  static {
    _finalValueClass = FinalValue.class;
    // Registers the shared instance when the class initializes, before sharedInstance() can look
    // it up.
    register(_finalValueClass);
  }
  /**
   * Return the shared instance of this class. Uses the fact that every instance
   * of the same class is identical in the Java sense.
   * @return The shared instance.
   */
  public static Value sharedInstance() {
    return sharedInstance(_finalValueClass);
  }
}
