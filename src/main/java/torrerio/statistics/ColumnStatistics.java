package torrerio.statistics;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

import torrerio.entities.JObject;
import torrerio.util.IntegerVector;
import torrerio.util.ValueNumberMap;

/** 
 *  Encapsulates methods for computing certain statistics 
 *  of a column of a TableModel.
 */
public class ColumnStatistics {
    /** computes the Pearson's Product-Moment Correlation Coefficient
     *  of the intersection of two columns of a given table model
     *  @param m -- the given table model
     *  @param columnA -- the index of the first column
     *  @param columnB -- the index of the second column
     */
    public static double correlationCoefficient (TableModel m, 
                                                 int columnA, 
                                                 int columnB) {
        // Columns that are not Number, Boolean or JObject are turned into value numbers, so the
        // coefficient is computed on those numbers rather than on the raw cells.
        ListModel listA = makeListModel(m, columnA);
        ListModel listB = makeListModel(m, columnB);
        return makeCross(listA, listB).correlationCoefficient();
    }
    /** computes the covariance of the intersection of two columns of a given table model
     *  @param m -- the given table model
     *  @param columnA -- the index of the first column
     *  @param columnB -- the index of the second column
     */
    public static double covariance (TableModel m, int columnA, int columnB) {
        // Non-numeric columns are turned into value numbers before the covariance is taken.
        ListModel listA = makeListModel(m, columnA);
        ListModel listB = makeListModel(m, columnB);
        return makeCross(listA, listB).covariance();
    }
    /** Gets a set of cross-statistics for two given columns of a given table model
     *  @param m -- the given table model
     *  @param columnA -- the index of the first column
     *  @param columnB -- the index of the second column
     */
    public static AbstractCrossStatistic cross (TableModel m, 
                                                int columnA, 
                                                int columnB) {
        // Returns the cross-statistic itself, so callers can read several measures from one
        // pairing.
        ListModel listA = makeListModel(m, columnA);
        ListModel listB = makeListModel(m, columnB);
        return makeCross(listA, listB);
    }
    /** If passed a Boolean, return 1.0 or 0.0; if passed a JObject, return its index;
     *  otherwise, assume the object is a Number and call its doubleValue() method.
     */
    static double extractDoubleValue(Object o) {
        // Boolean maps to 1.0 or 0.0, so its mean is the fraction of true values.
        if (o instanceof Boolean) {
            if (((Boolean) o).booleanValue()) {
                return 1.0;
            } else {
                return 0.0;
            }
        } else if(o instanceof JObject) {
            return (double)((JObject)o).index();
        }		
        // Any other type throws ClassCastException, and a null cell throws NullPointerException.
        return ((Number)o).doubleValue();
     }
    /** Tests whether the given class is, or descends from, java.lang.Number, 
     *  java.lang.Boolean, or torrerio.entities.JObject.
     *  @param c 
     *  @return <code>true</code> if c is a descendant of java.lang.Number, 
     *  java.lang.Boolean, or torrerio.entities.JObject
     */
    private static boolean isNumeric (Class c) {
        // first try the simple ones
        if (c == null) return false;
        // Object has no superclass, so this ends the climb.
        if (c == Object.class) return false;
        if (c == Number.class) 
           return true;
        // we now try the numeric-ish ones 
        if (c == Boolean.class) 
           return true;
        // Only the exact JObject class is matched here; its subclasses are reached by climbing
        // their superclasses.
        if (c == JObject.class) 
           return true;
        // Drop down to try climbing into superclasses.
        return isNumeric(c.getSuperclass());
    }
    /** Constructs an element-wise cross-product of the data between two columns of 
     *  data
     *  @param columnA 
     *  @param columnB 
     *  @return a cross-statistic object appropriate to the two columns of data
     */
    protected static AbstractCrossStatistic makeCross (final ListModel columnA, 
                                                         final ListModel columnB) {
        // The two lists are paired row by row; the count comes from columnA alone.
        return new ColumnPairStatistic(columnA, columnB);
    }
    /** Constructs a ListModel 
     *  appropriate to the passed-through data; non-numeric values are replaced by value numbers
     *  @param m 
     *  @param column 
     *  @return a ListModel appropriate to the data
     */
    public static ListModel makeListModel(final TableModel m, final int column) {
        // This test is broader than ColumnHistogrammer.isNumeric: Boolean and JObject columns also
        // pass and keep their raw cells for extractDoubleValue.
        if (isNumeric(m.getColumnClass(column))) {
            return new NumericColumnList(m, column);
        } else {
            // Value numbers come back as Integer objects, so extractDoubleValue reads them through
            // its Number path.
            return new ValueNumberColumnList(m, column);
        }
    }
    /** Constructs a set of statistics 
     *  appropriate to the single column of data in the passed-through column
     *  @param m TableModel
     *  @param column index
     *  @return a set of statistics appropriate to a single column of statistics
     */
    protected static AbstractSetStatistic makeStat(final TableModel m, final int column) {
       // setup runs before the statistic is returned, so callers always receive a prepared object.
       AbstractSetStatistic s = new ColumnSetStatistic(m, column);
       s.setup();
       return s;
    }
    /** Finds the maximum value in a column of a given table model
     *  @param m TableModel
     *  @param column index
     *  @return the maximum value in that column, or a fixed-value of 0.0 for non-numeric columns
     */
    public static double max(TableModel m, int column) {
        if (isNumeric(m.getColumnClass(column))) {
            return makeStat(m, column).max();
        }
        // A non-numeric column gives 0.0, which cannot be told apart from a real maximum of 0.0.
        return 0.0;
    }
    /** Finds the arithmetic mean in a column of a given table model
     *  @param m TableModel
     *  @param column index
     *  @return the arithmetic mean of that column, or a fixed-value of 0.0 for non-numeric columns
     */
    public static double mean(TableModel m, int column) {
        if (isNumeric(m.getColumnClass(column))) {
            return makeStat(m, column).mean();
        }
        // A non-numeric column gives 0.0, which cannot be told apart from a real mean of 0.0.
        return 0.0;
    }
    /** Finds the minimum value in a column of a given table model
     *  @param m TableModel
     *  @param column index
     *  @return the minimum value in that column, or a fixed-value of 0.0 for non-numeric columns
     */
    public static double min(TableModel m, int column) {
        if (isNumeric(m.getColumnClass(column))) {
            return makeStat(m, column).min();
        }
        // A non-numeric column gives 0.0, which cannot be told apart from a real minimum of 0.0.
        return 0.0;
    }
    /** Finds the standard deviation in a column of a given table model
     *  @param m TableModel
     *  @param column index
     *  @return the standard deviation in that column, or a fixed-value of 0.0 for non-numeric columns
     */
    public static double SD(TableModel m, int column) {
        if (isNumeric(m.getColumnClass(column))) {
            return makeStat(m, column).SD();
        }
        // A non-numeric column gives 0.0, which cannot be told apart from a real SD of 0.0.
        return 0.0;
    }
    /** creates the statistics for a column of data in a given table model
     *  @param m TableModel
     *  @param column index
     *  @return the statistics of the single column of data in the given table model,
     *  or an empty SetStatistics for non-numeric columns
     */
    public static Statistic stats (TableModel m, int column) {
        if (isNumeric(m.getColumnClass(column))) {
            return makeStat(m, column);
        } else {
            // Non-numeric columns get an empty SetStatistics rather than value numbers.
            return new SetStatistics();
        }
    }

    /** 
     *  Cross-statistic over two list models of equal length.
     */
    private static class ColumnPairStatistic extends AbstractCrossStatistic {
        private final ListModel columnA;
        private final ListModel columnB;
        /** The rows where neither element is empty (null); the other rows are left out. */
        private final IntegerVector rows = new IntegerVector();

        ColumnPairStatistic(ListModel columnA, ListModel columnB) {
            this.columnA = columnA;
            this.columnB = columnB;
            for (int row = 0; row < columnA.getSize(); row++)
                if (columnA.getElementAt(row) != null && columnB.getElementAt(row) != null) rows.addElement(row);
        }

        /**
         * Rows of columnB past columnA's size are never read.
         */
        public int getValueCount () {
            // for the moment, we assume they're of equal length
            return rows.size();
        }
        /**
         * Each element goes through extractDoubleValue, so it must be Boolean, JObject or a Number.
         */
        public double getAValueAt (int row) {
            return ColumnStatistics.extractDoubleValue(columnA.getElementAt(rows.elementAt(row))); 
        }
        public double getBValueAt (int row) {
            return ColumnStatistics.extractDoubleValue(columnB.getElementAt(rows.elementAt(row))); 
        }
    }

    /** 
     *  List model exposing the values of a numeric table column as they are.
     */
    private static class NumericColumnList extends AbstractListModel {
        private final TableModel m;
        private final int column;

        NumericColumnList(TableModel m, int column) {
            this.m = m;
            this.column = column;
        }

        /**
         * The size follows the model's current row count on every call.
         */
        public int getSize () {
            return m.getRowCount();
        }
        /**
         * Returns the raw cell, which may be Boolean, JObject or a Number.
         */
        public Object getElementAt (int row) {
            return m.getValueAt(row, column);
        }
    }

    /** 
     *  List model mapping each value of a non-numeric table column to a value number.
     */
    private static class ValueNumberColumnList extends AbstractListModel {
        /**
         * Each list model keeps its own map, so value numbers from two list models are not comparable.
         */
        ValueNumberMap _vn
                        = new ValueNumberMap();
        private final TableModel m;
        private final int column;

        ValueNumberColumnList(TableModel m, int column) {
            this.m = m;
            this.column = column;
        }

        public int getSize () {
            return m.getRowCount();
        }
        /**
         * The cell object, not its text, is handed to the map, and the result is boxed so it can be
         * read as a Number. An empty (null) cell stays null.
         */
        public Object getElementAt (int row) {
            Object value = m.getValueAt(row, column);
            return value == null ? null : new Integer(_vn.getValueNumber(value));
        }
    }

    /** 
     *  Set statistic over the values of a single table column.
     */
    private static class ColumnSetStatistic extends AbstractSetStatistic {
        private final TableModel m;
        private final int column;

        ColumnSetStatistic(TableModel m, int column) {
            this.m = m;
            this.column = column;
        }

        /**
         * Counts every row; setup leaves out the empty (null) cells.
         */
        public int getValueCount () {
            return m.getRowCount();
        }
        public void setup () {
            for (int i = 0; i < getValueCount(); i++)
                if (m.getValueAt(i, column) != null) add(getValueAt(i));
        }
        /**
         * Boolean and JObject cells are converted here, so this works for any column that
         * ColumnStatistics.isNumeric accepts.
         */
        public double getValueAt (int row) {
            return ColumnStatistics.extractDoubleValue(m.getValueAt(row, column)); 
        }
    }
}
