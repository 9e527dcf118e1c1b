/*
 * Draws a method-level histogram: each class is one row of fixed-size cells, one cell per active
 * method, coloured by base time, cumulative time, call count or the workspace filter mapping.
 * Class rows come from the _classes table, whose ELEMENTS column holds each class's methods and
 * whose DISPLAY_ATTRIBUTE column holds the class value for the current colour mode. Mouse handlers
 * turn canvas coordinates into a row and a cell, then update the status line, the selection model
 * or a popup menu. Popup commands walk the call tree of every thread and store caller/callee lines
 * in layered hashtables, which drawOverlay paints and contains hit-tests with the same geometry.
 */
package torrerio.views;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.QuantitativeClassification;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JThread;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.mapping.Mapping;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationEnumerator;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;
import torrerio.util.LineKey;
import torrerio.util.MLine;
import torrerio.util.UniqueSet;

/**
 * Lights up bars based on method's values
 */
public class MethodDrawStrategy extends HistoDrawStrategy implements SelectionHandler, WorkspaceChangeHandler
    {
    /**
     * Checkbox labels for the colour modes; itemStateChanged compares the clicked item's label
     * against these strings, so changing one also changes which mode the item selects.
     */
    public static final String ELAPSED_TIME = "Base Time";
    public static final String NUM_CALLS = "Number of Calls";
    public static final String TIME_ON_STACK = "Cumulative Time";
    public static final String COLOR_BY_QUERY = "Color by Slice";

    public static final String TITLE_ELAPSED_TIME = "Base Time";
    public static final String TITLE_NUM_CALLS = "Number of Calls";
    public static final String TITLE_TIME_ON_STACK = "Cumulative Time";

    /**
     * Popup command labels; actionPerformed dispatches on these exact strings, so each popup item
     * and its handler branch must keep the same text.
     */
    public static final String SELECT_METHOD_CALLS = "Show Callers";
    public static final String SELECT_METHOD_CALLEES = "Show Callees";
    public static final String SELECT_METHOD_CALLS_TOP5 = "Show Callers (Top 5)";
    public static final String SELECT_METHOD_CALLEES_TOP5 = "Show Callees (Top 5)";
    public static final String SELECT_METHOD_BREAK = "Set Breakpoint";
    public static final String SELECT_CLASS_CALLS = "Show All Callers";
    public static final String SELECT_CLASS_CALLEES = "Show All Callees";
    public static final String SELECT_CLASS_BREAK = "Set Breakpoints";

    /**
     * Colour mode codes held in _colorMode; setColorMode maps each one to a ClassDataAdapter
     * attribute, and methodColor maps each one to a JMessage measure.
     */
    private static final int NCPUTICKS = 0;
    private static final int NCALLS = 1;
    private static final int TIMEONSTACK = 2;
    private static final int MAPPING = 3;

    /**
     * Index into the _lines vector; each layer is its own hashtable of lines, so equal endpoints
     * in different layers stay separate.
     */
    private static final int METHOD_LAYER = 0;
    private static final int CONSTRUCTOR_LAYER = 1;

    private int _colorMode = NCPUTICKS;
    /**
     * Numeric colour mapping, used whenever _colorMode is not MAPPING; updateObjectMapping swaps
     * it in or out as _objectMapping.
     */
    private Mapping _objectNumericMapping;

    private TreeModel _treeModel;

    private Transceiver _transceiver;         //For setting breakpoint in system

    private CheckboxMenuItem _elapsedtime;
    private CheckboxMenuItem _timeonstack;
    private CheckboxMenuItem _numcalls;
    private CheckboxMenuItem _colorbyquery;

    /**
     * Target of the most recent popup, remembered by popupOn and read later by actionPerformed
     * when a menu item is chosen.
     */
    private JClass _popupClass;
    private JMessage _popupMessage;

    private BgDrawingThread _bgDrawThread;
    private boolean _filterEmptyMethods = true; // possible config option

    /**
     * Floor applied to both colour-scale maxima in recalibrateColors, so a row set whose largest
     * value is 0 still leaves a scale of at least 0.01.
     */
    private static final double COLOR_SCALE_MIN = 0.01F;

    public MethodDrawStrategy(Workspace w)
        {
        // Mappings are built before the models are looked up; updateObjectMapping reads
        // workspace() only in MAPPING mode, and the starting mode is NCPUTICKS, so this order
        // needs no model yet.
        super(w, MessageDataAdapter.type());
        initMappings();
        initModels();
        SelectionEvent.register(this); // used to know when selected model changed
        WorkspaceChangeEvent.register(this); // used for sorting colors upon request
        // The background drawing thread is named after this object's string form and is stopped
        // only in shutdown.
        _bgDrawThread = new BgDrawingThread(this, "BgDrawingThread_" + toString());
        _bgDrawThread.start();
        }

    public void actionPerformed(ActionEvent e)
        {
        // Starts true and is cleared for any source or label not handled here; unhandled events
        // fall through to super.actionPerformed instead of triggering a redraw.
        boolean redraw = true;
        JCanvas canvas = jcanvas();
        if (e.getSource() instanceof MenuItem)
            {
            String label = ((MenuItem) e.getSource()).getLabel();
            if (label.equals("Pan to Selection"))
                panToSelection();
            else if (label.equals("Recalibrate Colors"))
                {
                if (canvas != null)
                    recalibrateColors();
                }
            else if (label.equals("Increase Color Scale"))
                {
                if (canvas != null)
                    {
                    // Only the scale for the active measure is changed: NCALLS scales the call
                    // maximum, every other mode the time maximum. For example a time maximum of
                    // 1000 becomes 10000, so the same method value maps to a colour ten times
                    // lower on the scale.
                    if (_colorMode == NCALLS)
                        _col_scale_calls_max = _col_scale_calls_max * 10;
                else
                    _col_scale_time_max = _col_scale_time_max * 10;
                    // The mapping range is recomputed from the new maximum; without this the
                    // colours would not change.
                    updateObjectMapping();
                    }
                }
            else if (label.equals("Decrease Color Scale"))
                {
                if (canvas != null)
                    {
                    if (_colorMode == NCALLS)
                        _col_scale_calls_max = _col_scale_calls_max / 10;
                else
                    _col_scale_time_max = _col_scale_time_max / 10;
                    updateObjectMapping();
                    }
                }
            else if (label.equals(SELECT_METHOD_CALLS))
                {
                // Each call-graph command shows a wait cursor around the tree walk and works on
                // the message or class saved by the last popupOn.
                beginCursorFeedback(WAIT, canvas);
                drawCaller(_popupMessage);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_METHOD_CALLEES))
                {
                beginCursorFeedback(WAIT, canvas);
                drawCallee(_popupMessage);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_METHOD_CALLS_TOP5))
                {
                beginCursorFeedback(WAIT, canvas);
                drawTop5Callers(_popupMessage);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_METHOD_CALLEES_TOP5))
                {
                beginCursorFeedback(WAIT, canvas);
                drawTop5Callees(_popupMessage);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_METHOD_BREAK))
                _transceiver.printControlStream("b " + _popupMessage);
            else if (label.equals(SELECT_CLASS_CALLS))
                {
                beginCursorFeedback(WAIT, canvas);
                drawCallers(_popupClass);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_CLASS_CALLEES))
                {
                beginCursorFeedback(WAIT, canvas);
                drawCallees(_popupClass);
                endCursorFeedback(canvas);
                }
            else if (label.equals(SELECT_CLASS_BREAK))
                setBreakpoints(_popupClass);
            else
                redraw = false;
            }
        else
            redraw = false;

        if (redraw)
            {
            // After a handled command the view redraws, takes focus back from the menu and tells
            // other listeners through an UpdateEvent.
            redraw();
            requestFocus();
            UpdateEvent.deliver(new UpdateEvent(this));
            }
        else
            super.actionPerformed(e);
        }

    /**
     * Adds one call to the line from m1 to m2; the five-argument form takes a larger count from
     * the top-5 commands.
     */
    protected void addLine(JMessage m1, JMessage m2, Integer type, int layer)
        {
        addLine(m1, m2, type, layer, 1);
        }

    protected void addLine(JMessage m1, JMessage m2, Integer type, int layer, int nrcalls)
        {
        // The line store is created lazily, and the line legend is shown only when the first line
        // appears.
        if (_lines == null)
            {
            _lines = new Vector();
            showLineLegend();
            }
        // The vector grows to hold the requested layer; new slots start null and get their
        // hashtable below.
        if (_lines.size() <= layer)
            _lines.setSize(layer + 1);
        Hashtable hashtable = (Hashtable) _lines.elementAt(layer);
        if (hashtable == null)
            {
            hashtable = new Hashtable();
            _lines.setElementAt(hashtable, layer);
            }
        // Lines are looked up by endpoints and type. A new line starts at nrcalls, and an existing
        // one adds to it, so drawing callees of a method seen three times with the same callee
        // leaves a line valued 3.
        MLine line = (MLine) hashtable.get(LineKey.key(m1, m2, type));
        if (line == null)
            {
            line = new MLine(m1, m2, type);
            line._value = nrcalls;
            hashtable.put(new LineKey(m1, m2, type), line);
            }
        else
            line._value = line._value + nrcalls;
        }

    protected Color barColor(JClass c, int row)
        {
        Color color = Color.yellow; // colorDefault
        // The bar stands for a whole class when cells are too narrow, so its colour uses the class
        // display value divided by its method count. For example a base time of 600 over 3 methods
        // is coloured as 200. A class with no methods, or MAPPING mode, gets the scheme's unknown
        // colour, which also avoids dividing by zero.
        int nmethods = c.numberOfMethods();
        if (nmethods == 0 || _colorMode == MAPPING)
            color = _objectMapping.colorScheme().unknown();
        else
            color = _objectMapping.color(((Number) _classes.getValueAt(row, DISPLAY_ATTRIBUTE)).longValue() / nmethods);

        return color;
        }

    protected double cellHeight()
        {
        // Row height in canvas units; every y-to-row conversion divides by this value, so y = 50
        // falls in row 3.
        return 16F; //16.0
        }

    protected double cellWidth(JClass c)
        {
        // Every method cell is the same width whatever the class; x-to-cell conversions divide by
        // this value, so x = 70 falls in cell 2.
        return 32F;
        }

    protected Color classColor(JClass c, int row)
        {
    Color color = Color.black;
        // Class labels use the filter mapping on the class itself in MAPPING mode, otherwise the
        // undivided class value from the display column, unlike barColor's per-method average.
        if (_colorMode == MAPPING)
            color = _objectMapping.color(c);
        else
            color = _objectMapping.color(((Number) _classes.getValueAt(row, DISPLAY_ATTRIBUTE)).longValue());
        return color;
        }

    /**
     * Hit-tests the stored lines with the same geometry drawOverlay uses and returns the first
     * line under the point, or null. Lines whose class row or method cell is not in the current
     * table are skipped.
     */
    protected MLine contains(double x, double y)
        {
        if (_lines == null)
            return null;

        JCanvas canvas = jcanvas();
        if (canvas == null)
            return null;

        double margin = leftMargin();

        for (int i = 0; i < _lines.size(); i++)
            {
            Hashtable layer = (Hashtable) _lines.elementAt(i);
            if (layer != null)
                {
                Enumeration e = layer.elements();

                while (e.hasMoreElements())
                    {
                    MLine l = (MLine) e.nextElement();

                    JClass c1 = l._m1.implementor();
                    int row1 = _classes.indexOf(c1);
                    if (row1 == -1)
                        continue;
                    int index1 = methodIndex(row1, l._m1);
                    if (index1 == -1)
                        continue;
                    JClass c2 = l._m2.implementor();
                    int row2 = _classes.indexOf(c2);
                    if (row2 == -1)
                        continue;
                    int index2 = methodIndex(row2, l._m2);
                    if (index2 == -1)
                        continue;

                    double width1 = cellWidth(c1);
                    double width2 = cellWidth(c2);
                    double height = cellHeight();

                    Color color = _lineMapping.color(l._type);

                    //Has to check for self invocation first
                    if (l._m1 == l._m2) //Self invocation
                        {
                        // Self-calls are tested against the loop's bounding box. With margin 0,
                        // width 32, height 16, cell 2 and row 3, the box spans x 80 to 104 and y
                        // 48 to 65.
                        if ((((margin + (width1 * (index1 + 0.5F)) <= x) && ((row1 * height) <= y)) && ((((margin + (width1 * (index1 + 0.5F))) + ((width1 * 3F) / 4F)) >= x) && (((row1 * height) + (height / 2F) + ((height * 9F) / 16F)) >= y))))
                            return l;
                        else
                            continue;
                        }

                    else //Just arrow
                        {
                        // Arrow endpoints are cell centres horizontally and 5/8 of the row height
                        // vertically, matching drawOverlay.
                        double x1 = margin + width1 * (index1 + 0.5);
                        double y1 = row1 * height + height * 5 / 8F;
                        double x2 = margin + width2 * (index2 + 0.5);
                        double y2 = row2 * height + height * 5 / 8F;
                        //Calculate distance between line and mouse position
                        double dx = x2 - x1;
                        double dy = y2 - y1;
                        // da is the cross product, so |da| divided by the segment length is the
                        // point's distance from the line. The test da² < 10·(dx²+dy²) accepts
                        // points within about 3.16 units. The bounding box widened by 1 keeps hits
                        // between the two endpoints.
                        double da = dx * (y - y1) - dy * (x - x1);
                        if (Math.min(x1, x2) - 1 <= x && Math.min(y1, y2) - 1 <= y &&
                                Math.max(x1, x2) + 1 >= x && Math.max(y1, y2) + 1 >= y &&
                                da*da < 10*(dx*dx+dy*dy))
                            return l;
                        else
                            continue;
                        }
                    }
                }
            }
        return null;
        }

    public void deselectAll()
        {
        _selectionModel.select(null);
        }

    /**
     * Lines are drawn only for m's own invocations in every thread's tree; one line step is added
     * per callee child, so repeated calls raise the count.
     */
    protected void drawCallee(JMessage m)
        {//cant use drawCallees(m.implementor()) since only need one method
    JCanvas canvas = jcanvas();
    if (_treeModel == null || canvas == null)
        return;

    Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread) threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator(root, m);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
                int nr = inv.numberOfCallees();
                for (int i = 0; i < nr; i++)
                    {
                    JMessage callee = inv.callee(i).message();
                    addLine(m, callee, Histogram.LINE_CALLS, METHOD_LAYER);
                    }
                }
            }
        }

    /**
     * Like drawCallee, but for every invocation whose implementor is c; each line starts at that
     * invocation's own message, not a single fixed method.
     */
    protected void drawCallees(JClass c)
        {
        JCanvas canvas = jcanvas();
        if (_treeModel == null || canvas == null)
            return;

        Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread) threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator();
            ie.addByImplementor(root, c);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
                JMessage m = inv.message();
                int nr = inv.numberOfCallees();
                for (int i = 0; i < nr; i++)
                    {
                    JMessage callee = inv.callee(i).message();
                    addLine(m, callee, Histogram.LINE_CALLS, METHOD_LAYER);
                    }
                }
            }
        }

    /**
     * Each invocation of m with a parent adds one to the caller→m line; invocations without a
     * caller are skipped.
     */
    protected void drawCaller(JMessage m)
        {//cant use drawCallers(m.implementor()) since only need one method
        JCanvas canvas = jcanvas();
        if (_treeModel == null || canvas == null)
            return;

        Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread)threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator(root, m);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
        Invocation parentInv = inv.caller();
            if (parentInv != null)
                {
                JMessage caller = parentInv.message();
                addLine(caller, m, Histogram.LINE_CALLS, METHOD_LAYER);
                }
                }
            }
        }

    /**
     * Same as drawCaller but for every invocation implemented by class c; lines end at each
     * invocation's own message.
     */
    protected void drawCallers(JClass c)
        {
        JCanvas canvas = jcanvas();
        if (_treeModel == null || canvas == null)
            return;

        Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread)threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator();
            ie.addByImplementor(root, c);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
                Invocation parentInv = inv.caller();
                if (parentInv != null)
                    {
                    JMessage m = inv.message();
                    JMessage caller = parentInv.message();
                    addLine(caller, m, Histogram.LINE_CALLS, METHOD_LAYER);
                    }
                }
            }
        }

    protected void drawClass(JClass c, int row, double offx, double offy, double width, double height)
        {
        JCanvas canvas = jcanvas();

        // Rows outside the visible vertical band are skipped before any drawing, so long class
        // lists only paint on-screen rows.
        if (canvas == null ||
                !canvas.visible(canvas.visibleLeft(), offy, canvas.visibleWidth(), offy + height))
            return;

        drawClassLabel(c, row, offx, offy, width, height);

        int nmethods = numElements(row);

        DataSet methods = (DataSet) _classes.getValueAt(row, ELEMENTS);
        //Make sure cell is large enough to show methods in individual boxes
        if (canvas.xscale() * width > 1)
            {
            for (int i = 0; i < nmethods; i++)
                {
                JMessage m = (JMessage) methods.getObject(i);
                drawMethod(m, leftMargin() + offx + i * width, offy, width, height);
                }
            }
        else
            canvas.fillRect(leftMargin() + offx, offy + width/8, width * nmethods, height * 3/4F, barColor(c, row));
        }

    protected void drawMethod(JMessage m, double x, double y, double width, double height)
        {
        JCanvas canvas = jcanvas();
        if (canvas == null)
            return;

        // A selected method gets a yellow raised box 5/4 the cell size behind it, drawn first so
        // the method fill stays on top.
        if (_selectionModel.contains(m))
            canvas.fill3DRect(x - width/8, y, 5 * width/4, 5 * height/4 , Color.yellow);

        // The method fill is 3/4 of the cell, inset by 1/8 so neighbouring cells stay visibly
        // separate.
        canvas.fillRect(x + width/8, y + width/8, width * 3/4F, height * 3/4F, methodColor(m));
        }

    protected void drawOverlay()
        {
        if (_lines == null)
            return;

        JCanvas canvas = jcanvas();
        if (canvas == null)
            return;

        double margin = leftMargin();

        for (int i = 0; i < _lines.size(); i++)
            {
            Hashtable layer = (Hashtable) _lines.elementAt(i);
            if (layer != null)
                {
                // A dirty view abandons the overlay between layers, since a new paint will follow
                // and redraw it.
                if (isDirty()) // aborts drawing overlay
                    return;

                Enumeration e = layer.elements();
                while (e.hasMoreElements())
                    {
                    MLine l = (MLine) e.nextElement();

                    JClass c1 = l._m1.implementor();
                    int row1 = _classes.indexOf(c1);
                    if (row1 == -1)
                        continue;
                    int index1 = methodIndex(row1, l._m1);
                    if (index1 == -1)
                        continue;
                    JClass c2 = l._m2.implementor();
                    int row2 = _classes.indexOf(c2);
                    if (row2 == -1)
                        continue;
                    int index2 = methodIndex(row2, l._m2);
                    if (index2 == -1)
                        continue;

                    double width1 = cellWidth(c1);
                    double width2 = cellWidth(c2);
                    double height = cellHeight();

                    Color color = _lineMapping.color(l._type);

                    //Has to check for self invocation
                    if (l._m1 == l._m2)  //Self invocation
                        {
                        // Self-calls are drawn as a loop from the cell centre, with the call count
                        // in gray near the cell's top-left.
                        canvas.drawLoop(margin + width1 * (index1 + 0.5), row1 * height + height * 5 / 8F, width1 * 3 / 4F, height * 9 / 16F, color);
                        canvas.drawString(Integer.toString(l._value), margin + width1 * index1 + width1 * 3 / 16F, row1 * height + height / 4F, Color.gray);
                        }
                    else //Just arrow
                        {
                        double x1, y1, x2, y2;
                        // Other lines are arrows between the two cell centres at 5/8 row height,
                        // with the count at the midpoint.
                        canvas.drawArrow(x1 = margin + width1 * (index1 + 0.5), y1 = row1 * height + height * 5 / 8F, x2 = margin + width2 * (index2 + 0.5), y2 = row2 * height + height * 5 / 8F, color);
                        canvas.drawString(Integer.toString(l._value), (x1 + x2) / 2, (y1 + y2) / 2, Color.gray);
                        }
                    }
                }
            }
        }

    /**
     * Collects every callee message of every invocation of m across all threads into a UniqueSet.
     * After sorting, lines go only to the first five entries, or fewer when the set is smaller,
     * each weighted by that entry's count.
     */
    protected void drawTop5Callees(JMessage m)
        {
        JCanvas canvas = jcanvas();
        if (_treeModel == null || canvas == null)
            return;

        UniqueSet set = new UniqueSet();

        Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread) threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator(root, m);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
                int nr = inv.numberOfCallees();
                for (int i = 0; i < nr; i++)
                    {
                    JMessage callee = inv.callee(i).message();
                    set.put(callee);
                    }
                }
            }
        set.sort();
        int nr = Math.min(set.size(),5);
        for (int i=0; i < nr; i++)
            {
            addLine(m, (JMessage)set.elementAt(i), Histogram.LINE_CALLS, METHOD_LAYER, set.count(i));
            }
        }

    /**
     * Mirror of drawTop5Callees over the parents of m's invocations; root invocations contribute
     * nothing.
     */
    protected void drawTop5Callers(JMessage m)
        {
        JCanvas canvas = jcanvas();
        if (_treeModel == null || canvas == null)
            return;

        UniqueSet set = new UniqueSet();

        Enumeration threads = JThread.all();

        while (threads.hasMoreElements())
            {
            JThread thread = (JThread) threads.nextElement();
            Invocation root = _treeModel.root(thread);
            if (root == null)
                continue;
            InvocationEnumerator ie = new InvocationEnumerator(root, m);
            while (ie.hasMoreElements())
                {
                Invocation inv = (Invocation) ie.nextElement();
                Invocation parentInv = inv.caller();
                if (parentInv != null)
                    {
                    JMessage caller = parentInv.message();
                    set.put(caller);
                    }
                }
            }
        set.sort();
        int nr = Math.min(set.size(),5);
        for (int i=0; i < nr; i++)
            {
            addLine((JMessage)set.elementAt(i), m, Histogram.LINE_CALLS, METHOD_LAYER, set.count(i));
            }

        }

    public void handle(SelectionEvent e)
        {
        redraw();
        }

    public void handle(WorkspaceChangeEvent e)
        {
        // The class table is refreshed before redrawing so rows reflect the changed workspace.
        _classes.refresh();
        redraw();
        }

    protected void initColumns()
        {
        _classes.removeAllColumns();
        // SORT_ATTRIBUTE starts as the class name and is the only sorting column.
        // DISPLAY_ATTRIBUTE starts as base time over the computation slice, while ELEMENTS lists
        // active methods over the source slice.
        _classes.insertColumn(CLASS, ClassDataAdapter.THIS, null, false, false);
        _classes.insertColumn(CLASS_NAME, ClassDataAdapter.NAME, null, false, false);
        _classes.insertColumn(SORT_ATTRIBUTE, ClassDataAdapter.NAME, null, false, false);
        _classes.insertColumn(DISPLAY_ATTRIBUTE, ClassDataAdapter.METHODBASETIME, _computationSlice, false, false);
        _classes.insertColumn(ELEMENTS, ClassDataAdapter.ACTIVEMETHODS, _sourceSlice, false, false);
        _classes.clearSortingColumns();
        _classes.addSortingColumn(SORT_ATTRIBUTE);
        }

    /**
 * Called from constructor.
 */
    protected void initMappings()
        {
        // Called from the constructor before initModels; the line mapping colours overlay lines by
        // their type.
        _objectNumericMapping = defaultObjectMethodMapping();
        updateObjectMapping();
        _lineMapping = defaultLineMappingByType();
        }

    private void initModels()
        {
        // Models are found by class name, and any of them may be null; the call-graph commands
        // check _treeModel before use.
        _transceiver = (Transceiver)findModel("torrerio.trace.Transceiver");
        _treeModel = (TreeModel) findModel("torrerio.models.TreeModel");
        _selectionModel = (SelectionModel) findModel("torrerio.models.SelectionModel");
        }

    public boolean interestedIn(SelectionEvent e)
        {
        // Only selection events from this view's own selection model trigger a redraw.
        if (e.model() == _selectionModel)
            return true;
        else
            return false;
        }

    public boolean interestedIn(WorkspaceChangeEvent e)
        {
        // Only changes to this view's workspace are handled.
        if (e.workspace() == workspace())
            return true;
        else
            return false;
        }

    public void itemStateChanged(ItemEvent e)
        {
        if (e.getSource() instanceof CheckboxMenuItem)
            {
            CheckboxMenuItem cb = (CheckboxMenuItem) e.getSource();
            String label = cb.getLabel();
            // The four colour items act as a radio group: all are cleared, the clicked one is
            // checked again, then the mode is applied.
            if (label.equals(ELAPSED_TIME))
                {
                resetItems();
                cb.setState(true);
                setColorMode(NCPUTICKS);
                }
            else if (label.equals(TIME_ON_STACK))
                {
                resetItems();
                cb.setState(true);
                setColorMode(TIMEONSTACK);
                }
            else if (label.equals(NUM_CALLS))
                {
                resetItems();
                cb.setState(true);
                setColorMode(NCALLS);
                }
            else if (label.equals(COLOR_BY_QUERY))
                {
                resetItems();
                cb.setState(true);
                setColorMode(MAPPING);
                }
            else if (label.equals("Short Names"))
                _shortNames = cb.getState();

            // Every checkbox change, including Short Names, resets the drawing area and announces
            // an update.
            resetArea();
            requestFocus();
            UpdateEvent.deliver(new UpdateEvent(this));
            }
        }

    protected double leftMargin()
        {
        // Zero, so cells start at x 0; all hit-testing and drawing still subtract this value, so a
        // non-zero margin shifts everything consistently.
        return 0;
        }

    protected void loadClasses(DataSet dataSet)
        {
        // The data set is installed before the columns are rebuilt, and the area is reset after
        // both.
        _classes.setDataSet(dataSet);
        initColumns();
        resetArea();
        }

    protected JMessage message(int dataRow, int index)
        {
        DataSet messages = (DataSet) _classes.getValueAt(dataRow, ELEMENTS);
        // Returns null for a row with no ELEMENTS value or an index past the end; callers check
        // that the index is not negative.
        if (messages != null && index < messages.getRowCount())
            return (JMessage) messages.getObject(index);
        return null;
        }

    protected Color methodColor(JMessage m)
        {
        Color color = Color.yellow;
        // Each mode reads its measure for the current computation slice; MAPPING colours the
        // message object through the filter mapping.
        if (_colorMode == NCPUTICKS)
            color = _objectMapping.color(m.cpuTime(_computationSlice));
        else if (_colorMode == NCALLS)
            color = _objectMapping.color(m.numCalls(_computationSlice));
        else if (_colorMode == TIMEONSTACK)
            color = _objectMapping.color(m.timeOnStack(_computationSlice));
        else if (_colorMode == MAPPING)
            color = _objectMapping.color(m);
        return color;
        }

    /**
     * Returns the method's cell position in its class row, or -1 when the row has no method list
     * or the method is not in it.
     */
    protected int methodIndex(int row, JMessage method)
        {
        DataSet methods = (DataSet) _classes.getValueAt(row, ELEMENTS);
        if (methods == null)
            return -1;

        return methods.indexOf(method);
        }

    /**
     * Finds the row from the method's implementor first, then the cell, returning -1 if the class
     * is not shown.
     */
    protected int methodIndex(JMessage method)
        {
        JClass c = method.implementor();
        int row = _classes.indexOf(c);
        if (row == -1)
            return -1;

        return methodIndex(row, method);
        }

    public void moved(double x, double y)
        {
        if (jcanvas() == null)
            return;

        // A row outside the table clears the status line instead of showing a stale message.
        int nclass = (int) (y / cellHeight());
        if (nclass < 0 || nclass >= _classes.getRowCount())
            {
            status("");
            return;
            }

        JClass c = clas(nclass);

        if (x < leftMargin())
            status("");
        else
            {
            // Lines take priority over cells, so hovering an arrow drawn across a method reports
            // the call and its count.
            MLine l = contains(x, y);
            if (l != null)
                {
                status(l._m1.implementor() + "." + l._m1 + " calls "
                                 + l._m2.implementor() + "." + l._m2 + "  (" + l._value + " X)");
                return;
                }

            int nmsg = (int) ((x - leftMargin()) / cellWidth(c));
            if (nmsg >= 0 && nmsg < numElements(nclass))
                {
                String msgname;
                String implname;
                JMessage m = message(nclass, nmsg);
                // The short names setting chooses between short class and method names and their
                // full string forms.
                if (_shortNames)
                    {
                    implname = c.shortName();
                    msgname = m.name();
                    }
                else
                    {
                    implname = c.toString();
                    msgname = m.toString();
                    }
                status(implname + "." + msgname +
                                    ", base time: " + m.cpuTime(_computationSlice) +
                                    ", cum time: " + m.timeOnStack(_computationSlice) +
                                    ", # calls: " + m.numCalls(_computationSlice));
                }
            else
                status("");
            }
        }

    public void movedOverNames(double x, double y)
        {
        JCanvas canvas = namesCanvas();
        if (canvas == null)
            return;

        // Same row maths as moved, but the names canvas reports whole-class totals for the
        // computation slice.
        int nclass = (int) (y / cellHeight());
        if (nclass < 0 || nclass >= _classes.getRowCount())
            {
            status("");
            return;
            }

        JClass c = clas(nclass);
        status(c.toString() + " : " + c.numberOfActiveMethods(_computationSlice) + " methods" + ", base time: " + c.methodCpuTime(_computationSlice) +
                                            " cum time: " + c.methodTimeOnStack(_computationSlice) +
                                            ", # calls: " + c.numMethodCalls(_computationSlice));
        }

    /**
     * Returns the scale maximum for the time or call modes, cast to long, so 2500.7 becomes 2500.
     * MAPPING falls to the default and yields 0.
     */
    protected long objectMappingMax()
        {
        double value = 0;
        switch (_colorMode)
            {
            case NCPUTICKS:
            case TIMEONSTACK:
                value = _col_scale_time_max;
                break;
            case NCALLS:
                value = _col_scale_calls_max;
                break;
            default:
                break;
            }
        return (long) value;
        }

    protected long objectMappingMin()
        {
        // Lower end of the numeric colour range; updateObjectMapping passes it with
        // objectMappingMax to setRange.
        return 1;
        }

    protected String objectMappingTitle()
        {
        // MAPPING has no title here and returns null.
        String text = null;
        switch (_colorMode)
            {
            case NCPUTICKS:
                text = TITLE_ELAPSED_TIME;
                break;
            case NCALLS:
                text = TITLE_NUM_CALLS;
                break;
            case TIMEONSTACK:
                text = TITLE_TIME_ON_STACK;
                break;
            default:
                break;
            }
        return text;
        }

    /**
     * Builds the colour items fresh each time and checks only the one matching the current mode;
     * resetItems relies on these fields having been set here.
     */
    protected Menu optionsMenu()
        {
        Menu m = new Menu("Method Colors");

        _elapsedtime = new CheckboxMenuItem(ELAPSED_TIME);
        if (_colorMode == NCPUTICKS)
            _elapsedtime.setState(true);
        addCheckboxMenuItem(m, _elapsedtime);

        _timeonstack = new CheckboxMenuItem(TIME_ON_STACK);
        if (_colorMode == TIMEONSTACK)
            _timeonstack.setState(true);
        addCheckboxMenuItem(m, _timeonstack);

        _numcalls = new CheckboxMenuItem(NUM_CALLS);
        if (_colorMode == NCALLS)
            _numcalls.setState(true);
        addCheckboxMenuItem(m, _numcalls);

        _colorbyquery = new CheckboxMenuItem(COLOR_BY_QUERY);
        if (_colorMode == MAPPING)
            _colorbyquery.setState(true);
        addCheckboxMenuItem(m, _colorbyquery);

        return m;
        }

    protected void panToSelection()
        {
        JCanvas canvas = jcanvas();
        Data selection = null;
        // Only the first selection is used. A class pans to its first cell, and a method to its
        // own cell.
        if (_selectionModel.numberOfSelections() > 0)
            selection = _selectionModel.selection(0);

        if (selection != null && canvas != null)
            {
            JClass c = null;
            JMessage m = null;
            int index = -1;
            if (selection instanceof JClass)
                {
                c = (JClass) selection;
                index = 0;
                }
            else if (selection instanceof JMessage)
                {
                m = (JMessage) selection;
                c = m.implementor();
                index = methodIndex(m);
                }
            else
                return;

            int row = _classes.indexOf(c);
            if (row == -1 || index == -1)
                return;

            // Target point is the centre of the chosen cell. With cell 2 in row 3 that is x 80, y
            // 56.
            double selx = leftMargin() + cellWidth(c) * (index + 0.5F);
            double sely = row * cellHeight() + cellHeight() / 2;

            double width = canvas.visibleWidth();
            double height = canvas.visibleHeight();
            double left = canvas.visibleLeft();
            double top = canvas.visibleTop();

            // Offset from the visible centre to the target, converted to pixels by the canvas
            // scales; scrolling by its negation brings the target to the centre.
            int dispx = (int) Math.round((left + width / 2 - selx) * canvas.xscale());
            int dispy = (int) Math.round((top + height / 2 - sely) * canvas.yscale());

            canvas.scrollBy(-dispx, -dispy);
            }
        }

    /**
     * The class popup goes on the names canvas and offers only the class-wide caller and callee
     * commands, followed by the shared selection menu.
     */
    protected void popupOn(JClass c, double x, double y)
        {
        JCanvas canvas = namesCanvas();
        if (canvas == null)
            return;

        _popupClass = c;

        PopupMenu popup = new PopupMenu();

        addMenuItem(popup, new MenuItem(SELECT_CLASS_CALLS));

        addMenuItem(popup, new MenuItem(SELECT_CLASS_CALLEES));

addMenuItem(popup, new MenuItem("-"));

AwtView.buildSelectedMenu(popup, workspace());

canvas.add(popup);
popup.show(canvas, canvas.denormX(x), canvas.denormY(y));
}

protected void popupOn(JMessage m, double x, double y)
{
JCanvas canvas = jcanvas();
if (canvas == null)
return;

// Saved so the chosen command in actionPerformed knows which method it applies to.
_popupMessage = m;

PopupMenu popup = new PopupMenu();

addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLS));

addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLS_TOP5));

addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLEES));

addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLEES_TOP5));

addMenuItem(popup, new MenuItem("-"));

AwtView.buildSelectedMenu(popup, workspace());

canvas.add(popup);
popup.show(canvas, canvas.denormX(x), canvas.denormY(y));
}

protected void recalibrateColors()
{
// MAPPING has no numeric scale to fit.
if (_colorMode == MAPPING)
return;

// The new maximum is the largest display value over all class rows. It is written to the calls or
// the time scale depending on the mode, both time modes sharing one scale.
double max = _classes.statistics(DISPLAY_ATTRIBUTE).max();

if (_colorMode == NCALLS)
_col_scale_calls_max = max;
else if (_colorMode == NCPUTICKS)
_col_scale_time_max = max;
else if (_colorMode == TIMEONSTACK)
_col_scale_time_max = max;

// Both maxima are floored after the update, including the one not just set.
_col_scale_time_max = Math.max(_col_scale_time_max, COLOR_SCALE_MIN);
_col_scale_calls_max = Math.max(_col_scale_calls_max, COLOR_SCALE_MIN);

updateObjectMapping();
}

protected void resetItems()
{
// Requires optionsMenu to have created the items first.
_elapsedtime.setState(false);
_timeonstack.setState(false);
_numcalls.setState(false);
_colorbyquery.setState(false);
}

public void selected(double x, double y, boolean shiftdown, boolean controldown, boolean rightButton)
{
if (jcanvas() == null)
return;

// Shift-clicks are ignored.
if (shiftdown)
return; // not implemented;

boolean deselected = true;

// Clicks find a row and a cell the same way as moved. A right click on a method first refreshes
// the status line and then opens the method popup. A left click adds to or replaces the selection,
// depending on the control key.
int nclass = (int) (y / cellHeight());
if (nclass >= 0 && nclass < _classes.getRowCount())
{
JClass c = clas(nclass);
if (x >= leftMargin())
{
int nmsg = (int) ((x - leftMargin())/ cellWidth(c));
if (nmsg >= 0 && nmsg < numElements(nclass))
{
JMessage m = message(nclass, nmsg);
if (rightButton)
{
moved(x, y);
popupOn(m, x, y);
}
else
_selectionModel.adjustSelection(m, controldown);
deselected = false;
}
}
}

// A click on no method clears all call lines for a right click, or clears the selection for a left
// click.
if (deselected)
if( rightButton )
removeAllLines();
else
deselectAll();
}

public void selectedFromNames(double x, double y, boolean shiftdown, boolean controldown, boolean rightButton)
{
if (namesCanvas() == null)
return;

if (shiftdown)
return; // not implemented

boolean deselected = true;

// Any valid row counts as a hit on the names canvas, since the whole label stands for the class.
int nclass = (int) (y / cellHeight());
if (nclass >= 0 && nclass < _classes.getRowCount())
{
JClass c = clas(nclass);
if (rightButton)
{
movedOverNames(x, y);
popupOn(c, x, y);
}
else
_selectionModel.adjustSelection(c, controldown);
deselected = false;
}

if (deselected)
{
if( rightButton )
removeAllLines();
else
deselectAll();
}
}

/**
 * Sends one "bm" command per method of the class, in method order.
 */
protected void setBreakpoints(JClass c){
for (int i=0; i < c.numberOfMethods(); i++)
_transceiver.printControlStream("bm "+ c.message(i));
}

public void setColorMode(int m)
{
_colorMode = m;
// THIS is the fallback attribute for an unknown mode code.
int attribute = ClassDataAdapter.THIS;
switch (_colorMode)
{
case NCPUTICKS:
attribute = ClassDataAdapter.METHODBASETIME;  // base time
break;
case NCALLS:
attribute = ClassDataAdapter.NUMMETHODCALLS; // number of calls
break;
case TIMEONSTACK:
attribute = ClassDataAdapter.METHODELAPSEDTIME; // cumulative time
break;
case MAPPING:
attribute = ClassDataAdapter.THIS; // mapping
break;
default:
break;
}

// The display column is rebuilt for the new measure. The table must be refreshed before the
// mapping update so barColor and classColor read the new values.
_classes.modifyColumn(DISPLAY_ATTRIBUTE, attribute, _computationSlice, false, false);

_classes.refresh();
updateObjectMapping();
}

public void shutdown()
{
// Undoes the constructor's registrations and stops the thread; the view should not be drawn after
// this.
SelectionEvent.unregister(this); // releases this strategy from selection model
WorkspaceChangeEvent.unregister(this); // stops knowing when workspace filter has been changed
BgDrawingThread.forceStop(_bgDrawThread); // forces stop of background drawing thread
_bgDrawThread = null; // allows garbage collection of this object
}

public Dimension size()
{
// Fixed preferred size, independent of the number of classes or methods.
return new Dimension(500, 500);
}

protected void sort()
{
// Sorts by short or full class name depending on the current setting.
_classes.modifyColumn(SORT_ATTRIBUTE, _shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME, null, false, false);
_classes.sortByColumn(SORT_ATTRIBUTE, true);
}

protected void sortColors()
{
// Copies the display column's current attribute into the sort column, so rows order by the active
// colour measure, with the opposite sort flag to sort().
_classes.modifyColumn(SORT_ATTRIBUTE, _classes.getColumn(DISPLAY_ATTRIBUTE).attribute(), _computationSlice, false, false);
_classes.sortByColumn(SORT_ATTRIBUTE, false);
}

public String title()
{
return "Histogram of methods";
}

protected void updateObjectMapping()
{
// MAPPING uses the workspace's filter mapping; every other mode uses the numeric mapping built in
// initMappings.
if (_colorMode == MAPPING)
_objectMapping = workspace().filterMapping();
else
_objectMapping = _objectNumericMapping;

// Title and range are applied only to quantitative classifications, and the legend is refreshed
// only if one exists.
if (_objectMapping.classification() instanceof QuantitativeClassification)
{
_objectMapping.setTitle(objectMappingTitle());
QuantitativeClassification qc = (QuantitativeClassification) _objectMapping.classification();
qc.setRange(objectMappingMin(), objectMappingMax());

if (_objectLegend != null)
_objectLegend.updateLegend(_objectMapping);
}
}

public double width()
{
double width = 0;

for (int i = 0; i < classes().getRowCount(); i++)
{
JClass c = clas(i);

// The widest row decides the width, with one spare cell. For example a class with 4 methods needs
// 5 × 32 = 160.
width = Math.max(width, (numElements(i) + 1) * cellWidth(c));
}

return width + leftMargin();
}
}
