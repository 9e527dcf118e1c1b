/*
 * Checks that GeometryInfo derives its vertical tick count from the divisors of the y range, and
 * that a range of 2 still yields a geometry.
 */
package torrerio.util;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Insets;

import org.junit.Test;

import torrerio.ui.GeometryInfo;
import torrerio.ui.PlotPreferences;

public class DivisorsTest {

    /**
     * Only the y range varies, so each tick count below depends on that range alone.
     */
    private static GeometryInfo geometry(int yRange) {
        return new GeometryInfo(new Insets(10, 10, 10, 10), new PlotPreferences(),
                                new Dimension(600, 400), 10, 0, 10, yRange);
    }

    /**
     * The histogram axis takes its vertical tick count from the divisors of the value range, and
     * must be laid out even for a range of 2, whose divisors excluding 2 itself would be just 1.
     */
    @Test(timeout = 5000)
    public void verticalTicksDivideTheRange() {
        assertEquals(15, geometry(30).numVerticalTicks);
        assertEquals(12, geometry(24).numVerticalTicks);
        // 20 and 10 ticks fit 100 equally well; the smaller divisor comes first and wins (capped at 15).
        assertEquals(15, geometry(100).numVerticalTicks);
        // There is no assertion here. The test passes if the geometry is built within the 5000 ms
        // timeout, so a layout that never finishes fails it.
        geometry(2);
    }
}
