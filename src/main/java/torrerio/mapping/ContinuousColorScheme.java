package torrerio.mapping;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * A continuous color scheme.
 **/
public class ContinuousColorScheme extends ColorScheme {
    protected Vector _h = new Vector();
    protected Vector _s = new Vector();
    protected Vector _v = new Vector();

    public ContinuousColorScheme() {
        super();
    }

    /** Set an HSV color component control point: value is a percentage of completeness with range [0,1], and
     * h is the color component represented as a float with range of [0,1]
     */
    public void addHControlPoint(float dataValue, float h) {
        // Points are appended in call order and never sorted. getColorComponent expects each list
        // in ascending dataValue order.
        _h.addElement(new ControlPoint(dataValue, h));
    }

    /** Set an HSV color component control point: value is a percentage of completeness with range [0,1], and
     * s is the color component represented as a float with range of [0,1]
     */
    public void addSControlPoint(float dataValue, float s) {
        _s.addElement(new ControlPoint(dataValue, s));
    }

    /** Set an HSV color component control point: value is a percentage of completeness with range [0,1], and
     * v is the color component represented as a float with range of [0,1]
     */
    public void addVControlPoint(float dataValue, float v) {
        _v.addElement(new ControlPoint(dataValue, v));
    }

    /** Takes in a bucket, and returns the color corresponding to that bucket. The bucket should be of the range
     * from 0 to numBuckets-1
     */
    public Color color(int bucket, int numBuckets) {
        // -1 marks a value with no bucket and maps to the unknown color.
        if (bucket == -1)
            return _unknown;
        // Bucket 3 of 5 gives 3/4 = 0.75. With numBuckets 1 this is 0/0 = NaN, so no control point
        // matches and the last point of each component is used.
        float value = (float) bucket / (numBuckets - 1);
        float h = getColorComponent(_h, value);
        float s = getColorComponent(_s, value);
        float v = getColorComponent(_v, value);
        int rgb = Color.HSBtoRGB(h, s, v);
        return new Color(rgb);
    }

    private float getColorComponent(Vector points, float value) {
        int numPoints = points.size();
        for (int i = 0; i < numPoints; i++) {
            ControlPoint high = (ControlPoint) points.elementAt(i);
            // The first point at or above value is taken, so points must be in ascending x. A
            // value below the first point returns that point's y unchanged.
            if (value <= high.x) {
                if (i == 0)
                    return high.y;
                else {
                    ControlPoint low = (ControlPoint) points.elementAt(i - 1);
                    // Linear interpolation: between (0,0.2) and (1,0.8), value 0.25 gives 0.2 +
                    // 0.25*0.6 = 0.35.
                    return low.y + (value - low.x) * (high.y - low.y) / (high.x - low.x);
                }
            }
        }
        // can only end up here if numPoints == 0 or data overruns top end of scale
        return ((ControlPoint) points.elementAt(numPoints - 1)).y;
    }

    public void importColors(String filename) throws IOException, NumberFormatException // to add colors to a color scheme
    {
        FileInputStream stream = new FileInputStream(filename);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        // File layout: the data minimum, then the data maximum, then three blocks for H, S and V.
        // Each block is a count line followed by that many control-point lines. Points are
        // appended to any already present.
        String line = reader.readLine();
        float dataMin = Float.valueOf(line).floatValue();
        line = reader.readLine();
        float dataMax = Float.valueOf(line).floatValue();
        readControlPoints(reader, _h, dataMin, dataMax);
        readControlPoints(reader, _s, dataMin, dataMax);
        readControlPoints(reader, _v, dataMin, dataMax);
        reader.close();
    }

    private void readControlPoints(BufferedReader reader, Vector points, float dataMin, float dataMax) throws IOException {
        String line = reader.readLine();
        int n = Integer.parseInt(line);
        for (int i = 0; i < n; i++) {
            line = reader.readLine();
            points.addElement(new ControlPoint(line, dataMin, dataMax));
        }
    }
}
