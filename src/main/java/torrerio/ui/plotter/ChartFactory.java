package torrerio.ui.plotter;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JToolBar;

/**
 * <I> ChartFactory </I>
 * The ChartFactory has all the information about what type of Charts 
 * there are. This will be called upon when the ChartViewer is asked what
 * kind of charts it has to choose from.
 */


public class ChartFactory {
    /**
     * Shared by every viewer. Registration order is the order of the toolbar buttons.
     */
    static Vector _chartTypes =  new Vector();

    static {
        // These are no-argument prototypes, used only for type() and getInstance().
        addChartType(new BarChart());
        addChartType(new LineGraph());
        addChartType(new PieChart());
    }

    public static void addChartType(Chart type) {
        _chartTypes.addElement(type);
    }


    public static JToolBar choices(final ChartViewer viewer) {
        JToolBar tbar =
            new JToolBar(JToolBar.HORIZONTAL) {
                    public boolean isFloatable() {
                        return false;
                    }
                };

        // A type added after a toolbar is built does not appear in that toolbar.
        Enumeration e = _chartTypes.elements();
        while (e.hasMoreElements()) {
            final Chart chartType = (Chart) e.nextElement();
            tbar.add(new AbstractAction(chartType.type()) {
                    public void actionPerformed(ActionEvent event) {
                        viewer.setChartType(chartType);
                    }
                });

        }
        return tbar;
    }

    /**
     * Returns a new chart of type's class holding old's data; old is left unchanged.
     */
    public static Chart remake(Chart old, Chart type) {
        return type.getInstance(old);       
    }

}
