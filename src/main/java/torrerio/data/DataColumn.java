package torrerio.data;

/**
 * Describes one adapter attribute. All fields are set once in the constructor and have no setters
 * here.
 */
public class DataColumn {

  /**
   * e.g. "class name", "number of calls", ...
   */
  protected String _name;

  /**
   * Class of the values in this data column
   */
  protected Class _clas;

  /**
   * Class of the elements in each column value, if it holds multiple
   * elements; null otherwise
   */
  protected Class _elementClass;

  /**
   * Indicates whether the column may vary depending on the context of the
   * slice
   */
  protected boolean _sliceDependent;

  /**
   * Whether caching the values of this column is recommended
   */
  protected boolean _cachingRecommended;

  /**
   * elementClass is null for single-valued columns. No argument is checked.
   */
  public DataColumn(String name,
                    Class clas,
                    Class elementClass,
                    boolean sliceDependent,
                    boolean cachingRecommended) {
    _name = name;
    _clas = clas;
    _elementClass = elementClass;
    _sliceDependent = sliceDependent;
    _cachingRecommended = cachingRecommended;
  }

  public boolean cachingRecommended() {
    return _cachingRecommended;
  }

  public Class clas() {
    return _clas;
  }

  public Class elementClass() {
    return _elementClass;
  }

  public String name() {
    return _name;
  }

  public boolean sliceDependent() {
    return _sliceDependent;
  }

  public String toString() {
    return _name;
  }

}
