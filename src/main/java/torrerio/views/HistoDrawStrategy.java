package torrerio.views;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.LinearClassification;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.data.UniqueValueClassification;
import torrerio.entities.JClass;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.mapping.ContinuousColorScheme;
import torrerio.mapping.DiscreteColorScheme;
import torrerio.mapping.Legend;
import torrerio.mapping.LegendsPanel;
import torrerio.mapping.Mapping;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.ui.Workspace;
import torrerio.util.ColoredFLine;

/**
 * HistoDrawStrategy is a richer extension of StdDrawStrategy. It supports
 * selecting items in the body of the window, and it supports a second,
 * non-scrolling canvas in the left of the window.
 */
public abstract class HistoDrawStrategy extends StdDrawStrategy
            implements ActionListener, ItemListener {

    /**
     * Factor per zoom step, shared by menu and keys.
     */
    protected final double MAG_STEP = 2.0;

    // Options popup menu items
    public static final String INCR_COLOR_SCALE = "Increase Color Scale";
    public static final String DECR_COLOR_SCALE = "Decrease Color Scale";
    public static final String RECALIBRATE =
                                            "Recalibrate Colors";
    public static final String SORT_CLASSES =
                                            "Sort Class Names Now";
    public static final String SORT_CLASSES_COLOR =
                                            "Sort Class Colors Now";
    public static final String EXPAND =
                                            "Expand";
    public static final String COMPRESS =
                                            "Compress";
    public static final String PANTOSELECTION =
                                            "Pan to Selection";
    public static final String NORM_SIZE =
                                           "Normal Size";
    public static final String SHORT_CLASS_NAMES =
                                           "Short Names";

    /**
     * Use the method call scale to determine size of cell. If there are this
     * many calls, use the whole width of the cell for the scale.
     */
    protected double _col_scale_calls_max = 1000.0;

    /**
     * Use the method time scale to determine size of cell. If the method had
     * this much accumulated time, use the whole width of the cell for the scale.
     */
    protected double _col_scale_time_max = 1000000.0;

    /**
     * Should class name display use short or long format?
     */
    protected boolean _shortNames = false;

    /**
     * Lines or arrows among method bars in the form of ColoredLine objects,
     * which we want to manipulate, not drawable things.
     */
    protected Vector _lines;

    /**
     * Text of status message describing interesting thing under cursor.
     */
    private String _status = "";

    /**
     * Type adapter used to evaluate queries, both builtin and from user.
     */
    protected DataAdapter _type;

    /**
     * Our internal DataTable of classes, one row per class.
     */
    protected DataTable _classes;
    /**
     * Column indexes into _classes. Subclasses add their own columns from NUM_COMMON_COLUMNS (5)
     * on.
     */
    protected static final int CLASS      = 0; // actual JClass object
    protected static final int CLASS_NAME = 1; // original value of short name
    protected static final int SORT_ATTRIBUTE = 2; // value to be used for sort
    // The next are used in extending strategies:
    protected static final int DISPLAY_ATTRIBUTE = 3; // value to be displayed
    protected static final int ELEMENTS = 4; // DataSet of methods
    // Additional columns to be added by extending strategies start at:
    protected static final int NUM_COMMON_COLUMNS = 5;

    /**
     * A slice of all classes and their methods that got mapped to our classes.
     * I.e., this slice pulls together all the original traces and
     * objects that served as the source for the classes in the current data
     * set.  This slice may be compressed and thus not necessarily
     * the same as the "joint query" used as input for an arbitrary
     * DataSet of Java Classes, which picks up everything in any slice
     * that maps to those classes.
     */
    protected Slice _sourceSlice;

    /**
     * Slice of compAlloc data of interest to our current computation queries.
     */
    protected Slice _computationSlice;

    /**
     * The canvas showing the class names.  Note that we don't nec. show
     * all names at once.  The code will tighten its font and then
     * compress it by some multiple to show all names but may resort
     * to offering a scrollbar if the scale gets too low.  In any case,
     * it can be mesh'd so that it's absolutely aligned with the classes canvas.
     */
    protected JCanvas _namesCanvas;

    /**
     * The Mapping used with our class legend.
     */
    protected Mapping _objectMapping;

    /**
     * The Mapping used for lines/arrows in histograms.
     */
    protected Mapping _lineMapping;

    /**
     * The Legend for our _objectMapping.
     */
    protected Legend _objectLegend;

    /**
     * The Legend for our _lineMapping, if any.
     */
    protected Legend _lineLegend;

    /**
     * The LegendsPanel we have been told to fill with legend(s).
     * Obviously this is somewhat hacky.
     */
    protected LegendsPanel _legendsPanel;

    /**
     * Our current global selection.
     */
    protected SelectionModel _selectionModel;

    /**
     * Constructor. Subclasses should call this.
     */
    public HistoDrawStrategy(Workspace workspace, DataAdapter type) {
        super(workspace);
        _type = type;
        // Every row holds a class in column CLASS, so clas() and the draw loop can cast it to
        // JClass.
        _classes = new DataTable(ClassDataAdapter.type());
    }

    /**
     * Handle items in the popup menu.
     * Note that we never alter our data, so we don't need to talk to our base
     * in order to redraw later.
     */
    // WARNING - may need to override to handle drivers
    public void actionPerformed(ActionEvent e) {
        double mag, pos;
        JCanvas jc = jcanvas();
        // Without a body canvas no menu action applies, not even sorting.
        if (jc == null) {
            return;
        }
        Object o = e.getSource();
        if (o instanceof MenuItem) {
            String item = ((MenuItem) e.getSource()).getLabel();
            boolean didSomething = true;
            if (item.equals(SORT_CLASSES)) {
                sort();
            } else if (item.equals(SORT_CLASSES_COLOR)) {
                sortColors();
            } else if (item.equals(EXPAND)) {
                // Zooms around the left edge and the vertical middle of the visible area. Only the
                // first factor changes: two EXPANDs give 4 times, and a COMPRESS after an EXPAND
                // returns to 1.
                pos = jc.normY(jc.getSize().height / 2);
                jc.zoom(MAG_STEP, 1.0, jc.normX(0), pos);
            } else if (item.equals(COMPRESS)) {
                pos = jc.normY(jc.getSize().height / 2);
                jc.zoom(1.0 / MAG_STEP, 1.0, jc.normX(0), pos);
            } else {
                didSomething = false;
            }
            // Unmatched labels fall through with no redraw and no UpdateEvent.
            if (didSomething) {
                redraw();
                requestFocus();
                UpdateEvent.deliver(new UpdateEvent(this));
            }
        }
    }

    // Utility:

    protected void addCheckboxMenuItem(Menu m, CheckboxMenuItem cb) {
        cb.addItemListener(this);
        m.add(cb);
    }

    /**
     * Add a straight line.
     */
    protected void addLine(double x0, double y0, double x1, double y1,
                                                            Color c, int layer) {
        if (_lines == null) {
            _lines = new Vector();
        }
        // _lines is indexed by layer. setSize pads with null entries, so adding to layer 3 first
        // leaves layers 0 to 2 null, and readers must skip null layers.
        if (_lines.size() <= layer) {
            _lines.setSize(layer + 1);
        }
        if (_lines.elementAt(layer) == null) {
            _lines.setElementAt(new Vector(), layer);
        }

        ((Vector) _lines.elementAt(layer)).addElement(
                            new ColoredFLine(x0, y0, x1, y1, c));
    }

    /**
     * Draw all classes as cells in the body canvas, followed by the overlay,
     * and refresh both canvases.  Gives up as soon as the strategy is marked
     * dirty again.
     */
    // WARNING - may have to override for super-condensed drivers
    public void bgRedraw() {
        // Checked before anything is cleared: if the strategy is already dirty, both canvases keep
        // their last picture and a later pass draws the new state.
        if (this.isDirty()) {
            return;
        }
        JCanvas jc = jcanvas();
        JCanvas tn = namesCanvas();
        if (jc == null || tn == null) {
            return;
        }

        // If certain attributes haven't been assigned, give up.
        if (tn.alignVertical(jc)) {
            return;
        }

        jc.clear();
        tn.clear();

        for (int i = 0; i < classes().getRowCount(); ++i) {
            // Checked once per row, so a redraw request that arrives mid-loop stops this pass at
            // once. Rows already drawn stay on screen until the next pass clears them.
            if (isDirty()) {
                return;
            }
            JClass c = (JClass) _classes.getValueAt(i, CLASS);
            // Each row gets its own band: with cellHeight() 12, row 3 is drawn at y = 36. Width
            // may differ per class, height does not.
            drawClass(c, i, 0, i * cellHeight(), cellWidth(c), cellHeight());
        }

        drawOverlay();

        // Flushes pending drawing to the display before both canvases are refreshed together.
        Toolkit.getDefaultToolkit().sync();
        refresh();
    }

    /**
     * Calculate the height for this strategy's cell of the given class.
     * Caching may be needed.
     */
    protected abstract double cellHeight();

    /**
     * Calculate the width for this strategy's cell of the given class.
     * Caching will be needed.
     */
    protected abstract double cellWidth(JClass jc);

    /**
     * Row must be between 0 and the row count minus 1.
     */
    protected JClass clas(int row) {
        return (JClass) _classes.getValueAt(row, CLASS);
    }

    /**
     * Return a color mapped to the given class.
     */
    protected abstract Color classColor(JClass jc, int row);

    /**
     * Return the table of currently mapped classes.
     */
    protected DataTable classes() {
        return _classes;
    }

    /**
     * Return the string to use as the label for the given class.
     */
    protected String classLabel(JClass jc) {
        return _shortNames ? jc.shortName() : jc.toString();
    }

    /**
     * Provide a colormap by classification-by-type for line mappings.
     */
    protected Mapping defaultLineMappingByType() {
        DiscreteColorScheme dcs = new DiscreteColorScheme();
        dcs.add(Color.green);
        dcs.add(Color.red);
        dcs.add(Color.blue);
        // Line types other than the three listed get a null color.
        dcs.setUnknown(null);
        UniqueValueClassification uvc = new UniqueValueClassification();
        uvc.addValue(Histogram.LINE_CALLS, "Calls");
        uvc.addValue(Histogram.LINE_CREATES, "Creates");
        uvc.addValue(Histogram.LINE_REFERS_TO, "Refers to");
        Mapping map = new Mapping(uvc, dcs, "", 1);
        map.setDescription("Default histogram lines by type");
        return map;
    }

    /**
     * Provide a colormap by classification-by-value for line mappings.
     */
    protected Mapping defaultLineMappingByValue() {
        Mapping m = defaultObjectMethodMapping();
        // Same colors and buckets as the method-box mapping; only the shape changes from 0 to 1.
        m.setShape(1);
        return m;
    }

    /**
     * Provide a colormap by classification-by-value for method boxes.
     * We should tell it not to allow scrollbars, etc.
     */
    protected Mapping defaultObjectMethodMapping() {
        ContinuousColorScheme cdcs = new ContinuousColorScheme();
        cdcs.addHControlPoint(0.0f, 2.0f / 3.0f);	// Blue
        cdcs.addHControlPoint(1.0f, 1.0f);		// Red
        cdcs.addSControlPoint(0.0f, 1.0f);
        cdcs.addSControlPoint(1.0f, 1.0f);
        // Brightness runs from 0.75 to 1, so the low end stays visible. Values with no
        // classification draw black.
        cdcs.addVControlPoint(0.0f, 0.75f);
        cdcs.addVControlPoint(1.0f, 1.0f);
        cdcs.setUnknown(Color.black);
        LinearClassification lc = new LinearClassification();
        // 12 equal-width buckets, with the empty bucket labeled "0".
        lc.setNumBuckets(12);
        lc.setNullBucketLabel("0");
        Mapping m = new Mapping(lc, cdcs, "", 0);
        m.setDescription("Default histogram value mapping");
        return m;
    }

    /**
     * Provide a colormap for thread mappings.
     */
    protected Mapping defaultThreadsMapping() {
        DiscreteColorScheme dcs = new DiscreteColorScheme();
        dcs.add(Color.red);
        dcs.setUnknown(Color.black);
        LinearClassification lc = new LinearClassification();
        // One bucket, so every classified value maps to red.
        lc.setNumBuckets(1);
        Mapping m = new Mapping(lc, dcs, "", 0);
        return m;
    }

    /**
     * Clear away all selections.
     */
    protected abstract void deselectAll();

    /**
     * Draw a single class cell in the body window.  We don't have to fear
     * being interrupted in the redraw loop.  If we do it, we just return;
     * loops and next bgRedraw() will trigger them later without our noticing.
     */
    protected abstract void drawClass(JClass jc, int row,
				      double x, double y,
				      double w, double h);

    /**
     * Draw a single class name and selection band in the names window.
     */
    protected void drawClassLabel(JClass jc, int row,
			          double x, double y, double w, double h) {
        JCanvas cn = namesCanvas();
        if (cn == null) {
            return;
        }

        // Requires _selectionModel to be set before any label is drawn. The yellow band spans the
        // full names width, starting 1 left of and 2 above the cell, with height h + 2.
        if (_selectionModel.contains(jc)) {
            cn.fill3DRect(x - 1, y - 2, cn.width(), h + 2, Color.yellow);
        }

        Color c = classColor(jc, row);

        // The same 0.5 threshold as nameWidth(), so the measured width matches what is drawn.
        // Below it each class shrinks to a colored swatch 62.5 wide (half of 125) and half a cell
        // high.
        if (cn.yscale() >= 0.5) {
            // Baseline at three quarters of the cell: with h = 16 the text sits at y + 12.
            cn.drawString(classLabel(jc),
			  namesLeftMargin() + x, y + h * 3 / 4, c);
        } else { // Make "condensed view" substantially narrower than legend's.
            cn.fillRect(namesLeftMargin() + x, y, minClassNameWidth() / 2,
                                                        h / 2, c);
        }
    }

    /**
     * Draw any applicable overlay, e.g., thick outlines for selected
     * items.
     */
    protected abstract void drawOverlay();

    /**
     * For everything to use, find the given model by name.
     * Make noise if you can't find it.
     */
    protected Object findModel(String name) {
        // Logs the failure but still returns null, so callers must check the result.
        Object obj = Torrerio.getComponent(name);
        if (obj == null) {
            System.err.println(
                        getClass().getName() + " couldn't find " + name);
        }
        return obj;
    }

    /**
     * Return the height to be used for the scroll view.  This
     * is the cell height * (the number of classes + 1).
     */
    public double height() {
        // One spare row below the last class: 10 classes with cellHeight() 12 give 132.
        return (classes().getRowCount() + 1) * cellHeight();
    }

    /**
     * Remove the line legend, if any, from the legendsPane.
     */
    public void hideLineLegend() {
        // Requires setupLegends() to have set _legendsPanel whenever a line legend exists.
        // validate() lays out the panel again.
        if (_lineLegend != null) {
            _lineLegend.setVisible(false);
            _legendsPanel.validate();
        }
    }

    /**
     * Which canvases to we care about seeing an update from?
     * Basically, just ours and our friends.  Derived clases will
     * have to check "super" in a compound if with any of their own
     * canvases.
     */
    public boolean interestedIn(JCanvasRedrawEvent e) {
        if (this.jcanvas() == e.jcanvas() || this.namesCanvas() == e.
            jcanvas()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keep zoom controls local to this method.
     */
    public void keyPressed(KeyEvent evt) {
        super.keyPressed(evt);
        JCanvas jc = jcanvas();
        if (jc == null) {
            return;
        }
        double pos = jc.normY(jc.getSize().height / 2);
        // Same step as the menu: ',', '<' or keypad divide halve the first zoom factor, and '.',
        // '>' or keypad multiply double it. super.keyPressed runs first whatever the key.
        if (evt.getKeyChar() == ',' || evt.getKeyChar() == '<' ||
            evt.getKeyCode() == KeyEvent.VK_DIVIDE) { // Reduce
            jc.zoom(1.0 / MAG_STEP, 1.0, jc.normX(0), pos);
        } else if (evt.getKeyChar() == '.' || evt.getKeyChar() == '>' ||
            evt.getKeyCode() == KeyEvent.VK_MULTIPLY) { // Expand
            jc.zoom(MAG_STEP, 1.0, jc.normX(0), pos);
        }
    }

    /**
     * Load the classes of the given DataSet into our table.
     * @see #setDataSet
     */
    protected abstract void loadClasses(DataSet classes);

    public double maxClassNameWidth() {
        // With no font metrics yet, nothing can be measured, so this answers 3 × 125 = 375.
        if (_namesCanvas.getFontMetrics() == null) {
            return minClassNameWidth() * 3.0; // Something reasonable.
        }
        // Starting from the minimum means the result is never below 125, even with no classes.
        double max = minClassNameWidth();
        JClass tmp;
        for (int i = 0; i < classes().getRowCount(); ++i) {
            tmp = (JClass) classes().getValueAt(i, CLASS);
            max = Math.max(nameWidth(tmp), max);
        }
        return max;
    }

    /**
     * Return the width of what we're willing to allocate for showing the
     * class names
     */
    public static double minClassNameWidth() {
        // 5 × 25 = 125.
        return 5 * 25.0;
    }

    /**
     * Watch for single clicks on items in names.
     */
    public void mouseClicked(MouseEvent evt) {
        // Events from the body canvas go to the superclass. Only events from the names canvas are
        // handled here.
        if (evt.getComponent() != _namesCanvas) {
            super.mouseClicked(evt);
            return;
        }
        // Only single clicks select. Click counts of 2 or more are ignored.
        if (evt.getClickCount() == 1) {
            selectedFromNames(_namesCanvas.normX(evt.getX()),
                                _namesCanvas.normY(evt.getY()),
                                evt.isShiftDown(), evt.isControlDown(),
                                evt.isMetaDown() || evt.getButton() == MouseEvent.BUTTON3);
        }
    }

    /**
     * Ignore dragging.
     */
    public void mouseDragged(MouseEvent evt) {
        if (evt.getComponent() != _namesCanvas) {
            super.mouseDragged(evt);
            return;
        }
    }

    /**
     * Set the status string when mouse moves over names.
     */
    public void mouseMoved(MouseEvent evt) {
        if (evt.getComponent() != _namesCanvas) {
            super.mouseMoved(evt);
            return;
        }
        double x = _namesCanvas.normX(evt.getX());
        double y = _namesCanvas.normY(evt.getY());
        movedOverNames(x, y);
    }

    /**
     * Ignore click presses on items in names.
     */
    public void mousePressed(MouseEvent evt) {
        if (evt.getComponent() != _namesCanvas) {
            super.mousePressed(evt);
            return;
        }
        // $$$ pop up a menu to link to deleting a
        // dependence or assigning its driver
    }

    /**
     * Ignore click releases on items in names.
     */
    public void mouseReleased(MouseEvent evt) {
        if (evt.getComponent() != _namesCanvas) {
            super.mouseReleased(evt);
            return;
        }
        // WARNING - we should see if we're doing rubber band select
    }

    /**
     * Deal with mouse moving over namesCanvas -- e.g., to set appropriate
     * status message above window.
     */
    public abstract void movedOverNames(double normX,
            double normY);

    /**
     * Return the names canvas in the left margin or null.
     */
    public JCanvas namesCanvas() {
        return _namesCanvas;
    }

    /**
     * Set the the names canvas in the left margin or null
     */
    public void namesCanvas(JCanvas jc) {
        // Setting the same canvas again returns early, so its listeners are never added twice.
        if (jc == _namesCanvas) {
            return;
        }
        // Redraw events are registered only when the first names canvas arrives. On a swap,
        // listeners are moved from the old canvas to the new one.
        if (_namesCanvas == null) {
            JCanvasRedrawEvent.register(this);
        } else {
            _namesCanvas.removeKeyListener(this);
            _namesCanvas.removeMouseListener(this);
            _namesCanvas.removeMouseMotionListener(this);
        }
        _namesCanvas = jc;
        if (_namesCanvas == null) {
            // Clearing the canvas also stops redraw events for this strategy.
            JCanvasRedrawEvent.unregister(this);
        } else {
            _namesCanvas.addKeyListener(this);
            _namesCanvas.addMouseListener(this);
            _namesCanvas.addMouseMotionListener(this);
            // Runs after the listeners are attached, so the new canvas is sized to the body at
            // once.
            resetNamesArea();
        }
    }

    /**
     * Return how far to inset the names from the left margin.
     */
    public static double namesLeftMargin() {
        return 4.0;
    }

    /**
     * Return the desired width of the class name, in pixels,
     * including some margin of our own, or the global minimum
     * when the names are condensed.
     */
    public double nameWidth(JClass jc) {
        // Requires a names canvas with font metrics when yscale is 0.5 or more. The margin of 4 is
        // added to the measured string width.
        if (_namesCanvas.yscale() >= 0.5) {
            return _namesCanvas.getFontMetrics().stringWidth(classLabel(jc)) +
                    namesLeftMargin();
        } else {
            return minClassNameWidth();
        }
    }

    /**
     * Return the number of elements mapped to the given dataSet row.
     */
    public int numElements(int classRow) {
        DataSet elems = (DataSet)_classes.getValueAt(classRow, ELEMENTS);
        // A row with no element set counts as 0.
        return elems == null ? 0 : elems.getRowCount();
    }

    /**
     * Return our options menu.
     */
    // WARNING - implementers may choose to ignore
    protected abstract Menu optionsMenu();

    /**
     * Force next call to bgRedraw().
     */
    public void redraw() {
        // Only marks the strategy dirty; the drawing itself happens in a later bgRedraw().
        setDirty();
    }

    /**
     * Overriden to have both canvases refreshed in sync.
     */
    public void refresh() {
        if (jcanvas() != null) {
            jcanvas().refresh();
        }
        if (namesCanvas() != null) {
            namesCanvas().refresh();
        }
    }

    /**
     * Remove all the lines we know about.
     * @see #removeLines
     */
    protected void removeAllLines() {
        // With _lines null, a later setupLegends() hides the line legend as well.
        _lines = null;
        hideLineLegend();
        redraw();
    }

    /**
     * Remove all the lines we know about with the given
     * priority.
     */
    protected void removeLines(int pri) {
        // Only this layer's entry is nulled, and the vector keeps its size so other layer indexes
        // stay valid. Unlike removeAllLines(), no redraw is requested here.
        if (_lines != null && _lines.size() > pri) {
            _lines.setElementAt(null, pri);
        }
    }

    /**
     * Reset namesCanvas to match size of bodyCanvas.
     */
    public void resetNamesArea() {
        JCanvas cn = namesCanvas();
        if (cn == null) {
            return;
        }
        // Shares the body's left and top offsets, so names scroll in line with the cells. The area
        // is the widest label by the same height as the body.
        cn.left(left());
        cn.top(top());
        cn.setArea(maxClassNameWidth(), height());
    }

    /**
     * Let extending strategy deal with fact that user selected class name.
     */
    public abstract void selectedFromNames(double clickX,
            double clickY,
            boolean shiftDown,
            boolean controlDown,
            boolean metaDown);

    /**
     * Tell what slice of recent activity to perform queries relative to.
     */
    public void setComputationSlice(Slice s) {
        _computationSlice = s;
        redraw();
    }

    /**
     * Start processing the given DataSet (not our source).
     * @see #loadClasses
     */
    public void setDataSet(DataSet ds) {
        loadClasses(ds);
    }

    /**
     * Set ourselves up to show the entire trace.
     */
    public void setDataSetFromAll() {
        // Each setDataSetFrom variant sets _sourceSlice before loading, so sourceSlice() already
        // returns the new slice during loadClasses().
        _sourceSlice = workspace().base();
        setDataSet(ClassDataAdapter.type().all());
    }

    /**
     * Set ourselves up to show whatever is currently selected,
     * cast or transformed to classes.
     */
    public void setDataSetFromSelection(Transformation trans) {
        _sourceSlice = workspace().base();
        try {
            DataSet ds =
                    Torrerio.selectionModel().castOrTransform(_workspace.base(),
                    ClassDataAdapter.type(), trans);
            setDataSet(ds);
        } catch (QueryEvaluationException qee) {
            // On a query failure the table is not reloaded, though _sourceSlice has already been
            // reset to the base.
            System.err.println(qee);
        }
    }

    /**
     * Set ourselves up to show whatever structure is created by analyzing
     * the given compAlloc slice.
     * WARNING - may be too expensive in common case.
     */
    public void setDataSetFromSlice(Slice s) {
        _sourceSlice = s;
        setDataSet(s.evaluate(ClassDataAdapter.type().all()));
    }

    /**
     * Tell ourselves to show our legend using the given LegendsPanel.
     */
    public void setupLegends(LegendsPanel legendsPanel) {
        _legendsPanel = legendsPanel;
        // Emptying the panel first keeps repeated calls from adding legends twice.
        _legendsPanel.removeAll();
        // The object legend is built once and reused, so a later change of _objectMapping does not
        // rebuild it.
        if (_objectLegend == null) {
            _objectLegend = new Legend(_objectMapping, 0);
        }
        _legendsPanel.add(_objectLegend);
        // The line legend is built from _lineMapping the same way; its visibility is set from
        // whether any lines exist, and addLine shows it with the first line.
        if (_lineLegend == null && _lineMapping != null) {
            _lineLegend = new Legend(_lineMapping, 0);
        }
        if (_lines == null) {
            hideLineLegend();
        } else {
            showLineLegend();
        }
        if (_lineLegend != null) {
            _legendsPanel.add(_lineLegend);
        }
    }

    /**
     * Set whether we should show first words of class names
     * or something more, say, the whole thing.
     */
    public void shortNames(boolean val) {
        _shortNames = val;
        // Then resetNamesArea() runs before redraw(), because label widths change with the name
        // format.
        _classes.modifyColumn(CLASS_NAME, _shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME, null, false, false);
        // $$$ should ensure type filter is on matching column, too
        resetNamesArea();
        redraw();
    }

    /**
     * Show the line legend on the legendsPane.
     */
    public void showLineLegend() {
        if (_lineLegend != null) {
            _lineLegend.setVisible(true);
            _legendsPanel.validate();
        }
    }

    /**
     * Get rid of anything we still have out there.
     */
    public abstract void shutdown();

    /**
     * Sort the names and bars for this window.
     */
    protected abstract void sort();

    /**
     * Sort the colors and bars for this window.
     */
    protected abstract void sortColors();

    /**
     * Return the slice of our source that we should analyze.
     * @see #setDataSetFromSlice
     * WARNING - later we may want to intersect with others.
     */
    public Slice sourceSlice() {
        return _sourceSlice;
    }

    /**
     * Return current status string, used to describe last thing
     * marked.
     */
    public String status() {
        return _status;
    }

    /**
     * Set current status string, used to describe last thing
     * marked.  Tell who really cares.
     */
    protected void status(String str) {
        // An equal string is not sent again, so moving within the same item fires no repeated
        // StatusEvents.
        if (!_status.equals(str)) { // FIX - don't do AWT consistency test?
            _status = str;
            StatusEvent.deliver(new StatusEvent(this, _status));
        }
    }


}
