package torrerio.ui.plotter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import torrerio.ui.Colorer;

/**
 * Abstract <I> Chart </I> 
 * This class and all subclasses are responsible for drawing 
 * the chart and graphs
 */

public abstract class Chart extends JPanel {

    //XXX Issue: Rethink color handling; this may be overly complicated
    //           since data sets already provide color info, so it may not
    //           be necessary to delegate this to Colorer beyond the initial
    //           choice of color scheme.

    protected static final Color _outlineColor = Color.black;
    protected static final boolean _drawOutline = true;

    protected String title;
    protected Vector items;

    protected final Colorer _colorer;

    // Blank constructor so that prototype charts can be created for the
    // ChartFactory. A prototype only serves to remake an existing chart
    // into its own type via getInstance; it has no title, colorer or data.
    public Chart() {
        // A prototype has a null colorer and a null items list, so it may only be asked for type()
        // and getInstance(); painting it, max() or min() would fail.
        _colorer = null;
    }

    // Title of graph

    public Chart(Colorer colorer, String title) {
        _colorer = colorer;
        this.title = title;
        this.setBorder(BorderFactory.createTitledBorder(title));
        this.setOpaque(false);
        this.items = new Vector();
    }


    /**
     * addItem is the subclass override, called here before the subclass's own field initializers
     * run. A field it updates must have no explicit initializer, or the copied value is reset.
     */
    public Chart(Chart old) {
        this(old._colorer, old.title());
        Enumeration e = old.items.elements();
        while (e.hasMoreElements()) {
            GraphItem gitem = (GraphItem) e.nextElement();
            addItem(gitem.title, gitem.value, gitem.color);
        }
    }


    // Add a new element to the set of data
    public abstract void addItem(String name, int value);

    // Add a new element to the data w/ a color
    public abstract void addItem(String name, int value, Color color);

    public Colorer colorer() { return this._colorer; }

    // Get an instance of this chart type.
    // Used by ChartFactory to remake its chart to a different
    // type but retain the old data.
    public abstract Chart getInstance(Chart old);


    // Maximum value in data set

    public int max() {
        // An empty data set yields 0, the same as a set whose largest value is 0.
        int max;

        if(items.size() != 0) {
            Enumeration e = items.elements();
            GraphItem item = (GraphItem)e.nextElement();
            max = item.value;
            while(e.hasMoreElements()) {
                item = (GraphItem)e.nextElement();
                if(item.value > max) max = item.value;
            }
            return max;
        }

        return 0;
    }

    /**
     * Fixed size, read by pack() in ChartViewer, so every viewer opens at 550 by 450.
     */
    public Dimension getPreferredSize() {
        return new Dimension(550,450);
    }


    // minimum value in data set
    public int min() {
        int min;
        GraphItem item;

        if(items.size() != 0) {
            Enumeration e = items.elements();
            item = (GraphItem)e.nextElement();
            min = item.value;
            while(e.hasMoreElements()) {
                item = (GraphItem)e.nextElement();
                if(item.value < min) min = item.value;
            }
            return min;
        }

        return 0;
    }

    /**
     * Subclasses call this first, so each paint draws its items from the start of the colorer's
     * sequence and repaints keep the same colors.
     */
    public void paintComponent(Graphics g) {
        _colorer.reset();
    }

    /**
     * Only the chart's own drawing goes to the print graphics; the border and any children are not
     * painted.
     */
    public void printAll(Graphics g) {
        this.paintComponent(g);
    }

    // Remove an element from the data
    public abstract void removeItem(String name);

    public String title() {
        return this.title;
    }

    // Get type of graph
    public abstract String type();

}
