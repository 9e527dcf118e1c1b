package torrerio.filters;

import javax.swing.DefaultComboBoxModel;

/** Class used for a filter property with multiple states.
  * Note: these filter properties are BOTH ComboBoxModels. They combine the
  * "get" functionality of both.
  */
public class MultiValueFilterProperty extends DefaultComboBoxModel implements FilterProperty {
  final String _propertyName; // internal name
  final Class _propertyClazz; // the class of the property
  final Object _defaultValue; // the default value
  final String _description;
  
  /**
   * Filled on first construction and shared by every instance. If two threads race, the lookup
   * runs twice and yields the same Class.
   */
  static Class cachedClass;  
  /** Constructor for a filter property
   * @param name internal name for this property
   * @param legalValues the legal values -- in order
   * @param defaultValue internal default value
   * @param description to go in the GUI
   */
  public MultiValueFilterProperty(String name, String [] legalValues, String defaultValue, String description) {
    super(legalValues);
    _propertyName = name;
    Class c = cachedClass;
    if (c == null) {
      try {
        c=Class.forName("java.lang.reflect.Array");
      } catch (ClassNotFoundException e) {
        // Rethrown as an unchecked error so the constructor need not declare
        // ClassNotFoundException.
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = c;
    }
    // getClazz reports java.lang.reflect.Array for every instance, whatever the legal values are.
    _propertyClazz = c; 
    _defaultValue = defaultValue;
    _description = description;
  } //==================MultiValueFilterProperty(String, String[], String, String) =====================
  
  /**
   * Tests for equals -- casts up if we can
   * @param other comparitor
   */
  public boolean equals(Object other) {
    // A null or non-FilterProperty argument fails instanceof, so the result is false.
    if ((other instanceof FilterProperty) && (equals((FilterProperty)other))) {
      return true;
    } else {
      return false;
    }
  } //==================(equals(Object) =====================
  
  /**
   * Does the test for equality.
   * @param other the other filterproperty
   */
  public boolean equals(FilterProperty other) {
    // Equal when name and concrete class match. Legal values, default and description are not
    // compared.
    if (getName().equals(other.getName()) && getClass().equals(other.getClass())) {
      return true;
    } else {
      return false;
    }
  } //==================(equals) =====================

  /**
   * Agrees with equals: name and concrete class.
   */
  public int hashCode() {
    return getName().hashCode() * 31 + getClass().hashCode();
  } //==================(hashCode) =====================
  
  /**@see torrerio.filters.FilterProperty#getClazz
   */
  public Class getClazz() {
    return _propertyClazz;
  } //==================(getClazz) =====================
    
  /**@see torrerio.filters.FilterProperty#getDefaultValue
   */
  public Object getDefaultValue() {
    return _defaultValue;
  } //==================(getDefaultValue) =====================
  
  /**@see torrerio.filters.FilterProperty#getDescription
   */
  public String getDescription() {
    return _description;
  } //==================(getDescription) =====================
  
  /**@see torrerio.filters.FilterProperty#getName
   */
  public String getName() {
    return _propertyName;
  } //==================(getName) =====================
  
  /**@see torrerio.filters.FilterProperty#toString
   */
  public String toString() {
    return new StringBuffer("MultiValue Property: ").append(
      _propertyName).toString();
  } //==================(toString) =====================
  
    
} //==================MultiValueFilterProperty=====================
