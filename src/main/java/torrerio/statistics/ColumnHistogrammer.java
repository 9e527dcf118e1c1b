package torrerio.statistics;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import torrerio.ui.LongOperation;
import torrerio.ui.histogram.FancyHistogramViewer;
import torrerio.ui.histogram.HistogramPanel;
import torrerio.ui.histogram.NonNumericHistogramPanel;
import torrerio.ui.plotter.ChartViewer;
import torrerio.util.IntegerVector;
import torrerio.util.NumberAccessible;

/** 
 *  <p>
 *  When a table model returns Number objects for its column values, 
 *  this class makes histograms that put those values into ranges, 
 *  then count the number of values in each range.
 *  </p> 
 */
public class ColumnHistogrammer {
   /** Populates a Histogram with the contents of a single column of a table model.
    *  If the column is not numeric, a non-numeric histogram of the column's values is built instead.
    **/
   public static Histogram bucketize (final TableModel tm, int column) {
       // Which subclass is built here must match the branch makePanel takes for the same column,
       // because makePanel casts the histogram to NamedHistogram for the non-numeric case.
       AbstractStatefulHistogram h;
       // The NumberAccessible test comes first, so a column it reports as doubleable is read
       // through getDoubleValueAt even when its column class is not a Number.
       if (tm instanceof NumberAccessible && 
          ((NumberAccessible)tm).isDoubleable(column)) {
           h = new NumberAccessibleColumnHistogram(tm, column);
       } else if (isNumeric(tm.getColumnClass(column))) {
           h = new NumberColumnHistogram(tm, column);
       }
       else {
           // Everything else, including Boolean columns, gets the non-numeric histogram, which
           // reads the raw cell objects.
           h = new NonNumericColumnHistogram(tm, column);
       }
       // Initialization is a separate step after construction, and every branch above shares it,
       // so no path returns an uninitialized histogram.
       h.delayedInit();
       return h;
   }
   /** Populates a Histogram with the contents of a single column 
    *  of a table model, but throws out contents of a given row if a given threshold column 
    *  is not above a given threshold value.
    **/
   public static AbstractStatefulHistogram bucketizeWithThreshold (final TableModel tm, 
                                                                   int dataColumn,
                                                                   int thresholdColumn,
                                                                   double threshold) {
       // First, reconstruct a redirect array to account for values that
       // don't pass the sleaze filter:
       int pop = 0;
       int j = 0;  
       IntegerVector redirect = new IntegerVector();
       // Only rows whose threshold cell is strictly greater than the threshold are kept; a row
       // exactly equal to it is dropped. With threshold cells 5, 2 and 7 and a threshold of 5,
       // redirect holds just row 2 and pop is 1.
       for (int row = 0; row < tm.getRowCount(); row++) { 
           // This is rather inefficient, to compute the double value, discard it, and then recompute it later.
           @SuppressWarnings("unused")
           double data = ((Number) tm.getValueAt(row, dataColumn)).doubleValue();
           // A null cell throws NullPointerException and a non-Number cell throws
           // ClassCastException, so both columns must be fully numeric before this is called.
           double thisThreshold = ((Number) tm.getValueAt(row, thresholdColumn)).doubleValue();
           if (thisThreshold > threshold) {
               // store away this row
               redirect.addElement(row);
               pop++;
           }
       }
       // pop always equals the number of rows stored in redirect; it may be 0 when no row passes.
       final int population = pop;
       AbstractStatefulHistogram h = new RedirectedColumnHistogram(population, redirect, tm, dataColumn);
       h.delayedInit();
       return h;
   }
   /** Populates a Histogram with the contents of a single column 
    *  of a table model, but weights the contents of a given row by the value in a given weighting column.
    **/
   public static AbstractStatefulHistogram bucketizeWithWeight (final TableModel tm, 
                                                      int dataColumn,
                                                      int weightColumn) {
       // First, accumulate the total weight.
       double wt = 0.0;
       // The total covers every row, including negative and zero weights; a null or non-Number
       // weight cell throws here, before any histogram exists.
       for (int row = 0; row < tm.getRowCount(); row++) { 
           double weight = ((Number) tm.getValueAt(row, weightColumn)).doubleValue();
           wt += weight;
       }
       final double weightTotal = wt;
       // Each value is later scaled by its own weight divided by this total. With weights 1 and 3
       // the total is 4, so a data value of 10 weighted 3 becomes 7.5.
       AbstractStatefulHistogram h = new WeightedColumnHistogram(tm, dataColumn, weightColumn, weightTotal);
       h.delayedInit();
       return h;
   }
   /** Tests whether the given class is java.lang.Number or one of its subclasses.
    *  @param c 
    *  @return <code>true</code> if c is a descendant of java.lang.Number
    */
   public static boolean isNumeric (Class c) {
       // first try the simple ones
       if (c == null) return false;  // interfaces and primitives have no superclass
       // Object has no superclass to climb, so this ends the recursion for plain classes.
       if (c == Object.class) return false;
       if (c == Number.class) 
           return true;
       // Walks up the class chain one level at a time, so any subclass of Number, however deep, is
       // accepted.
       return isNumeric(c.getSuperclass());
   }
   /**
    * Constructs the JPanel that makeViewer() later bangs into a JFrame.
    * 
    * @param tm tm is the TableModel
    * @param column column is the number of the column we're making a histogram out of
    * @param h is the Histogram that the Panel will contain
    * @param borderMessage is the one displayed in the etched border
    * @param horizontalLabel is the one displayed underneath the horizontal axis
    * 
    * @return the HistogramPanel
    */
   public static HistogramPanel makePanel(final TableModel tm, 
                                              int column, 
                                              final Histogram h,
                                              String borderMessage, String horizontalLabel) {
       // The branches mirror bucketize; a histogram built elsewhere for a non-numeric column must
       // be a NamedHistogram or the cast fails.
       HistogramPanel panel;
       if (tm instanceof NumberAccessible &&
           ((NumberAccessible)tm).isDoubleable(column)) {
           panel = new HistogramPanel(h, borderMessage, horizontalLabel);
       } else if (isNumeric(tm.getColumnClass(column))) {
           panel = new HistogramPanel(h, borderMessage, horizontalLabel);
       } else {
           panel = new NonNumericHistogramPanel((NamedHistogram) h, borderMessage, horizontalLabel);
       }
       return panel;
   }  
   /**
    * Makes a JFrame containing a histogram of the data in the given column
    * of the given table model.
    *   
    * @param tm tm is the TableModel
    * @param column column is the number of the column we're making a histogram out of
    * @param histogram is the Histogram that the Panel will contain
    * @param title is the window decoration for the new JFrame
    * @param borderMessage is the one displayed in the etched border
    * @param horizontalLabel is the one displayed underneath the horizontal axis
    * 
    * @return the viewer frame
    */
   public static JFrame makeViewer(TableModel tm, 
                                   int column,
                                   Histogram histogram,
                                   String title,
                                   String borderMessage,
                                   String horizontalLabel) {
       // We support pie-chart versions of TrinaryLogic and Boolean columns.
       if (tm.getColumnClass(column) == Boolean.class
           || tm.getColumnClass(column) == torrerio.util.TrinaryLogic.class) {
           // Only exact Boolean and TrinaryLogic column classes get a pie chart; every other
           // class, numeric or not, gets a bar histogram panel.
           return ChartViewer.makePieChartColoringByValue(histogram, borderMessage);
       } else {
           HistogramPanel panel = makePanel(tm, column, histogram, borderMessage, horizontalLabel);
           return new FancyHistogramViewer(panel, title, borderMessage, horizontalLabel);
       }
   }  
   /**
    * Computes and shows a histogram of a column as a long operation.
    * 
    * @param title title is the window decoration
    * @param m is the table model
    * @param dataColumn is the index of the column whose data we're to histogram
    */
   public static void viewColumn(final String title, 
                                 final TableModel m, 
                                 final int dataColumn) {
       // Building the histogram and opening the viewer both happen inside the task handed to
       // LongOperation; only the progress message is formed before it runs.
       Runnable task = new Runnable() {
          public void run() {
            String borderMessage = "Histogram of column " + dataColumn 
                                    + " (" + m.getColumnName(dataColumn) + ")";
            String horizontalLabel = m.getColumnName(dataColumn);
            Histogram h = bucketize(m, dataColumn);
            JFrame viewer = makeViewer(m, dataColumn, h,  title, borderMessage, horizontalLabel);
            viewer.setVisible(true);
          }
       };
       // The column name for the progress message is read before the task starts.
       LongOperation.run(task, 
                                     "Computing.  Please wait...",
                                     "Computing histogram of: " + m.getColumnName(dataColumn));
   }
   /**
    * Creates a frame containing a bar-histogram for a column of numbers.
    * Only values for those rows where the value in a certain threshold column
    * is larger than a certain threshold value will be counted.
    *  
    * @param title is the window decoration
    * @param m is the table model
    * @param dataColumn is the index of the column whose data we're to histogram
    * @param thresholdColumn is the index of the column whose data we must compare against threshold
    * @param threshold is the value that is to be compared against
    */
   public static void viewColumnWithThreshold(final String title, 
                                              final TableModel m, 
                                              final int dataColumn,
                                              final int thresholdColumn,
                                              final double threshold) {
       Runnable task = new Runnable() {
          public void run() {
            // This check must stay ahead of bucketizeWithThreshold, which casts both columns'
            // cells to Number. It uses the column class only, so a NumberAccessible column of
            // another class is rejected.
            if (! isNumeric(m.getColumnClass(dataColumn))) {
               JOptionPane.showMessageDialog(null,
                                             "The selected data column doesn't have numerical values."
                                                 + " Instead, it has: " + m.getColumnClass(dataColumn),
                                             "Nope!",
                                             JOptionPane.ERROR_MESSAGE);
            } else if (! isNumeric(m.getColumnClass(thresholdColumn))) {
               JOptionPane.showMessageDialog(null,
                                             "The selected threshold column doesn't have numerical values."
                                                 + " Instead, it has: " + m.getColumnClass(thresholdColumn),
                                             "Nope!",
                                             JOptionPane.ERROR_MESSAGE);
            } else {
              String borderMessage = "Histogram of column " + dataColumn 
                                                    + " (" + m.getColumnName(dataColumn) + ")"
                                                    + " with a threshold of " + thresholdColumn 
                                                    + " (" + m.getColumnName(thresholdColumn) + ")"
                                                    + " greater than " + threshold;
              String xAxisMessage = m.getColumnName(dataColumn) 
                                       + " with " + m.getColumnName(thresholdColumn) 
                                       + " > " + threshold;
              AbstractStatefulHistogram h = bucketizeWithThreshold(m, dataColumn, thresholdColumn, threshold);
              FancyHistogramViewer fhv = new FancyHistogramViewer(h, title, borderMessage, xAxisMessage);
              fhv.setVisible(true);
            }
          }
       };
        // The progress text names only the data column, not the threshold.
        LongOperation.run(task, 
                                      "Computing.  Please wait...",
                                      "Computing thresholded histogram of: " 
                                         + m.getColumnName(dataColumn));
   }
   /**
    * Creates a frame containing a bar-histogram for a column of numbers.
    * Each value is counted to the degree to which as this column is weighted.
    *  
    * @param title is the window decoration
    * @param m is the table model
    * @param dataColumn is the index of the column whose data we're to histogram
    * @param weightColumn is the index of the weight column
    */
   public static void viewColumnWithWeight(final String title, 
                                              final TableModel m, 
                                              final int dataColumn,
                                              final int weightColumn) {
       Runnable task = new Runnable() {
          public void run() {
            // Both columns are checked before bucketizeWithWeight, which casts every data and
            // weight cell to Number.
            if (! isNumeric(m.getColumnClass(dataColumn))) {
               JOptionPane.showMessageDialog(null,
                                             "The selected data column doesn't have numerical values."
                                                 + " Instead, it has: " + m.getColumnClass(dataColumn),
                                             "Nope!",
                                             JOptionPane.ERROR_MESSAGE);
            } else if (! isNumeric(m.getColumnClass(weightColumn))) {
               JOptionPane.showMessageDialog(null,
                                             "The selected weight column doesn't have numerical values."
                                                 + " Instead, it has: " + m.getColumnClass(weightColumn),
                                             "Nope!",
                                             JOptionPane.ERROR_MESSAGE);
            } else {
              String borderMessage = "Histogram of column " + dataColumn 
                                       + " (" + m.getColumnName(dataColumn) + ")"
                                       + " weighted by column " + weightColumn 
                                       + " (" + m.getColumnName(weightColumn) + ")";
              String xAxisMessage = "Weighted " + m.getColumnName(dataColumn);
              AbstractStatefulHistogram h = bucketizeWithWeight(m, dataColumn, weightColumn);
              FancyHistogramViewer fhv = new FancyHistogramViewer(h, title, borderMessage, xAxisMessage);
              fhv.setVisible(true);
            }
          }
       };
        // The progress text names only the data column, not the weight column.
        LongOperation.run(task, 
                                      "Computing.  Please wait...",
                                      "Computing weighted histogram of: " + m.getColumnName(dataColumn));
    }

   /** 
    *  Histogram over a column read through the table model's NumberAccessible interface.
    */
   private static class NumberAccessibleColumnHistogram extends AbstractStatefulHistogram {
       private final TableModel tm;
       private final int column;

       /**
        * Stores the model and column that getValue reads on each call.
        */
       NumberAccessibleColumnHistogram(TableModel tm, int column) {
           this.tm = tm;
           this.column = column;
       }

       public int totalPopulation () {
           return tm.getRowCount();
       }
       /**
        * The index is a model row. The yield lets other threads run between cells during a long scan.
        */
       public double getValue (int index) {
           Thread.yield();
           return ((NumberAccessible)tm).getDoubleValueAt(index, column);
       }
   }

   /** 
    *  Histogram over a column whose values are Number objects.
    */
   private static class NumberColumnHistogram extends AbstractStatefulHistogram {
       private final TableModel tm;
       private final int column;
       /** The model rows whose cell is not empty (null); the empty ones are left out. */
       private final IntegerVector rows = new IntegerVector();

       /**
        * Stores the model and column that getValue reads on each call.
        */
       NumberColumnHistogram(TableModel tm, int column) {
           this.tm = tm;
           this.column = column;
           for (int row = 0; row < tm.getRowCount(); row++)
               if (tm.getValueAt(row, column) != null) rows.addElement(row);
       }

       public int totalPopulation () {
           return rows.size();
       }
       /**
        * The index counts the rows with a value; a non-Number cell throws ClassCastException.
        */
       public double getValue (int index) {
           Thread.yield();
           return ((Number) tm.getValueAt(rows.elementAt(index), column)).doubleValue();
       }
   }

   /** 
    *  Histogram over a column with non-numeric values.
    */
   private static class NonNumericColumnHistogram extends AbstractNonNumericStatefulHistogram {
       private final TableModel tm;
       private final int column;
       /** The model rows whose cell is not empty (null); the empty ones are left out. */
       private final IntegerVector rows = new IntegerVector();

       NonNumericColumnHistogram(TableModel tm, int column) {
           this.tm = tm;
           this.column = column;
           for (int row = 0; row < tm.getRowCount(); row++)
               if (tm.getValueAt(row, column) != null) rows.addElement(row);
       }

       public int totalPopulation () {
           return rows.size();
       }
       /**
        * Returns the cell object as it is, with no conversion to a number; the index counts the rows
        * with a value.
        */
       public Object getObjectValue (int index) {
           Thread.yield();
           return tm.getValueAt(rows.elementAt(index), column);
       }
   }

   /** 
    *  Histogram over only those rows of a column that are listed in a redirect vector.
    */
   private static class RedirectedColumnHistogram extends AbstractStatefulHistogram {
       private final int population;
       private final IntegerVector redirect;
       private final TableModel tm;
       private final int dataColumn;

       /**
        * redirect lists the kept model rows in ascending order, and population is its length.
        */
       RedirectedColumnHistogram(int population, IntegerVector redirect, TableModel tm, int dataColumn) {
           this.population = population;
           this.redirect = redirect;
           this.tm = tm;
           this.dataColumn = dataColumn;
       }

       public int totalPopulation () {
           return population;
       }
       /**
        * fakeIndex runs from 0 to population - 1 and is mapped to a model row. For redirect [2, 5],
        * fakeIndex 1 reads model row 5.
        */
       public double getValue (int fakeIndex) {
           Thread.yield();
           int index = redirect.elementAt(fakeIndex);
           return ((Number) tm.getValueAt(index, dataColumn)).doubleValue();
       }
   }

   /** 
    *  Histogram over a column whose values are scaled by their share of the total weight.
    */
   private static class WeightedColumnHistogram extends AbstractStatefulHistogram {
       private final TableModel tm;
       private final int dataColumn;
       private final int weightColumn;
       private final double weightTotal;

       /**
        * weightTotal is the sum of the weight column, taken once in bucketizeWithWeight before this
        * object exists.
        */
       WeightedColumnHistogram(TableModel tm, int dataColumn, int weightColumn, double weightTotal) {
           this.tm = tm;
           this.dataColumn = dataColumn;
           this.weightColumn = weightColumn;
           this.weightTotal = weightTotal;
       }

       public int totalPopulation () {
           return tm.getRowCount();
       }
       /**
        * Returns the data value times its weight's share of the total. With data 10, weight 3 and a
        * total of 4, it returns 7.5.
        */
       public double getValue (int index) {
           Thread.yield();
           double data = ((Number) tm.getValueAt(index, dataColumn)).doubleValue();
           double weight = ((Number) tm.getValueAt(index, weightColumn)).doubleValue() / weightTotal;
           return data * weight;
       }
   }
}
