package torrerio.ui.plotter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import torrerio.ui.Colorer;

/**
 * <I>BarChart</I> is a subclass of the abstract class Chart.
 * It graphs each item as a vertical bar rising from zero.
 */

public class BarChart extends Chart {
    int padding = 4;

    /**
     * Prototype constructor: it gets an items list but a null colorer.
     */
    public BarChart() {
        this(null, "");
    }

    public BarChart(Colorer colorer, String title) {
        super(colorer, title);
    }
    public BarChart(Chart old) {
        super(old);
    }
    public void addItem(String name, int value) {
        items.addElement(new GraphItem(name, value, Color.black));
    }
    public void addItem(String name, int value, Color col) {
        items.addElement(new GraphItem(name, value, col));
    }
    public Chart getInstance(Chart old) {
        return new BarChart(old);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int n = items.size();
        if (n == 0)
            return;
        FontMetrics fm = g.getFontMetrics();
        Insets in = getInsets();
        // One text line is kept free above the bars for the values and one below for the titles.
        int left = in.left + padding;
        int right = getWidth() - in.right - padding;
        int top = in.top + padding + fm.getHeight();
        int bottom = getHeight() - in.bottom - padding - fm.getHeight();
        // The scale always includes zero, so every bar starts at the zero line.
        int low = Math.min(0, min());
        int range = Math.max(Math.max(0, max()) - low, 1);
        int zeroY = bottom - (int)((long)(0 - low) * (bottom - top) / range);
        int slot = (right - left) / n;
        int barWidth = Math.max(slot - padding, 1);
        Color temp = g.getColor();
        for (int i = 0; i < n; i++) {
            GraphItem item = (GraphItem)items.elementAt(i);
            int x = left + i * slot + padding/2;
            int y = bottom - (int)((long)(item.value - low) * (bottom - top) / range);
            int barTop = Math.min(y, zeroY);
            int barHeight = Math.abs(zeroY - y);
            // The fill comes from the colorer sequence, not from item.color, as in PieChart.
            g.setColor(_colorer.next());
            g.fillRect(x, barTop, barWidth, barHeight);
            if (_drawOutline) {
                g.setColor(_outlineColor);
                g.drawRect(x, barTop, barWidth, barHeight);
            }
            g.setColor(temp);
            String value = Integer.toString(item.value);
            g.drawString(value, x + (barWidth - fm.stringWidth(value))/2, barTop - 2);
            g.drawString(item.title, x + (barWidth - fm.stringWidth(item.title))/2, bottom + fm.getAscent() + 2);
        }
        g.setColor(_outlineColor);
        g.drawLine(left, zeroY, right, zeroY);
        g.setColor(temp);
    }
    public void removeItem(String name) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((GraphItem)items.elementAt(i)).title.equals(name)) {
                items.removeElementAt(i);
            }
        }
    }

    public String type() {
        return "BarChart";
    }
}
