package torrerio.mapping;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;

/** Abstract superclass for color schemes.
 */
public abstract class ColorScheme implements Serializable {

    protected String _description;
    protected Color _unknown = Color.black;
    public static ColorScheme brightColorScheme;

    static {
        // The stock schemes are built when the class is first loaded.
        initStockColorSchemes();
    }

    /**
     * The base version keeps nothing and only prints a message. A scheme that collects colors must
     * override it.
     */
    public void add(Color c) {
        System.err.println("Function not available for this type of color scheme");
    }

    /** Blends two RGB colors.
     */
    protected static Color blend(Color color1, Color color2) {
        // Channels are averaged with integer division, e.g. red (255,0,0) and blue (0,0,255) give
        // (127,0,127).
        return new Color((color1.getRed() + color2.getRed()) / 2, (color1.getGreen() + color2.getGreen()) / 2, (color1.getBlue() + color2.getBlue()) / 2);
    }

    /** Takes in a bucket, and returns the color corresponding to that bucket. The bucket should be of the range
     * from 0 to numBuckets-1
     */
    public abstract Color color(int bucket, int numBuckets);

    public String description() {
        return _description;
    }

    public abstract void importColors(String filename) throws IOException, NumberFormatException;

    public static void initStockColorSchemes() {
        brightColorScheme = new DiscreteColorScheme();
        brightColorScheme.add(Color.green);
        brightColorScheme.add(Color.blue);
        brightColorScheme.add(Color.red);
        brightColorScheme.add(Color.magenta);
        brightColorScheme.add(Color.orange);
        brightColorScheme.add(Color.cyan);
        brightColorScheme.add(Color.yellow.darker());
        brightColorScheme.add(Color.pink);
        brightColorScheme.setUnknown(Color.lightGray);
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setUnknown(Color c) {
        _unknown = c;
    }

    public Color unknown() {
        return _unknown;
    }

    /** Returns a variation on an RGB color that is possibly less visible. The value is a percentage of visibility:
     * 1.0 is 100% and returns the "real" color; 0.0 is 0% and returns white; values in between return a less visible color.
     */
    public static Color visibleColor(Color color, float visibility) {
        if (visibility == 1.0F)
            return color;
        else if (visibility == 0.0F)
            return Color.white;
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Hue is kept, saturation scales with visibility, and brightness moves toward 1. Pure red
        // (0,1,1) at 0.5 gives (0,0.5,1). A brightness of 0.4 at 0.5 becomes 0.7.
        return Color.getHSBColor(hsb[0], hsb[1] * visibility, 1.0F - (1.0F - hsb[2]) * visibility);
    }
}
