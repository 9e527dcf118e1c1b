package torrerio.ui.plotter;

import java.awt.Color;

/**
 * <I>GraphItem</I> is one named value of a Chart, with its color.
 */

public class GraphItem {
    public String title;
    public int value;
    public Color color;

    public GraphItem(String title, int value, Color color) {
        this.title = title;
        this.value = value;
        this.color = color;
    }
}
