package torrerio.values;

import java.util.Hashtable;

/**
 * The kind of value where there exists a shared instance of each class in a certain subhierarchy.
 * 
 *
 */
abstract public class UniqueValue extends AbstractValue {
  static Hashtable _uniques = new Hashtable();
  
  /**
   * Register a class to have a shared instance. Invoke from new subclasses' static initialization
   * blocks.
   * 
   * @param c The subclass of UniqueValue to register.
   */
  static void register(Class c) {
    try {
      // The class needs a no-argument constructor callable from here. On failure the error is
      // printed and the class stays unregistered.
      _uniques.put(c, c.newInstance());
    } catch (Exception e) {
       System.err.println((new StringBuffer("BUG: ")).append(e).toString());
    }
  }
  
  /**
   * Return the shared instance of this class. Uses the fact that every instance
   * of the same class is identical in the Java sense.
   * 
   * @return The shared instance.
   */
  static Value sharedInstance(Class c) {
    // Keyed by exact class; an unregistered class gives null.
    return (Value) UniqueValue._uniques.get(c);
  }
}
