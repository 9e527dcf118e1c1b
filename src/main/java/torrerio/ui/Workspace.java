package torrerio.ui;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.FilterClassification;
import torrerio.data.Schema;
import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.main.Torrerio;
import torrerio.mapping.ClassificationEditor;
import torrerio.mapping.DiscreteColorScheme;
import torrerio.mapping.FilterMapping;
import torrerio.mapping.Mapping;
import torrerio.tasks.Transformation;
import torrerio.trace.XMITrace;
import torrerio.views.CallTreeView;
import torrerio.views.Histogram;
import torrerio.views.Pattern;
import torrerio.views.ReferencePattern;
import torrerio.views.SummaryPattern;
import torrerio.views.TableView;

/**
 * A Workspace is a Frame which maintains both the GUI required to support
 * trace monitoring (e.g. live connect) and critical information about a single
 * current session with Torrerio. A primary job is to maintain the set of Slices
 * in use at any one time.
 * 
 */

public class Workspace extends JFrame implements WindowListener,
        ActionListener, TraceProgressHandler, FilterChangeHandler {

    //--- Workspace ---------------------------------------------------------

    // A vector of all of the viewable workspaces
    protected static Vector _workspaces = new Vector();

    // A counter of workspace names in use.
    protected static int _nextWorkspace = 1;

    // The number of workspaces created. Used for effective cascade positions
    protected static int _nextWindowLocation = 0;

    // We should keep track of Views in order to glean the set
    // of Objects that the user might be interested in seeing
    // animate.
    protected Vector _views;

    // The main menu.
    protected JMenuBar _menuBar;
    protected JMenu _fileMenu, _liveMenu, _viewsMenu, _windowsMenu, _helpMenu, _searchMenu;
    protected JMenuItem _openTraceMenuItem, _liveConnectMenuItem;

    //The classification editor for this workspace
    protected ClassificationEditor _classificationEditor;

    // Panel that displays relevant trace information.
    protected TraceMonitor _traceMonitor;

    // Optional view filter dialog
    protected FilterBox _filterBox;

    // The textual tag associated with this workspace
    protected String _name;

    // A slice that includes all objects subsumed in this workspace
    protected Slice _base;

    // A information about 0 or more subsets of the base slice
    // Note that we should operate under the assumption
    // that subsets are mutually exclusive.
    protected Vector _subsets;

    // The mapping to use for principal classification.
    protected FilterMapping _filterMapping;

    /**
     * These labels are also the command keys matched in actionPerformed.
     */
    private static final String HELP = "Help";
    private static final String ABOUT = "About...";
    
    private static final String EMPTY_WORKSPACE = "Create a New Workspace";
    private static final String RENAME_WORKSPACE = "Rename Workspace...";
    private static final String CLOSE_WORKSPACE = "Close Workspace";
    private static final String EXIT_TORRERIO = "Exit Torrerio";
    
    private static final String OPEN_TRACE = "Open a Trace File...";
    private static final String CONNECT = "Connect to a Java VM...";
    private static final String FILTER_TRACE = "Set Trace Filter...";
    private static final String LIVE_CONFIGURATION = "Live Configuration...";
    private static final String EXPORT_XMI = "Export XMI Trace...";
    
    private static final String HIDE_ALL = "Hide All";
    private static final String SHOW_ALL = "Show All";
    private static final String CLOSE_ALL = "Close All";
    
    private static final String SHOW_CLASSIFICATION = "Classification Editor";
    
    private static final String BLEND = "Blend Colors when Slices Overlap";
    
    final static boolean _showLiveMenu = true;
    final static boolean _showSearchMenu = true;
    
    /* The WindowsLookAndFeel class definition. */
    static Class cachedWindowsLookAndFeelClass;

    /**
     * Instantiate a Workspace with a new name that starts with an empty base
     * Slice.
     */
    public Workspace() {

        this(generateNameFromTraceFile(), null);
    }

    /**
     * Instantiate a Workspace with the given name and no special base slice.
     * 
     * @param name
     *            String
     */
    public Workspace(String name) {

        this(name, null);
    }

    /**
     * Instantiate a Workspace with the given name and Slice.
     * 
     * @param name
     *            String
     * @param slice
     *            Slice
     */
    public Workspace(String name, Slice slice) {

        // The order of these steps matters. _views must exist before createGUI() because
        // updateWindowsMenu() reads its size. _filterMapping must exist before createGUI() because
        // updateFileMenu() reads matchAllBuckets(). This workspace registers for filter-change
        // events before the event for _base is delivered, so its own handle() may receive that
        // event. handle() only queues its follow-up through invokeLater and never delivers it
        // within this call.
        super();
        setName(name);
        _views = new Vector();
        _workspaces.addElement(this);

        Torrerio.registerComponent(this);
        TraceProgressEvent.register(this);
        FilterChangeEvent.register(this);
        if (slice == null) {
            _base = new Slice();
        } else {
            _base = new Slice(slice);
        };
        _base.options().setFilterInvocationsBasedOnObjectClass(true);
        _base.options().setIncludeCallees(true);
        _base.setName("Workspace");
        _subsets = new Vector();
        new FilterChangeEvent(_base, FilterChangeEvent.ADDED).deliver();
        createFilterMapping();

        addWindowListener(this);
        createGUI();
        /*
         * The frame is made a little smaller under the Windows look and feel.
         */
        Class lookAndFeelClass = UIManager.getLookAndFeel().getClass();
        Class windowsClass = cachedWindowsLookAndFeelClass;
        if (windowsClass == null) {
            try {
                // The class is looked up once and cached in a static field for all later
                // workspaces. A JDK that cannot load it is not using that look and feel, so the
                // frame gets the other size.
                windowsClass = Class.forName("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (ClassNotFoundException e) {
            };
            cachedWindowsLookAndFeelClass = windowsClass;
        };
        if (lookAndFeelClass == windowsClass) {
            setSize(400, 140);
        } else {
            setSize(400, 165);
        };

        /*
         * Cascade the new window from the upper left corner.
         */
        Point location = nextWindowLocation();
        setLocation(location.x, location.y);

        // The frame is shown only after its size and location are set, so it never appears at a
        // default position first.
        show();
    }

    /**
     * Instantiate a Workspace with the given base Slice.
     * 
     * @param slice
     *            Slice
     */
    public Workspace(Slice slice) {

        this(generateName(), slice);
    }
    /**
     * Perform a command based on the chosen menu item.
     * 
     * @param e
     *            the event that triggered the action
     */
    public void actionPerformed(ActionEvent e) {

        // Commands are dispatched by the text of the menu item, not by the item object. Each label
        // constant is therefore both the visible menu text and the command key. Two items with the
        // same text would run the same branch, and changing a constant changes both at once. The
        // Tracing items other than LIVE_CONFIGURATION have their own listeners and never reach
        // this method.
        if (e.getSource() instanceof JMenuItem) {
            String label = ((JMenuItem) e.getSource()).getText();
            if (label.equals(OPEN_TRACE)) {
                openTraceFile();
            } else if (label.equals(CONNECT)) {
                Torrerio.getLiveConfiguration().connectToJVM(this);
            } else if (label.equals(FILTER_TRACE)) {
                _filterBox = new FilterBox(this);
                _filterBox.setVisible(true);
            } else if (label.equals(EXPORT_XMI)) {
                String filename = ExportDialog.openExportDialog("Export trace to an XMI file",
                        this, "trace.xmi");
                if (filename != null) {
                    XMITrace.export(filename);
                }
            } else if (label.equals(LIVE_CONFIGURATION)) {
                Torrerio.getLiveConfiguration().getConfigurationWindow(this)
                        .setVisible(true);
                    } else if (label.equals(EMPTY_WORKSPACE)) {
                new Workspace();
            } else if (label.equals(RENAME_WORKSPACE)) {
                promptRename();
            } else if (label.equals(BLEND)) {
                // The cast holds only because BLEND is the one JCheckBoxMenuItem built with this
                // workspace as its listener. The state is read from the item after Swing has
                // toggled it.
                _filterMapping.setMatchAllBuckets(((JCheckBoxMenuItem) e
                        .getSource()).getState());
                new WorkspaceChangeEvent(this, WorkspaceChangeEvent.VISUAL_CHANGE)
                        .deliver();
            } else if (label.equals(CLOSE_WORKSPACE)) {
                if (_workspaces.size() == 1) {
                    promptExitTorrerio();
                } else {
                    shutdown();
                }
            } else if (label.equals(EXIT_TORRERIO)) {
                promptExitTorrerio();
            } else if (label.equals(HIDE_ALL)) {
                hideAllViews();
            } else if (label.equals(SHOW_ALL)) {
                showAllViews();
            } else if (label.equals(CLOSE_ALL)) {
                closeAllViews();
            } else if (label.equals(SHOW_CLASSIFICATION)) {
                _classificationEditor.setVisible(true);
            } else if (label.equals(HELP)) {
                Torrerio.popupBrowser("index.htm");
            } else if (label.equals(ABOUT)) {
              AboutBox theAboutBox = new AboutBox(this);
              theAboutBox.setVisible(true);
            }
        }
    }

    /**
     * Add a Slice to the vector of subsets.
     * 
     * @param slice
     *            a Slice
     */
    protected void addSubset(Slice slice) {

        // Subsets are appended, so insertion order sets their priority in slice(Data). The slice
        // gets no explicit color here, unlike the base, which is added in gray.
        _subsets.addElement(slice);
        _filterMapping.addSlice(slice, null);
    }

    /**
     * Add an objects-specific intervening Slice Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param object
     *            the focus of the new Slice
     * @param exclude
     *            whether to exclude this object when evaluating this slice
     */
    public void addSubsetFromObject(Data object, boolean exclude) {

        Vector objects = new Vector(1);
        objects.addElement(object);
        // The adapter is taken from the object, so object must not be null.
        addSubsetFromObjects(object.adapter(), objects, exclude);
    }

    /**
     * Add an objects-specific intervening Slice Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param type 
     *            the type of the focus objects
     * @param objects
     *            Enumeration of focus objects
     * @param exclude
     *            whether to exclude these objects when evaluating this slice
     */
    public void addSubsetFromObjects(DataAdapter type, Enumeration objects,
            boolean exclude) {

        Vector vector = new Vector();
        while (objects.hasMoreElements()) {
            vector.addElement(objects.nextElement());
        };
        addSubsetFromObjects(type, vector, exclude);
    }

    /**
     * Add an objects-specific intervening Slice. Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param type 
     *            the type of these focus objects
     * @param objects
     *            Vector of focus objects
     * @param exclude
     *            whether to exclude these objects when evaluating this slice
     */
    public void addSubsetFromObjects(DataAdapter type, Vector objects,
            boolean exclude) {

        // The adapter's own attribute is used, so the focus objects themselves serve as the filter
        // values.
        addSubsetFromValues(type, type.getThisAttribute(), objects, exclude);
    }

    /**
     * Add an objects-specific intervening Slice Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param sliceName 
     *            the name for the new slice
     * @param adapter 
     *            the type of the focus object
     * @param attribute
     *            index of the attribute for this filter
     * @param values
     *            Vector of focus values
     * @param exclude
     *            whether to exclude these objects when evaluating this slice
     */
    public void addSubsetFromValues(String sliceName, DataAdapter adapter,
                                    int attribute, Vector values, 
                                    boolean exclude) {

        Slice slice = 
            Slice.createSliceFromValues(base(), adapter, attribute, values, exclude);
        // A null or empty name keeps whatever name createSliceFromValues gave the slice.
        if (sliceName != null && sliceName.length() > 0) {
            slice.setName(sliceName);
        }
        // The subset is added before the event is delivered, so interestedIn() already finds it in
        // _subsets.
        addSubset(slice);
        new FilterChangeEvent(slice, FilterChangeEvent.ADDED).deliver();
    }

    /**
     * Add an objects-specific intervening Slice Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param adapter 
     *            the type of the focus object
     * @param attribute
     *            index of the attribute for this filter
     * @param values
     *            Vector of focus values
     * @param exclude
     *            whether to exclude these objects when evaluating this slice
     */
    public void addSubsetFromValues(DataAdapter adapter, int attribute,
            Vector values, boolean exclude) {

        addSubsetFromValues(null, adapter, attribute, values, exclude);
    }

    /**
     * Add an objects-specific intervening Slice Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param type 
     *            the type of the focus objects
     * @param objects
     *            Enumeration of focus objects
     */
    public void addSubsetsFromObjects(DataAdapter type, Enumeration objects) {

        Vector vector = new Vector();
        while (objects.hasMoreElements()) {
            vector.addElement(objects.nextElement());
        };
        addSubsetsFromValues(type, type.getThisAttribute(), vector);
    }

    /**
     * Add one intervening Slice per value. Possibly used to highlight or
     * ignore certain objects.
     * 
     * @param adapter 
     *            the type of the focus object
     * @param attribute
     *            index of the attribute for this filter
     * @param values
     *            Vector of focus values
     */
    public void addSubsetsFromValues(DataAdapter adapter, int attribute,
            Vector values) {

        Vector newSlices = new Vector();

        Enumeration v = values.elements();
        while (v.hasMoreElements()) {

            // Each value gets its own single-element slice, added in the order the values are
            // given. One FilterChangeEvent carries all the new slices. With an empty values
            // vector, no slice is added, but an event with an empty vector is still delivered.
            Vector value = new Vector(1);
            value.addElement(v.nextElement());
            
            Slice slice = 
              Slice.createSliceFromValues(base(), adapter, attribute, value, false);
            
            addSubset(slice);
            newSlices.addElement(slice);
        };
        new FilterChangeEvent(newSlices, FilterChangeEvent.ADDED).deliver();
    }

    /**
     * Add a View to the Vector of views known for this workspace.
     * 
     * @param view
     *            a View
     */
    protected void addView(View view) {

        _views.addElement(view);
        updateWindowsMenu();
        // The workspace listens to each view's frame, so that frame's closing, activation and
        // deactivation are handled by the window listener methods here.
        view.getFrame().addWindowListener(this);
    }

    /**
     * @return the base Slice.
     */
    public Slice base() {

        return _base;
    }

    /**
     * Close all views associated with this workspace.
     */
    protected void closeAllViews() {

        // Each pass takes the first element because removeView() shrinks the vector. Walking by
        // index instead would skip every other view.
        while (_views.size() > 0) {
            View view = (View) _views.firstElement();
            view.shutdown();
            removeView(view);
        }
    }

    /**
     * Return the correct Color to use for a given Slice
     * presuming the default mapping.
     * 
     * @param slice
     *            Slice
     * @return Color
     */
    public Color color(Slice slice) {

        // A bucket of -1 means the slice is not in the mapping, and it is then drawn in the
        // scheme's unknown color.
        int bucket = ((FilterClassification) _filterMapping.classification())
                .bucketFromSlice(slice);
        int numBuckets = _filterMapping.classification().numBuckets();
        Color color;
        if (bucket == -1) {
            color = _filterMapping.colorScheme().unknown();
        } else {
            color = _filterMapping.colorScheme().color(bucket, numBuckets);
        };
        return color;
    }

    /**
     * Create the a FilterMapping for principal classification of objects (and
     * thence Slices).
     */
    protected void createFilterMapping() {

        _filterMapping = new FilterMapping();
        _filterMapping.addSlice(base(), Color.gray);
    }

    /**
     * Builds all of the menus which appear in the menu bar.
     */
    protected void createGUI() {

        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        _menuBar = new JMenuBar();
        _menuBar.setBorderPainted(false);
        setJMenuBar(_menuBar);

        _fileMenu = new JMenu("File");
        _menuBar.add(_fileMenu);
        _viewsMenu = new JMenu("Views");
        _menuBar.add(_viewsMenu);
        _windowsMenu = new JMenu("Windows");
        _menuBar.add(_windowsMenu);

        // create the Tracing menu
        _liveMenu = new JMenu("Tracing");
        _menuBar.add(_liveMenu);

        // create the Search menu
        _searchMenu = new JMenu("Search");
        updateSearchMenu(_searchMenu);
        _menuBar.add(_searchMenu);
        
        _helpMenu = new JMenu("Help");
        _menuBar.add(_helpMenu);
        
        //Make a classification editor if needed.
        if (Torrerio.advancedFeaturesEnabled()) {
            _classificationEditor = new ClassificationEditor(this);
        } else {
            _classificationEditor = null;
        }
        
        _traceMonitor = new TraceMonitor(this);
        getContentPane().add(_traceMonitor);

        updateFileMenu();
        updateLiveMenu();
        updateViewsMenu();
        updateWindowsMenu();
        updateHelpMenu();
    }

    /**
     * Create a Slice which contains all the object currently represented in
     * this workspace. Initailly such Slices are simply a complete copy of the
     * base. Further edits make the new slice more specific.
     */
    public void createSubset() {

        // A new subset starts as a copy of the base. Because it is newest, it claims every object
        // the base accepts until it is narrowed.
        Slice slice = new Slice(base());
        addSubset(slice);
        new FilterChangeEvent(slice, FilterChangeEvent.ADDED).deliver();
    }

    /**
     * Delete the slices represented in the enumeration of slices.
     * 
     * @param slices
     *            an Enumeration of Slices
     */
    public void deleteSlices(Enumeration slices) {

        while (slices.hasMoreElements()) {
            Slice slice = (Slice) slices.nextElement();
            // The base slice is skipped here, so this method never removes it. Only shutdown()
            // removes the base. One WorkspaceChangeEvent is delivered after the whole batch, even
            // when nothing was removed.
            if (slice != _base) {
                removeSlice(slice);
            };
        };
        new WorkspaceChangeEvent(this, WorkspaceChangeEvent.STRUCTURE_CHANGE)
                .deliver();
    }

    /**
     * @return a reference to an object implementing the Mapping interface for
     *         the default mapping of objects to Slices.
     */
    public Mapping filterMapping() {

        return _filterMapping;
    }

    /**
     * Find the workspace with a given name.
     * 
     * @param name
     *            String -- a "File->New Workspace..." name
     * @return Workspace
     */
    public static Workspace findWorkspace(String name) {

        // The first workspace with an equal name wins, and null means no match. Names are not
        // forced to be unique, because rename and trace-based naming do not check.
        for (int i = 0; i < _workspaces.size(); i++) {
            Workspace w = (Workspace) _workspaces.elementAt(i);
            if (w.getName().equals(name)) {
                return w;
            };
        };
        return null;
    }

    /**
     * Generate a new and unique Workspace name to use.
     * 
     * @return a String which is the name for a new Workspace.
     */
    protected static String generateName() {

        // The counter advances on every call, starting from 1, so generated names never repeat
        // within a run. Renamed or trace-based names can still equal a generated one.
        String name = new StringBuffer("Workspace ").append(_nextWorkspace)
                .toString();
        _nextWorkspace++;
        return name;
    }

    /**
     * Generate a new Workspace name based on the trace file name.
     * 
     * @return a String which is the name for a new Workspace.
     */
    protected static String generateNameFromTraceFile() {

        String name;
        if (Torrerio.getTrace() != null) {
            // For example, with '/' as the separator, a trace "/tmp/run.trc" gives "Workspace
            // run". Only the last dot is cut, so "a.b.trc" gives "Workspace a.b". This path does
            // not advance _nextWorkspace.
            int slashIndex = Torrerio.getTrace().lastIndexOf(
                    File.separatorChar);
            if (slashIndex == -1) {
                name = Torrerio.getTrace();
            } else {
                name = Torrerio.getTrace().substring(slashIndex + 1);
            };
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex != -1) {
                name = name.substring(0, dotIndex);
            }
            name = new StringBuffer("Workspace ").append(name).toString();
        } else {
            name = generateName();
        };
        return name;
    }

    /**
     * @return a String, this Workspace's name.
     */
    public String getName() {

        return _name;
    }

    /**
     * Return a View associated with a Frame.
     * 
     * @param frame
     *            View's Frame
     * @return View
     */
    protected View getViewFromFrame(Frame frame) {

        for (int i = 0; i < _views.size(); i++) {
            View view = (View) _views.elementAt(i);
            // Frames are compared by identity, and null means the frame belongs to no view of this
            // workspace.
            if (view.getFrame() == frame) {
                return view;
            };
        };
        return null;
    }

    /**
     * Process an event indicating a change in the viewable topology of a
     * Workspace.
     * 
     * @param e
     *            the FilterChangeEvent to be processed.
     */
    public void handle(FilterChangeEvent e) {

        // ADDED and DELETED filter actions become STRUCTURE_CHANGE, and VALIDATED becomes
        // DATA_CHANGE. Every other action, including the MODIFIED sent by modifySliceFromValues,
        // produces no workspace event from here. Delivery is deferred to the event dispatch thread
        // because filter events may arrive from other threads.
        int action = -1;
        switch (e.action()) {
            case FilterChangeEvent.ADDED:
            case FilterChangeEvent.DELETED:
                action = WorkspaceChangeEvent.STRUCTURE_CHANGE;
                break;
            case FilterChangeEvent.VALIDATED:
                action = WorkspaceChangeEvent.DATA_CHANGE;
                break;
        };
        if (action != -1) {
            // The rest of this delivery must happen
            // on the java event dispatch thread.
            final int actionFinal = action;
            Runnable runnable = new Runnable() {
                public void run() {
                    new WorkspaceChangeEvent(Workspace.this, actionFinal)
                            .deliver();
                }
            };
            SwingUtilities.invokeLater(runnable);
        };
    }

    /**
     * Receive a trace progress event
     * 
     * @param e
     *            TraceProgressEvent
     */
    public void handle(TraceProgressEvent e) {

        // Only OPEN and END events (a source opened or ended, as Disconnect ends it) rebuild the
        // File and Search menus. The Tracing menu is rebuilt on every progress event because its
        // enabled states track the live source.
        if (e.eventType() == TraceProgressEvent.OPEN || e.eventType() == TraceProgressEvent.END) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateFileMenu();
                    updateSearchMenu(_searchMenu);
                }
            });
        };
        // Progress comes from the reader's, the sampler's and the event threads at once, so the
        // Tracing menu is rebuilt on the event thread, one rebuild after the other.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateLiveMenu();
            }
        });
    }

    /**
     * Perform a minimization of all the open views in this workspace
     */
    protected void hideAllViews() {

        for (int i = 0; i < _views.size(); i++) {
            ((View) _views.elementAt(i)).iconify();
        }
    }

    /**
     * @param slice
     *            Slice
     * @return true if slice is found in the subsets vector of slices
     */
    public boolean inSubsets(Slice slice) {

        return _subsets.contains(slice);
    }

    /**
     * @param e
     *            a FilterChangeEvent.
     * @return true if the event concerns the base slice or one of the
     *         subsets of this workspace.
     */
    public boolean interestedIn(FilterChangeEvent e) {

        Enumeration slices = e.slices().elements();
        while (slices.hasMoreElements()) {
            Slice slice = (Slice) slices.nextElement();
            // The base is matched by identity, while subsets are matched through Vector.contains,
            // which uses equals.
            if ((slice == base()) || inSubsets(slice)) {
                return true;
            };
        };
        return false;
    }

    /**
     * @param e
     *            a TraceProgressEvent.
     * @return always true.
     */
    public boolean interestedIn(TraceProgressEvent e) {

        return true;
    }

    /**
     * Called by User Interface to explicitly modify a slice representing a set
     * of objects to include the enumeration of values provided, of the values
     * on the attribute represented by the index attribute.
     * 
     * @param slice 
     *            the slice to be modified 
     * @param adapter 
     *            the type to of the values being modifed
     * @param attribute
     *            the index of the attribute
     * @param values
     *            the enumeration of values to be added
     */
    public void modifySliceFromValues(Slice slice, DataAdapter adapter, int attribute,
            Enumeration values, boolean exclude) {

        Vector vector = new Vector();
        while (values.hasMoreElements()) {
            vector.addElement(values.nextElement());
        };
        // The slice is changed in place and announced as MODIFIED, which
        // handle(FilterChangeEvent) does not turn into a workspace event.
        slice.modifyFilterFromValues(adapter, attribute, vector, Slice.RESTRICT, exclude);
        new FilterChangeEvent(slice, FilterChangeEvent.MODIFIED).deliver();
    }

    /**
     * Return the Point for the next Workspace. This amounts to returning a
     * Point that is top-left cascaded based on the number of workspaces which
     * have been created. This point is not based on the number of live
     * Workspace objects which are currently alive, it is currently based on the
     * _nextWindowLocation which we don't reset when windows close. We do,
     * however, arrange to ensure that the location does not take the window off
     * the page.
     * 
     * @return Point to use as new Workspace location
     */
    public static Point nextWindowLocation() {

        int numRows = 6;
        int numColumns = 4;
        int xIncrement = 25;
        int yIncrement = 45;

        // The window counter picks a row and a column. For example, counter 5 gives row 5 and
        // column 1, so the point is (1*25 + 5*25, 5*45) = (150, 225). Counter 7 gives row 1 and
        // column 1, so the point is (50, 45). Positions depend only on how many workspaces have
        // been created, not on how many are open.
        int row = _nextWindowLocation % numRows;
        int col = _nextWindowLocation / 4;
        Point location = new Point(col * xIncrement + row * xIncrement, row * yIncrement);

        _nextWindowLocation++;
        // The counter wraps to 0 after 24 (4 * 6) placements, so later workspaces reuse the
        // earliest positions.
        if (_nextWindowLocation >= (numColumns * numRows)) {
            _nextWindowLocation = 0;
        };

        return location;
    }

    /**
     * Bring up a dialog reporting the exit of TorreRio. Clients in other
     * threads calling System.Exit may result in inproperly disposed widgets..
     */
    public void notifyExit() {

        JOptionPane
                .showMessageDialog(
                        (Frame) null,
                        "Exiting Torrerio",
                        "Exiting Torrerio", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return the number of non-base subsets for this workspace.
     */
    public int numSubsets() {

        return _subsets.size();
    }

    /**
     * Open and read a trace file.
     */
    private void openTraceFile() {
    	
        FileDialog dialog = new FileDialog(this, "Open trace...", FileDialog.LOAD);
        dialog.show();
        String dir = dialog.getDirectory();
        // A cancelled dialog returns a null directory or file, and then no trace is opened.
        if (dir != null) {
            String file = dialog.getFile();
            if (file != null) {
                String fullname = new StringBuffer(dir).append(file)
                        .toString();
                _traceMonitor.setTraceFile(fullname);
            };
        };
    }

    /**
     * Open a new View of a specified type.
     * 
     * @param view
     *            the type of view 
     * @param type 
     *            the type of these focus objects
     * @param selectedOnly
     *            a boolean which is true if the pattern should not show
     *            unselected Slices.
     * @param transformation the transformation to be associated with the view
     * 
     */
    public void openView(int view, DataAdapter type, boolean selectedOnly, 
                         Transformation transformation) {

        // Views are numbered 1 to 6, and any other value opens nothing. The type argument is
        // passed only to the Histogram and the TableView.
        if (view == View.HISTOGRAM) {

            new Histogram(this, type, selectedOnly, transformation);

        } else if (view == View.EXECUTION) {

            new Pattern(this, selectedOnly, transformation);

        } else if (view == View.EXECUTION_PATTERN) {

            new SummaryPattern(this, transformation);

        } else if (view == View.REFERENCE_PATTERN) {

            new ReferencePattern(this, selectedOnly, transformation);

        } else if (view == View.TABLE) {

            new TableView(this, type, selectedOnly, transformation);
        
        } else if (view == View.CALL_TREE) {

            // With a transformation the tree starts from its result, as the other views do.
            new CallTreeView(this, transformation == null ? null : transformation.transform(new DataSet(
                Torrerio.selectionModel().type(), Torrerio.selectionModel().elements()), base()));
        };
    }

    /**
     * Prompt for exiting - bring up YES/NO dialog.
     * 
     * @return boolean true if user selected to exit, otherwsie false.
     */
    public boolean promptExit() {

        // This only asks and returns the answer. Unlike promptExitTorrerio(), it neither closes
        // the source nor exits.
        int result = JOptionPane.showConfirmDialog((Frame) null,
                "Exit Torrerio?", "Exit Torrerio",
                JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            return true;
        };
        return false;
    }

    /**
     * Prompt for exiting - bring up YES/NO dialog and perform appropriate
     * shutdown.
     */
    protected void promptExitTorrerio() {

        int result = JOptionPane.showConfirmDialog(this,
                "Exit Torrerio?", "Exit Torrerio", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            // The trace source is closed before System.exit so the connection or file is released.
            // Declining the dialog leaves everything running.
            if (_traceMonitor != null && _traceMonitor.source() != null) {
                _traceMonitor.source().close();
            }
            System.exit(0);
        };
    }

    /**
     * Prompt for renaming of workspace.
     */
    protected void promptRename() {

        String name = JOptionPane.showInputDialog(this, "Enter name: ",
                "Rename workspace", JOptionPane.INFORMATION_MESSAGE);
        // A cancelled dialog (null) or an empty entry leaves the name unchanged.
        if (name != null && name.length() > 0) {
            setName(name);
        };
    }

    /**
     * Remove the Slice, which might be well incorporated into the vector of
     * slices and the FilterMapping.
     * 
     * @param slice
     *            Slice
     */
    protected void removeSlice(Slice slice) {

        // The slice is taken out of the mapping before dispose(), while it can still be looked up
        // by bucket.
        removeSliceFromMapping(slice);
        _subsets.removeElement(slice);
        slice.dispose();
    }

    /**
     * Remove Slice's impacts from the FilterMapping.
     * 
     * @param slice
     *            Slice
     */
    protected void removeSliceFromMapping(Slice slice) {

        // The same bucket index is removed from the classification, the visibility list and the
        // color scheme. This keeps the three aligned, so bucket i means the same slice in all of
        // them. Removing from only some of them would shift colors and visibility onto the wrong
        // slices.
        FilterClassification classification = (FilterClassification) _filterMapping.classification();
        int index = classification.bucketFromSlice(slice);
        classification.remove(index);
        _filterMapping.removeVisibility(index);
        ((DiscreteColorScheme) _filterMapping.colorScheme()).remove(index);
    }

    /**
     * Remove a View from the Vector of views known for this workspace.
     * 
     * @param view
     *            a View
     */
    protected void removeView(View view) {

        _views.removeElement(view);
        updateWindowsMenu();
    }

    /**
     * @return a Schema which is a reference to this Workspace's notion of
     *         "current" Schema.
     */
    public Schema schema() {

        return base().schema();
    }

    /**
     * Set the Color to use to associate with a Slice.
     * 
     * @param slice
     *            Slice
     * @param color
     *            Color
     */
    public void setColor(Slice slice, Color color) {

        FilterClassification classification = (FilterClassification) _filterMapping.classification();
        // The color is stored under the slice's bucket index, and VISUAL_CHANGE asks listeners to
        // redraw with it.
        int index = classification.bucketFromSlice(slice);
        ((DiscreteColorScheme) _filterMapping.colorScheme()).setColor(index,
                color);
        new WorkspaceChangeEvent(this, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();
    }

    /**
     * Set the enabled state of this workspace/frame and of all its views.
     * This code allows for modal behavior, although we won't use a modal
     * dialog necessarily.
     * 
     * @param enabled
     *            whether to enable or disable
     */
    public void setEnabled(boolean enabled) {

        // Views are enabled or disabled together with the workspace, so a dialog can block the
        // whole workspace without being modal.
        super.setEnabled(enabled);
        Enumeration views = _views.elements();
        while (views.hasMoreElements()) {
            ((View) views.nextElement()).getFrame().setEnabled(enabled);
        }
    }

    /**
     * @param name
     *            a String.
     */
    public void setName(String name) {

        // Every rename, including the one in the constructor, updates the title and delivers a
        // WorkspaceChangeEvent with action WORKSPACE_NAME_CHANGE.
        _name = name;
        updateTitle();
        new WorkspaceChangeEvent(this, WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE)
                .deliver();
    }

    /**
     * Bring up all the open views for this frame.
     */
    protected void showAllViews() {

        for (int i = 0; i < _views.size(); i++) {
            View view = (View) _views.elementAt(i);
            /**
             * Don't automatically deiconify the classification editor
             */
            if (view != _classificationEditor) {
                view.deiconify();
            }
        }
    }

    /**
     * Clean up before destroying a workspace: close its views, remove its
     * slices and unregister it.
     */
    protected void shutdown() {

        // Views are closed first, while the slices they display still exist. Subsets are then
        // removed from the front until none remain, and the base is removed last. Only after that
        // is the workspace unregistered from the static list and from event delivery, and finally
        // the frame is disposed.
        closeAllViews();
        while (_subsets.size() > 0) {
            removeSlice((Slice) _subsets.firstElement());
        };
        removeSlice(_base);
        _workspaces.removeElement(this);
        Torrerio.unregisterComponent(this);
        TraceProgressEvent.unregister(this);
        FilterChangeEvent.unregister(this);
        dispose();
    }

    /**
     * Classify an object based on the set of Slices. Classification is based on
     * considering the most recently created Slices first, then if the object is
     * still not classified, the base Slice. FIX ME: This implementation is
     * ineffecient.
     * 
     * @param data --
     *            the Object to classify
     * @return the Slice corresponding the Object
     */
    public Slice slice(Data data) {

        // The search runs from the newest subset to the oldest, and the first match wins. Where
        // subsets overlap, the object goes to the most recently added subset. The base is tried
        // only after no subset matches, and null means not even the base matches.
        Slice slice = null;
        int n = numSubsets();
        for (int i = n - 1; i >= 0; i--) {
            Slice subset = subset(i);
            if (subset.evaluate(data)) {
                return subset;
            };
        };
        if (_base.evaluate(data)) {
            return _base;
        } else {
            return null;
        }
    }

    /**
     * @param i
     *            an int, the subset number.
     * @return the specified subset. Does not handle index overflow.
     */
    public Slice subset(int i) {

        return (Slice) _subsets.elementAt(i);
    }

    /**
     * @return an Enumeration of subsets.
     */
    public Enumeration subsets() {

        return _subsets.elements();
    }

    /**
     * Update the menu shown under "File".
     */
    protected void updateFileMenu() {

        // The menu is rebuilt from new items on every call, so each item and its listener is
        // created fresh. A trace progress event of type 0 calls this again.
        if (_fileMenu.getItemCount() > 0) {
            _fileMenu.removeAll();
        };
        _fileMenu.add(_openTraceMenuItem = new JMenuItem(OPEN_TRACE));
        _openTraceMenuItem.addActionListener(this);
        _liveConnectMenuItem = new JMenuItem(CONNECT);
        _fileMenu.add(_liveConnectMenuItem);
        _liveConnectMenuItem.addActionListener(this);
        _fileMenu.addSeparator();
        JMenuItem m;
        _fileMenu.add(m = new JMenuItem(FILTER_TRACE));
        m.addActionListener(this);
        _fileMenu.add(m = new JMenuItem(EXPORT_XMI));
        m.addActionListener(this);
        _fileMenu.addSeparator();
        _fileMenu.add(m = new JMenuItem(EMPTY_WORKSPACE));
        m.addActionListener(this);
        _fileMenu.add(m = new JMenuItem(RENAME_WORKSPACE));
        m.addActionListener(this);
        _fileMenu.addSeparator();

        // The checkbox starts from the mapping's current matchAllBuckets() value, so a rebuilt
        // menu keeps the user's choice.
        JCheckBoxMenuItem checkBox = new JCheckBoxMenuItem(BLEND,
                _filterMapping.matchAllBuckets());
        _fileMenu.add(checkBox);
        checkBox.addActionListener(this);
        _fileMenu.addSeparator();

        _fileMenu.add(m = new JMenuItem(CLOSE_WORKSPACE));
        m.addActionListener(this);
        _fileMenu.add(m = new JMenuItem(EXIT_TORRERIO));
        m.addActionListener(this);

        // Opening a trace or connecting to a VM is disabled while the current source is operative.
        if (_traceMonitor != null && _traceMonitor.source().operative()) {
            _openTraceMenuItem.setEnabled(false);
            _liveConnectMenuItem.setEnabled(false);
        }
    }

    /**
     * Update the menu shown under "Help".
     */
    protected void updateHelpMenu() {

        if (_helpMenu.getItemCount() > 0) {
            _helpMenu.removeAll();
        };
        JMenuItem m;
        _helpMenu.add(m = new JMenuItem(HELP));
        m.addActionListener(this);
        _helpMenu.add(m = new JMenuItem(ABOUT));
        m.addActionListener(this);
    }

    /**
     * Update the frame title to show the workspace name.
     */
    protected void updateTitle() {

        setTitle(new StringBuffer("Torrerio [").append(_name).append("]")
                .toString());
    }

    /**
     * Update the menu shown under "Tracing".
     */
    protected void updateLiveMenu() {

        SwingMenuFactory factory = new SwingMenuFactory();

        JMenu theMenu = _liveMenu;

        if (theMenu.getItemCount() > 0) {

            theMenu.removeAll();
        }

        // All buttons (where appropriate) inhibited if not live,
        // running, bursting or at end of trace.
        boolean noSourceYet = ((Torrerio.eventSource().transceiver() == null));

        // With no transceiver yet, endOfTrace is true and running is false. All four live actions
        // below are therefore disabled until a source exists.
        boolean endOfTrace = (noSourceYet || Torrerio.eventSource()
                .transceiver().done());

        boolean running = (noSourceYet ? false : Torrerio.eventSource()
                .transceiver().running());

        boolean bursting = Torrerio.eventSource().bursting();

        boolean sampling = Torrerio.eventSource().isInSamplingMode();

        boolean runningNotBursting = (running && !bursting);

        Object startOneBurst = factory.createMenuItem("Start One Burst");
        factory.add(theMenu, startOneBurst);
        factory.addActionListener(startOneBurst, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Torrerio.getLiveConfiguration().startBurst();
            }
        });
        // Each live action is enabled only while the connection is live and the trace is not
        // running, not bursting, not sampling and not at its end.
        factory.setEnabled(startOneBurst, (Torrerio.connectionIsLive()
                && !running && !bursting && !sampling && !endOfTrace));

        Object startBurstSampling = factory.createMenuItem("Start Burst Sampling");
        factory.add(theMenu, startBurstSampling);
        factory.addActionListener(startBurstSampling, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Torrerio.getLiveConfiguration().startSampling();
            }
        });
        factory.setEnabled(startBurstSampling, (Torrerio.connectionIsLive()
                && !running && !bursting && !sampling && !endOfTrace));

        Object dumpPopulation = factory.createMenuItem("Dump Population");
        factory.add(theMenu, dumpPopulation);
        factory.addActionListener(dumpPopulation, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Torrerio.getLiveConfiguration().dumpPopulation();
            }
        });
        factory.setEnabled(dumpPopulation, (Torrerio.connectionIsLive()
                && !running && !bursting && !sampling && !endOfTrace));

        Object dumpReferences = factory.createMenuItem("Dump References");
        factory.add(theMenu, dumpReferences);
        factory.addActionListener(dumpReferences, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Torrerio.getLiveConfiguration().dumpReferences();
            }
        });
        factory.setEnabled(dumpReferences, (Torrerio.connectionIsLive()
                && !running && !bursting && !sampling && !endOfTrace));

        factory.addSeparator(theMenu);

        Object liveConfigurationMenuItem = factory
                .createMenuItem(LIVE_CONFIGURATION);
        factory.add(theMenu, liveConfigurationMenuItem);
        factory.addActionListener(liveConfigurationMenuItem, this);

        /* disable the live configuration menu item when using a post-mortem */
        if (Torrerio.connectionIsPostMortem()) {
            factory.setEnabled(liveConfigurationMenuItem, false);
        };
    }

    /**
     * Update the menu shown under "Search".
     */
    protected void updateSearchMenu(JMenu _searchMenu) {

        if (_searchMenu.getItemCount() > 0) {
            _searchMenu.removeAll();
        };
        SwingMenuFactory factory = new SwingMenuFactory();
        Object searchByName = factory.createMenuItem("Search by name");
        factory.add(_searchMenu, searchByName);
        factory.addActionListener(searchByName, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SearchDialog(Workspace.this).setVisible(true);
            }
        });
        Object searchByMetric = factory.createMenuItem("Search by quantitative metric");
        factory.add(_searchMenu, searchByMetric);
        factory.addActionListener(searchByMetric, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SearchByMetricDialog(Workspace.this).setVisible(true);
            }
        });
    }

    /**
     * Update the menu shown under "Views".
     */
    protected void updateViewsMenu() {

        if (_viewsMenu.getItemCount() > 0) {
            _viewsMenu.removeAll();
        };
        SwingMenuFactory factory = new SwingMenuFactory();
        OpenViewMenu.buildMenu(factory, this, _viewsMenu, false, null);
    }

    /**
     * Update the menu shown under "Windows." The classification editor is not
     * listed among the views.
     */
    protected void updateWindowsMenu() {

        // The Windows menu is cleared unconditionally and rebuilt on every view add, view remove,
        // and view activation or deactivation. Items always reflect the current _views.
        _windowsMenu.removeAll();
        JMenuItem m;
        _windowsMenu.add(m = new JMenuItem(HIDE_ALL));
        m.addActionListener(this);
        _windowsMenu.add(m = new JMenuItem(SHOW_ALL));
        m.addActionListener(this);
        _windowsMenu.add(m = new JMenuItem(CLOSE_ALL));
        m.addActionListener(this);
        
        // The editor entry appears only when advanced features created an editor. This ensures the
        // SHOW_CLASSIFICATION command never runs against a null editor.
        if (_classificationEditor != null) {
            _windowsMenu.addSeparator();
            _windowsMenu.add(m = new JMenuItem(SHOW_CLASSIFICATION));
            m.addActionListener(this);
        }

        if (_views.size() > 0) {
            _windowsMenu.addSeparator();
        }

        /**
         * Don't add the classification editor to the Windows menu
         */
        for (int i = 0; i < _views.size(); i++) {
            View view = (View) _views.elementAt(i);
            // The classification editor can be in _views but is never listed as a window. It is
            // reached through SHOW_CLASSIFICATION instead.
            if (! (view instanceof ClassificationEditor)) {
                _windowsMenu.add(new ViewActivateAction((View) _views.elementAt(i)));
            }
        }
    }
    /**
     * Update the windows menu when one of the views gets activated.
     */
    public void windowActivated(WindowEvent e) {

        // Only a view's activation refreshes the menu, not the workspace frame's own.
        if (e.getWindow() != this) {
            updateWindowsMenu();
        };
    }

    /**
     * Handle the fact that a window closed. Nothing needs to be done.
     */
    public void windowClosed(WindowEvent e) {

        e.getWindow();
    }

    /**
     * Handle the closing of a Workspace or one of its Views.
     */
    public void windowClosing(WindowEvent e) {

        // The workspace frame uses DO_NOTHING_ON_CLOSE, so this method decides what closing does.
        // Closing the last workspace asks whether to exit Torrerio instead of shutting down, so a
        // running session never has zero workspaces. A view frame is torn down here only if it is
        // not a JFrame or it uses DISPOSE_ON_CLOSE. Any other view frame stays in _views and stays
        // listed in the Windows menu.
        if (e.getWindow() == this) {
            if (_workspaces.size() == 1) {
                promptExitTorrerio();
            } else {
                shutdown();
            };
        } else {
            Frame frame = (Frame) e.getWindow();
            if (!(frame instanceof JFrame)
                    || (((JFrame) frame).getDefaultCloseOperation() == DISPOSE_ON_CLOSE)) {
                View view = getViewFromFrame(frame);
                view.shutdown();
                removeView(view);
            };
        };
    }

    /**
     * Update the windows menu when one of the views gets deactivated, in case
     * items have changed.
     */
    public void windowDeactivated(WindowEvent e) {

        if (e.getWindow() != this) {
            updateWindowsMenu();
        };
    }

    /**
     * Once the workspace is non-iconified, it seems reasonable to open all of
     * its windows.
     * 
     * If iconification and deiconification are occuring only for individual
     * Views, not much behavior needs to be done.
     */
    public void windowDeiconified(WindowEvent e) {

        // Only the workspace's own deiconify restores its views. A single view being deiconified
        // does nothing here.
        if (e.getWindow() == this) {
            showAllViews();
        };
    }

    /**
     * Hide all of this frames windows upon iconification.
     */
    public void windowIconified(WindowEvent e) {

        if (e.getWindow() == this) {
            hideAllViews();
        };
    }

    /**
     * Handle the fact that a Workspace opened.
     */
    public void windowOpened(WindowEvent e) {

        if (e.getWindow() == this) {
            // Set up the live connection and value tracking
            // from the system properties, if given.

            String VM_live_server = System.getProperty("LIVE_SERVER");
            String VM_live_port = System.getProperty("LIVE_PORT");
            // Only LIVE_PORT triggers the live setup, and the server defaults to localhost when it
            // is absent. A non-numeric LIVE_PORT makes Integer.valueOf throw
            // NumberFormatException. LIVE_NO_PROCESS and TRACK_ALL_VALUES are tested only for
            // presence, so any value, even an empty one, turns them on. Every workspace window
            // runs this when it first opens, so the settings are applied again for each new
            // workspace.
            String tee_socket = System.getProperty("LIVE_TO_FILE");
            String no_process = System.getProperty("LIVE_NO_PROCESS");
            if (VM_live_port != null) {
                if (VM_live_server == null) {
                    VM_live_server = "localhost";
                };
                Torrerio.getLiveConfiguration().setSocket(
                        VM_live_server,
                        (Integer.valueOf(VM_live_port)).intValue(), tee_socket,
                        no_process != null);
            };
            String track_all_values = System.getProperty("TRACK_ALL_VALUES");
            if (track_all_values != null) {
                Torrerio.getLiveConfiguration().trackAllReturnValues();
                Torrerio.getLiveConfiguration().trackAllArgValues();
                Torrerio.getLiveConfiguration().trackAllFieldValues();
            };
        };
    }

    /**
     * Adds Workspace Enumerator.
     * 
     * @return Enumeration enumerating over all workspaces
     */
    public static Enumeration workspaces() {

        return _workspaces.elements();
    }
}
