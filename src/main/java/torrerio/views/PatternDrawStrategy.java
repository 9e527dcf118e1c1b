/*
 * Paints an execution trace on a JCanvas as side-by-side thread columns of nested invocation
 * boxes, each as tall as its time span (y = time × timescale + titleMargin). Beside them go an
 * optional GC column, event labels and a time ruler, and mouse points are mapped back onto the
 * same geometry for status text, selection and popups. Drawing runs bgRedraw → drawThread →
 * drawTree → push → drawInvocation, which adds value baubles and dataflow arrows; redraw only
 * marks the area dirty. The hit-test helpers repeat the drawing arithmetic, so layout changes must
 * be made in both.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.entities.JConstructor;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.BookmarkEvent;
import torrerio.event.BookmarkHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.models.Bookmark;
import torrerio.models.BookmarkModel;
import torrerio.models.DefaultBookmarkModel;
import torrerio.models.GcModel;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.models.TriggerBookmarkModel;
import torrerio.models.UserEventModel;
import torrerio.tasks.Transformation;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;
import torrerio.tree.NodeVisitor;
import torrerio.tree.StdInvocation;
import torrerio.tree.TreeNode;
import torrerio.tree.TreeTraverser;
import torrerio.ui.MenuFactory;
import torrerio.ui.View;
import torrerio.ui.Workspace;
import torrerio.util.LinearPattern;
import torrerio.util.SignatureParser;
import torrerio.util.SpectrumColorMap;
import torrerio.util.StringSortedVector;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/** Draw a representation of this workspace according to invocation patterns with an
    Object coloring strategy */

public class PatternDrawStrategy extends StdDrawStrategy implements ActionListener, ItemListener, SelectionHandler, UpdateHandler, WorkspaceChangeHandler, KeyListener, BookmarkHandler 
{

////////// DATAFLOW TOOL

    public static final String SHOW_DATAFLOW_SCHEMATIC = "Show dataflow schematic for selected Object";
        static public final boolean DEFAULT_SHOW_DATAFLOW_SCHEMATIC = false;
    
        /**
         * Kinds of place where a followed object appears. showFlow records the kind and
         * drawNodeMnemonic uses it as an index into short_typeNames, so the values must stay 0..5
         * in the array order. UNDEFINED marks that no point has been shown yet in the current
         * chain.
         */
        public static final byte UNDEFINED = 0, INVOKED_OBJECT = 1, ARGUMENT = 2, 
            RETURN = 3, FIELD = 4, STORED_INTO_FIELD = 5;
        /**
         * Long labels, indexed by the node-kind constants above; entry order must follow the
         * constant values.
         */
        static final String[] typeNames = { 
            "Undefined",
            "invoked object",
            "passed as argument",
            "returned",
            "previously contained in field",
            "invocation stores in field"
        };
        /**
         * Short labels drawn beside each dataflow point, indexed by node kind. Entry 0 is null
         * because UNDEFINED only marks an empty chain and is not passed to showFlow by the calls
         * in this class.
         */
        static final String[] short_typeNames = { 
            null,
            "invoked",
            "arg",
            "return",
            "field",
            "stored in field"
        };

        /**
         * Follows one selected object through a drawing pass. Each place where it appears (invoked
         * object, argument, return value, field) gets a short label, and consecutive places are
         * joined by a red arrow. drawThread clears the chain for each thread column, and bgRedraw
         * switches the tracker off for its coarse first pass, so arrows come only from the
         * detailed pass.
         */
        class Dataflow {
                /**
                 * Kind of the last point drawn; UNDEFINED means the next point starts a new chain
                 * and gets no arrow.
                 */
                byte _previousNodeType;
                /**
                 * Canvas position of the last point drawn, which becomes the tail of the next
                 * arrow.
                 */
                double _previousX, _previousY;
                /**
                 * The object being followed, matched by identity; null when the selection is not
                 * exactly one object.
                 */
                JObject _followThisObject;
                /**
                 * followingThisObject needs all three set and a non-null object before it reports
                 * a match. _enabled starts false and is first set by bgRedraw's enable call.
                 */
                boolean _enabled, _userDesiresDataflow, _drawAsSchematic;
                
                /**
                 * Starts with dataflow off and nothing followed; _enabled and _drawAsSchematic
                 * keep their false defaults.
                 */
                public Dataflow() {
                        resetToGroundZero();
                }
                
                public void disable() {
                        _enabled = false;
                }
                
                public void enable() {
                        _enabled = true;
                }
                
                /**
                 * Each call to showFlow in this class is guarded by this test. It is false when
                 * the user has not asked for dataflow, during the coarse pass, when no object is
                 * locked, or when the object differs. A null argument gives false because
                 * _followThisObject is non-null whenever the comparison is reached.
                 */
                public boolean followingThisObject(JObject object) {
                        if (!_userDesiresDataflow)
                                return false;
                        if (!_enabled)
                                return false;
                        if (_followThisObject == null)
                                return false;
                        if (_followThisObject == object)
                                return true;
                        return false;
                }

                /**
                 * Locks onto the current selection only when it is of object type and holds
                 * exactly one element. Any other selection clears the followed object, so arrows
                 * disappear until a single object is selected again. Called on each selection
                 * event and when dataflow is switched on.
                 */
                public boolean lockToSelectedObject() {
                        SelectionModel selection = _selectionmodel;
                        if (selection.type() == ObjectDataAdapter.type() && selection.numberOfSelections() == 1) {
                                _followThisObject = (JObject)selection.selection(0);
                                return true;
                        } 
                        _followThisObject = null;
                        return false;
                }
        
                /**
                 * Forgets the previous point, so the first appearance in a new thread column is
                 * not joined by an arrow to the last one in the previous column.
                 */
                public void resetForRedraw() {
                        _previousNodeType = UNDEFINED;
                }
        
                /**
                 * Full reset used when dataflow is switched off: no user request, no followed
                 * object, empty chain.
                 */
                public void resetToGroundZero() {
                        resetForRedraw();
                        _userDesiresDataflow = false;
                        _followThisObject = null;
                }

                /**
                 * Schematic mode counts only while dataflow is requested; in it, drawInvocation
                 * draws return baubles only for the followed object.
                 */
                public boolean drawingAsSchematic() {
                    if (!_userDesiresDataflow)
                                return false;
                    return _drawAsSchematic;
                }
                
                /**
                 * Labels a dataflow point with its short kind name, 1.5 bauble heights above the
                 * given y. showFlow already subtracts that amount, so the text lands 3 bauble
                 * heights above the point. The label is blue for the first point of a chain and
                 * black otherwise. showFlow calls this before updating _previousNodeType, so the
                 * test still sees the old value.
                 */
                public void drawNodeMnemonic(byte newNodeType, double newX, double newY) {
                        String messageText = short_typeNames[newNodeType];
                        Color messageColor;
                        if (_previousNodeType == UNDEFINED) {
                                messageColor = Color.blue; // TO DO: highlight text.
                        } else {
                                messageColor = Color.black;
                        }
                        jcanvas().drawBoldString(messageText, newX, newY - (getBaubleHeight() * 1.5), messageColor, 1.25f);
                }
                
                /**
                 * Turning dataflow on also locks to the current selection and sets the schematic
                 * flag. Turning it off resets everything, including the followed object.
                 */
                public void setUserDesiresDataflow(boolean userDesires, boolean schematic) {
                        _userDesiresDataflow = userDesires;
                        if (userDesires) {
                                lockToSelectedObject();
                                _drawAsSchematic = schematic;
                        } else {
                                resetToGroundZero();
                        }
                }

                /**
                 * Draws one dataflow point. When an earlier point exists at a different position,
                 * a red arrow runs from it to here; then comes the kind label, and this point
                 * becomes the new tail. Saturation is forced to full so arrow and label stay vivid
                 * whatever the canvas had, and is restored at the end.
                 */
                public void showFlow(double newX, double newY, byte newNodeType) {
                        float originalSaturation = jcanvas().getCurrentSaturation();
                        jcanvas().setSaturation(1.0f);
                        
                        if (_previousNodeType != UNDEFINED) {
                                // No arrow is drawn between two points at the same position.
                                if ((newX != _previousX) || (newY != _previousY)) { 
                                    double middleX = (newX + _previousX) / 2d;
                                    double middleY = (newY + _previousY) / 2d;
                                    double z = Math.sqrt(Math.pow((middleX - _previousX), 2) +  Math.pow((middleY - _previousY), 2));
                                    double D = 10; // TO DO: get inter-Invication spacing
                                    double xx = middleX + (D * (middleY - _previousY) / z);
                                    double yy = middleY + (D * (middleX - _previousX) / z);
                                    // TO DO: only draw this flow arrow if the end point points to the selected object

                                    jcanvas().drawArrow(_previousX, _previousY, newX, newY, Color.red);
                                }
                        }
                        drawNodeMnemonic(newNodeType, newX, newY - (getBaubleHeight() * 1.5));
                        _previousX = newX;
                        _previousY = newY;
                        _previousNodeType = newNodeType;

                        jcanvas().setSaturation(originalSaturation);
                }
                
        }
        
        /**
         * Single tracker shared by all drawing methods. Its settings persist between passes; only
         * the chain is reset, by drawThread.
         */
        Dataflow _dataflow = new Dataflow();
    
        /**
         * Menu labels. The same constants create the menu items and are compared by string
         * equality in actionPerformed and itemStateChanged. A label matching none of them is
         * ignored by actionPerformed, while itemStateChanged treats it as a thread name.
         */
        public static final String ZOOM_IN = "+";
        public static final String ZOOM_OUT = "-";
        public static final boolean DEFAULT_COLLECTED_EMPTY = false;
        public static final String COLLECTED_EMPTY = "Draw Collected Objects Empty";
        public static final String DETECTALLREPET = "Detect All Repetitions"; 
        public static final String REMOVEALLREPET = "Remove All Repetitions"; 
        public static final String SORT_THREADS = "Sort Threads Now"; 
        public static final String GC = "GC";
        public static final String SHOW_ALL_THREADS = "Show All Threads"; 
        public static final String HIDE_ALL_THREADS = "Hide All Threads"; 
        public static final String NONPROPZOOM = "Stretch while Zooming";
        public static final String SHOW_THIS_THREAD_ONLY = "Show This Thread Only"; 
        public static final String SHOW_SELECTED_THREADS_ONLY = "Show Selected Threads Only"; 
        public static final String HIDE_THIS_THREAD = "Hide This Thread"; 
        public static final String DETECT_REPET = "Detect Repetition"; 
        public static final String REMOVE_REPET = "Remove Repetition"; 
        public static final String SELECT_SINGLE_INVOCATION = "Select This Invocation"; 
        public static final String SELECT_INVOCATION_AND_SUBTREE = "Select This Invocation (and children)"; 
        public static final String SELECT_ADD_INVOCATION = "Add This Invocation to Current Selection"; 
        public static final String SELECT_SINGLE_THREAD = "Select This Thread"; 
        public static final String SELECT_ADD_THREAD = "Add This Thread to Current Selection"; 
        public static final String SHORT_NAMES = "Short Names"; 
        public static final String ADD_BOOKMARK = "Bookmark This Invocation"; 
        public static final String REMOVE_BOOKMARK = "Un-bookmark This Invocation"; 
        public static final String SELECT_SINGLE_METHOD = "Select This Method"; 
        public static final String SELECT_SINGLE_OBJECT = "Select This Object"; 

        /**
         * Pale fill used for the outer repetition band and the per-occurrence ticks in
         * drawRepetition.
         */
        protected final static Color LIGHTGRAY = new Color(230,230,230);

        /**
         * The time ruler splits the visible time span into this many intervals and draws twice as
         * many marks, so labels continue past the view.
         */
        protected final static int NRLABELS = 10;
        /**
         * Factor for the ',' and '.' zoom keys; it is passed as the second factor to canvas.zoom,
         * with 1 as the first.
         */
        protected final double MAG_STEP = 2;
        private final int PREF_TREE_WIDTH = 1000; // in pixels
        private int _treewidth;  
        /**
         * Deepest invocation depth seen. treeWidth recomputes it from the thread roots when it is
         * 0, drawTree raises it while drawing, and zoomToTimeInterval_real resets it to 0 so the
         * column width is derived again.
         */
        private int _maxdepth;
        /**
         * Latest known trace time, used as the end of invocations that have not ended (end() below
         * 0). height sets it and estimatedHeightFromThreads can raise it.
         */
        private long _maxtime;
        /**
         * Canvas units per trace time unit: a timestamp t is drawn at y = t × 0.1 + titleMargin(),
         * so t = 1000 lands at y = 140.
         */
        private double timescale = 0.1; // time to pixel scale

        /**
         * Set by initModels during construction; drawing, menus and hit tests use these models
         * without null checks.
         */
        private TreeModel _treemodel;
        private GcModel _gcmodel;
        private SelectionModel _selectionmodel;
        private UserEventModel _usereventmodel;
        private GenerationModel _generationmodel;
        /**
         * True during bgRedraw's coarse first pass. drawTree then skips invocations under 10
         * pixels tall together with their subtrees and leaves out folded callees, and
         * drawInvocation draws no method names.
         */
        private boolean _hidedetails = true;
        /**
         * Threads actually drawn, in column order: column i begins at x = gcWidth() + i ×
         * treeWidth(). loadThreads adds only threads that have a tree root.
         */
        private StringSortedVector _threads;
        /**
         * Every thread passed to loadThreads, sorted, including those with no tree; optionsMenu
         * builds one checkbox per entry.
         */
        private StringSortedVector _allThreads; // all threads ever alive
        /**
         * When set, drawInvocation outlines the object bar of collected objects instead of filling
         * it.
         */
        private boolean _collectedempty = DEFAULT_COLLECTED_EMPTY;
        /**
         * Also decides gcWidth (300 or 0), so changing it shifts every thread column; the handlers
         * call resetArea for that reason.
         */
        private boolean _drawgc = true;
        private String  _status;
        /**
         * Null until optionsMenu builds it. The checkbox setters do nothing while it is null, so
         * changes made earlier are not shown in the menu.
         */
        private Object _optionsmenu;
        private BgDrawingThread _bgDrawThread;
        private Transceiver _transceiver;
        
        /**
         * Maps a caller invocation to the LinearPattern of its callees. drawTree and
         * subtreeContains fold callee runs only for callers present here, and both read the map
         * without a null check, so it must exist before drawing begins.
         */
        private Hashtable _foldedInvocations;

        // cached canvas bounds and pending invocations, to avoid useless repaints
        private double _canvasVisibleBottom;
        /**
         * Visible canvas bounds, cached by drawThread (all four) and drawGC (top and bottom) and
         * read by drawTree for culling. They reflect the view as it was at the start of the
         * current thread.
         */
        private double _canvasVisibleTop;
        private double _canvasVisibleLeft;
        private double _canvasVisibleRight;
        /**
         * Size of the per-depth draw buffer; invocations at depth 256 or deeper bypass push and
         * are drawn at once.
         */
        protected static final int MAXINV = 256;
        /**
         * Per-depth buffer filled by push. Slot i holds the last invocation pushed at depth i,
         * with its box. It is drawn when the next invocation at that depth arrives, or when
         * flushDrawArray runs at the end of a thread.
         */
        private Invocation [] _drawArray = new Invocation[MAXINV];
        private double [] _x = new double[MAXINV];
        private double [] _y = new double[MAXINV];
        private double [] _w = new double[MAXINV];
        private double [] _h = new double[MAXINV];

        /**
         * Targets of the last popup, read by actionPerformed when a popup item is chosen; a null
         * _popupThread means the popup came from the GC column.
         */
        private JThread   _popupThread;
        private Invocation _popupInv;
        
        /**
         * Coloring choice consulted by methodColor and objectColor; update events whose subject is
         * this object trigger a redraw.
         */
        final InvocationColoringStrategy _invocationColoringStrategy = new InvocationColoringStrategy();

                
/////////
//////////////  BOOKMARKS

    final Vector _bookmarkModels = new Vector();

    // keep around a handle to the user-generatable invocation bookmarks
    final DefaultBookmarkModel _invocationBookmarks = new DefaultBookmarkModel(true);

    // keep around a handle to the trigger-based bookmarks
    final TriggerBookmarkModel _triggerBookmarks = new TriggerBookmarkModel(true);

        static public final boolean DEFAULT_SHOW_INVOCATION_BOOKMARKS = true;
            
    /**
     * Checkbox label that shows or hides the trigger bookmark model in itemStateChanged.
     */
    public static final String SHOW_TRIGGER_BOOKMARKS = "show trigger flags";
        static public final boolean DEFAULT_SHOW_TRIGGER_BOOKMARKS = true;

        /**
         * When set, filled micro-level object bars also get an outline in
         * _boxAroundInvocationsColor. The field is static, so it applies to every instance.
         */
        static boolean _drawBoxAroundInvocations = false;
        static Color _boxAroundInvocationsColor = Color.black;
        
        /**
         * Labels for the live-values menu built by makeLiveValuesOptionsMenu and matched in
         * itemStateChanged.
         */
        public static final String SHOW_LIVE_VALUE_OPTIONS = "Live/Value...";
        public static final String SHOW_ARGUMENT_BAUBLES = "show arguments";
        public static final String SHOW_RETURN_BAUBLES = "show returns";
        public static final String SHOW_DYNAMIC_FIELD_BAUBLES = "show instance fields";
        public static final String SHOW_STATIC_FIELD_BAUBLES = "show static fields";
        public static final String SHOW_FINAL_FIELD_BAUBLES = "show final fields";

/////////

        static public final boolean DEFAULT_SHOW_ARGUMENT_BAUBLES = true;
        static public final boolean DEFAULT_SHOW_RETURN_BAUBLES = true;
        static public final boolean DEFAULT_SHOW_DYNAMIC_FIELD_BAUBLES = true;
        /**
         * Static and final fields are hidden by default; showThisField routes each field to one of
         * these flags.
         */
        static public final boolean DEFAULT_SHOW_STATIC_FIELD_BAUBLES = false;
        static public final boolean DEFAULT_SHOW_FINAL_FIELD_BAUBLES = false;
        
        
        
        /**
         * Current bauble choices, changed from the live-values menu. updateValueBaubleOptions
         * clears the argument, return and instance-field flags when the trace records no such
         * events.
         */
        boolean _showArgumentBaubles = DEFAULT_SHOW_ARGUMENT_BAUBLES;
        boolean _showReturnBaubles = DEFAULT_SHOW_RETURN_BAUBLES;
        boolean _showDynamicFieldBaubles = DEFAULT_SHOW_DYNAMIC_FIELD_BAUBLES;
        boolean _showStaticFieldBaubles = DEFAULT_SHOW_STATIC_FIELD_BAUBLES;
        boolean _showFinalFieldBaubles = DEFAULT_SHOW_FINAL_FIELD_BAUBLES;
        /**
         * Checkbox handles kept by makeLiveValuesOptionsMenu so updateValueBaubleOptions can sync
         * them; null until that menu is built.
         */
        Object _showArgumentsCheckbox;
        Object _showReturnsCheckbox;
        Object _showDynamicFieldsCheckbox;
        Object _showStaticFieldsCheckbox;
        Object _showFinalFieldsCheckbox;
        

        /**
         * Bauble fill when no value was recorded. Values that are not objects use
         * NONOBJECT_BAUBLE_COLOR; object values take the object's color.
         */
        final static Color DEFAULT_BAUBLE_COLOR = Color.white;
        final static Color NONOBJECT_BAUBLE_COLOR = Color.lightGray;

/////// THREAD BURST ZOOMING SELECTION

        static final String THREAD_ZOOMING_STRATEGIES_LABEL = "When zooming to a burst, show threads...";
        /**
         * Thread-set choice for zoomToBurst. The values double as indexes into
         * _threadBurstZoomingNames and into the menu items of createThreadZoomingMenu, so they
         * must stay 0..2 in the same order.
         */
        static final byte ON_BURST_LOAD_ALL_THREADS = 0;
        static final byte ON_BURST_LOAD_ONLY_KNOWN_THREADS = 1;
        static final byte ON_BURST_LOAD_ONLY_ACTIVE_THREADS = 2;
        static final byte DEFAULT_THREAD_BURST_ZOOMING = ON_BURST_LOAD_ONLY_ACTIVE_THREADS;
        static final String[] _threadBurstZoomingNames = { 
            "known right now", 
            "known at time of burst", 
            "active during burst" 
            };
        byte _threadBurstZoomingStrategy = DEFAULT_THREAD_BURST_ZOOMING;
        
/////// 
        
        
        // used to control the behavior drawing current selections
        final boolean _selectionShowHalos = true;
        final boolean _selectionShowBigBar = true;

        /**
         * Chooses short method, class and implementor names in labels and status text instead of
         * full ones.
         */
        private boolean _shortnames = true;

        MenuFactory _menuFactory;
        View _view;

        Hashtable _foundTriggers = new Hashtable();

        // triangle types passed to the canvas when drawing value baubles
        final byte ARGUMENT_BAUBLE = JCanvas.TRIANGLE_RIGHT;
        /**
         * Triangle direction tells the bauble kinds apart: arguments point right, returns left,
         * field values at entry down, and fields changed by the invocation up.
         */
        final byte RETURN_BAUBLE = JCanvas.TRIANGLE_LEFT;
        final byte FIELD_AT_ENTER_BAUBLE = JCanvas.TRIANGLE_DOWN;
        final byte FIELD_AT_EXIT_BAUBLE = JCanvas.TRIANGLE_UP;

        ToolTipThread toolTipThread = null;
        
        /**
         * Order matters. initModels runs first, so updateValueBaubleOptions can mask flags by
         * _transceiver and loadAllThreads can ask the tree model for roots. The background drawing
         * thread is started last, once _foldedInvocations exists.
         */
        public PatternDrawStrategy(View view, MenuFactory menuFactory, Workspace workspace) {
                super(workspace);
                _threads = new StringSortedVector();
                _allThreads = new StringSortedVector();
                _status = "";
                setNonPropZoom(true);
                initModels();
                initMappings();
                SelectionEvent.register(this);
                WorkspaceChangeEvent.register(this);
                UpdateEvent.register(this);
                // No menu exists yet, so only the flags are masked by what the trace records.
                updateValueBaubleOptions();
                
                BookmarkEvent.register(this);
                // Both models are walked through _bookmarkModels in this order;
                // drawBookmarksForInvocation shifts each following flag to the right.
                overlayBookmarkModel(_invocationBookmarks);
                overlayBookmarkModel(_triggerBookmarks);
                
                
                _view = view;
                _menuFactory = menuFactory;
                loadAllThreads();

        // start a repaint thread
                _foldedInvocations = new Hashtable();
                _bgDrawThread = new BgDrawingThread(this, new StringBuffer("BgDrawingThread_").append(this.toString()).toString());
        _bgDrawThread.start();
        
    }
        
    /**
     * Handles the Threads menu and popup items by label. Non-menu sources and unknown labels
     * return early; every matched label ends in redraw and a focus request. Items that change the
     * column set call resetArea, since width() depends on the number of threads and on the GC
     * column.
     */
    public void actionPerformed(ActionEvent e) {
        if (!_menuFactory.isMenuItem(e.getSource())) {
            return;
        }
        String label = _menuFactory.getLabel(e.getSource());
        if (label.equals(SORT_THREADS)) {
            sort();
        } else if (label.equals(SHOW_ALL_THREADS)) {
            // Both the thread list and the GC column come back; loadAllThreads checks every
            // checkbox in the Threads menu, GC included.
            _drawgc = true;
            loadAllThreads();
            resetArea();
        } else if (label.equals(HIDE_ALL_THREADS)) {
            // Hides every thread and the GC column, leaving events and the ruler.
            _drawgc = false;
            _threads.removeAllElements();
            setAllCheckboxMenuItems(false);
            resetArea();
        } else if (label.equals(SHOW_SELECTED_THREADS_ONLY)) {
            _drawgc = true;
            // A null transformation is handed to castOrTransform to obtain the selected threads.
            loadSelectedThreads(null);
            resetArea();
        } else if (label.equals(HIDE_THIS_THREAD)) {
            // A null popup thread means the popup was opened over the GC column, so this item
            // hides the GC column instead.
            if (_popupThread == null) {
                _drawgc = false;
                setCheckboxMenuItem(GC, false);
            } else {
                _threads.removeElement(_popupThread);
                setCheckboxMenuItem(_popupThread.toString(), false);
            }
            resetArea();
        } else if (label.equals(SHOW_THIS_THREAD_ONLY)) {
            // Everything is hidden first; then only the popup thread, or the GC column when it is
            // null, is shown and checked.
            _drawgc = false;
            _threads.removeAllElements();
            setAllCheckboxMenuItems(false);
            if (_popupThread == null) {
                _drawgc = true;
                setCheckboxMenuItem(GC, true);
            } else {
                _threads.addElement(_popupThread);
                setCheckboxMenuItem(_popupThread.toString(), true);
            }
            resetArea();
        } else if (label.equals(SELECT_SINGLE_THREAD)) {
            if (_popupThread != null) {
                _selectionmodel.select(_popupThread);
            }
        } else if (label.equals(SELECT_ADD_THREAD)) {
            if (_popupThread != null) {
                _selectionmodel.addSelection(_popupThread);
            }
        } else if (label.equals(DETECT_REPET)) {
            // Detection works on the clicked invocation's caller, so it folds runs among the
            // clicked invocation and its siblings and below them. A root invocation has no caller
            // and is left alone.
            if (_popupInv != null) {
                Invocation parent = _popupInv.caller();
                if (parent != null) {
                    detectLinearPatterns(parent);
                }
            }
        } else if (label.equals(REMOVE_REPET)) {
            // Unfolds the caller and every invocation under it.
            if (_popupInv != null) {
                Invocation parent = _popupInv.caller();
                if (parent != null) {
                    removeLinearPatterns(parent);
                }
            }
        } else if (label.equals(SELECT_SINGLE_INVOCATION)) {
            if (_popupInv != null) {
                // The cast selects the StdInvocation overload of select.
                _selectionmodel.select((StdInvocation)_popupInv);
            }
        } else if (label.equals(SELECT_INVOCATION_AND_SUBTREE)) {
            if (_popupInv != null) {
                // Collects the popup invocation together with each node the traverser visits from
                // it. They are added to the current selection as one invocation data set rather
                // than replacing it.
                final Vector invokes = new Vector();
                TreeTraverser.traverseFrom(_popupInv, new NodeVisitor() {
                    public void visit(TreeNode node) {
                        invokes.addElement(node);
                    }
                });
                _selectionmodel.addSelection(new DataSet(InvocationDataAdapter.type(), invokes));
            }
        } else if (label.equals(SELECT_ADD_INVOCATION)) {
            if (_popupInv != null) {
                _selectionmodel.addSelection((StdInvocation)_popupInv);
            }
        } 
        else if (label.equals(DETECTALLREPET)) {
            // Detection runs over all shown threads; removal below clears every fold at once.
            detectLinearPatterns();
        } else if (label.equals(REMOVEALLREPET)) {
            removeLinearPatterns();
        } else
            return;
        redraw();
        requestFocus();
    }   
        
        /** adds to the vector the outermost invocations of the subtree lying inside the given area */
        public void addInvocationsFromSubtree(Vector invocations, Invocation inv, 
                                                                        double yStart, double yEnd, int minDepth, int maxDepth, int currentDepth) {
                // Collects the outermost invocations whose whole time span lies inside [yStart,
                // yEnd] and whose depth is at least minDepth, searching no deeper than maxDepth. A
                // fully covered invocation is added and its callees are skipped; a partly covered
                // one is searched through its callees. Example with timescale 0.1: an invocation
                // from time 100 to 300 spans y 50..70, so a range 45..80 covers it.
                if (inv == null) {
                        return;
                } 
                if (currentDepth > maxDepth) {
                        return;
                }
                
                double invYStart = inv.start() * timescale + titleMargin();
                // An invocation with no end (-1) reaches Double.MAX_VALUE, so it is never fully
                // covered and only its callees can be collected.
                double invYEnd = inv.end() == -1 ? Double.MAX_VALUE:inv.end() * timescale + titleMargin();

                if (yEnd < invYStart || yStart > invYEnd) {
                        return;
                }

                // A covered invocation above minDepth is not taken. The search goes on into its
                // callees, so the first column of an area selection yields only invocations at or
                // right of its left edge.
                if (yStart <= invYStart && yEnd >= invYEnd && currentDepth >= minDepth) {
                        invocations.addElement(inv);
                        return; // don't need to search children, they are already covered.
                }

                // multiple depths are covered so recurse to children
                int fanout = inv.numberOfCallees();
                for (int i=0; i<fanout; i++) {
                        Invocation calleeinv = inv.callee(i);
                        addInvocationsFromSubtree(invocations, calleeinv, yStart, yEnd, minDepth, maxDepth, currentDepth + 1);
                }
        }

        /**
         * Paints the whole visible drawing while holding _redrawMonitor. Threads are drawn twice:
         * first coarsely (_hidedetails set, dataflow off), then GC, user and generation events,
         * then the threads in detail, and the ruler last. Columns whose x range misses the visible
         * range are skipped in both passes. When getVisibleInvocations is waiting, the drawn
         * invocations are collected and handed over at the end.
         */
        public void bgRedraw() 
        {
                synchronized(_redrawMonitor) {
                        // Nothing is drawn while the area is marked dirty or before a canvas
                        // exists; a waiting getVisibleInvocations then keeps waiting.
                        if (isDirty()) return;
                        JCanvas c = jcanvas();
                        if (c == null) return;

            boolean collecting;
            synchronized (_visibleInvocationsCondVar) {
                // The request flag is read once under its lock. While _visibleInvocations is
                // non-null, drawInvocation appends to it during both thread passes.
                collecting = _desireVisibleInvocations;
            }
            if (collecting)
                                _visibleInvocations = new Vector();
            
                        c.clear();
                        c.setSaturation(1.0f);
            
            // Each bookmark model's state is reset before the pass.
            clearBookmarkModels();
            
                        _hidedetails = true;
            _dataflow.disable(); // ignore data flow in a macro view
                        for (int i=0; i < _threads.size(); i++) {
                                JThread thread = (JThread)_threads.elementAt(i);
                                // Left edge of column i: with a 300-wide GC column and 800-wide
                                // trees, thread 2 starts at x = 1900.
                                long offx = i * treeWidth() + gcWidth();
                if (offx + treeWidth() > c.visibleLeft() && offx < c.visibleRight()) 
                                {
                                        drawThread(thread, offx, 0);
                                }
                        }
            _dataflow.enable();
                        _hidedetails = false;

                        // draw GC, user events, time marks
                        if (_drawgc) {
                                drawGC(0, 0);
                        }
                        drawUserEvents(0, 0);
                        drawGenerationEvents(0, 0);

                        for (int i=0; i<_threads.size(); i++) {
                                JThread thread = (JThread)_threads.elementAt(i);
                                long offx = i * treeWidth() + gcWidth();
                if (offx + treeWidth() > c.visibleLeft() && offx < c.visibleRight()) 
                                {
                                        drawThread(thread, offx, 0);
                                }
                        }
                        drawTimeMarks(0, 0);

                        // and make it visible
                        Toolkit.getDefaultToolkit().sync();
                        c.refresh();
            
            // Hands the collected list to getVisibleInvocations and wakes it; clearing
            // _visibleInvocations stops later draws from appending.
            if (collecting) {
                synchronized (_visibleInvocationsCondVar) {
                    _visibleInvocationsResult = _visibleInvocations;
                    _visibleInvocations = null;
                    _desireVisibleInvocations = false;
                    _visibleInvocationsCondVar.notifyAll();
                }
            }
        }       
        }

        /**
         * Base layout unit. An invocation box is 4 cells (80 units) wide: the left 3 hold the
         * method name and baubles, the right one the object bar. GC strips are 2 cells tall.
         */
        protected int cellHeight() {
                return 20;
        }

        protected int cellWidth() {
                return 20;
        }

    /**
     * Calls resetState on each overlaid bookmark model; bgRedraw does this before each pass.
     */
    void clearBookmarkModels() {
        Enumeration e = _bookmarkModels.elements();
        while (e.hasMoreElements()) {
            BookmarkModel model = (BookmarkModel) e.nextElement();
            model.resetState();
        }
    }

    /**
     * Builds a submenu whose checkboxes act like radio buttons for _threadBurstZoomingStrategy;
     * the item index cast to byte is the strategy value. Choosing another item unchecks the one
     * indexed by the current strategy and records the new one. Clicking the current item sets it
     * checked again, so one item stays checked.
     */
    Object createThreadZoomingMenu() {
        int numThreadZoomingStrategies = _threadBurstZoomingNames.length;
        final Object[] threadStrategyMenuItems = new Object[numThreadZoomingStrategies];
        final Object threadZoomingMenu = _menuFactory.createMenu(THREAD_ZOOMING_STRATEGIES_LABEL);
        for (int i = 0; i < numThreadZoomingStrategies; i++) {
            final byte thisStrategy = (byte)i;
            boolean isThisEnabled = (thisStrategy == _threadBurstZoomingStrategy);

            final Object thisMenuItem = _menuFactory.createCheckboxMenuItem(_threadBurstZoomingNames[i], isThisEnabled);
            threadStrategyMenuItems[i] = thisMenuItem;
            _menuFactory.add(threadZoomingMenu, thisMenuItem);

            _menuFactory.addItemListener(thisMenuItem, new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (thisStrategy != _threadBurstZoomingStrategy) {
                        Object previouslySelectedMenuItem = threadStrategyMenuItems[_threadBurstZoomingStrategy];
                        _menuFactory.setCheckboxState(previouslySelectedMenuItem, false);
                                                _threadBurstZoomingStrategy = thisStrategy;
                    } else {
                        _menuFactory.setCheckboxState(thisMenuItem, true);
                    }
                }
            });
        }
        return threadZoomingMenu;
    }
    
        protected void detectLinearPatterns()
        {
                for (int i=0; i<_threads.size(); i++) {
                        JThread thread = (JThread)_threads.elementAt(i);
                        Invocation root = _treemodel.root(thread);
                        if (root != null) detectLinearPatterns(root);
                } 
        }

        /**
         * Folds repeated callee runs below root. Only callers with more than 2 callees are
         * analysed: a LinearPattern is built from the callees' messages and kept in
         * _foldedInvocations when it finds a repetition. Callees with repetition 1 are searched
         * recursively, and a run of len × repet callees is skipped as a block, so nothing inside a
         * folded run is analysed. Callers with 2 or fewer callees are not folded, but their
         * callees are searched.
         */
        protected void detectLinearPatterns(Invocation root) 
        {
                int fanout = root.numberOfCallees();
                LinearPattern lp = null;

                if (fanout > 2) {
                        lp = new LinearPattern();                       
                        for (int j=0; j<fanout; j++) {
                                JMessage m = root.callee(j).message();
                                lp.add(m);
                        }
                        lp.compute();
                        if (lp.hasRepetition()) {
                                _foldedInvocations.put(root, lp);
                        }
        
                        for (int i=0; i<fanout; i++) {
                                Invocation kid = root.callee(i);
                                int repet = lp.repetition(i);
                                if (repet == 1) {
                                        detectLinearPatterns(kid);
                                } else {
                                        final int len = lp.length(i);
                    // A zero count or length would not advance past a run, so it is logged and the
                    // loop moves on by one.
                    if ((repet == 0) || (len == 0)) {
                            System.err.println("linpattern impossible (fanout :" + fanout + ")");
                    } else {
                                                // Jumps past the run: with repetition 3 and length 2
                                                // at i = 0, i becomes 5 and the loop increment moves
                                                // to callee 6.
                                                i += len * repet - 1;
                    }
                                }
                        } // for 
                } else {
                        for (int j=0; j<fanout; j++) detectLinearPatterns(root.callee(j));
                }
    }
    
    void drawArgumentBauble(double leftX, double topY, boolean isFilled, boolean isHighlighted, boolean isVisible, Color baubleFillColor) {
        drawBauble(leftX, topY, ARGUMENT_BAUBLE, isFilled, isHighlighted, isVisible, baubleFillColor);
    }
    
    /**
     * Every bauble kind goes through drawHighlightedBauble with yellow as the highlight color; the
     * wrappers around it only fix the triangle direction.
     */
    void drawBauble(double leftX, double topY, byte baubleType, boolean isFilled, boolean isHighlighted, boolean isVisible, Color baubleFillColor) {
        drawHighlightedBauble(leftX, topY, Color.yellow, baubleFillColor, baubleType, isFilled, isHighlighted, isVisible);
    }
    
    void drawBookmark(double x, double y, double w, double h, Bookmark bookmark) {
        final JCanvas c = jcanvas();
        // Places the flag a quarter of the box in when the box is wider than 20 pixels, otherwise
        // at its middle.
        boolean drawingMethodLines = (c.xscale() * w) > 20d;
        if (drawingMethodLines)
            c.drawBookmark(x+(w/4d), y, bookmark.getLabel(), bookmark.getColor());
        else
            c.drawBookmark(x+(w/2d), y, bookmark.getLabel(), bookmark.getColor());
    }
    
    /**
     * Draws a flag for each visible model that has a bookmark on inv, moving x right by w/8 after
     * each one so flags from different models do not sit on top of each other.
     */
    void drawBookmarksForInvocation(Invocation inv, double x, double y, double w, double h) {
        Enumeration e = _bookmarkModels.elements();
        while (e.hasMoreElements()) {
            BookmarkModel model = (BookmarkModel) e.nextElement();
            if (model.isVisible()) {
                Bookmark bookmark = model.getBookmark(inv);
                if (bookmark != null) {
                    drawBookmark(x, y, w, h, bookmark);
                    x += w/8d; // TO DO: leave bookmark space more intelligently?
                }
            }
        }
    }
    
    void drawEmptyMacroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor) {
        drawMacroLevelInvocationObjectBar(inv, x, y, w, h, stripeColor, false);
    }
    
    void drawEmptyMicroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor) {
        drawMicroLevelInvocationObjectBar(inv, x, y, w, h, stripeColor, false);
    }
    
    void drawFieldAtEnterBauble(double leftX, double topY, boolean isFilled, boolean isHighlighted, boolean isVisible, Color baubleFillColor) {
        drawBauble(leftX, topY, FIELD_AT_ENTER_BAUBLE, isFilled, isHighlighted, isVisible, baubleFillColor);
    }
    
    void drawFieldAtExitBauble(double leftX, double topY, boolean isFilled, boolean isHighlighted, boolean isVisible, Color baubleFillColor) {
        drawBauble(leftX, topY, FIELD_AT_EXIT_BAUBLE, isFilled, isHighlighted, isVisible, baubleFillColor);
    }
    
    /**
     * Lays out field baubles in the object-bar quarter of the box (from x + 3w/4, width w/4), in
     * rows of as many baubles as fit. Nothing is drawn when not even one bauble fits in a row, or
     * when the box is not tall enough for every row. A field whose exit value differs from its
     * entry value gets an upward at-exit triangle; otherwise it shows the entry value. Each
     * position is reported to dataflow.
     */
    void drawFieldBaubles(Invocation inv, double x, double y, double w, double h, boolean isVisible) {
        double fieldBaubleHSpace = w / 4;
        int fieldBaublesPerRow = fieldBaublesPerRow(fieldBaubleHSpace);
        // Rows count every field of the object, shown or not, because hidden fields still use up
        // an index below.
        int fieldBaubleRows = fieldBaubleRows(inv, fieldBaublesPerRow);
        
        double yTopOffset = getObjectBaubleYOffset();
        double xLeftOffset = getObjectBaubleXOffset(fieldBaubleHSpace, fieldBaublesPerRow); // TO DO: make this a parameter

        if (fieldBaublesPerRow > 0) {
        // do nothing if there's not even room for ONE field baubble
        // TO DO: scale down rather than giving up

            if (h > yTopOffset + (getBaubleHeight() * fieldBaubleRows)) {
                // do nothing if there's not room for ALL field Baubles
                // TO DO: scale down rather than giving up
                // This is needed for WHEN someone shrinks a macro view 
                // resulting in threads too small to render fields.


                TupleValue fieldValuesAtEnter = inv.fieldValuesAtEnter();
                TupleValue fieldValuesAtExit = inv.fieldValuesAtExit();

                // Entry and exit tuples of different length cannot be matched by index, so a
                // message is printed and no field bauble is drawn for this invocation.
                if ((fieldValuesAtEnter != null) && (fieldValuesAtExit != null) && (fieldValuesAtEnter.numElements() != fieldValuesAtExit.numElements())) {
                    System.err.println("ODD!!! for invocation: " + inv + ", " + fieldValuesAtEnter.numElements() + "!=" + fieldValuesAtExit.numElements() + " expected " + inv.object().numFieldsIncludingInherited());
                    return;
                }

                int whichField = 0;
                double slidingY = y;
                slidingY += yTopOffset;

                for (int row = 0; row < fieldBaubleRows; row++) {
                    double slidingX = x + (3*w / 4);
                    slidingX += xLeftOffset;
                    // whichField advances for every field, hidden ones included, so it stays equal
                    // to the index into the value tuples; slidingX advances only for shown fields.
                    // A row therefore holds fewer than fieldBaublesPerRow baubles when some fields
                    // are hidden.
                    for (int column = 0; (column < fieldBaublesPerRow) && (whichField < inv.object().numFieldsIncludingInherited()); column++, whichField++) {
                        final JField f = inv.object().getFieldIncludingInherited(whichField);
                        if (showThisField(f)) {
                            boolean isModified = false;
                            boolean isFilled = false;
                            boolean isSelected = false;
                            Color baubleFillColor = DEFAULT_BAUBLE_COLOR;
                            JObject enterJObject = null;
                            JObject exitJObject = null;
                            // Any recorded value marks the bauble filled. When both values exist,
                            // the exit value decides color and selection, overriding the entry
                            // value.
                            if ((fieldValuesAtEnter != null) || (fieldValuesAtExit != null)) {
                                Value enterValue = null;
                                isFilled = true;
                                if ((fieldValuesAtEnter != null) && (whichField < fieldValuesAtEnter.numElements())) {
                                    enterValue = fieldValuesAtEnter.value(whichField);
                                    if (fieldValuesAtEnter.value(whichField).isJObject()) {
                                        enterJObject = ((JObjectValue)enterValue).getJObject();
                                        isSelected = _selectionmodel.contains(enterJObject);
                                        baubleFillColor = objectColor(enterJObject);
                                    } else {
                                        baubleFillColor = NONOBJECT_BAUBLE_COLOR;
                                    }
                                }
                                if ((fieldValuesAtExit != null) && (whichField < fieldValuesAtExit.numElements())) {
                                    final Value exitValue = fieldValuesAtExit.value(whichField);
                                    if (fieldValuesAtExit.value(whichField).isJObject()) {
                                        exitJObject = ((JObjectValue)exitValue).getJObject();
                                        isSelected = _selectionmodel.contains(exitJObject);
                                        baubleFillColor = objectColor(exitJObject);
                                    } else {
                                        baubleFillColor = NONOBJECT_BAUBLE_COLOR;
                                    }
                                    // A change needs a recorded entry value that differs from the
                                    // exit value. A field with only an exit value is drawn as an
                                    // at-entry bauble, colored by its exit value.
                                    if ((enterValue != null) && (!enterValue.equals(exitValue))) {
                                        isModified = true;
                                    }
                                }
                            }
                            final boolean drawAtExit = isModified;
                            if (drawAtExit) {
                                drawFieldAtExitBauble(slidingX, slidingY, isFilled, isSelected, isVisible, baubleFillColor);
                                // A changed field reports its exit object as stored into the
                                // field; an unchanged one reports its entry object.
                                if (_dataflow.followingThisObject(exitJObject)) {
                                    _dataflow.showFlow(slidingX, slidingY, STORED_INTO_FIELD);
                                }
                            } else {
                                drawFieldAtEnterBauble(slidingX, slidingY, isFilled, isSelected, isVisible, baubleFillColor);
                                if (_dataflow.followingThisObject(enterJObject)) {
                                    _dataflow.showFlow(slidingX, slidingY, FIELD);
                                }
                            }
                            slidingX += getBaubleWidth();
                        }
                    }
                    slidingY += getBaubleHeight();
                }
            }
        }
    }
    
    void drawFilledMacroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor) {
        drawMacroLevelInvocationObjectBar(inv, x, y, w, h, stripeColor, true);
    }
    
    void drawFilledMicroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor) {
        drawMicroLevelInvocationObjectBar(inv, x, y, w, h, stripeColor, true);
    }
    
        /**
         * Paints the GC column at offx: grey bands for completed GC runs, then a colored strip per
         * collected object at its collection time. Returns early when the area is dirty, when
         * there is no canvas, or when the column lies left of the view.
         */
        protected void drawGC(int offx, int offy) {
                JCanvas c = jcanvas();
                if (isDirty() || c == null || offx + gcWidth() < c.visibleLeft()) return;  

                // gc runs
                int nrgcs = Math.min(_gcmodel.numberOfGcStarts(), _gcmodel.numberOfGcStops());
                // Runs are paired by index up to the smaller of the start and stop counts, so a
                // run still in progress is not drawn.
                for (int i = 0; i < nrgcs; i++) {
                        double start = _gcmodel.GcStartTime(i)*timescale + titleMargin();
                        double end = _gcmodel.GcStopTime(i)*timescale + titleMargin();
                        c.fill3DRect(offx, offy + start, cellWidth()*8, end - start, Color.lightGray);
                }

                double fontheight = ((double)c.getFont().getSize()) / c.yscale();
                // gc labels
                int nr = _gcmodel.numberOfObjects();
                final double yscale = c.yscale();
                double lasty = 0;
                _canvasVisibleBottom = c.visibleBottom();
                _canvasVisibleTop = c.visibleTop();
                for (int i=0; i<nr; i++) {
                        final JObject o = _gcmodel.object(i);
                        double y = o.collectionTime() * timescale + titleMargin();
                        // Checked inside the loop so a dirty mark stops a long pass early.
                        if (isDirty()) return; // bail out if we got a dirty

                        // The loop stops at the first object below the view, so objects are
                        // expected in collection-time order; those above the view are skipped.
                        if (y > _canvasVisibleBottom) break;
                        if (y < _canvasVisibleTop) continue;

                        // A selected object is highlighted even when the thinning below skips its
                        // strip.
                        if (_selectionmodel.contains(o)) {
                                c.fill3DRect(offx, offy + y, gcWidth(), cellHeight() * 2, Color.yellow);
                        }

                        // Thinning: an object less than one pixel below the last drawn strip is
                        // skipped. lasty moves only when a strip is drawn, so a dense burst shows
                        // about one strip per pixel row.
                        if ((y - lasty)* yscale < 1) continue;
                        lasty = y;

                        Color ocolor = objectColor(o);
                        c.fillRect(offx, offy + y, cellWidth() * 5, cellHeight() * 2, ocolor);
                }
                // title again
                c.fillRect(offx, c.visibleTop(), gcWidth(), fontheight,  Color.lightGray);
                c.drawString("GC", offx, c.visibleTop() + fontheight, Color.blue);
        }               

        /**
         * Labels each generation at its timestamp; unlike user events, labels outside the view are
         * not skipped.
         */
        protected void drawGenerationEvents(int offx, int offy) 
        {
                JCanvas c = jcanvas();
                if (isDirty() || c == null) return;  

                int nr = _generationmodel.numberOfGenerations();
                for (int i = 0; i < nr; i++) {
                        long timestamp = _generationmodel.timestamp(i);
                        double y = timestamp * timescale + titleMargin();
                        if (isDirty()) return;
                        c.drawString("generation " + i, offx, offy + y, Color.blue);
                }

        }       

    /**
     * Converts a pixel margin into canvas units on each axis from the normX/normY difference, so
     * the yellow halo keeps the same on-screen thickness at any zoom.
     */
    void drawHalo(double x, double y, double w, double h, int pixels) 
        {
                double haloXSize = (jcanvas().normX(pixels) - jcanvas().normX(0));
                double haloYSize = (jcanvas().normY(pixels) - jcanvas().normY(0));
                jcanvas().fill3DRect(x-haloXSize, y-haloYSize, w + (2 * haloXSize), h + (2 * haloYSize), Color.yellow);
        }               

    /**
     * Draws one value triangle. A highlighted bauble gets a 2-pixel halo when visible. When it is
     * too small to show, a 5-unit strip in the highlight color runs across most of the column, so
     * a selected value still shows. The triangle is inset 7.5% on every side (85% of the bauble)
     * and outlined in black, or in white on a black fill.
     */
    void drawHighlightedBauble(double leftX, double topY, Color highlightColor, Color baseColor, byte baubleType, boolean isFilled, boolean isHighlighted, boolean isVisible) {
        final JCanvas c = jcanvas();
        double scaleup = 0.10;
        if (isHighlighted) {
            if (isVisible) {
                drawHalo(leftX, topY, getBaubleWidth(), getBaubleHeight(), 2);
            } else {
                c.fill3DRect(leftX, topY, treeWidth() - 3*cellWidth(), 5, highlightColor);
            }
        }
        if (isVisible) {
            double scaledown = 0.075;
            c.drawOrFillTriangle(leftX+(getBaubleWidth()*scaledown),
                topY+(getBaubleHeight()*scaledown),
                getBaubleWidth()*(1-(2*scaledown)),
                getBaubleHeight()*(1-(2*scaledown)),
                baubleType, baseColor, isFilled);
                        
            Color perimeterColor = Color.black;
            // Identity test: only the Color.black constant itself switches the outline to white.
            if (baseColor == Color.black)
                perimeterColor = Color.white;
            c.drawTriangle(
                leftX+(getBaubleWidth()*scaledown),
                topY+(getBaubleHeight()*scaledown),
                getBaubleWidth()*(1-(2*scaledown)),
                getBaubleHeight()*(1-(2*scaledown)),
                baubleType, perimeterColor);
        }
    }
        
        /** draw invocations showing a string iff the flag is true */
        void drawInvocation(Invocation inv, double x, double y, double w, double h, boolean showString) {
                drawInvocation(inv, x, y, w, h, showString, false);
        }
        
        void drawInvocation(Invocation inv, double x, double y, double w, double h, boolean showString, boolean forceNoValueBaubles) {
                JCanvas c = jcanvas();
                if (c == null) return;

                JObject o = inv.object();
                Color col = objectColor(inv);
                Color colmsg = methodColor(inv);

                double xscale = c.xscale();

                double fontheight = ((double)c.getFont().getSize()) / c.yscale();

                // draw transparent halos for selected nodes
                if (c.yscale()*h > 8 && xscale * w > 20) {
                        // different kind of highlighting for macro esp
                        if (_selectionmodel.contains(inv.message())) {
                                // Halos need the box more than 8 pixels tall and 20 wide. A
                                // selected message gets a halo only over the name line; a selected
                                // invocation gets one over the whole box.
                                drawHalo(x, y, (3d/4)*w, fontheight, 3);
                        } else if (_selectionmodel.contains((StdInvocation)inv)){
                                drawHalo(x, y, (3d/4)*w, h, 3);
                        }
                }

                // Names appear only in the detailed pass, above half scale, and when the caller
                // allows them.
                if (showString && xscale > 0.5 && !_hidedetails) {
                        String msg;
                        if (_shortnames) {
                                msg = inv.message().name();
                        } else {
                                msg =  inv.message().toString();
                        }
            // avoid method text overflow...
            // TO DO: do not show method name if there is not place for value bauble...

                        int maxchars = (int)((w*xscale)/5);
                        // Truncates to about one character per 5 pixels: an 80-unit box at xscale
                        // 1 allows 16 characters.
                        if (msg.length() > maxchars) msg = msg.substring(0, maxchars);
                    // TO DO: the offset from the left edge of the box is NOT affected by the size of the vertical bar
            c.drawString(msg, x + getMethodBaubleXOffset(), y+fontheight, colmsg);
        }

        // Non-null only while bgRedraw is collecting for getVisibleInvocations.
        if (_visibleInvocations != null) {
                _visibleInvocations.addElement(inv);
        }
        
        // if an invocation is large enough, subdivide its vertical bar into multiple targets.
            if (xscale * w > 20) { 
                // draw a line delineating the new bar
                c.drawLine(x, y, x+(3d/4)*w, y, colmsg);
                
                // With _collectedempty off, every object bar is filled; with it on, objects with a
                // collection time above 0 are outlined instead.
                if (!_collectedempty) { // draw all non-collected objects
                    drawFilledMicroLevelInvocationObjectBar(inv, x+(3d/4)*w, y, (w/4), h, col);
            } else { // draw only collected objects
                    // draw collected objects unlabeled
                    if (o.collectionTime() > 0) 
                        drawEmptyMicroLevelInvocationObjectBar(inv, x+(3d/4)*w, y, (w/4), h, col);
                    else 
                        drawFilledMicroLevelInvocationObjectBar(inv, x+(3d/4)*w, y, (w/4), h, col);
                 }
            } else {
                // Macro level: the method area is too narrow, so the object bar takes the right
                // three quarters.
                drawFilledMacroLevelInvocationObjectBar(inv, x+(w/4), y, (w*3/4), h, col);
        }
        
        // Dataflow point for the invoked object, at the top-left corner of the object bar.
        if (_dataflow.followingThisObject(inv.object())) {
            _dataflow.showFlow(x+(3d/4)*w, y, INVOKED_OBJECT);
        }
        
        if (!forceNoValueBaubles) {
            double baubleWidth = getBaubleWidth();
            double baubleHeight = getBaubleHeight();
            
            // arguments row

            boolean argBaublesDrawn = false;
            boolean returnBaubleDrawn = false;
            boolean fieldBaublesDrawn = false;
            int methodBaubleLinesNeeded = 0;

            // These counts must agree with getMethodBaubleLinesNeeded, which the hit tests use.
            if (showingArgumentBaubles() && (inv.message().numArguments() > 0)) { 
                argBaublesDrawn = true;
                methodBaubleLinesNeeded++;
            }
            
            if (showingReturnBaubles() && (!inv.message().returnsVoid())) {
                returnBaubleDrawn = true;
                methodBaubleLinesNeeded++;
            }
            
            if (showingFieldBaubles() && (inv.object().numFieldsIncludingInherited() > 0)) { 
                fieldBaublesDrawn = true;
            }
  
            boolean argBaublesVisible = false;
            boolean returnBaubleVisible = false;
            boolean fieldBaublesVisible = false;

            // Field baubles need only the 20-pixel width. Argument and return rows also need
            // height for the name line (1.1 font heights) plus one bauble row per line, and a
            // method area wider than 3 baubles.
            if (xscale * w > 20) { 
                fieldBaublesVisible = true;
                if (h > (baubleHeight * methodBaubleLinesNeeded) + 1.1*fontheight) {
                    if ((3d/4)*w > (3 * getBaubleWidth())) {
                        returnBaubleVisible = true;
                        argBaublesVisible = true;
                    }
                }
            }
            
            if (argBaublesDrawn) {
                final TupleValue argValues = inv.argValues();
                double slidingX = x + getMethodBaubleXOffset();
                // The argument row sits just under the name line, at the offset
                // getArgumentsBaubleTopY computes.
                double slidingY = y + 1.1*fontheight; // major hack!!!
                for (int i = 0; i < inv.message().numArguments(); i++) {
                    boolean selected = false;
                    boolean filled = false;
                    
                    Color baubleFillColor = DEFAULT_BAUBLE_COLOR;
                    
                    // Without recorded values the bauble stays empty and white. A value other than
                    // the shared UnknownValue marks it filled. Object values take the object's
                    // color and selection state and report a dataflow point.
                    if (argValues != null) {
                        if (argValues.value(i) != UnknownValue.sharedInstance())
                            filled = true;
                        if (argValues.value(i).isJObject()) {
                            final JObjectValue v = (JObjectValue)argValues.value(i);
                            final JObject argObj = v.getJObject();
                            selected = _selectionmodel.contains(argObj);
                            baubleFillColor = objectColor(argObj);
                           if (_dataflow.followingThisObject(argObj)) {
                                _dataflow.showFlow(slidingX, slidingY, ARGUMENT);
                            }
                        } else {
                            baubleFillColor = NONOBJECT_BAUBLE_COLOR;
                        }
                    }
                drawArgumentBauble(slidingX, slidingY, filled, selected, argBaublesVisible, baubleFillColor);
                    slidingX += baubleWidth;
                }
            }
            
            // return row
            if (returnBaubleDrawn) {
                final Value returnValue = inv.returnValue();
                boolean filled = false;
                boolean selected = false;
                Color baubleFillColor = DEFAULT_BAUBLE_COLOR;
                JObject returnObj = null;
                double slidingX = x + getMethodBaubleXOffset();
                // The return row goes under the argument row only when argument baubles are drawn.
                double slidingY = y + 1.1 * fontheight + (argBaublesDrawn ? baubleHeight : 0);
                // Any non-null return value marks the bauble filled, unlike arguments, which must
                // also differ from the shared UnknownValue.
                if (returnValue != null) {
                    filled = true;
                    if (returnValue.isJObject()) {
                        final JObjectValue v = (JObjectValue)returnValue;
                        returnObj = v.getJObject();
                        selected = _selectionmodel.contains(returnObj);
                        baubleFillColor = objectColor(returnObj);
                        if (_dataflow.followingThisObject(returnObj)) {
                            _dataflow.showFlow(slidingX, slidingY, RETURN);
                        }
                    } else {
                        baubleFillColor = NONOBJECT_BAUBLE_COLOR;
                    }
                }
                // In schematic dataflow mode only returns of the followed object are drawn;
                // argument and field baubles are drawn either way.
                if ((_dataflow.followingThisObject(returnObj)) || !_dataflow.drawingAsSchematic())
                    drawReturnBauble(slidingX, slidingY, filled, selected, returnBaubleVisible, baubleFillColor);
            }
            
            if (fieldBaublesDrawn) {
                drawFieldBaubles(inv, x, y, w, h, fieldBaublesVisible);
            }

        }
    }
    
    void drawInvocationForceNoValueBaubles(Invocation inv, double x, double y, double w, double h, boolean showString) {
        drawInvocation(inv, x, y, w, h, showString, true);
    }
    
    /**
     * Only micro-level bars get a 6-pixel halo when their object is selected. Filled bars may also
     * get an outline; empty ones are outlined in the stripe color.
     */
    void drawInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor, boolean filled, boolean macroLevel) {
        // draw the bars
        final JCanvas c = jcanvas();
        if (c == null) return;
    
        if (!macroLevel) { 
            if (_selectionmodel.contains(inv.object())) {
                drawHalo(x, y, w, h, 6);
            }
        }
        
        if (filled) {
            c.fillRect(x, y, w, h, stripeColor);
            if (!macroLevel && _drawBoxAroundInvocations) {
                c.drawRect(x, y, w, h, _boxAroundInvocationsColor);
            }
        } else {
            c.drawRect(x, y, w, h, stripeColor);
        }
    }

    void drawMacroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor, boolean filled) {
        drawInvocationObjectBar(inv, x, y, w, h, stripeColor, filled, true);
    }
    
    void drawMicroLevelInvocationObjectBar(Invocation inv, double x, double y, double w, double h, Color stripeColor, boolean filled) {
        drawInvocationObjectBar(inv, x, y, w, h, stripeColor, filled, false);
    }           

        /**
         * Draws the folded run of repet × len callees of inv, starting at callee starti, in the
         * column of depth + 1. It draws an outer band from the first callee's start to the last
         * one's end, an inner panel, guide lines from the first occurrence to the panel, a tick
         * per occurrence, that occurrence's len callees magnified into the panel, and an 'X repet'
         * label. subtreeContains repeats this magnification to hit-test the panel, so both must
         * change together.
         */
        void drawRepetition(Invocation inv, int depth, 
                                                double offx, double offy, 
                                                int starti, LinearPattern lp) 
        {
                JCanvas canvas = jcanvas();
                if (canvas == null) return;

                final double yscale = canvas.yscale();
                int repet = lp.repetition(starti);
                int len = lp.length(starti);
        
                // (4 × depth + 4) cells from the column edge is where the next depth's boxes
                // start.
                double startrec = inv.callee(starti).start()*timescale + offy;
                double endrec = inv.callee(starti+repet*len-1).end()*timescale+offy;
                // An unfinished last callee has end -1, which maps above its start, so its start
                // is used instead.
                if (endrec < startrec) {
                        endrec = inv.callee(starti+repet*len-1).start()*timescale+offy;
                }       

                double heightrec = endrec-startrec;

                canvas.fill3DRect(offx + (4*depth+4)*cellWidth(), 
                                                startrec, 8*cellWidth(), heightrec,      
                                                LIGHTGRAY);
                // Inner panel: 2 cells further in, 5.5 cells wide, inset by 1/40 of the band
                // height at the top and spanning 95% of it.
                canvas.fill3DRect(offx + (4*depth+6)*cellWidth(), 
                                                startrec + heightrec/40d, 5.5f*cellWidth(), heightrec*0.95f,      
                                                Color.lightGray);
                
                // Bands under 5 pixels tall get only the two boxes.
                if (heightrec * yscale < 5) return;
        
                // The two guide lines run from the first occurrence's top and bottom, at the right
                // edge of the tick column, to the panel's top and bottom corners.
                canvas.drawLine(offx + (4*depth+5)*cellWidth() + 5, startrec, 
                                                offx + (4*depth+6)*cellWidth(), startrec + heightrec/40d,
                                                Color.lightGray);
                double firstend = inv.callee(starti+len-1).end()*timescale+offy;
                if (firstend < startrec) {
                        firstend = startrec;
                }
                canvas.drawLine(offx + (4*depth+5)*cellWidth() + 5, firstend, 
                                                offx + (4*depth+6)*cellWidth(), 
                                                startrec + heightrec*0.975f,
                                                Color.lightGray);


                // Per-occurrence ticks are drawn only for fewer than 1000 repetitions.
                if (repet < 1000) { // TODO: should be related to resolution..
                        for (int k=0; k<repet; k++) {
                                double startsmall = 
                                        inv.callee(starti+k*len).start()*timescale+ offy;
                                double heightsmall =
                                        inv.callee(starti+k*len+len-1).end()*timescale+ offy - startsmall;
                                if (heightsmall < 0) {
                                        heightsmall = 0;
                                }
                                canvas.fill3DRect(offx + (4*depth+4)*cellWidth() + 5, 
                                                                startsmall, cellWidth(), heightsmall,  
                                                                LIGHTGRAY);
                        }
                }

                double endword = inv.callee(starti+len-1).end()*timescale+ offy;
                double heightword = endword - startrec; 
                if (heightword < 0) {
                        heightword = 0;
                }
        
                // The first occurrence is magnified into the panel by ratio = band height /
                // occurrence height × 0.9 and shifted down by 1/20 of the band. Example: band 100,
                // occurrence 20 → ratio 4.5. A callee 10 after the band start and 5 tall is drawn
                // 50 below the start and 22.5 tall, so the occurrence fills +5..+95.
                double ratio = 1;
                if (heightword > 0) ratio = (endrec-startrec)/heightword * 0.9f;

                for (int j=0; j<len; j++) {
                        Invocation kid1 = inv.callee(starti+j);
                        double start1 = kid1.start()*timescale + offy;
                        double end1 = kid1.end()*timescale+offy;
                        double h1 = end1-start1;
                        double startmag = startrec + (start1-startrec)*ratio + heightrec/20d;
                        double hmag = h1*ratio;
                        // Magnified callees are drawn without value baubles, 4 cells wide, at (4 ×
                        // depth + 7) cells from the column edge.
                        drawInvocationForceNoValueBaubles(kid1, offx + (4*depth+7)*cellWidth(), startmag, cellWidth()*4, hmag, true);
                }       

                canvas.drawString(" X " + Integer.toString(repet), 
                                                offx + (4*depth+6)*cellWidth(), 
                                                startrec + heightrec*0.97f,
                                                Color.black);
        }       

    void drawReturnBauble(double leftX, double topY, boolean isFilled, boolean isHighlighted, boolean isVisible, Color baubleFillColor) {
        drawBauble(leftX, topY, RETURN_BAUBLE, isFilled, isHighlighted, isVisible, baubleFillColor);
    }

        /**
         * Draws one thread column. It resets the dataflow chain, draws the separator, refreshes
         * the cached visible bounds and the per-depth buffer, and draws the tree from the root
         * with the title margin added to offy. It then flushes the buffer and paints the title
         * band over the top, yellow when the thread is selected.
         */
        protected void drawThread(JThread thread, long offx, long offy) {
                JCanvas canvas = jcanvas();
                if (canvas == null) return;

                _dataflow.resetForRedraw();
        double fontheight = ((double)canvas.getFont().getSize()) / canvas.yscale();

                // thread separator
                canvas.drawLine(offx, canvas.visibleTop(), offx, canvas.visibleBottom(), Color.black);

                _canvasVisibleBottom = canvas.visibleBottom();
                _canvasVisibleTop = canvas.visibleTop();
                _canvasVisibleLeft = canvas.visibleLeft();
                _canvasVisibleRight = canvas.visibleRight();
                initDrawArray();

                // Every y drawn below is offy + time × timescale, so passing titleMargin here puts
                // boxes on the same scale as the GC column, events and the ruler.
                drawTree(_treemodel.root(thread), 0, offx, offy + titleMargin());
                // Draws the last pending box of each depth, which push holds until a sibling
                // arrives.
                flushDrawArray();

                // highlight selected threads
                boolean threadSelected = _selectionmodel.contains(thread);
                canvas.fillRect(offx, canvas.visibleTop(), 
                                                treeWidth(), fontheight, 
                                                threadSelected ? Color.yellow : Color.lightGray);                               
                // thread title
                canvas.drawString(thread.toString(), offx, canvas.visibleTop() + fontheight, Color.blue);
        }

        /** Draw ruler showing time marks along the trace */
        protected void drawTimeMarks(long offx, long offy) {
                // Draws the ruler labels near the right edge of the view. Twice the visible time
                // span, in nanoseconds, picks the unit and the label offset: under 1,000 ns labels
                // read in nsec and start 105 pixels from the edge, then come usec (85), msec (78)
                // and sec (54). Traces without real timestamps use 70 pixels and raw numbers.
                JCanvas c = jcanvas();
                if (isDirty() || c == null) return;  

                double rightvis = c.visibleRight();
                // Trace time at the top of the view, clamped at 0 so the title margin never yields
                // a negative time.
                long toptime = (long)Math.max(0, (c.visibleTop() - titleMargin()) / timescale);
                long heighttime = (long)(c.visibleHeight() / timescale);
                long interval = heighttime/(long)NRLABELS;
                double fontheight = ((double)c.getFont().getSize()) / c.yscale();

                double x;
                long heightInNanoseconds = _transceiver.traceVersionConvertToNanoseconds(interval * NRLABELS * 2l);
                if (_transceiver.traceVersionSupportsRealTimestamps()) {
                    
                    if (heightInNanoseconds < 1000l) {
                        x = rightvis - (105.0d/c.xscale());
                    } else if (heightInNanoseconds < 1000000l){
                        x = rightvis - (85.0d/c.xscale());
                    } else if (heightInNanoseconds < 1000000000l) {
                        x = rightvis - (78.0d/c.xscale());
                    } else {
                        x = rightvis - (54.0d/c.xscale());
                    }
                } else {
                    x = rightvis - (70.0d/c.xscale());
                }

                // With 1 or fewer time units per interval no marks are drawn, only the title.
                // Otherwise the step is half the next power of ten: interval 35 → 10^ceil(1.54) /
                // 2 = 50, raised to two font heights of time when that is larger. Since the
                // interval is at least 2, the step is at least 5, so the division below never
                // divides by zero.
                if (interval > 1) {
                        // make a "nice" interval from powers of 10
            long niceinterval = (long)Math.pow(10,(int)Math.ceil(Math.log(interval)/Math.log(10))) / 2l;
                        // make sure interval is greater than font size
                        long fontConstraint = (long)(fontheight * 2 / timescale);
                        if (fontConstraint > niceinterval) {
                    niceinterval = fontConstraint;
                        }
                        // Rounds the first mark down to a multiple of the step, so it may sit just
                        // above the view.
                        long newtoptime = niceinterval * (long)Math.floor(toptime / niceinterval);

                        long timemark = newtoptime;
                        double y = timemark*timescale + titleMargin();

                        for (int i = 0; i < 2 * NRLABELS; i++) {

                                String time;
                                if (_transceiver.traceVersionSupportsRealTimestamps()) {
                                    time = makeTimeStringFromTimestamp(" ", heightInNanoseconds, timemark);
                                } else {
                                    time = Long.toString(timemark);
                                }
                                // A white strip 500 units wide behind each label hides the boxes
                                // drawn under it.
                                c.fillRect(offx + x, offy + y - fontheight, 500, fontheight, Color.white);
                                c.drawString(time, offx + x, offy + y, Color.gray);
                                y += niceinterval*timescale;
                                timemark += niceinterval;
                        }
                }

                // title again
                c.fillRect(offx + x, c.visibleTop(), 500, fontheight,  Color.lightGray);
                c.drawString("(time)", offx + x, c.visibleTop() + fontheight, Color.blue);
        }
        
        
        /** Draw the tree whose root is inv. Always returns 0. */
        protected long drawTree(Invocation inv, int depth, long offx, long offy) {
                // Culls by time: an invocation is drawn only when its span overlaps the cached
                // visible range, with an unfinished one treated as ending at _maxtime. In the
                // coarse pass an invocation under 10 pixels tall is skipped with its whole
                // subtree. Selection shows as a yellow band reaching the column's right edge; it
                // starts at the box when the message or the invocation is selected, and at the
                // object bar when only the object is.
                JCanvas canvas = jcanvas();
                if (inv == null || isDirty() || canvas == null) return 0;

                boolean continueDrawingEvenIfOffscreen = false;
                long start = inv.start();
                long end = inv.end();
                if (end < 0) end = _maxtime;

                // bail out if this invocation won't be visible
                if ( !(offy + (start * timescale) > _canvasVisibleBottom) 
                                && !(offy + (end*timescale) < _canvasVisibleTop)
                                || continueDrawingEvenIfOffscreen ) {

                        // draw the bars
                        if (depth > _maxdepth) _maxdepth = depth;
                        double height = (end-start)*timescale;
                        
                        if (_hidedetails && (canvas.yscale()*height < 10)) {
                                return 0; // skip recursive calls
                        } else if (_selectionmodel.contains(inv.message()) || _selectionmodel.contains((StdInvocation)inv)) { 
                canvas.fill3DRect(offx + (4*depth)*cellWidth(), 
                                offy + start*timescale, treeWidth() - (4*depth)*cellWidth(),
                                height, 
                                Color.yellow);
            } else if (_selectionmodel.contains(inv.object())) {
                // select wider rect to complete the library method's view
                                canvas.fill3DRect(offx + (4*depth + 3)*cellWidth() - 5f, 
                                offy + start*timescale, treeWidth() - ((4*depth + 3)*cellWidth()) + 5f,
                                height, 
                                Color.yellow);
            }
            
            // the current invocation box
            double width = cellWidth()*4; 
            double leftX = offx + depth*(width);
            double topY = (offy + start*timescale);
                        // Depths below MAXINV go through the per-depth buffer; deeper ones are
                        // drawn at once, with a name allowed.
                        if (depth < MAXINV) {
                                push(depth, inv, leftX, topY, width, height);
                        } else {
                                drawInvocation(inv, leftX, topY, width, height, true);
                        }

                        // recurse if it's not too wide and if it makes sense
                        if (offx + (depth+1)*cellWidth()*4 < _canvasVisibleRight) {
                                int fanout = inv.numberOfCallees();

                                LinearPattern lp = linearPattern(inv);
                                int repet;

                for (int i=0; i<fanout; i++) {
                    Invocation kid = inv.callee(i);

                    // A callee inside a folded run: in the detailed pass the run is drawn as one
                    // repetition and skipped as a block; in the coarse pass the callee is skipped
                    // without drawing.
                    if ((lp != null) && ((repet = lp.repetition(i)) != 1)) {
                                                if (!_hidedetails) {
                            final int len = lp.length(i);
                                                    if ((repet == 0) || (len == 0)) {
                            System.err.println("linpattern impossible (fanout :" + fanout + ")");
                            _transceiver.printControlStream("linpattern impossible (fanout :" + fanout + ")" + lp);
                        } else {
                                                        drawRepetition(inv, depth, offx, offy, i, lp);
                            i += len * repet - 1;
                        }
                                                }
                    } else {
                                                // The first callee that starts below the view ends
                                                // this call, so the callees after it are not drawn.
                                                if (kid.start()*timescale + offy > _canvasVisibleBottom) return 0 ;
                        // bailout!
                        long kidend = kid.end();
                        if (kidend < 0) kidend = _maxtime; // TO DO IS THE READ GOING TO NANOSECONDS?
                        // A callee ending above the view is not descended into.
                        if (!(kidend*timescale + offy < _canvasVisibleTop)) {
                                                    drawTree(kid, depth+1, offx, offy);
                        }
                                        // we may overdraw quite a bit if the end markers are missing, 
                                        // because end becomes the end of the trace...

                    }
                } // for 
            }

        }

        return 0;
    }
    
        protected void drawUserEvents(int offx, int offy) 
        {
                // Writes each user event's text in red at its time. Events above the view are
                // skipped, and the loop stops at the first one below it, so events are expected in
                // time order.
                JCanvas c = jcanvas();
                if (isDirty() || c == null) return;  

                int nr = _usereventmodel.size();

                for (int i=0; i<nr; i++) {
                        String content = _usereventmodel.content(i);
                        double y = _usereventmodel.timestamp(i)*timescale + titleMargin();
                        if (isDirty()) return;
                        if (y > c.visibleBottom()) return;
                        if (y < c.visibleTop()) continue;
                        c.drawString(content, offx, offy + y, Color.red);
                }
        }               

    int fieldBaubleRows(Invocation inv, int fieldBaublesPerRow) {
        // Rows for all the object's fields, hidden ones included; 0 per row gives 0 rows instead
        // of a division by zero. Example: 10 fields at 4 per row → 3 rows.
        return (fieldBaublesPerRow == 0) ? 0 : (int)Math.ceil((double)inv.object().numFieldsIncludingInherited() / (double)fieldBaublesPerRow);
    }
    
    int fieldBaublesPerRow(double fieldBaubleHSpace) {
        // Whole baubles fitting across the field area: 20 units of space and 6-unit baubles give
        // 3.
        return (int)Math.floor(fieldBaubleHSpace/getBaubleWidth());
    }

    /**
     * Draws whatever push left pending at each depth, with names allowed.
     */
    protected void flushDrawArray() {
                for (int i = 0; i < MAXINV; i++) {
                if (_drawArray[i] != null)  {
                    drawInvocation(_drawArray[i], _x[i], _y[i], _w[i], _h[i], true);
                }
            }
    }

    /**
     * Status text 'type = value' for one argument; with no recorded arguments the shared
     * UnknownValue is shown.
     */
    String formArgumentMessage(int whichArg, Invocation inv) {
        final TupleValue argValues = inv.argValues();
        String argMessage = inv.message().argType(whichArg) + " = ";
        if (argValues != null) {
            argMessage += argValues.value(whichArg);
        } else {
            argMessage += UnknownValue.sharedInstance();
        }
        return argMessage;
    }
    
    /**
     * Resolves the global selection into invocations within this workspace's base and zooms only
     * when exactly one results; query errors leave the view unchanged.
     */
    void fuzzyZoomAround(Transformation transformation) {
            // try to cash out the transformation
            try {
                    DataSet selectedInvocations = Torrerio.selectionModel().castOrTransform(_workspace.base(), 
                                                                                    InvocationDataAdapter.type(), 
                                                                                    transformation);

                    if (selectedInvocations.getRowCount() == 1) {
                            Invocation inv = (Invocation)selectedInvocations.getObject(0);
                            fuzzyZoomAround(inv);
                    }

            } catch (QueryEvaluationException e) {
            }                       
    }

    /**
     * Zooms to the invocation's time span (padded as zoomToTimeInterval pads it), then to its
     * thread's column: zoomRect gets the column's width right but not its place, so a scroll puts
     * the column's left edge at the view's.
     */
    void fuzzyZoomAround(Invocation invocation) {
            zoomToTimeInterval(invocation.start(), invocation.end());
            JCanvas c = jcanvas();
            // When the thread is not shown, indexOf gives -1 and left falls one column left of the
            // first thread.
            double left = gcWidth() + _threads.indexOf(invocation.thread()) * treeWidth();
            c.zoomRect(left, c.visibleTop(), treeWidth(), c.visibleHeight());
            c.scrollBy(c.denormX(left), 0);
    }

        /**
         * Width of the GC column; every column offset and hit test subtracts it.
         */
        protected int gcWidth() {
                return _drawgc ? 300 : 0; 
        }

    double getArgumentsBaubleBottomY(double topY) {
        return topY + getBaubleHeight();
    }

    /**
     * Top of the argument row: the bar top plus 1.1 font heights, the offset drawInvocation uses.
     */
    double getArgumentsBaubleTopY(Invocation inv) {
        double topMostForInvocation = getObjectBarTopY(inv);
        double fontheight = ((double)jcanvas().getFont().getSize()) / jcanvas().yscale();
        return topMostForInvocation + (1.1 * fontheight);
    }

    /**
     * Argument i starts i bauble widths right of the method area's one-pixel margin.
     */
    double getArgumentValuePositionX(double leftMostForInvocation, int whichArgument) {
        return getMethodBaubleXOffset() + leftMostForInvocation + (whichArgument * getBaubleWidth());
    }

    /**
     * A bauble is half a cell, 10 pixels, on each axis, turned into canvas units through
     * normY/normX, so it keeps its screen size as the zoom changes.
     */
    double getBaubleHeight() {
        return (jcanvas().normY(cellWidth() / 2) - jcanvas().normY(0));
    }

    double getBaubleWidth() {
        return (jcanvas().normX(cellWidth() / 2) - jcanvas().normX(0));
    }

   public InvocationColoringStrategy getInvocationColoringStrategy() {
        return _invocationColoringStrategy;
    }

    /**
     * Same count drawInvocation uses to size the method area; the hit tests rely on the two
     * agreeing.
     */
    int getMethodBaubleLinesNeeded(Invocation inv) {
        int result = 0;
        if (showingArgumentBaubles() && (inv.message().numArguments() > 0)) { 
                result++;
        }
        if (showingReturnBaubles() && (!inv.message().returnsVoid())) {
            result++;
        }
        return result;
    }

    /**
     * A one-pixel margin in canvas units.
     */
    double getMethodBaubleXOffset() {
        return (jcanvas().normX(1) - jcanvas().normX(0));
    }



        double getObjectBarBottomY(Invocation inv) {
                return inv.end() * timescale + titleMargin();
        }

       /**
        * Bar top on the canvas scale, title margin included; the hit tests use this and
        * getObjectBarBottomY to recover an invocation's box.
        */
       double getObjectBarTopY(Invocation inv) {
                return inv.start() * timescale + titleMargin();
        }

    /**
     * Centres a row of baubles in the field area as (space − baubles × width) / 2: 20 units with 3
     * baubles of 6 gives 1.
     */
    double getObjectBaubleXOffset(double fieldBaubleHSpace, int fieldBaublesPerRow) {
        // TO DO: ideally we want margin_left == margin_right. BUT have to deal with the lack of knowledge of vertical scrollbar width, etc.
        return (fieldBaubleHSpace - (getBaubleWidth() * fieldBaublesPerRow)) / 2d;
    }

    /**
     * A one-pixel gap above the first field row.
     */
    double getObjectBaubleYOffset() {
        return (jcanvas().normY(1) - jcanvas().normY(0));
    }

    double getReturnBaubleBottomY(double topY) {
        return topY + getBaubleHeight();
    }

    /**
     * With no arguments, the return bauble uses the argument row; otherwise it uses the row below
     * it.
     */
    double getReturnBaubleTopY(Invocation inv) {
        if (inv.message().numArguments() == 0) {
            return getArgumentsBaubleTopY(inv);
        } else {
            return getArgumentsBaubleBottomY(getArgumentsBaubleTopY(inv));
        }
    }

    double getReturnValuePositionX(double leftMostForInvocation) {
        return getMethodBaubleXOffset() + leftMostForInvocation;
    }
    

    /**
     * Handshake between getVisibleInvocations and bgRedraw, guarded by this lock. The request flag
     * asks the next full pass to record each invocation drawn, and the result field carries that
     * list back.
     */
    Object _visibleInvocationsCondVar = new Object();
    Vector _visibleInvocations = null;
    Vector _visibleInvocationsResult = null;
    boolean _desireVisibleInvocations = false;
    /**
     * Requests the invocations drawn in the next full pass and blocks until bgRedraw hands them
     * over. It does not return if no pass completes, for instance when called on the thread that
     * runs bgRedraw. The list is filled by drawInvocation in both thread passes, so it can hold an
     * invocation twice.
     */
    public Vector getVisibleInvocations() {
       synchronized(_visibleInvocationsCondVar) {
            // Clearing a stale result first keeps the wait below from returning a list from an
            // earlier request.
            _visibleInvocationsResult = null;
            _desireVisibleInvocations = true;
       }
       redraw();
       synchronized(_visibleInvocationsCondVar) {
            // An interrupt does not end the wait; only a handed-over list breaks the loop.
            while (_visibleInvocationsResult == null) { 
                try {
                    _visibleInvocationsCondVar.wait();
                } catch (InterruptedException e) {
                    continue;
                }
            }
            Vector visibleInvocations = _visibleInvocationsResult;
            _visibleInvocationsResult = null;
            return visibleInvocations;
       }
    }

///////////  SUBSCRIBE TO BOOKMARKS
    public void handle(BookmarkEvent e) {
        // Additions and removals trigger a redraw; a subscribe request is answered by publishing
        // the invocation bookmark model.
        if (e.isAddEvent() || e.isRemoveEvent()) {
            redraw();
        } else if (e.isSubscribeEvent()) {
            new BookmarkEvent(BookmarkEvent.PUBLISH_BOOKMARK_MODEL, _invocationBookmarks).deliver();
        }
    }
    
    public void handle(SelectionEvent e) {
        // The dataflow tracker re-locks on every selection change, so it follows the newly
        // selected object, or nothing.
        _dataflow.lockToSelectedObject();
        redraw();
    }
    
    public void handle(UpdateEvent e) {
        redraw();
    }

    public void handle(WorkspaceChangeEvent e) {
        redraw();
    }

    /** Return the height requested by the draw */
    public double height() {
        // Canvas height: latest trace time scaled, plus the title margin and 10 cells of slack;
        // maxTime 50,000 gives 5000 + 40 + 200 = 5240. Also refreshes _maxtime for unfinished
        // invocations.
        _maxtime = Transceiver.maxTime();
        return _maxtime * timescale + titleMargin() + 10 * cellHeight();
    }

    /**
     * Estimates the same height from the data. It takes the latest start or end of each thread's
     * current invocation, using the end of its last callee for an unfinished one, plus the last
     * collected object and the last finished GC run. _maxtime only grows here.
     */
    public double estimatedHeightFromThreads() {
        // TO DO This is not correct: some invocations bars are not terminated...
        Enumeration threads = JThread.all();
        long longest = 0;
        while (threads.hasMoreElements()) {
            final JThread thread = (JThread)threads.nextElement();
            Invocation curinv = _treemodel.current(thread);
            if (curinv == null) continue;

            final long start = curinv.start();
            final long end = curinv.end();
            if (end < 0) { // use end-time of right-most child
                final int numberOfCallees = curinv.numberOfCallees();
                if (numberOfCallees > 0) {
                    final Invocation lastChild = curinv.callee(numberOfCallees - 1);
                    longest = Math.max(longest, lastChild.end());
                }
            } else {
                longest = Math.max(end, longest);
            }
            longest = Math.max(start, longest);
        }
        
        // also, consider collection and gc times
        final int nrcollected = _gcmodel.numberOfObjects();
        if (nrcollected > 0) {
            // The last entries are taken as the latest, so both GC lists are expected in time
            // order.
            long lastcollected = _gcmodel.object(nrcollected-1).collectionTime();
            longest = Math.max(lastcollected, longest);
        }
        final int nrgcs = _gcmodel.numberOfGcStops();
        if (nrgcs > 0) {
            long lastgctime = _gcmodel.GcStopTime(nrgcs - 1);
            longest = Math.max(lastgctime, longest);
        }

        _maxtime = Math.max(_maxtime, longest);
        return _maxtime * timescale + titleMargin() + 10 * cellHeight();
    }

        /**
         * Empties the per-depth buffer so each thread starts with nothing pending.
         */
        protected void initDrawArray() {
                for (int i = 0; i < MAXINV; i++) {
                        _drawArray[i] = null;
                        _x[i] = 0;
                        _y[i] = 0;
                        _w[i] = 0;
                        _h[i] = 0;
                }
    }

        // Implementations can override
        protected void initMappings() {
        }

        /**
         * Models are looked up by class name through findModel.
         */
        private void initModels() {
                _treemodel = (TreeModel)findModel("torrerio.models.TreeModel");
                _gcmodel = (GcModel)findModel("torrerio.models.GcModel");
                _selectionmodel = (SelectionModel)findModel("torrerio.models.SelectionModel");
                _usereventmodel = (UserEventModel)findModel("torrerio.models.UserEventModel");
                _generationmodel = (GenerationModel)findModel("torrerio.models.GenerationModel");
                _transceiver = (Transceiver)findModel("torrerio.trace.Transceiver");
        }


//// BOOKMARK LISTENER    

    public boolean interestedIn(BookmarkEvent e) {
        // Only the invocation bookmark model's events, plus any subscribe request, reach handle.
        if ((e.getModel() == _invocationBookmarks) || e.isSubscribeEvent()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean interestedIn(SelectionEvent e) {
        // Only selection events from this view's selection model.
        if (e.model() == _selectionmodel)
            return true;
        
        return false;
    }

    public boolean interestedIn(UpdateEvent e) {
        // Update events matter only when they come from the coloring strategy.
        if (e.subject() == getInvocationColoringStrategy())
            return true;
            
        return false;
    }



    public boolean interestedIn(WorkspaceChangeEvent e) {
        if (e.workspace() == workspace()) {
            return true;
        }
        return false;
    }

        /**
         * Handles checkbox menus by label. Value and display options update a flag and redraw; the
         * GC and thread items change the column set and call resetArea. Any label not matched is
         * taken as a thread name and compared with the toString of each thread that has a tree
         * root. A match is added in sorted position or removed.
         */
        public void itemStateChanged(ItemEvent e) {
                if (!_menuFactory.isCheckbox(e.getSource())) {
                        return;
                } 
        
                String label = _menuFactory.getLabel(e.getSource());
                boolean cbState = _menuFactory.getCheckboxState(e.getSource());

                if (label.equals(COLLECTED_EMPTY)) {
                        _collectedempty = cbState;
                        redraw();
                } else if (label.equals(SHOW_ARGUMENT_BAUBLES)) {
                        _showArgumentBaubles = cbState;
                        redraw();
                } else if (label.equals(SHOW_RETURN_BAUBLES)) {
                        _showReturnBaubles = cbState;
                        redraw();
                } else if (label.equals(SHOW_DYNAMIC_FIELD_BAUBLES)) {
                        _showDynamicFieldBaubles = cbState;
                        redraw();
                } else if (label.equals(SHOW_STATIC_FIELD_BAUBLES)) {
                        _showStaticFieldBaubles = cbState;
                        redraw();
                } else if (label.equals(SHOW_FINAL_FIELD_BAUBLES)) {
                        _showFinalFieldBaubles = cbState;
                        redraw();
                } else if (label.equals(SHOW_TRIGGER_BOOKMARKS)) {
                        _triggerBookmarks.setVisible(cbState);
                        redraw();
                } else if (label.equals(SHOW_DATAFLOW_SCHEMATIC)) {
                        _dataflow.setUserDesiresDataflow(cbState, true);
                        redraw();
                } else if (label.equals(SHORT_NAMES)) {
                        _shortnames = cbState;
                        redraw();
                } else if (label.equals(NONPROPZOOM)) {
                        // Only the zoom mode changes; no redraw is requested.
                        setNonPropZoom(cbState);
                } else if (label.equals(GC)) {
                        _drawgc = cbState;
                        resetArea();
                } else {
                        Enumeration threads = JThread.all();
                        while (threads.hasMoreElements()) {
                                JThread thread = (JThread)threads.nextElement();
                                if (_treemodel.root(thread) == null) continue;
                                if (label.equals(thread.toString())) {
                                        if (cbState) {
                                                _threads.addSorted(thread);
                                        } else {
                                                _threads.removeElement(thread);
                                        }
                                }
                        }
                        resetArea();
                }
        }

    /**
     * A live trace fits to the span of its bursts; a finished one fits from time 0 to the latest
     * tree time and then fits the canvas.
     */
    void fitEverything() {
        if (Torrerio.traceIsLive()) {
            fitToBursts();
        } else {
            fitToTime();
        }
    }

    void fitToBursts() {
        zoomToTimeInterval(Burst.earliestBurstStart(), Burst.latestBurstEnd());
    }

    void fitToTime() {
        zoomToTimeInterval(0L, TreeModel.latest());
        jcanvas().zoomToFit();
    }

    public boolean isFocusTraversable() {
        return true;
    }
    /**
     * Keys: Control press is recorded in _controlDown; Home fits everything; Ctrl+T, Ctrl+A and
     * Ctrl+M toggle, store and recall zoom configurations; Alt+Left/Right step through zoom
     * history. For any other key, ',' '<' or keypad divide zoom out by MAG_STEP about the view's
     * centre, and '.' '>' or keypad multiply zoom in by it.
     */
    public void keyPressed(KeyEvent e) {
        JCanvas canvas = jcanvas();
        if (canvas == null) return;
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) { 
                        _controlDown = true;
                } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
                        fitEverything();
                } else if (e.getKeyCode() == KeyEvent.VK_T && e.isControlDown()) { 
                        canvas.toggleZoom();
        } else if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) { 
            canvas.bookmarkZoomConfiguration();
        } else if (e.getKeyCode() == KeyEvent.VK_M && e.isControlDown()) { 
            canvas.zoomToBookmarkConfiguration();
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isAltDown()) { 
            canvas.zoomBack(); // command (apple) left arrow
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isAltDown()) { 
            canvas.zoomForward(); // command (apple) right arrow
            // CAREFUL HERE: + and = are the same key, . and > are the same key, , and < are the same key
        } else {
                        // Centre of the component in canvas coordinates, the fixed point of the
                        // zoom.
                        double x = canvas.fnormX(canvas.getSize().width / 2d);
                        double y = canvas.fnormY(canvas.getSize().height / 2d);

            if (e.getKeyChar() == ',' || e.getKeyChar() == '<' || e.getKeyCode() == KeyEvent.VK_DIVIDE) {
            canvas.zoom(1, 1/MAG_STEP, x, y);
            } else if (e.getKeyChar() == '.' || e.getKeyChar() == '>' || e.getKeyCode() == KeyEvent.VK_MULTIPLY) {
            canvas.zoom(1, MAG_STEP, x, y);
            } 
        }

        requestFocus();
    }
    

        /**
         * Null when inv has no folded callees.
         */
        protected LinearPattern linearPattern(Invocation inv) 
        {
                return (LinearPattern)_foldedInvocations.get(inv);
        }   

        public void loadAllThreads() {
                loadThreads(JThread.all());             
        }
        
        /**
         * Shows only the selected threads. It clears the list and unchecks every Threads checkbox,
         * then checks GC and adds each selected thread that has a tree, in selection order. On a
         * query error the message is printed and no thread is shown.
         */
        protected void loadSelectedThreads(Transformation transformation) {
        _threads.removeAllElements();
    setAllCheckboxMenuItems(false);
        setCheckboxMenuItem(GC, true);
        
            try {
                    DataSet selectedThreads = Torrerio.selectionModel().castOrTransform(_workspace.base(), 
                                                                                    ThreadDataAdapter.type(), 
                                                                                    transformation);
                    int n = selectedThreads.getRowCount();
                    for (int i = 0; i < n; i++) {
        final JThread thread = (JThread)selectedThreads.getObject(i);
            if (_treemodel.root(thread) == null) continue;
            _threads.addElement(thread);
        setCheckboxMenuItem(thread.toString(), true);
            }
                } catch (QueryEvaluationException qee) {
                    System.err.println(qee);
            }
        }

        /**
         * Replaces both lists from the enumeration: _allThreads gets every thread for the menu,
         * _threads only those with a tree root, both sorted. Then every Threads checkbox is
         * checked, if the menu exists.
         */
        protected void loadThreads(Enumeration threads) {
                _allThreads.removeAllElements();

                _threads.removeAllElements();
                while (threads.hasMoreElements()) {
                        JThread thread = (JThread)threads.nextElement();
                        if (_treemodel.root(thread) != null) {
                                _threads.addSorted(thread);
                        }
                        _allThreads.addSorted(thread); // for menu
                }

            setAllCheckboxMenuItems(true);
        }

    /**
     * Builds the Live/Value submenu with one checkbox per bauble kind, each reporting to
     * itemStateChanged. The items are kept so updateValueBaubleOptions can later uncheck those the
     * trace cannot fill.
     */
    public Object makeLiveValuesOptionsMenu() {
        Object menu = _menuFactory.createMenu(SHOW_LIVE_VALUE_OPTIONS);
        
        Object menuItem;
        
        menuItem = _menuFactory.createCheckboxMenuItem(SHOW_ARGUMENT_BAUBLES, showingArgumentBaubles());
        _menuFactory.addItemListener(menuItem, this);
        _menuFactory.add(menu, menuItem);
        _showArgumentsCheckbox = menuItem;

        menuItem = _menuFactory.createCheckboxMenuItem(SHOW_RETURN_BAUBLES, showingReturnBaubles());
        _menuFactory.addItemListener(menuItem, this);
        _menuFactory.add(menu, menuItem);
        _showReturnsCheckbox = menuItem;

        menuItem = _menuFactory.createCheckboxMenuItem(SHOW_DYNAMIC_FIELD_BAUBLES, showingDynamicFieldBaubles());
        _menuFactory.addItemListener(menuItem, this);
        _menuFactory.add(menu, menuItem);
        _showDynamicFieldsCheckbox = menuItem;

        menuItem = _menuFactory.createCheckboxMenuItem(SHOW_STATIC_FIELD_BAUBLES, showingStaticFieldBaubles());
        _menuFactory.addItemListener(menuItem, this);
        _menuFactory.add(menu, menuItem);
        _showStaticFieldsCheckbox = menuItem;

        menuItem = _menuFactory.createCheckboxMenuItem(SHOW_FINAL_FIELD_BAUBLES, showingFinalFieldBaubles());
        _menuFactory.addItemListener(menuItem, this);
        _menuFactory.add(menu, menuItem);
        _showFinalFieldsCheckbox = menuItem;

        return menu;
    }
    
        /**
         * Color of the method part. Invocations outside the workspace base get the scheme's
         * unknown color; slice coloring uses the filter mapping, and a strategy that applies to
         * messages decides next. Otherwise the method is black, or red for constructors.
         */
        protected Color methodColor(Invocation inv) {
                Color color = null;

                JMessage msg = inv.message();

        boolean inWorkspace = true;
                if (!workspace().base().evaluate((StdInvocation)inv)) {
                        inWorkspace = false;
                }

                if (!inWorkspace) {
                        return workspace().filterMapping().colorScheme().unknown();
                } else if (getInvocationColoringStrategy().coloringBySlice()) {
                        return workspace().filterMapping().color(inv);
            } else if (getInvocationColoringStrategy().appliesTo(MessageDataAdapter.type())) {
                return getInvocationColoringStrategy().color(workspace(), inv);
        } else {
                        color = Color.black;
            if (msg instanceof JConstructor) {
                                color = Color.red;
            }
                }

                return color;
        }

    /**
     * Formats a trace timestamp. With real timestamps it is converted to nanoseconds and scaled to
     * the unit chosen by heightToGuageUnitBy; otherwise the raw number is formatted.
     */
    String makeTimeStringFromTimestamp(String separator, long heightToGuageUnitBy, long timestamp) {
        if (_transceiver.traceVersionSupportsRealTimestamps()) {
            return (makeTimeStringFromNanoseconds(separator, heightToGuageUnitBy, _transceiver.traceVersionConvertToNanoseconds(timestamp)));
        } else {
            return(_numberFormat.format(timestamp));
        }
    }

    /**
     * Single-value form: the converted value also chooses its own unit.
     */
    String makeTimeStringFromTimestamp(long timestamp) {
        if (_transceiver.traceVersionSupportsRealTimestamps()) {
                return makeTimeStringFromNanoseconds(_transceiver.traceVersionConvertToNanoseconds(timestamp));
        } else {
                return(_numberFormat.format(timestamp));
        }
    }

    String makeTimeStringFromNanoseconds(long nanos) {
        return makeTimeStringFromNanoseconds("", nanos, nanos);
    }

    /**
     * Shared formatter with 0 to 2 fraction digits; grouping and decimal marks follow the default
     * locale.
     */
    final static NumberFormat _numberFormat = NumberFormat.getNumberInstance();
    static {
        _numberFormat.setMinimumFractionDigits(0);
        _numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * The unit comes from heightToGuageUnitBy, not from nanos, so all ruler labels share one unit.
     * Example: gauge 5,000,000 and nanos 2,500,000 fall in the msec branch: 2,500,000 × 0.000001 =
     * 2.5, giving '2.5 msec' with a space separator.
     */
    String makeTimeStringFromNanoseconds(String separator, long heightToGuageUnitBy, long nanos) {
        if (heightToGuageUnitBy < 1000l) {
                return(_numberFormat.format(nanos) + separator + "nsec");
        } else if (heightToGuageUnitBy < 1000000l ) {
                return ( _numberFormat.format((float)(nanos * 0.001)) + separator + "usec");
        } else if (heightToGuageUnitBy < 1000000000l ) {
                return ( _numberFormat.format((float)(nanos * 0.000001)) + separator + "msec");
        } else {
                return ( _numberFormat.format((float)(nanos * 0.000000001)) + separator + "sec");
        }
    }
        
        /**
         * Sets the status text for a mouse position in canvas units. In the GC column it reports a
         * collected object whose 2-cell strip holds y, or 'GC'. Elsewhere it finds the thread
         * column and the invocation under the point, then reports an argument, field or return
         * bauble, or else a summary of the invocation. Outside any column it reports the time; in
         * a column but off any invocation, the thread and time.
         */
        public void moved(double x, double y) {
                if (x <= gcWidth()) {
                        // TO DO: make a binary search?
                        int nr = _gcmodel.numberOfObjects();
                for (int i=0; i<nr; i++) {
                    final JObject o = _gcmodel.object(i);
                            double yo = o.collectionTime() * timescale + titleMargin();
                            // Objects are scanned in order, so reaching one that starts below the
                            // pointer ends the scan with 'GC'.
                            if (y < yo) {
                                    status("GC");
                                    return;
                            } else if ( y <= yo + cellHeight()*2) {
                                    status("GC'ed object : " + o.instanceOf() + "." + o);
                                    return;
                            }
                }
                status("GC");
                return;
        } else {
                // x is made relative to the first thread column here, and to its own column below.
                x -= gcWidth();
        }
        
        // Thread index from x: with 800-wide trees, x = 1700 past the GC column is column 2.
        int threadnumber = (int)(x/treeWidth());
        if (threadnumber < 0 || threadnumber >= _threads.size()) {
                long tm = (long)((y - titleMargin())/timescale);
                status("time: " + tm);
                return;
        } 
        JThread thread = (JThread)_threads.elementAt(threadnumber);
        
        x %= treeWidth();
        StdInvocation selinv = (StdInvocation)subtreeContains(_treemodel.root(thread), x, y, 0);
        if (selinv != null) {
                        String implname;
            String msgname;
                        String objclname;
                        if (_shortnames) { 
                    implname = selinv.implementor().shortName();
                                msgname = selinv.message().name();
                                objclname = selinv.object().instanceOf().shortName();
                        } else {
                                implname = selinv.implementor().toString();
                                msgname = selinv.message().toString();
                                objclname = selinv.object().instanceOf().toString();
                        }
                        long time = selinv.timeOnStack();
                        String timeOnStack = makeTimeStringFromTimestamp(time);
                        
            String className = selinv.implementor().toString();
            String methodName = selinv.message().name();
            String signature = selinv.message().signature();
            
            // Bauble tests run in the order argument, field, return; the first hit decides the
            // message.
            int whichArg = pointToArgumentBauble(selinv, x, y);
            
            
            if (whichArg >= 0) {
                final TupleValue argValues = selinv.argValues();
                status(formArgumentMessage(whichArg, selinv));
                return;
            }
            
            int whichField = pointToFieldBauble(selinv, x, y);
            if (whichField >= 0) {
                TupleValue fieldValuesAtEnter = selinv.fieldValuesAtEnter();
                final TupleValue fieldValuesAtExit = selinv.fieldValuesAtExit();
                final JField f = selinv.object().getFieldIncludingInherited(whichField); // TO DO make sure selinv object has access to this field....
                // A missing tuple reads as the shared UnknownValue; the entry value, when
                // recorded, is the one passed to SignatureParser with the field's signature.
                final Value atEnter = (fieldValuesAtEnter == null) ? UnknownValue.sharedInstance() : fieldValuesAtEnter.value(whichField);
                final Value atExit = (fieldValuesAtExit == null) ? UnknownValue.sharedInstance() : fieldValuesAtExit.value(whichField);
                final Value representative = (fieldValuesAtEnter != null) ? atEnter : atExit;
                String fieldMessage = Access.toString(f.access());
                fieldMessage += " " + SignatureParser.safeParseWithValue(f.signature(), representative);
                fieldMessage += " " + f.name();
                fieldMessage += " = ";
                
                // Shows 'a becomes b' when entry and exit values differ, else the single value.
                if ((atEnter != null) && (atExit != null)) {
                    // we have both values representing a (possible) change
                    if (!atEnter.equals(atExit)) {
                        fieldMessage += atEnter + " becomes " + atExit;
                    } else {
                        fieldMessage += atEnter;
                    }
                } else if (atExit != null) {
                    fieldMessage += atExit;
                } else if (atEnter != null) {
                    fieldMessage += atEnter;
                } else {
                    fieldMessage += UnknownValue.sharedInstance();
                }
                status(fieldMessage);
                return;
            }
            
            boolean pointsToReturn = pointToReturnBauble(selinv, x, y);
            if (pointsToReturn) {
                final Value returnValue = selinv.returnValue();
                String returnMessage = selinv.message().returnType() + " = ";
                if (returnValue != null) {
                    returnMessage += returnValue;
                } else {
                    returnMessage += UnknownValue.sharedInstance();
                }
                status(returnMessage);
                return;
            }
            
            
            final Value returnValue = selinv.returnValue();
            final TupleValue argValues = selinv.argValues();
            final TupleValue fieldValuesBefore = selinv.fieldValuesAtEnter();
            final TupleValue fieldValuesAfter = selinv.fieldValuesAtExit();
            
            final int numArgs = selinv.message().numArguments();
            final int numFields = selinv.object().numFieldsIncludingInherited();
            
            final int numTrackedArgValues = (argValues != null) ? argValues.numElements() : 0;
            final int numTrackedFieldsBefore = (fieldValuesBefore != null) ? fieldValuesBefore.numElements() : 0;
            final int numTrackedFieldsAfter = (fieldValuesAfter != null) ? fieldValuesAfter.numElements() : 0;
            
            final String arguments = (numArgs == 1) ? "argument" : "arguments";
            final String fields = (numFields == 1) ? "field" : "fields";
            
                        // Summary: implementor and method, object, cumulative time on stack, start
                        // time, and the class, method name and signature after 'forConfigFile >'.
                        status("invoke of [" + implname + "." + msgname + "] " 
                                                + "on [" + objclname + "." + selinv.object() + "] "
                                                + "cumul. time [" + timeOnStack + "] "
                                                + "started at [" + makeTimeStringFromTimestamp(selinv.start()) + "] "
                                                + "- forConfigFile > " + className + " " + methodName + " " + signature);
                } else {
                long tm = (long)((y - titleMargin())/timescale);
                        status("thread named [" + thread + "] at time [" + makeTimeStringFromTimestamp(tm) + "]");
                }
        }

        /**
         * Color for an object. Objects outside the workspace base get the scheme's unknown color,
         * and slice coloring uses the filter mapping. Otherwise SpectrumColorMap picks a color
         * from the class name string.
         */
        protected Color objectColor(JObject o) {

        Color color = null;

        boolean inWorkspace;
                inWorkspace = workspace().base().evaluate(o);

                if (!inWorkspace) {
                        return workspace().filterMapping().colorScheme().unknown();
        } else if (getInvocationColoringStrategy().coloringBySlice()) {
            return workspace().filterMapping().color(o);
        } else { // invocation or default slider
            String clss = o.instanceOf().toString();
                color = SpectrumColorMap.color(clss);
        }

                return color;
        }
        
        /** Return the color used to draw invocations according to the coloring scheme */
        protected Color objectColor(Invocation inv) {
                // Unlike objectColor(JObject), an invocation inside the workspace base is always
                // colored by the strategy.
                Color color = null;

                boolean inWorkspace = workspace().base().evaluate((StdInvocation)inv);
                if (!inWorkspace) {
                        return workspace().filterMapping().colorScheme().unknown();
                }

        return _invocationColoringStrategy.color(workspace(), inv);     
        }

        /**
         * Builds the Threads menu: four action items, a GC checkbox, and a checkbox per thread in
         * _allThreads labelled with its toString, all checked. itemStateChanged finds a thread by
         * that label. The menu is kept in _optionsmenu so the checkbox setters can reach it.
         */
        public Object optionsMenu() {
                _optionsmenu = _menuFactory.createMenu("Threads");
                Object mitem = _menuFactory.createMenuItem(SHOW_ALL_THREADS);
                _menuFactory.add(_optionsmenu, mitem);
                _menuFactory.addActionListener(mitem, this);

                mitem = _menuFactory.createMenuItem(HIDE_ALL_THREADS);
                _menuFactory.add(_optionsmenu, mitem);
                _menuFactory.addActionListener(mitem, this);

                mitem = _menuFactory.createMenuItem(SHOW_SELECTED_THREADS_ONLY);
                _menuFactory.add(_optionsmenu, mitem);
                _menuFactory.addActionListener(mitem, this);

                mitem = _menuFactory.createMenuItem(SORT_THREADS);
                _menuFactory.add(_optionsmenu, mitem);
                _menuFactory.addActionListener(mitem, this);
                
                _menuFactory.addSeparator(_optionsmenu);

                Object gc = _menuFactory.createCheckboxMenuItem(GC, true);
                _menuFactory.add(_optionsmenu, gc);
                _menuFactory.addItemListener(gc, this);
                
                _menuFactory.addSeparator(_optionsmenu);
        
                for (int i=0; i<_allThreads.size(); i++) {
                        JThread thread = (JThread)_allThreads.elementAt(i);
                        Object item = _menuFactory.createCheckboxMenuItem(
                                thread.toString(), true);
                        _menuFactory.add(_optionsmenu, item);
                        _menuFactory.addItemListener(item, this);
                }
                return _optionsmenu;
        }

    /**
     * Adds model to the list walked by clearBookmarkModels and drawBookmarksForInvocation.
     */
    void overlayBookmarkModel(BookmarkModel model) {
        _bookmarkModels.addElement(model);
    }
    
    /**
     * Object value under the point, tested in the order argument, field, return. Field values come
     * from entry values or, when those are absent, from exit values. Non-object values and misses
     * give null.
     */
    JObjectValue pointToAnyJObjectBauble(Invocation inv, double x, double y) {
        int whichArg = pointToArgumentBauble(inv, x, y);
        if (whichArg >= 0) {
            final TupleValue argValues = inv.argValues();
            if (argValues != null) {
                Value thisArg = argValues.value(whichArg);
                if (thisArg.isJObject()) {
                    return (JObjectValue)thisArg;
                }
            }
        }
        
        int whichField = pointToFieldBauble(inv,x,y);
        if (whichField >= 0) {
            TupleValue fieldValues = inv.fieldValuesAtEnter();
            if (fieldValues == null)
                fieldValues = inv.fieldValuesAtExit();
                
            if (fieldValues != null) {
                Value thisField = fieldValues.value(whichField);
                if (thisField.isJObject()) {
                    return (JObjectValue)thisField;
                }
            }
        }
        
        boolean pointsToReturn = pointToReturnBauble(inv, x, y);
        if (pointsToReturn) {
            final Value returnValue = inv.returnValue();
            if ((returnValue != null) && (returnValue.isJObject())) {
                return (JObjectValue)returnValue;
            }
        }
        
        return null;
    }
    
    /**
     * Index of the argument bauble under (x, y), or -1; x must be relative to the thread column.
     * It recomputes drawInvocation's visibility rules with a nominal 4-cell box and takes the
     * depth column from x. Example: x = 170 gives depth 2 and a box starting at 160, with argument
     * i at 160 plus one pixel plus i bauble widths.
     */
    int pointToArgumentBauble(Invocation inv, double x, double y) {
        if (showingArgumentBaubles()) {
            JCanvas c = jcanvas();
            double w = cellWidth() * 4; // TO DO: find related method    

            if (w * c.xscale() > 20) {
                double object_topY = getObjectBarTopY(inv);
                double object_bottomY = getObjectBarBottomY(inv);
                double h = Math.abs(object_bottomY - object_topY);
                double fontheight = ((double)c.getFont().getSize()) / c.yscale();

                if (h > (getBaubleHeight() * getMethodBaubleLinesNeeded(inv)) + 1.1*fontheight) {
                        if ((3d/4)*w > (3 * getBaubleWidth())) {
                            double topY = getArgumentsBaubleTopY(inv);
                            double bottomY = getArgumentsBaubleBottomY(topY); 
                            if (y <= bottomY) {
                                int depth = (int)(x / cellWidth() / 4);

                                double leftMostForInvocation = depth * cellWidth() * 4;
                                
                                for (int i = 0; i < inv.message().numArguments(); i++) {
                                        double leftX = getArgumentValuePositionX(leftMostForInvocation, i);
                                        double rightX = leftX + getBaubleWidth();
                                    if ((x >= leftX) && (x <= rightX)) {
                                        return i;
                                    }
                                }
                            }
                    }
                }
            }           
        }
        return -1;
    }
    
    /**
     * Field index under (x, y), or -1, following drawFieldBaubles' layout from the bar's top. The
     * index counts hidden fields too, so it indexes the value tuples directly.
     */
    int pointToFieldBauble(Invocation inv, double x, double y) {
        if (showingFieldBaubles()) {
            final double w = cellWidth() * 4;
            if (jcanvas().xscale() * w > 20) {
                final double fieldBaubleHSpace = w / 4;
                final int fieldBaublesPerRow = fieldBaublesPerRow(fieldBaubleHSpace);
                final int fieldBaubleRows = fieldBaubleRows(inv, fieldBaublesPerRow);
                final double yTopOffset = getObjectBaubleYOffset();
                final double xLeftOffset = getObjectBaubleXOffset(fieldBaubleHSpace, fieldBaublesPerRow);

                final double object_topY = getObjectBarTopY(inv);
                final double object_bottomY = getObjectBarBottomY(inv);
                double h = Math.abs(object_bottomY - object_topY);

                if (fieldBaublesPerRow > 0) {
                    double thresholdY = yTopOffset + (getBaubleHeight() * fieldBaubleRows);
                    if (h > thresholdY) {
                        int depth = (int)(x / cellWidth() / 4);
                        double leftMostForInvocation = depth * w;
                        double leftMostForObject = leftMostForInvocation + (w * 3 / 4);
                        double leftMostBaubleX = leftMostForObject + xLeftOffset;

                        int whichField = 0;

                        double slidingY = object_topY + yTopOffset;
                        for (int row = 0; row < fieldBaubleRows; row++) {
                            double topY = slidingY;
                            double bottomY = topY + getBaubleHeight();
                            double slidingX = leftMostBaubleX;
                            for (int column = 0; (column < fieldBaublesPerRow) && (whichField < inv.object().numFieldsIncludingInherited()); column++, whichField++) {
                                final JField f = inv.object().getFieldIncludingInherited(whichField); // can I assume it is the same every time?
                                if (showThisField(f)) {
                                    double leftX = slidingX;
                                    double rightX = leftX + getBaubleWidth();
                                    if ((y >= topY) && (y <= bottomY) && (x >= leftX) && (x <= rightX)) {
                                        return whichField;
                                    } 
                                    slidingX += getBaubleWidth();
                                }
                            }
                            slidingY += getBaubleHeight();
                        }
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * True when (x, y) lies on the return bauble, using drawInvocation's width, height and row
     * rules; void methods and hidden returns give false.
     */
    boolean pointToReturnBauble(Invocation inv, double x, double y) {
        if (showingReturnBaubles()) {
            JCanvas c = jcanvas();
            if (!inv.message().returnsVoid()) {
                double w = cellWidth() * 4;
                if (w * c.xscale() > 20) {
                    double object_topY = getObjectBarTopY(inv);
                    double object_bottomY = getObjectBarBottomY(inv);
                    double h = Math.abs(object_bottomY - object_topY);
                    double fontheight = ((double)c.getFont().getSize()) / c.yscale();

                    if (h > (getBaubleHeight() * getMethodBaubleLinesNeeded(inv)) + 1.1*fontheight) {
                            if ((3d/4)*w > (3 * getBaubleWidth())) {
                                double topY = getReturnBaubleTopY(inv);
                                double bottomY = getReturnBaubleBottomY(topY);
                                if (y <= bottomY) {
                                    int depth = (int)(x / cellWidth() / 4);
                                    double leftMostForInvocation = depth * cellWidth() * 4;
                                    double leftX = getReturnValuePositionX(leftMostForInvocation);
                                    double rightX = leftX + getBaubleWidth();
                                    if ((x >= leftX) && (x <= rightX)) {
                                        return true;
                                    }
                                }
                        }
                    }           
                }
            }
        }
        return false;
    }
    

        /**
         * Popup for a thread column; thread is null for the GC column. 'Add this thread' is
         * enabled only when the current selection holds threads. The thread is remembered for
         * actionPerformed.
         */
        protected void popupOn(JThread thread, double x, double y) {
                JCanvas canvas = jcanvas();
                if (canvas == null) return;

                _popupThread = thread;
                final Object popup = _menuFactory.createPopupMenu();
                Object m;
                
                m = _menuFactory.createMenuItem(SHOW_THIS_THREAD_ONLY);
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);

                m = _menuFactory.createMenuItem(HIDE_THIS_THREAD);
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);

                _menuFactory.addSeparator(popup);
                
                m = _menuFactory.createMenuItem(SELECT_SINGLE_THREAD);
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);
                
                m = _menuFactory.createMenuItem(SELECT_ADD_THREAD);
        _menuFactory.setEnabled(m, _selectionmodel.type() == ThreadDataAdapter.type());
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);

                _menuFactory.addSeparator(popup);

        _menuFactory.buildSelectedMenu(_view, popup, workspace());
        
                // x and y are canvas coordinates; denormX/denormY turn them back into component
                // pixels for the popup.
                _menuFactory.showPopupMenu(popup, canvas, canvas.denormX(x), canvas.denormY(y));
        }

        /**
         * Popup for an invocation: repetition items, selection-based items, then a select or add
         * item depending on whether invocations are already selected. Advanced mode adds the
         * subtree item, and live-value items for the invocation's message come last.
         */
        protected void popupOn(Invocation inv, double x, double y) 
        {
                JCanvas canvas = jcanvas();
                if (canvas == null) return;
                _popupInv = inv;
                final Object popup = _menuFactory.createPopupMenu();
                Object m;

                m = _menuFactory.createMenuItem(DETECT_REPET);
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);

                m = _menuFactory.createMenuItem(REMOVE_REPET);
                _menuFactory.add(popup, m);
                _menuFactory.addActionListener(m, this);
                
                _menuFactory.addSeparator(popup);                                                    

        _menuFactory.buildSelectedMenu(_view, popup, workspace());
                _menuFactory.addSeparator(popup);

        if (!_selectionmodel.isEmpty() && _selectionmodel.type() == InvocationDataAdapter.type()) {
                        Object addInvocation = _menuFactory.createMenuItem(SELECT_ADD_INVOCATION);
                        _menuFactory.add(popup, addInvocation);
                        _menuFactory.addActionListener(addInvocation, this);
                } else {
                        Object selectInvocation = _menuFactory.createMenuItem(SELECT_SINGLE_INVOCATION);
                        _menuFactory.add(popup, selectInvocation);
                        _menuFactory.addActionListener(selectInvocation, this);
                }

                if (Torrerio.advancedFeaturesEnabled()) {
                        Object selectInvocationAndSubtree = _menuFactory.createMenuItem(SELECT_INVOCATION_AND_SUBTREE);
                        _menuFactory.add(popup, selectInvocationAndSubtree);
                        _menuFactory.addActionListener(selectInvocationAndSubtree, this);
                }

        _menuFactory.addSeparator(popup);


        Torrerio.getLiveConfiguration().addLiveValuesMenuStuff(_menuFactory, popup, inv.message(), inv);

                _menuFactory.showPopupMenu(popup, canvas, canvas.denormX(x), canvas.denormY(y));
        }

        /**
         * Buffers inv at depth i and draws the invocation buffered there before. If the new box
         * would end less than a pixel below the buffered box's top, the new one is dropped and the
         * old one kept, which thins out crowded siblings. The old box gets its name only when more
         * than 8 pixels separate its top from the new one's: tops at 100 and 103 at yscale 2 give
         * 6, so no name.
         */
        protected void push(int i, Invocation inv, double x, double y, double w, double h) {
                JCanvas canvas = jcanvas();
                if (i >= MAXINV || canvas == null) return;

                if (_drawArray[i] != null) {
                        double yscale =  canvas.yscale();
                        double spaceforinvoc = (y+h-_y[i]) * yscale;
                        boolean continueDrawingEvenIfOffscreen = false;
                        if (spaceforinvoc < 1) {
                                // this invocation is not visible enough
                                if (continueDrawingEvenIfOffscreen) {
                                    drawBookmarksForInvocation(inv, _x[i], _y[i], _w[i], _h[i]);
                                }
                                return;
                        }

                        double spaceforstring = (y - _y[i]) * yscale;
                        drawInvocation(_drawArray[i], _x[i], _y[i], _w[i], _h[i], spaceforstring > 8);
                }

                _drawArray[i] = inv;
                _x[i] = x;
                _y[i] = y;
                _w[i] = w;
                _h[i] = h;
        }       


        /** call this to redraw the tree. If it is is too expensive, revert to
            calling resetArea and only redraw the visible area. */
        public void redraw() {
        // marks the complete area dirty; the background thread redraws it
                setDirty();
        }

        /**
         * Drops every fold by replacing the map.
         */
        protected void removeLinearPatterns() 
        {
               _foldedInvocations = new Hashtable();
        }
        
    /**
     * Removes the folds of root and of every invocation under it.
     */
    protected void removeLinearPatterns(Invocation root) 
        {
                _foldedInvocations.remove(root);
                int fanout = root.numberOfCallees();
                for (int i=0; i<fanout; i++) {
                        removeLinearPatterns(root.callee(i));
                }
        }

        /** called to notify the draw strategy that this area has been selected */
        public void selected(double x, double y, double w, double h, boolean shiftdown, boolean controldown, boolean metadown) {
                // Converts the rectangle into a range of thread columns and, per column, a depth
                // range (80 units per depth), then selects the outermost invocations covered.
                // Example with GC 300 and trees 800: x = 1250, w = 500 gives column 1 only, from
                // depth 150/80 = 1 to 650/80 = 8. The modifier flags are not used here.
                Vector invocations = new Vector();
                int firstThread = (int)((x-gcWidth())/treeWidth());
                // The last column is capped at the last shown thread.
                int lastThread = (int)Math.min(((x-gcWidth()+w)/treeWidth()),(_threads.size()-1));
                for (int i = firstThread; i <= lastThread; i++) {
        final JThread thread = (JThread)_threads.elementAt(i);
            final double minX = (i == firstThread) ? (x-gcWidth()) % treeWidth() : 0;
            final int minDepth = (int)(minX / cellWidth() / 4);
            
            final double maxX = (i == lastThread) ? (x-gcWidth()+w) % treeWidth() : treeWidth();
            final int maxDepth = (int)(maxX / cellWidth() / 4);
            
            addInvocationsFromSubtree(invocations, _treemodel.root(thread), y, y+h, minDepth, maxDepth, 0);
                }
                // Replaces the selection with the collected invocations.
                _selectionmodel.select(InvocationDataAdapter.type(), invocations);
        }

        /** called to notify the draw strategy that this point has been selected */
        public void selected(double x, double y, boolean shiftdown, boolean controldown, boolean metadown) {
        if (shiftdown) {
                        return;
        }

        // origx and origy keep canvas coordinates for the popups, since x is rewritten to a
        // column-relative value below.
        final double origx=x, origy=y;
                // GC column: with meta down a popup opens for no thread; otherwise the first
                // collected object whose 2-cell strip holds y is selected.
                if (x <= gcWidth()) {
                if (metadown) {
            popupOn((JThread)null, origx, origy);
            return;
        }
            // click in gc area
                        int nr = _gcmodel.numberOfObjects();
                        for (int i=0; i<nr; i++) {
                                JObject o = _gcmodel.object(i);
                                double yo = o.collectionTime() * timescale + titleMargin();
                if (y >= yo && y <= yo + cellHeight()*2) {
                                        _selectionmodel.select(o);
                            return;
                                }
                        }
                        return;
        }

        x -= gcWidth();
        int threadnumber = (int)(x/treeWidth());
        if (threadnumber < 0 || threadnumber >= _threads.size()) {
            return;
        } 
        JThread thread = (JThread)_threads.elementAt(threadnumber);
        x %= treeWidth();

        Invocation selinv = subtreeContains(_treemodel.root(thread), x, y, 0);
        if (selinv != null) {

            // A click on an object-valued bauble adjusts the selection by that object, even with
            // meta down; the control flag is passed on.
            final JObjectValue objValue = pointToAnyJObjectBauble(selinv, x, y);

            if (objValue != null) {
                _selectionmodel.adjustSelection(objValue.getJObject(), controldown);
            } else {
                if (metadown) {
                    popupOn(selinv, origx, origy);
                    return;
                }
                // Elsewhere in the box, the left 3 cells select the method and the right cell, the
                // object bar, selects the object.
                int posx = (int)(x % (cellWidth() * 4));
                if (posx < 3 * cellWidth()) {
                    _selectionmodel.adjustSelection(selinv.message(), controldown);
                } else {
                    _selectionmodel.adjustSelection(selinv.object(), controldown);
                }
            }
        } else if (metadown) {
            popupOn(thread, origx, origy);
        } else {
            // A click in a column but not on an invocation clears the selection.
            _selectionmodel.select((StdInvocation)null);
        }
    }

        /**
         * Sets every checkbox in the Threads menu, GC included.
         */
        public void setAllCheckboxMenuItems(boolean value) {
                if (_optionsmenu == null) return;
                int count = _menuFactory.getItemCount(_optionsmenu);
                for (int i = 0; i < count; i++) {
                        Object item = _menuFactory.getItem(_optionsmenu, i);
                        if (_menuFactory.isCheckbox(item)) {
                                _menuFactory.setCheckboxState(item, value);
                        }
                }
        }

        public void setCheckboxMenuItem(String name, boolean value) {
                if (_optionsmenu == null) return;
                int count = _menuFactory.getItemCount(_optionsmenu);
                for (int i = 0; i < count; i++) {
                        Object item = _menuFactory.getItem(_optionsmenu, i);
                        if (_menuFactory.isCheckbox(item) && 
                        _menuFactory.getLabel(item).equals(name)) {
                                _menuFactory.setCheckboxState(item, value);
                        }
                }
        }       

    public boolean showingArgumentBaubles() {
        return _showArgumentBaubles;
    }
    
    public boolean showingDynamicFieldBaubles() {
        return _showDynamicFieldBaubles;
    }
    
    public boolean showingFieldBaubles() {
        return showingDynamicFieldBaubles() || showingStaticFieldBaubles() || showingFinalFieldBaubles();
    }
    
    public boolean showingFinalFieldBaubles() {
        return _showFinalFieldBaubles;
    }
    
    public boolean showingReturnBaubles() {
        return _showReturnBaubles;
    }
    
    public boolean showingStaticFieldBaubles() {
        return _showStaticFieldBaubles;
    }
    
    /**
     * Static wins over final: a static final field follows the static flag, other final fields the
     * final flag, and the rest the instance flag.
     */
    boolean showThisField(JField f) {
        if (f.isStatic())
            return showingStaticFieldBaubles();
        if (f.isFinal())
            return showingFinalFieldBaubles();
        
        return showingDynamicFieldBaubles();
    }
    
        /**
         * Unregisters all four event subscriptions and stops the drawing thread.
         */
        public void shutdown() 
        {
                SelectionEvent.unregister(this);
                WorkspaceChangeEvent.unregister(this);
                UpdateEvent.unregister(this);
                
                BookmarkEvent.unregister(this);
                
        BgDrawingThread.forceStop(_bgDrawThread);
        _bgDrawThread = null;
        }



        private void sort() {
                _threads.sort();
        }
        
        public String status() {
                return _status;
        }       

        /**
         * Fires a StatusEvent only when the text changes, so repeated mouse moves over one spot
         * send one event.
         */
        protected void status(String s) {
                if (!_status.equals(s)) {
                        _status = s;
                        StatusEvent.deliver(new StatusEvent(this, _status));
                }
        }

        /** Starting from the subtree defined by inv, determine whether the position defined by x,y is 
            contained inside a leaf. x is the relative position inside a thread. */
        protected Invocation subtreeContains(Invocation inv, 
                                                                                 double xs, double ys, int d) 
        {              
                if (inv == null) {
                        return null;
                }

                // Depth column of the point, 80 units each. The search descends until the
                // recursion depth reaches it, and gives up once it is past it.
                int depth = (int)(xs / cellWidth() / 4);
                if (d == depth ) {
                        return inv;
                }

                if (d > depth) {
                        // we are too deep inside already
                        return null;
                } 

                LinearPattern lp = null;
                // Folds are considered only when the point lies beyond the start of the repetition
                // panel, (d + 1) × 4 + 2 cells; nearer points search the callees as if nothing
                // were folded.
                if (xs/cellWidth() > (d+1)*4 + 2) {
                        lp = linearPattern(inv);
                }

                int fanout = inv.numberOfCallees();
                for (int i=0; i<fanout; i++) {

                        Invocation calleeinv = inv.callee(i);
                        // A callee starting below ys ends the search with no match.
                        if (ys < calleeinv.start()* timescale + titleMargin()) {
                                return null;
                        }

                        int repet;
                        if (lp != null && (repet = lp.repetition(i)) != 1) {
                                final int len = lp.length(i);
                                if (i >= fanout) {
                                        return null;
                                }
                                double startrec = inv.callee(i).start()*timescale + titleMargin();
                                double endrec = inv.callee(i+repet*len-1).end()*timescale + titleMargin();
                                if (ys >= startrec && ys <= endrec) {
                                        // Points right of the magnified callees, past (d + 1) × 4
                                        // + 7 cells, hit nothing.
                                        if (lp != null && repet > 1 && xs/cellWidth() > (d+1)*4 + 7) {
                                                // simple repetition
                                                return null;
                                        }
                                        // Same magnification as drawRepetition, with titleMargin
                                        // as the offset, mapping ys back to a callee of the first
                                        // occurrence.
                                        double heightrec = endrec-startrec;
                                        double endword = 
                                                inv.callee(i+len-1).end()*timescale+ titleMargin();
                                        double heightword = endword - startrec; 
                                        if (heightword < 0) {
                                                heightword = 0;
                                        }

                                        double ratio = 1;
                                        if (heightword > 0) {
                                                ratio = (endrec-startrec)/heightword * 0.9f;
                                        }
                                        for (int j=0; j<len; j++) {
                                                Invocation kid1 = inv.callee(i+j);
                                                double start1 = kid1.start()*timescale + titleMargin();
                                                double end1 = kid1.end()*timescale+titleMargin();
                                                double h1 = end1-start1;
                                                double startmag = startrec + (start1-startrec)*ratio + heightrec/20d;
                                                double hmag = h1*ratio;

                                                if (ys < startmag) {
                                                        return null;
                                                } else if (ys < startmag + hmag) {
                                                        // we discover the real invocation!
                                                        return kid1;
                                                }
                                        } // for j...
                                } // if y...
                                // Skips the rest of the run.
                                i += len * repet -1;
        } else if (calleeinv.end() == -1 || calleeinv.end()* timescale + titleMargin() >= ys) {
            // the first child not yet ended at ys is the only candidate
            return subtreeContains(calleeinv, xs, ys, d+1);
        }
        }
        return null;
    }

    public String title() 
        {
                return "Execution ";
        }

    /**
     * Height of the title band; every time-to-y conversion adds it.
     */
    protected int titleMargin() {
        return 40; 
    }

        /**
         * Column width in canvas units: 4 cells per level for 10 levels, plus 10 more levels for
         * each full 10 of _maxdepth. Depth 5 gives 800; depth 23 gives (10 + 20) × 80 = 2400. When
         * _maxdepth is 0 it is first taken from the thread roots.
         */
        protected int treeWidth() {
                if (_maxdepth == 0) {
                        Enumeration threads = _threads.elements();
                        while (threads.hasMoreElements()) {
                                JThread thread = (JThread)threads.nextElement();
                                Invocation root = _treemodel.root(thread);
                                if (root == null) continue;
                                int depth = root.depth();
                                if (depth > _maxdepth) { 
                                        _maxdepth = depth;
                                }
                        }
                } 
                
                // TO DO: when narrower, keep 4 levels of depth more than what is discovered
                return cellWidth()*4*(10 + (_maxdepth/10)*10);
        }

        public void updateMappings() {
                redraw();
        }

    /**
     * Masks the argument, return and instance-field flags with what the trace records (&=), so a
     * cleared flag stays off until the user sets it again; static and final flags are not masked.
     * Then syncs any checkboxes that exist.
     */
    public void updateValueBaubleOptions() {
        if (_transceiver != null) {
            _showArgumentBaubles &= _transceiver.traceHasArgValueEvents();
            _showReturnBaubles &= _transceiver.traceHasReturnValueEvents();
            _showDynamicFieldBaubles &= _transceiver.traceHasFieldValueEvents();
        }
        if (_showArgumentsCheckbox != null) {
                _menuFactory.setCheckboxState(_showArgumentsCheckbox, showingArgumentBaubles());
        }
        if (_showReturnsCheckbox != null) {
                _menuFactory.setCheckboxState(_showReturnsCheckbox, showingReturnBaubles());
        }
        if (_showDynamicFieldsCheckbox != null) {
                _menuFactory.setCheckboxState(_showDynamicFieldsCheckbox, showingDynamicFieldBaubles());
        }
        if (_showStaticFieldsCheckbox != null) {
                _menuFactory.setCheckboxState(_showStaticFieldsCheckbox, showingStaticFieldBaubles());
        }
        if (_showFinalFieldsCheckbox != null) {
                _menuFactory.setCheckboxState(_showFinalFieldsCheckbox, showingFinalFieldBaubles());
        }
    }
    
        /** Return the width requested by the draw */
        public double width() {
                // With a 300-wide GC column and three 800-wide threads: 300 + 2400 + 1 = 2701.
                return gcWidth() + _threads.size()*treeWidth() + 1;
        }

    /**
     * Picks the shown threads by the burst strategy (known, active, or all threads), then zooms to
     * the burst's time span.
     */
    public void zoomToBurst(Burst burst) {
        if (_threadBurstZoomingStrategy == ON_BURST_LOAD_ONLY_KNOWN_THREADS) {
            loadThreads(burst.knownThreads());
        } else if (_threadBurstZoomingStrategy == ON_BURST_LOAD_ONLY_ACTIVE_THREADS) {
            loadThreads(burst.activeThreads());
        } else {
            loadAllThreads();
        }
        zoomToTimeInterval(burst.getStartTime(), burst.getEndTime());
    }

        /**
         * Zooms to the first burst in the selection; query errors are ignored.
         */
        public void zoomToSelectedBurst() {
            try {
                    DataSet selectedBursts = Torrerio.selectionModel().castOrTransform(_workspace.base(), 
                                    BurstDataAdapter.type(), 
                                    null);
                    if (selectedBursts.getRowCount() >= 1) {
                            Burst b = (Burst)selectedBursts.getObject(0);
                            zoomToBurst(b);
                    }
            } catch (QueryEvaluationException e) {
            }                       
        }

    public void zoomToTimeInterval(long startTime, long endTime) {      
        setDirty(); // mark complete area dirty to avoid inconsistency
        zoomToTimeInterval_real(startTime, endTime);
    }
    
    /**
     * Zooms so the interval fills the view height, under _redrawMonitor so bgRedraw cannot draw
     * mid-change. _maxdepth is reset so treeWidth is derived again, and the origin and scales are
     * reset so the whole canvas fits. The interval, at least 10 units tall and padded 15% above
     * and below, is zoomed, then zoomed again with 1.5 bookmark heights more on each side.
     * Example: times 1000 to 3000 give y 140, height 200, padding 30, so 110 to 370 before the
     * bookmark room.
     */
    public void zoomToTimeInterval_real(long startTime, long endTime) {
        synchronized(_redrawMonitor) {
                JCanvas c = jcanvas();
                _maxdepth = 0;
        resetArea();
        c.resetOrigin();

                int visibleWidth = c.getVisible().width;
                double canvasWidth = c.width();
                int visibleHeight = c.getVisible().height;
                double canvasHeight = c.height();

                c.xscale(visibleWidth / canvasWidth);
                c.yscale(visibleHeight / canvasHeight);
        
                double topY = startTime * timescale + titleMargin();
                double height = (endTime - startTime) * timescale;
            double leftX;
            double width;
            
            leftX = c.left();
            width = c.width();

                if (height < 10) {
                    height = 10;
                }
                double paddingRatio = 0.15;
                double scaleBack = height * paddingRatio;
                double nicetopY = topY - scaleBack;
                double niceheight = height + 2d * scaleBack;

                c.zoomRect(leftX, nicetopY, width, niceheight);
            double bookmarkHeight = 1.5 * c.getBookmarkHeight(); // hack!
            c.zoomRect(leftX, nicetopY - bookmarkHeight, width, niceheight + 2d * bookmarkHeight); // hack!
        
            redraw(); // should be dirty!
        }
    }
}
