package torrerio.ui.plotter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import torrerio.ui.Colorer;

/**
 * <I>LineGraph</I> is a subclass of the abstract class Chart.
 * It graphs the items as points, in order from left to right, joined by a line.
 */

public class LineGraph extends Chart {
    int padding = 4;
    int pointSize = 6;

    /**
     * Prototype constructor: it gets an items list but a null colorer.
     */
    public LineGraph() {
        this(null, "");
    }

    public LineGraph(Colorer colorer, String title) {
        super(colorer, title);
    }
    public LineGraph(Chart old) {
        super(old);
    }
    public void addItem(String name, int value) {
        items.addElement(new GraphItem(name, value, Color.black));
    }
    public void addItem(String name, int value, Color col) {
        items.addElement(new GraphItem(name, value, col));
    }
    public Chart getInstance(Chart old) {
        return new LineGraph(old);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int n = items.size();
        if (n == 0)
            return;
        FontMetrics fm = g.getFontMetrics();
        Insets in = getInsets();
        // One text line is kept free above the points for the values and one below for the titles.
        int left = in.left + padding;
        int right = getWidth() - in.right - padding;
        int top = in.top + padding + fm.getHeight() + pointSize;
        int bottom = getHeight() - in.bottom - padding - fm.getHeight();
        // The vertical scale runs from the smallest to the largest value.
        int low = min();
        int range = Math.max(max() - low, 1);
        int slot = (right - left) / n;
        int[] xs = new int[n];
        int[] ys = new int[n];
        for (int i = 0; i < n; i++) {
            GraphItem item = (GraphItem)items.elementAt(i);
            xs[i] = left + i * slot + slot/2;
            ys[i] = bottom - (int)((long)(item.value - low) * (bottom - top) / range);
        }
        Color temp = g.getColor();
        g.setColor(_outlineColor);
        g.drawLine(left, bottom, right, bottom);
        g.drawPolyline(xs, ys, n);
        for (int i = 0; i < n; i++) {
            GraphItem item = (GraphItem)items.elementAt(i);
            // The points take their colors from the colorer sequence, as the slices of a PieChart do.
            g.setColor(_colorer.next());
            g.fillRect(xs[i] - pointSize/2, ys[i] - pointSize/2, pointSize, pointSize);
            if (_drawOutline) {
                g.setColor(_outlineColor);
                g.drawRect(xs[i] - pointSize/2, ys[i] - pointSize/2, pointSize, pointSize);
            }
            g.setColor(temp);
            String value = Integer.toString(item.value);
            g.drawString(value, xs[i] - fm.stringWidth(value)/2, ys[i] - pointSize/2 - 2);
            g.drawString(item.title, xs[i] - fm.stringWidth(item.title)/2, bottom + fm.getAscent() + 2);
        }
    }
    public void removeItem(String name) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((GraphItem)items.elementAt(i)).title.equals(name)) {
                items.removeElementAt(i);
            }
        }
    }

    public String type() {
        return "LineGraph";
    }
}
