/*
 * Type-safe enumeration of five dataflow roles: an invoked object, an argument, a return value,
 * and a field of the invoked object on entry or exit. Each role is one shared instance obtained
 * from a static factory, and each predicate tests identity against that instance.
 */
package torrerio.values;

public class DataflowNodeType {
  // Fields
  static final DataflowNodeType _invoked = new DataflowNodeType();
  static final DataflowNodeType _arg = new DataflowNodeType();
  static final DataflowNodeType _return = new DataflowNodeType();
  static final DataflowNodeType _fieldAtEnter = new DataflowNodeType();
  static final DataflowNodeType _fieldAtExit = new DataflowNodeType();
  
  /**
   * Identity comparison works because the factories always return the same static instance; an
   * object built with the implicit public constructor matches none of the five predicates.
   */
  boolean isFieldOfInvokedObjectOnEntry() {
    if (this == _fieldAtEnter)
      return true;
    else
      return false;
  }
  
  boolean isFieldOfInvokedObjectOnExit() {
    if (this == _fieldAtExit)
      return true;
    else
      return false;
  }

  boolean isInvokedObject() {
    if (this == _invoked)
      return true;
    else
      return false;
  }
  
  boolean isPassedAsArgument() {
    if (this == _arg)
      return true;
    else
      return false;
  }
  
  boolean isReturnedFromInvocation() {
    if (this == _return)
      return true;
    else
      return false;
  }
  
  // Class methods.
  
  public static DataflowNodeType fieldOfInvokedObjectOnEntry() {
    return _fieldAtEnter;
  }
  
  public static DataflowNodeType fieldOfInvokedObjectOnExit() {
    return _fieldAtExit;
  }
  
  public static DataflowNodeType invokedObject() {
    return _invoked;
  }
  
  public static DataflowNodeType passedAsArgument() {
    return _arg;
  }
  
  public static DataflowNodeType returnedFromInvocation() {
    return _return;
  }
  
}
