package torrerio.filters;

/** Class used for a filter property with String values
  */
public class StringFilterProperty extends AbstractFilterProperty {
 
  /**
   * Filled on first use and shared by all instances. A failed lookup surfaces as
   * NoClassDefFoundError.
   */
  static Class cachedClass;  
  /** Constructor for a filter property
   * @param name internal name for this property
   * @param defaultValue internal default value
   * @param description to go in the GUI
   */
  public StringFilterProperty(String name, String defaultValue, String description) {
    super(name, stringClass(), defaultValue, description);
  } //==================StringFilterProperty(String, String, String) =====================
  
  private static Class stringClass () {
    Class c = cachedClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.String");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }    
      cachedClass = c;
    }  
    return c;
  }
  
} //==================StringFilterProperty=====================
