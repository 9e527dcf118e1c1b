package torrerio.data;

import java.util.Hashtable;

import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * A DataAdapter for a particular type of Data item; for example, Messages or
 * Objects.  Maps from the attributes of its type to their values for the
 * items of that type.
 */
public abstract class AbstractDataAdapter implements DataAdapter {

  /**
   * The data columns that correspond to the attributes of this type
   */
  protected final DataColumn[] _columns;

  /**
   * This attribute refers to the item itself (e.g., messages).
   */
  protected final int _thisAttribute;

  /**
   * Which of this type's attributes users may see in a data table view.
   */
  protected int[] _viewableAttributes;

  /**
   * Which of the multiple columns a data table displays by default; so the
   * remaining attributes are visible only if the user "expands out" the tuple.
   * Each member of this array must also appear in _viewableAttributes.
   */
  protected int[] _defaultAttributes;

  /**
   * Registry of all the type-specific adapters -- one adapter associated
   * with each fundamental class (torrerio.entities.Burst, etc).
   * These fundamental classes are the classes of the "thisAttribute" of
   * each adapter.
   */
  protected static final Hashtable _registry = new Hashtable();
    /**
     * Lazily filled caches of the java.lang classes used by isColumnNumeric and isColumnScalar.
     * They are shared by every adapter and are looked up at most once each in a single-threaded
     * run.
     */
    static Class numberClass,
                 stringClass,
                 integerClass,
                 longClass,
                 floatClass,
                 booleanClass;  

  /**
   * Given an array of attributes for the type, which map to some distinct
   * index range from 0 to N, define how to retrieve the columns, arrays
   * of data values for each attribute (e.g. addresses, method names).
   *
   * @param  fundamentalClassName
   *           used to derive identity of the class associated with this adapter
   */
  protected AbstractDataAdapter (int             numAttributes,
                                 String          fundamentalClassName,
                                 int             thisAttribute) {
    // Every slot stays null until defineColumn fills it. The per-column getters below then throw
    // NullPointerException for a slot that was never defined.
    _columns = new DataColumn [numAttributes];
    // A null name skips registration, so adapterClass cannot find this adapter.
    if (fundamentalClassName != null) {
      Class fundamentalClass = null;
      try {
        fundamentalClass = Class.forName(fundamentalClassName);
      } catch(Exception x) {
        // A failed class lookup is only printed. Construction then goes on with a null key.
        System.err.println(x);
      }
      // The registry maps to the adapter's class, not this instance. Subclasses build their
      // singleton in a static initializer, so an entry exists only once that adapter class has
      // been initialized.
      _registry.put(fundamentalClass, this.getClass());
    }
    _thisAttribute = thisAttribute;
    // Subclasses assign both arrays in their constructors. Until then the getters return null.
    _viewableAttributes = null;
    _defaultAttributes = null;
  }

  /**
   * For type <t>m</t>, get the class of the respective type-specific adapter
   *
   * @param m
   *    common base class for the data items the type-specific adapter works on
   */
  public static Class adapterClass(Class m) {
    // The lookup uses exact Class equality with no walk up the superclass chain. A subclass of a
    // fundamental class, or an unregistered class, yields null.
    return (Class) _registry.get(m);
  }

  /*
   * @see torrerio.data.DataAdapter#all()
   */
  public DataSet all() {
    // This is the default for adapters with no data to list. Subclasses that can enumerate their
    // items override it.
    return null;
  }

  /*
   * @see torrerio.data.DataAdapter#buildMenu(torrerio.ui.MenuFactory, torrerio.ui.Workspace, Object)
   */
  public void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {
  }

  /**
   * Helper for defining an individual column in a type-specific adapter
   *
   * @param i
   *   column number from 0 to N-1
   * @param name
   *   e.g. "addresses", "method names"
   * @param type
   *   type of data in the column; e.g., torrerio.data.DataSet, java.lang.String
   */
  protected void defineColumn (int      i,
                               String   name,
                               String   type) {
    // Defaults are no element class, not slice-dependent and no caching.
    defineColumn(i, name, type, null, false, false);
  }

  /**
   * Helper for defining an individual column in a type-specific adapter,
   * where the column contains a reference to a multi-element value
   * (dynamically allocated array of elements).
   *
   * @param i
   *   column number from 0 to N-1
   * @param name
   *   e.g. "addresses", "method names"
   * @param type
   *   type of data in the column; e.g., torrerio.data.DataSet, java.lang.String
   * @param elementType
   *   type of element that the column values contain multiple of.
   *                <i>type</i> may contain such references always (e.g., torrerio.data.DataSet),
   * sometimes (e.g., java.lang.String vs java.lang.Integer), or never.
   */
  protected void defineColumn (int      i,
                               String   name,
                               String   type,
                               String   elementType,
                               boolean  sliceDependent) {
    // Caching is not recommended by default.
    defineColumn(i, name, type, elementType, sliceDependent, false);
  }

  /**
   * Helper for defining an individual column in a type-specific adapter,
   * where the column contains a reference to a multi-element value
   * (dynamically allocated array of elements).
   *
   * @param i
   *   column number from 0 to N-1
   * @param name
   *   e.g. "addresses", "method names"
   * @param type
   *   type of data in the column; e.g., torrerio.data.DataSet, java.lang.String
   * @param elementType
   *   type of element that the column values contain multiple of.
   *                <i>type</i> may contain such references always (e.g., torrerio.data.DataSet),
   * sometimes (e.g., java.lang.String vs java.lang.Integer), or never.
   * @param cachingRecommended
   *   can caching of the column contents be recommended
   */
  protected void defineColumn (int      i,
                               String   name,
                               String   type,
                               String   elementType,
                               boolean  sliceDependent,
                               boolean  cachingRecommended) {
    // Any Exception is caught here. That covers a bad class name and also an index outside
    // 0..numAttributes-1, so the slot is left null with only a printed message.
    try {
      _columns[i] = new DataColumn(name,
                                   Class.forName(type),
                                   elementType == null?
                                   null :
                                   Class.forName(elementType),
                                   sliceDependent,
                                   cachingRecommended);
    } catch(Exception x) {
      System.err.println(x);
    }
  }

  /**
   * Tuple columns are not supported; does nothing.
   */
  protected void defineTupleColumn(int i, String name, String eltType) {
  }

  /*
   * @see torrerio.data.DataAdapter#getColumn(int)
   */
  public DataColumn getColumn(int i) {
    // The valid range is 0..getColumnCount()-1. The result is null for a slot never passed to
    // defineColumn.
    return _columns[i];
  }

  /*
   * @see torrerio.data.DataAdapter#getColumnClass(int)
   */
  public Class getColumnClass(int i) {
    return _columns[i].clas();
  }

  /*
   * @see torrerio.data.DataAdapter#getColumnCount()
   */
  public int getColumnCount() {
    // This counts every slot, including ones never defined.
    return _columns.length;
  }

  /*
   * @see torrerio.data.DataAdapter#getColumnElementClass(int)
   */
  public Class getColumnElementClass(int i) {
    return _columns[i].elementClass();
  }

  /*
   * @see torrerio.data.DataAdapter#getColumnName(int)
   */
  public String getColumnName(int i) {
    return _columns[i].name();
  }

  /*
   * @see torrerio.data.DataAdapter#getDefaultAttributes()
   */
  public int[] getDefaultAttributes() {
    // Returns the field itself. Changing the returned array changes what every later caller sees.
    return _defaultAttributes;
  }

  /*
   * @see torrerio.data.DataAdapter#getThisAttribute()
   */
  public int getThisAttribute() {
    return _thisAttribute;
  }

  /*
   * @see torrerio.data.DataAdapter#getValueAt(torrerio.data.Data, int)
   */
  public abstract Object getValueAt(Data data, int attribute);

  /*
   * @see torrerio.data.DataAdapter#getValueAt(torrerio.data.Data, int, torrerio.data.Slice)
   */
  public abstract Object getValueAt(Data data, int attribute, Slice slice) throws QueryEvaluationException;

  /*
   * @see torrerio.data.DataAdapter#getViewableAttributes()
   */
  public int[] getViewableAttributes() {
    // Returns the field itself, not a copy.
    return _viewableAttributes;
  }

  /*
   * @see torrerio.data.DataAdapter#isColumnCachingRecommended(int)
   */
  public boolean isColumnCachingRecommended(int properAttribute) {
    return _columns[properAttribute].cachingRecommended();
  }

  /*
   * @see torrerio.data.DataAdapter#isColumnNumeric(int)
   */
  public boolean isColumnNumeric(int attribute) {
    Class c;
    // Resolve java.lang.Number on first use and keep it in the static cache.
    if ((c = numberClass) == null) {
      try {
        c = numberClass = Class.forName("java.lang.Number");
      } catch (ClassNotFoundException e) {
        // The checked exception is turned into an error; the class is core to java.lang.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    // True for Integer, Long and Float columns, for example. False for Boolean, String or DataSet
    // columns.
    return c.isAssignableFrom(getColumnClass(attribute));
  }

  /*
   * @see torrerio.data.DataAdapter#isColumnScalar(int)
   */
  public boolean isColumnScalar(int attribute) {
    // A column is scalar only if its class is identical to one of the five listed. A Double or
    // Short column, or any subclass, returns false even though it holds a single value.
    Class c = getColumnClass(attribute), c0;
    if ((c0 = stringClass) == null) {
      try {
        c0 = stringClass = Class.forName("java.lang.String");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (c == c0) return true;
    if ((c0 = integerClass) == null) {
      try {
        c0 = integerClass = Class.forName("java.lang.Integer");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (c == c0) return true;
    if ((c0 = longClass) == null) {
      try {
        c0 = longClass = Class.forName("java.lang.Long");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (c == c0) return true;
    if ((c0 = floatClass) == null) {
      try {
        c0 = floatClass = Class.forName("java.lang.Float");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (c == c0) return true;
    if ((c0 = booleanClass) == null) {
      try {
        c0 = booleanClass = Class.forName("java.lang.Boolean");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (c == c0) return true;
    return false;
  }

  /*
   * @see torrerio.data.DataAdapter#isColumnSliceDependent(int)
   */
  public boolean isColumnSliceDependent(int attribute) {
    return _columns[attribute].sliceDependent();
  }

  /*
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // pluralName comes from DataAdapter and is supplied by each subclass. Bursts, for example,
    // print as "Bursts".
    return pluralName();
  }

}
