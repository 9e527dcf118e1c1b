/*
 * Draws the items as pie slices whose angles are proportional to each value over totalValue, which
 * addItem and removeItem keep as a running sum. Each reshape sets the drawing box and center that
 * paintComponent reads. Each paint resets the colorer, then takes one color per slice and labels
 * the slice with its title and whole-number percentage.
 */
package torrerio.ui.plotter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;

import torrerio.ui.Colorer;

/**
 * <I>PieChart</I> is a subclass of the abstract class Chart.
 * It graphs data onto a circle. 
 */

public class PieChart extends Chart {
    /**
     * Drawing box inside the panel, set by reshape; center is measured relative to left and top.
     */
    public int top, bottom, left, right;
    int titleHeight;
    FontMetrics fm;
    int padding = 4;
    Point center;
    int totalValue;
    
    private static final boolean drawPercents = true;
    private static final NumberFormat nf = NumberFormat.getPercentInstance();
    
    /**
     * Prototype for ChartFactory, with a null colorer; it is only used to call getInstance.
     */
    public PieChart() {
        this(null, "");
    }

    public PieChart(Colorer colorer, String title) {
        super(colorer, title);
        // nf is static, so this setting applies to every pie chart; e.g. 1 of 7 prints as "14%".
        nf.setMaximumFractionDigits(0);
    }
    /**
     * super(old) calls addItem for each old item, which dispatches to this class and rebuilds
     * totalValue; the sum survives because totalValue has no field initializer to reset it
     * afterwards.
     */
    public PieChart(Chart old) {
        super(old);
    }
    public void addItem(String name, int value) {
        items.addElement(new GraphItem(name, value, Color.black));
        totalValue += value;
    }
    public void addItem(String name, int value, Color col) {
        items.addElement(new GraphItem(name, value, col));
        totalValue += value;
    }
    public Chart getInstance(Chart old) {
        return new PieChart(old);
    }
   
    /**
     * Slices are measured from zero, so zero is reported as the minimum whatever the data holds.
     */
    public int min() {
        return 0;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        fm = getFontMetrics(getFont());

        Color temp =  g.getColor();

        // Diameter is the shorter side of the box less padding and a 30-pixel margin for labels,
        // and the square is centered in the box. E.g. a 550x450 panel with a 15-pixel font gives
        // top 31, bottom 446, left 4, right 546, size 381, arcX 84 and arcY 48.
        int size = Math.min(bottom - top, right - left) - padding - 30;
        int arcX = left + (right - left - size)/2;
        int arcY = top +  (bottom - top - size)/2;
        int i, sumTot = 0, startDegrees, sweepDegrees;
        GraphItem item;
        String title;
        for (i = 0; totalValue != 0 && i < items.size(); i++) {
            item = (GraphItem)items.elementAt(i);
            title = item.title;
	    title += " (" + nf.format( (double)item.value/(double)totalValue) + ")";
            // Both ends come from the running sum, so rounding never accumulates and the last
            // slice ends at 360. E.g. values 1 and 2 of 7 give 0+51, then 51+103. A total of 0
            // draws no slices, and totals above about 5.9 million overflow sumTot*360.
            startDegrees = sumTot * 360/totalValue;
            sweepDegrees = (sumTot+item.value) * 360/totalValue - startDegrees;
            // The colorer was reset in super.paintComponent, so every repaint hands out the same
            // colors in item order.
            g.setColor(_colorer.next());
            g.fillArc(arcX,
                      arcY,
                      size,
                      size,
                      startDegrees,
                      sweepDegrees);
            g.setColor( _outlineColor );
            g.drawArc(arcX, arcY, size, size, startDegrees, sweepDegrees);
            Point titlePosition = new Point(0,0);
            // The label is anchored on the rim at the slice's mid-angle; sweepDegrees*PI/360 is
            // half the sweep in radians. The y value is subtracted because screen y grows
            // downward.
            titlePosition.x = (int)(Math.cos((double)startDegrees*Math.PI/180 +
                                             (double)sweepDegrees*Math.PI/360)*size/2.0)+
                center.x + left;
            titlePosition.y = center.y -
                (int)(Math.sin((double)startDegrees*Math.PI/180 +
                               (double)sweepDegrees*Math.PI/360)*size/2.0) +
                top;
            // Labels on the left half are shifted left by their width so they end at the rim;
            // labels below the center are moved down one line so they don't overlap the arc.
            if (titlePosition.x <= center.x)
                titlePosition.x -= fm.stringWidth( title ) + 1;
            else if (titlePosition.x > center.x)
                titlePosition.x += 1;
            if (titlePosition.y > center.y)
                titlePosition.y += fm.getHeight() + 1;
            else if (titlePosition.y <= center.y)
                titlePosition.y -= 1;
            // Text is drawn in the color the Graphics had on entry.
            g.setColor(temp);
            g.drawString(title, titlePosition.x, titlePosition.y);
            sumTot += item.value;
        }
    }
    /**
     * Removes every item with this title, walking backward so removing an element doesn't skip the
     * one after it.
     */
    public void removeItem(String name) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((GraphItem)items.elementAt(i)).title.equals(name)) {
                totalValue -= ((GraphItem)items.elementAt(i)).value;
                items.removeElementAt(i);
            }    
        }
    }

    /**
     * Layout is recomputed on each resize; top leaves room for the titled border, and setBounds is
     * routed here so both paths update the layout.
     */
    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        fm = getFontMetrics(getFont());
        titleHeight = fm.getHeight();
        top = padding*4 + titleHeight;
        bottom = size().height - padding;
        left = padding;
        right = size().width - padding;
        center = new Point((right-left)/2, (bottom-top)/2);	
    }

    public void setBounds(Rectangle r) {
        this.reshape(r.x, r.y, r.width, r.height);
    }	  
    
    public String type() {
        return "PieChart";
    }


}
