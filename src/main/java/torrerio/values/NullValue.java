/*
 * A VoidValue subclass whose only change is printing as null.
 */
package torrerio.values;

public class NullValue extends VoidValue {
  public String toString() {
    return "null";
  }

}
