/*
 * Displays a workspace's data set as a sortable Swing table, with rows for data elements and
 * columns for attributes. Attributes that depend on a slice are repeated once for each chosen
 * slice. The view keeps two lists of column descriptions and a list of slices, and
 * updateTableStructure turns these into DataTable columns and a JTable column model. Menu actions,
 * workspace events, selection events and filter events change the data set or the column flags,
 * and then call updateTableData or updateTableStructure. Row selection runs both ways between the
 * JTable and the global selection model, and the _refreshingSelection flag stops changes made by
 * the program from being published back.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.DataTableColumn;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.mapping.SliceEditor;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.ui.ColorIcon;
import torrerio.ui.ExportDialog;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.LongOperation;
import torrerio.ui.SwingMenuFactory;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;
import torrerio.util.EnumerationConcatenation;

/**
 * One object serves as listener for menus, check boxes, the zoom scroll bar, table selection,
 * model changes, mouse clicks and the event buses it registers with. Most callbacks therefore
 * first work out which component or event kind caused them.
 */
public class TableView
    extends SwingView
    implements ActionListener,
               ItemListener,
               WorkspaceChangeHandler,
	       AdjustmentListener,
	       ListSelectionListener,
	       TableModelListener,
	       SelectionHandler,
	       MouseListener,
               FilterChangeHandler,
	       Searchable {

    /*
      A TableView displays a dynamic table of attribute values for a data set.

      A TableView has the following structural components: its type, its data set,
      a set of attributes, and a set of slices.

      The type determines all the possible attributes for the view.  This includes
      the base attributes and all supertype attributes, all the way up the type tree
      back to Data.

      At any instant, some subset of the possible attributes are specified as
      displayable for the view.

      An attribute is said to be slice-dependent if it varies as the underlying slice
      on which it is applied varies; e.g., CPU Time.  Slice-independent attributes do
      not vary as slices vary; e.g., ID.  A column of slice-dependent attributes may
      be scoped by a slice.

      At any moment, the set of displayable slices includes the trace (universal
      slice) and any subsets of the trace.

      The table presents the data set and displayable attributes in a 
      slice-x-attribute grid.  Slice-independent attributes appear in columns in which
      each row corresponds to a data element in the data set for the view.  
      Slice-dependent attributes form column groups for each displayable slice.

      A non-null data set is held by the view.  The data set consists of 
      the instances that are displayable as rows in the table.  The view updates
      the data set only when the user asks to update it.

     The view updates its structure (attribute x slice set) automatically as slices
     are removed from the workspace.
      
      A view may, when created, inherit its initial data set from the
      system - current selection.  The data set does not automatically update
      if the system - current selection changes; the user must explicitly
      select an auto update option as a menu item.

      To update the data set explicitly, choose the Display Current Selection command
      from the Rows menu. 

      To display all elements over each slice, choose the Display All command from
      the Rows menu.  This will replace the contents of the table with the
      elements of the base trace. 
    */
    
    protected DataAdapter _type;
    /**
     * Holds the rows currently shown. It stays null until a setDataSet call succeeds, so
     * updateTableData checks for null first.
     */
    protected DataSet _dataSet;
    /**
     * Both lists hold TableViewColumnDescription objects in display order. An attribute goes into
     * exactly one list, depending on whether its adapter reports it as slice-dependent.
     */
    protected Vector _sliceIndependentAttributes, _sliceDependentAttributes;
    /**
     * Holds the Slice objects that scope the slice-dependent columns, with the workspace base
     * first when set by setDefaultAttributes. Its size sets how many model columns each
     * slice-dependent attribute expands to.
     */
    protected Vector _slices;

    /**
     * These defaults are copied into each new column description by setAttributes and also set the
     * starting state of the Columns menu check boxes.
     */
    protected boolean _showBars, _showPercentOfBase, _showPercentOfTotal, _colorBySlice;
    protected JMenuItem _closeMenuItem;
    protected JMenu _fileMenu;
    protected JMenu _showMenu, _showSlicesMenu, _columnsMenu;
    protected JMenuItem _showAllMenuItem, _showSelectedMenuItem;
    protected JMenuItem _chooseColumnAttributes, _chooseColumnSlices;
    protected JCheckBoxMenuItem _showSelectedAutoMenuItem;
    protected JCheckBoxMenuItem _showBarsMenuItem, _showPercentOfBaseMenuItem, _showPercentOfTotalMenuItem;
    protected JCheckBoxMenuItem _colorBySliceMenuItem;

    protected JTable _table;
    protected DataTable _model;

    protected JScrollPane _scrollingPane;
    protected JScrollBar _zoomControl;
    /**
     * Holds the zoom bar value from the previous adjustment, so adjustmentValueChanged can tell
     * the direction of each move.
     */
    protected int _lastZoomPosition;

    /**
     * While true, valueChanged ignores selection events, because they come from the program
     * rebuilding the table selection and not from the user.
     */
    protected boolean _refreshingSelection;

    /**
     * actionPerformed dispatches on menu item text, so each label below is also a command key.
     * Changing a string changes the label and its dispatch together.
     */
    protected static final String CLOSE = "Close";
    protected static final String SHOW = "Rows";
    /**
     * SHOW_ALL is the same text as SHOW_SLICES_1, so the show-all item is matched by identity in
     * actionPerformed and not by its label.
     */
    protected static final String SHOW_ALL = "Display All ";
    protected static final String SHOW_SLICES_1 = "Display All ";
    protected static final String SHOW_SLICES_2 = " in Slice";
    protected static final String COLUMNS = "Columns";
    protected static final String CHOOSE_COLUMN_ATTRIBUTES = "Choose Attributes ...";
    protected static final String CHOOSE_COLUMN_SLICES = "Choose Slices ...";
    protected static final String SHOW_BARS = "Display Bars";
    protected static final String SHOW_PERCENT_OF_BASE = "Display Percentage of Base";
    protected static final String SHOW_PERCENT_OF_TOTAL = "Display Percentage of Total";
    protected static final String COLOR_BY_SLICE = "Color by Slice";
    protected static final String SELECTED = "Display Current Selection";
    protected static final String SELECTED_AUTO = "Auto update when selection changes";
    protected static final String LIVE_AUTO = "Auto update when more trace data loaded";
    protected static final String EXPORT = "Export to File...";
    protected static final String SLICES = "Slices";
    protected static final String COMPRESS = "Compress Rows";
    protected static final String EXPAND = "Expand Rows";
    protected static final String EXPAND_COMPRESS_TOOLTIP = "expand/compress rows";
    protected static final String SELECT_ALL = "Select All Rows";
    protected static final String CLEAR_SELECTION = "Clear Selection";
    protected static final String CREATE_SLICE = "Create a New Slice";
    protected static final String RENAME_SLICE = "Rename Slice";
    protected static final String EDIT_SLICE_COLOR = "Edit Slice Color";
    protected static final String EDIT_SLICE_DEFINITION = "Edit Slice Definition";
    protected static final String CREATE_WORKSPACE_FROM_SLICE = "Create a New Workspace from Selected Slice";
    protected static final String DELETE_SLICE = "Delete Selected Slice(s) from Workspace";

    /**
     * Caches java.lang.Number for mouseClicked, which loads it on the first header sort and reuses
     * it after that.
     */
    static Class  numberClass;
	
    public TableView(Workspace workspace, DataSet dataset) {
	/* A TableView displays a dataset in a workspace beginning with the
           default attributes of the dataset's type. */
	
	super(workspace);
	
	// The type comes from the data set itself, so the model, menus and default attributes all
	// match what setDataSet installs further on.
	_type = dataset.adapter();
	
	_showBars = false;
	_showPercentOfBase = false;
	_colorBySlice = false;
	
	// The frame and its menu bar must exist before the content pane is set up and before the menus
	// are added to getJMenuBar.
	super.createGUI();
	getJFrame().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	Container contentPane = getJFrame().getContentPane();
	contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	// The data set is not given to the model here; it gets the data set later through setDataSet
	// and updateTableData.
	_model = new DataTable(_type);
	_table = new JTable( _model );
	_table.setGridColor(new Color(200, 200, 200));
	_table.setShowHorizontalLines(false);
	_table.setRowSelectionAllowed(true);
	_refreshingSelection = false;
	// Registered before any data is loaded, so every later change to the table selection passes
	// through valueChanged and is filtered by _refreshingSelection.
	_table.getSelectionModel().addListSelectionListener(this);
	_table.setColumnSelectionAllowed(false);
	_table.setSelectionBackground(Color.yellow);
	// Turned off because updateTableStructure installs its own column model with custom renderers
	// and widths. Automatic creation would replace that model on every structure change.
	_table.setAutoCreateColumnsFromModel(false);
	_table.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	
	// Lets tableChanged re-mark the selected rows after a sort or a new data set changes which row
	// shows which element.
	_model.addTableModelListener(this);
	
	_scrollingPane = new JScrollPane(_table);
	contentPane.add(_scrollingPane);
	
	// Columns keep the preferred widths set in updateTableStructure and scroll sideways instead of
	// being squeezed into the window.
	_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
	// The scroll bar sits in the scroll pane's corner and acts as a zoom control. Only the sign of
	// each change is used, so the very wide range leaves room to keep moving in either direction.
	_zoomControl = new JScrollBar();
	_zoomControl.setMaximum(Integer.MAX_VALUE);
	_zoomControl.setMinimum(Integer.MIN_VALUE);
	_zoomControl.setToolTipText(EXPAND_COMPRESS_TOOLTIP);

	_lastZoomPosition = 0;
	
	_zoomControl.addAdjustmentListener(this);
	_scrollingPane.setCorner("UPPER_RIGHT_CORNER", _zoomControl);
	_scrollingPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	
	// Keyboard actions send an ActionEvent whose source is the scroll pane, not a button, so
	// actionPerformed falls through to the action command check that matches EXPAND or COMPRESS.
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('>'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('.'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('*'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('<'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke(','), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('/'), JComponent.WHEN_IN_FOCUSED_WINDOW);

	createFileMenu();
	createShowMenu();
	createColumnsMenu();
	JMenuBar menuBar = getJFrame().getJMenuBar();
	menuBar.add(_fileMenu);
	menuBar.add(_showMenu);
	menuBar.add(_columnsMenu);
	addSelectedMenu();
	addHelpMenu();
 
	// Registration adds this view to the event buses. shutdown removes it again, and each
	// interestedIn method limits which events reach handle.
	WorkspaceChangeEvent.register(this);
	SelectionEvent.register(this);
	FilterChangeEvent.register(this);
	_table.getTableHeader().addMouseListener(this);
	_table.addMouseListener(this);

	// The data set must be in place before setDefaultAttributes, because setAttributes reads
	// _dataSet.adapter() to sort attributes into the two lists.
	setDataSet(dataset);

	// Construct empty vectors of attributes, then fill in the
	// vectors by setting the view's default attributes.
	_sliceIndependentAttributes = new Vector();
	_sliceDependentAttributes = new Vector();
	// Also builds _slices, which updateTableStructure needs to lay out the slice-dependent
	// columns.
	setDefaultAttributes();
	
	// The table has no columns until this call. It builds model columns and renderers from the
	// attribute lists, then marks the selected rows.
	updateTableStructure();
	setName(_type.pluralName());

	// The window is sized and placed only after all content is built, and made visible last.
	getJFrame().setSize(640, 320);  
	setWindowLocation();
	getJFrame().setVisible(true);
    }

    public TableView(Workspace workspace, DataAdapter type, boolean startWithSelected, Transformation transformation) {
	/* A TableView displays the default attributes of the element type
           in a workspace.  If startWithSelected is true, then the view's
           initial dataset comes from the system-wide current selection.
           Otherwise, the viewer's initial dataset comes from the specified
           base dataset entirely, all the possible elements of the type
           on its slice. */
	
	super(workspace);
	
	// Unlike the first constructor, the type is given directly and the data set is chosen below
	// from the selection or from all elements.
	_type = type;
	
	_showBars = false;
	_showPercentOfBase = false;
	_colorBySlice = false;
	
	super.createGUI();
	getJFrame().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	Container contentPane = getJFrame().getContentPane();
	contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	// Built from the given type, so the model can exist before any data set has been chosen.
	_model = new DataTable(type);
	_table = new JTable( _model );
	_table.setGridColor(new Color(200, 200, 200));
	_table.setShowHorizontalLines(false);
	_table.setRowSelectionAllowed(true);
	_refreshingSelection = false;
	_table.getSelectionModel().addListSelectionListener(this);
	_table.setColumnSelectionAllowed(false);
	_table.setSelectionBackground(Color.yellow);
	_table.setAutoCreateColumnsFromModel(false);
	_table.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	
	_model.addTableModelListener(this);
	
	_scrollingPane = new JScrollPane(_table);
	contentPane.add(_scrollingPane);
	
	_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
	_zoomControl = new JScrollBar();
	_zoomControl.setMaximum(Integer.MAX_VALUE);
	_zoomControl.setMinimum(Integer.MIN_VALUE);
	_zoomControl.setToolTipText(EXPAND_COMPRESS_TOOLTIP);

	_lastZoomPosition = 0;
	
	_zoomControl.addAdjustmentListener(this);
	_scrollingPane.setCorner("UPPER_RIGHT_CORNER", _zoomControl);
	_scrollingPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('>'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('.'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('*'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('<'), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke(','), JComponent.WHEN_IN_FOCUSED_WINDOW);
	_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('/'), JComponent.WHEN_IN_FOCUSED_WINDOW);

	createFileMenu();
	createShowMenu();
	createColumnsMenu();
	JMenuBar menuBar = getJFrame().getJMenuBar();
	menuBar.add(_fileMenu);
	menuBar.add(_showMenu);
	menuBar.add(_columnsMenu);
	addSelectedMenu();
	addHelpMenu();
 
	WorkspaceChangeEvent.register(this);
	SelectionEvent.register(this);
	FilterChangeEvent.register(this);
	_table.getTableHeader().addMouseListener(this);
	_table.addMouseListener(this);

	// Initialize the display to show the selection or all
	// elements in the workspace (which may be different
	// than the entire population.)
	if (startWithSelected)
	    setDataSetFromSelection(transformation);
	else 
	    setDataSetFromAll();
	// setDataSetFromSelection only catches a QueryEvaluationException, and in that case _dataSet
	// stays null. Loading all elements then ensures setAttributes finds a data set to read the
	// adapter from.
	if (_dataSet == null)
	    setDataSetFromAll();

	// Construct empty vectors of attributes, then fill in the
	// vectors by setting the view's default attributes.
	_sliceIndependentAttributes = new Vector();
	_sliceDependentAttributes = new Vector();
	setDefaultAttributes();
	
	updateTableStructure();

	setName(_type.pluralName());

	getJFrame().setSize(640, 320);  
	setWindowLocation();
	getJFrame().setVisible(true);
    }
    
    /**
     * Button events are matched by their text against the label constants, apart from the show-all
     * item, which is matched by identity. Events from other sources, such as the keyboard actions,
     * are matched by their action command. Anything not recognised is passed to SwingView.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof AbstractButton) {
	    String label = ((AbstractButton) e.getSource()).getText();
	    if (label.equals(CLOSE))
		shutdown();
	    else if (label.equals(EXPORT))
		openExportDialog();
	    else if (label.equals(SELECTED))
		setDataSetFromSelection(null);
	    else if (label.equals(SELECTED_AUTO)) {
		// The new auto-update state comes from the check box itself. Turning it on loads the
		// current selection straight away, without waiting for the next selection event.
		setAutoUpdateToSelection(_showSelectedAutoMenuItem.getState());
		if (autoUpdateToSelection())
		    setDataSetFromSelection(null);
	    } else if (e.getSource() == _showAllMenuItem)
		setDataSetFromAll();
	    else if (label.equals(CHOOSE_COLUMN_ATTRIBUTES))
		new TableViewAttributeSelectionDialog(this);
	    else if (label.equals(CHOOSE_COLUMN_SLICES))
		new TableViewSliceSelectionDialog(this);
	    else if (label.equals(COMPRESS))
		compress();
	    else if (label.equals(EXPAND))
		expand();
	    else if (label.equals(SELECT_ALL))
		Torrerio.selectionModel().select(_type,_model.getDataSet().toVector());
	    else if (label.equals(CLEAR_SELECTION))
		Torrerio.selectionModel().select(null);
	    else if (label.equals("Help"))
		Torrerio.popupBrowser("refman/table.htm");
	    else if (label.equals(RENAME_SLICE)) {
		// The slice actions read selection(0) as a Slice. addSelectedMenuItemsForSlices enables
		// these items only when exactly one slice is selected.
		Slice slice = (Slice)Torrerio.selectionModel().selection(0);
		String name = JOptionPane.showInputDialog(getJFrame(), "New name:", "Rename", JOptionPane.PLAIN_MESSAGE);
		// A cancelled dialog returns null and an empty name is ignored, so the slice keeps its
		// name in both cases.
		if (name != null && name.length() > 0) {
		    slice.setName(name);
		}
		// A VISUAL_CHANGE event makes handle rebuild the Rows and Selected menus, whose slice
		// entries show the slice names.
		new WorkspaceChangeEvent(_workspace, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();
	    } else if (label.equals(EDIT_SLICE_COLOR)) {
		Slice slice = (Slice)Torrerio.selectionModel().selection(0);
		Color currentColor = workspace().color(slice);
		Color newColor = JColorChooser.showDialog(getJFrame(), "Choose a color", currentColor);
		// JColorChooser returns null when cancelled, so the colour is changed only when the user
		// confirms a choice.
		if (newColor != null) 
		    _workspace.setColor(slice, newColor);
            } else if (label.equals(EDIT_SLICE_DEFINITION)) {
		Slice slice = (Slice)Torrerio.selectionModel().selection(0);
		new SliceEditor(getJFrame(), slice);
            } else if (label.equals(CREATE_WORKSPACE_FROM_SLICE)) {
		Slice slice = (Slice)Torrerio.selectionModel().selection(0);
                new Workspace(slice);
	    } else if (label.equals(DELETE_SLICE)) {
		// Deletes every selected element as a slice. The STRUCTURE_CHANGE that follows would drop
		// the deleted slices from this view's columns in handle.
		_workspace.deleteSlices(Torrerio.selectionModel().elements());
	    } else if (label.equals(CREATE_SLICE)) {
		_workspace.createSubset();
	    } else
		super.actionPerformed(e);
	} else if (e.getActionCommand().equals(COMPRESS)) {
	    compress();
	} else if (e.getActionCommand().equals(EXPAND)) {
	    expand();
	} else
	    super.actionPerformed(e);
    }

    /**
     * Adds slice actions to menu m, which may be a JMenu or a JPopupMenu, because SwingMenuFactory
     * handles both. Rename, colour, definition and new-workspace items need exactly one selected
     * slice. Delete needs at least one selected slice, but is disabled when the only one selected
     * is the workspace base. For example, selecting the base and one subset enables delete.
     */
    protected void addSelectedMenuItemsForSlices(Object m) {
	boolean slicesSelected = Torrerio.selectionModel().type() == SliceDataAdapter.type();
	boolean oneSliceSelected = slicesSelected && Torrerio.selectionModel().numberOfSelections() == 1;
	// Compares by identity with the workspace's own base slice object.
	boolean baseSliceOnlySelected = oneSliceSelected && Torrerio.selectionModel().selection(0) == _workspace.base();
	SwingMenuFactory factory = new SwingMenuFactory();
	factory.addSeparator(m);
        JMenuItem item;
	item = new JMenuItem(RENAME_SLICE);
	factory.add(m, item);
        item.setEnabled(oneSliceSelected);
	item.addActionListener(this);
	item = new JMenuItem(EDIT_SLICE_COLOR);
	factory.add(m, item);
        item.setEnabled(oneSliceSelected);
	item.addActionListener(this);
	item = new JMenuItem(EDIT_SLICE_DEFINITION);
	factory.add(m, item);
        item.setEnabled(oneSliceSelected);
	item.addActionListener(this);
	item = new JMenuItem(CREATE_WORKSPACE_FROM_SLICE);
	factory.add(m, item);
        item.setEnabled(oneSliceSelected);
	item.addActionListener(this);
	item = new JMenuItem(DELETE_SLICE);
	factory.add(m, item);
        item.setEnabled(slicesSelected && ! baseSliceOnlySelected);
	item.addActionListener(this);
    }

    private void addSliceToShowSlicesMenu(Slice slice) {
        JMenuItem m = new JMenuItem(slice.name());
	// The icon shows the slice's current workspace colour, so the menu must be rebuilt after a
	// colour change to show the new colour.
	ColorIcon icon = ColorIcon.createColorIcon(workspace().color(slice), m);
	m.setIcon(icon);
	_showSlicesMenu.add(m);
        // The adapter carries the slice this item stands for, since the shared listener cannot
        // tell slices apart by the event alone.
        m.addActionListener(new SourceSliceSelectedAdapter(this, slice));
        m.addActionListener(this);
    }

    /**
     * Turns each movement of the corner scroll bar into one zoom step. A decrease in value expands
     * rows, and any other change compresses them. For example, moving from 0 to -10 gives a delta
     * of -10 and doubles the row height.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
	int value = event.getValue();
	int delta = value - _lastZoomPosition;
	
	if (delta < 0) 
	    expand();
	else 
	    compress();

	// Stored after the step so the next event is measured from this position and not from the
	// original zero.
	_lastZoomPosition = value;
    }

    /**
     * Independent attributes come first, then dependent ones, which is the same left-to-right
     * order the model columns use.
     */
    public Enumeration attributes() {
	/*	Return an enumeration of the attributes.
	 */
	return new EnumerationConcatenation(_sliceIndependentAttributes.elements(), _sliceDependentAttributes.elements());
    }

    public boolean colorBySlice() {
	return _colorBySlice;
    }

    /**
     * Indexes below the slice-independent count map straight into that list. Any larger index is
     * divided by the slice count, since slice-dependent columns are grouped by attribute with
     * slices varying fastest.
     */
    public TableViewColumnDescription column(int column) {
	/*	Return the column attribute description of the i-th column
		of the view's table, numbered from left to right.
	 */
	if (column < _sliceIndependentAttributes.size())
	    return (TableViewColumnDescription)_sliceIndependentAttributes.elementAt(column);
	else
	    return (TableViewColumnDescription)_sliceDependentAttributes.elementAt(((column-_sliceIndependentAttributes.size()) / _slices.size()));
    }

    /**
     * Halves the row height only while it is above 2. For example, 16 goes to 8, then 4, then 2,
     * and further calls leave it at 2.
     */
    protected void compress() {
	int height = _table.getRowHeight();
	if (height > 2)
	    _table.setRowHeight(height / 2);
    }
    
    public void createColumnsMenu() {
	/*  Create the dynamic columns menu structure.
	*/
	updateColumnsMenu();
    }
    
    /**
     * The Create Slice item appears only when the table lists slices, because only then is a new
     * subset a new row of this view.
     */
    protected void createFileMenu() {
	/*	A File menu allows export and close. */
	_fileMenu = new JMenu("File");
	JMenuItem exportMenuItem = new JMenuItem(EXPORT);
	_fileMenu.add(exportMenuItem);
        exportMenuItem.addActionListener(this);
	if (_type == SliceDataAdapter.type()) {
	    _fileMenu.addSeparator();
	    JMenuItem createSlice = new JMenuItem(CREATE_SLICE);
	    _fileMenu.add(createSlice);
	    createSlice.addActionListener(this);
	}
	_fileMenu.addSeparator();
	_closeMenuItem = new JMenuItem(CLOSE);
	_fileMenu.add(_closeMenuItem);
	_closeMenuItem.addActionListener(this);

	updateFileMenu();
    }
    
    public void createShowMenu() {
	/*	Create the dynamic show menu structure.
	 */
	updateShowMenu();
    }

    public DataSet dataset() {
	return _dataSet;
    }

    /**
     * Doubles the height with no upper limit; for example, 8 becomes 16, then 32.
     */
    protected void expand() {
	/* Scale up the row height. */
	_table.setRowHeight(_table.getRowHeight() * 2);
    }

    /**
     * A filter change reloads every element of the type, then restores the auto-update choice that
     * setDataSetFromAll turns off. Selected rows are then marked again, because the rows have been
     * replaced.
     */
    public void handle(FilterChangeEvent e) {
	boolean oldAuto = autoUpdateToSelection();
	setDataSetFromAll();
	setAutoUpdateToSelection(oldAuto); // setDataSetFromAll sets it to false!
	refreshSelection();
	updateSelectedMenu();
    }
 
   /**
    * When auto-update is on, the rows are reloaded from the new selection before the selected rows
    * are marked. Otherwise only the highlighting and the Selected menu are brought up to date.
    */
   public void handle(SelectionEvent e) {
        if (autoUpdateToSelection()) 
	    setDataSetFromSelection(null);
	refreshSelection();
	updateSelectedMenu();
    }

    /**
     * A rename only changes the title. Any other workspace change reloads the table data.
     * Structural changes also drop removed slices from the columns, and visual or structural
     * changes rebuild the menus that list slices.
     */
    public void handle(WorkspaceChangeEvent e) {
	int action = e.action();
	if (action == WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE)
	    titleChanged();
	else {
	    if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE) {
		boolean slicesWereRemoved = false;
		int numSlices = _slices.size();
		// The loop runs backwards so removeElementAt does not shift slices that have not yet been
		// visited. The base slice is always kept, even though it is not among the subsets.
		for (int i = numSlices - 1; i >= 0; i--) {
		    Slice slice = (Slice)_slices.elementAt(i);
		    if (slice != _workspace.base() && ! _workspace.inSubsets(slice)) {
			_slices.removeElementAt(i);
			slicesWereRemoved = true;
		    }
		}
		// The columns are rebuilt only if a slice was dropped, since that rebuild also resets the
		// column model and renderers.
		if (slicesWereRemoved)
		    updateTableStructure();
		// For a table of slices the rows are the workspace's slices themselves, so a structural
		// change must reload them.
		if (_type == SliceDataAdapter.type())
		    setDataSetFromAll();
	    }
	    
	    updateTableData();

	    if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE || action == WorkspaceChangeEvent.VISUAL_CHANGE) {
		updateShowMenu();
		updateSelectedMenu();
	    }
	    
	    // Lays out the scroll pane again, because the number and widths of columns may have
	    // changed.
	    _scrollingPane.revalidate();
	}
    }

    public boolean interestedIn(FilterChangeEvent e) {
        return false;
    }
 
    public boolean interestedIn(SelectionEvent e) {
	// Only events from the global selection model are handled, so other selection models do not
	// change this view.
	if (e.model() == Torrerio.selectionModel())
	    return true;
	else
	    return false;
    }
    
    public boolean interestedIn(WorkspaceChangeEvent e) {
	// Views of other workspaces ignore the event, so a change in one workspace does not touch
	// another workspace's tables.
	if (e.workspace() == workspace())
	    return true;
	else
	    return false;
    }

    /**
     * Each check box maps to its setter. Both the item listener and the later menu rebuild read
     * getState, so the flag and the box stay in step.
     */
    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() == _showBarsMenuItem)
	    setShowBars(_showBarsMenuItem.getState());
	else if (e.getSource() == _showPercentOfBaseMenuItem)
	    setShowPercentOfBase(_showPercentOfBaseMenuItem.getState());
	else if (e.getSource() == _showPercentOfTotalMenuItem)
	    setShowPercentOfTotal(_showPercentOfTotalMenuItem.getState());
	else if (e.getSource() == _colorBySliceMenuItem)
	    setColorBySlice(_colorBySliceMenuItem.getState());
    }
    
    public DataTable model() {
	return _model;
    }

    public void mouseClicked(MouseEvent e) {
	// A header click chooses a sort. A right-click in the table body opens a context menu built
	// for the current selection.
	if (e.getComponent() == _table.getTableHeader()) {
	    // Right-clicks (meta-down or button 3) on the header do nothing, and left-clicks sort.
	    if (! e.isMetaDown() && e.getButton() != MouseEvent.BUTTON3) {
		TableColumnModel columnModel = _table.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		// Converts the view column to a model column, since a user may have dragged columns into a
		// different order.
		final int column = _table.convertColumnIndexToModel(viewColumn); 
		if (e.getClickCount() == 1 && column != -1) {
		    Class columnClass = _model.getColumnClass(column);
		    
		    int shiftPressed = e.getModifiers()&InputEvent.SHIFT_MASK;
		    // A plain click sorts ascending and a shift-click sorts descending.
		    boolean ascending = (shiftPressed == 0);

		    // Do the opposite of the shift order for numeric fields.
		    
		    Class superclass = columnClass.getSuperclass();
		    Class cached = numberClass;
		    if (cached == null) {
			try {
			    cached = Class.forName("java.lang.Number");
			} catch (ClassNotFoundException ex) {
			    throw new NoClassDefFoundError(ex.getMessage());
			}
			numberClass = cached;
		    }
		    // Only column classes whose direct superclass is Number, such as Integer or Double,
		    // are flipped. For numeric columns a plain click therefore sorts descending, with the
		    // largest values first.
		    if (superclass == cached)
			ascending = ! ascending;

		    // Copied into a final local variable so the anonymous Runnable can capture it.
		    final boolean ascendingFinal = ascending;
		    Runnable sortingTask = new Runnable() {
			public void run() {
			    _model.sortByColumn(column,ascendingFinal);
			}
		    };
		    // The sort runs through LongOperation, which is given a wait message and a title.
		    LongOperation.run(sortingTask, "Sorting.  Please wait...", "Sorting");
		}
	    }
        } else if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
	    int row = _table.rowAtPoint(e.getPoint());
	    // A right-click on an unselected row selects only that row, so the popup acts on it. A
	    // right-click inside an existing multi-row selection keeps that selection.
	    if (! (row == -1) && ! _table.isRowSelected(row))
		_table.setRowSelectionInterval(row, row);
	    JPopupMenu m = new JPopupMenu();
	    buildSelectedMenu(m);
	    if (_type == SliceDataAdapter.type())
                addSelectedMenuItemsForSlices(m);
	    LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), m);
            m.show(_table, e.getX(), e.getY());
        }
    }

    public void mouseEntered(MouseEvent e) { 
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    protected void openExportDialog() {
        // The suggested file name comes from the type's plural name with a .csv extension. A null
        // result means nothing is written.
        String filename = ExportDialog.openExportDialog("Export to a text file (comma-separated value format)", getFrame(), _type.pluralName() + ".csv");
        if (filename != null) {
	    _model.exportCSVFile(filename);
	}
    }
    
    /**
     * Rebuilds the table highlight from the global selection. It clears every row, then marks each
     * row whose element the selection model contains. This happens only when the selection holds
     * this view's type; otherwise every row stays cleared.
     */
    public synchronized void refreshSelection() {
	// Set for the whole rebuild, so the clear and add calls do not come back through valueChanged
	// as a new user selection, which would overwrite the global selection.
	_refreshingSelection = true;
	ListSelectionModel tableSelection = _table.getSelectionModel();
	SelectionModel selectionModel = Torrerio.selectionModel();
	tableSelection.clearSelection();
	if (Torrerio.selectionModel().type() == _type) {
            for (int tableRow = 0; tableRow < _model.getRowCount(); tableRow++) {
		Data o = _model.getObject(tableRow);
		if (selectionModel.contains(o))
		    tableSelection.addSelectionInterval(tableRow, tableRow);
            } 
        }
	_refreshingSelection = false;
    }
    
    /**
     * Replaces both attribute lists from the attribute indexes, keeping their order. Bars and
     * percent of total need a numeric attribute. Percent of base also needs a slice-dependent one.
     * Colour by slice applies to every column. The table columns change only when
     * updateTableStructure is called afterwards.
     */
    protected void setAttributes(int[] attributes) {
	// Optimization:  Attributes could be added and removed instead of
	// set anew.  This would allow maintaining a cache of attributes
	// as the user flips back and forth.
	DataAdapter adapter = _dataSet.adapter();
	_sliceIndependentAttributes.removeAllElements();
	_sliceDependentAttributes.removeAllElements();
        for (int i = 0; i < attributes.length; i++) {
	    int attribute = attributes[i];
	    boolean isNumeric = adapter.isColumnNumeric(attribute);
            boolean isSliceDependent = adapter.isColumnSliceDependent(attribute);
            TableViewColumnDescription column = new TableViewColumnDescription(adapter, attribute, _showBars && isNumeric, _showPercentOfBase && isNumeric && isSliceDependent, _showPercentOfTotal && isNumeric, _colorBySlice);
	    (isSliceDependent ? _sliceDependentAttributes : _sliceIndependentAttributes).addElement(column);
	}
    }
    
    protected void setAttributes(Vector attributes) {
      // setAttributes above receives an int[], which
      // cannot be stored in a Vector
	int[] attributeArray = new int[attributes.size()];
        // Each element must be an Integer; any other type fails the cast.
        for (int i = 0; i < attributes.size(); i++) 
	    attributeArray[i] = ((Integer)attributes.elementAt(i)).intValue();
	setAttributes(attributeArray);
    }
    
    /**
     * Changes the flag on every column description, then reloads the data so the renderers repaint
     * with the new setting.
     */
    public void setColorBySlice(boolean colorBySlice) {
	_colorBySlice = colorBySlice;

        EnumerationConcatenation columns = new EnumerationConcatenation(_sliceIndependentAttributes.elements(), _sliceDependentAttributes.elements());
	while (columns.hasMoreElements()) {
	    TableViewColumnDescription column = (TableViewColumnDescription)columns.nextElement();
	    column.setColorBySlice(colorBySlice);
	}
	
	updateTableData();
    }

    /**
     * The view keeps the given data set; updateTableData passes it to the model, and the window
     * title is updated to show the new row count.
     */
    public void setDataSet(DataSet dataSet) {
	_dataSet = dataSet;
	updateTableData();
	titleChanged();
    }

    /**
     * Turns off auto-update, since the rows no longer follow the selection. For a table of slices,
     * the rows are the base followed by each subset. Otherwise they are a copy of all elements of
     * the type. The Rows menu is rebuilt so its auto-update check box shows the new state.
     */
    public void setDataSetFromAll() {
	setAutoUpdateToSelection(false);
	if (_type == SliceDataAdapter.type()) { // list of subsets
	    Vector slices = new Vector();
	    slices.addElement(_workspace.base());
            Enumeration s = _workspace.subsets();
	    while (s.hasMoreElements())
		slices.addElement(s.nextElement());
	    setDataSet(new DataSet(_type, slices));
	} else 
	    setDataSet(_type.all().copy());
	updateShowMenu();
    }

    public void setDataSetFromSelection(Transformation transformation) {
	try {
	// Converts the global selection to this view's type. The transformation is null for every call
	// made from this file except the one in the constructor. If the query fails, the error is
	// printed and the previous data set stays in place.
	DataSet selected = Torrerio.selectionModel().castOrTransform(_workspace.base(), _type, transformation);
	setDataSet(selected);
	} catch ( QueryEvaluationException qee ) {
	    System.err.println( qee );
	}
	updateShowMenu();
    }

    /**
     * Shows the elements of the type that the slice evaluates to, and turns off auto-update,
     * because the rows now come from a slice and not from the selection.
     */
    public void setDataSetFromSlice(Slice slice) {
	setAutoUpdateToSelection(false);
        DataSet all = _type.all();
        setDataSet(slice.evaluate(all));
	updateShowMenu();
    }

    /**
     * Starts the slice list with the base followed by every subset, then loads the type's default
     * attributes. updateTableStructure must run afterwards to build the columns.
     */
    protected void setDefaultAttributes() {
	_slices = new Vector();
	_slices.addElement(workspace().base());
	for (int i = 0; i < workspace().numSubsets(); i++)
	    _slices.addElement(workspace().subset(i));
	setAttributes(_type.getDefaultAttributes());
    }

    /**
     * Only numeric columns take a bar. Non-numeric descriptions keep their value.
     */
    public void setShowBars(boolean showBars) {
	_showBars = showBars;
	
	EnumerationConcatenation columns = new EnumerationConcatenation(_sliceIndependentAttributes.elements(), _sliceDependentAttributes.elements());
	while (columns.hasMoreElements()) {
	    TableViewColumnDescription column = (TableViewColumnDescription)columns.nextElement();
	    if (column.adapter().isColumnNumeric(column.attribute())) {
		column.setShowBar(showBars);
	    }
	}
	updateTableData();
    }
    
    /**
     * Updates both the descriptions and the columns already in the model, so the change shows
     * without rebuilding the structure. Model columns scoped to the base slice are skipped, as in
     * updateTableStructure.
     */
    public void setShowPercentOfBase(boolean showPercentOfBase) {
	_showPercentOfBase = showPercentOfBase;

	Enumeration columns = _sliceDependentAttributes.elements();
	while (columns.hasMoreElements()) {
	    TableViewColumnDescription column = (TableViewColumnDescription)columns.nextElement();
	    if (column.adapter().isColumnNumeric(column.attribute())) {
		column.setShowPercentOfBase(showPercentOfBase);
	    }
	}

	int n = _model.getColumnCount();
	for (int i = 0; i < n; i++) {
	    if (_model.isColumnNumeric(i) && _model.isColumnSliceDependent(i)) {
		DataTableColumn c = _model.getColumn(i);
		Slice slice = c.slice();
		if (slice != workspace().base()) 
		    _model.getColumn(i).setPercentOfBase(showPercentOfBase);
	    }
	}
	updateTableData();
    }
    
    /**
     * Applies to numeric columns of either kind. Like percent of base, it updates the descriptions
     * and the current model columns before reloading the data.
     */
    public void setShowPercentOfTotal(boolean showPercentOfTotal) {
	_showPercentOfTotal = showPercentOfTotal;

	EnumerationConcatenation columns = new EnumerationConcatenation(_sliceIndependentAttributes.elements(), _sliceDependentAttributes.elements());
	while (columns.hasMoreElements()) {
	    TableViewColumnDescription column = (TableViewColumnDescription)columns.nextElement();
	    if (column.adapter().isColumnNumeric(column.attribute())) {
		column.setShowPercentOfTotal(showPercentOfTotal);
	    }
	}

	int n = _model.getColumnCount();
	for (int i = 0; i < n; i++) {
	    if (_model.isColumnNumeric(i))
		_model.getColumn(i).setPercentOfTotal(showPercentOfTotal);
	}
	updateTableData();
    }
    
    /**
     * Takes the caller's vector as the view's slice list. updateTableStructure must run afterwards
     * to show the change.
     */
    public void setSlices(Vector slices) {
	_slices = slices;
    }
    
    public boolean showBars() {
	return _showBars;
    }

    public boolean showPercentOfBase() {
	return _showPercentOfBase;
    }
    
    /**
     * Unregisters from all three event buses before the frame is closed, so events that arrive
     * later no longer reach this view.
     */
    public void shutdown() {
	WorkspaceChangeEvent.unregister(this);
	SelectionEvent.unregister(this);
	FilterChangeEvent.unregister(this);
        super.shutdown();
    }

    public Enumeration slices() {
	return _slices.elements();
    }

    public JTable table() {
	return _table;
    }

    /**
     * The view deals with the change before the JTable does, so it only schedules the refresh
     * here.
     */
    public void tableChanged(TableModelEvent e) {
	// This update comes from a table model.  As the table changes,
	// either because of sorting or because of a new dataset,
	// the row-to-datum mapping changes.  The JTable hears of the change after this view and
	// clears its selection then, so that clearing is not published and the rows are marked
	// again once it is done.
	if (! _refreshingSelection) {
	    // Setting the flag now does two things. valueChanged ignores the JTable clearing its
	    // selection, and further model events before the deferred run do not queue more refreshes.
	    _refreshingSelection = true;
	    // The JTable handles this change after this listener returns, so the selected rows are
	    // marked again only in the deferred run.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    _refreshingSelection = false;
		    refreshSelection();
		}
	    });
	}
    }
    
    protected void titleChanged() {
	super.titleChanged();
	// Adds the row count to the title, formatted for the default locale; for example, 12345 rows
	// appears as 12,345 in a US locale.
	getFrame().setTitle(getFrame().getTitle() + " [" + NumberFormat.getNumberInstance().format(dataset().getRowCount()) + " rows]");
	
    }
    
    /**
     * On later calls the existing menu is emptied and filled again, so the same menu object stays
     * in the menu bar. The check boxes take their starting state from the current flags.
     */
    protected void updateColumnsMenu() {
	/*  Create the dynamic columns menu structure.
	*/
	if (_columnsMenu == null)
	    _columnsMenu = new JMenu(COLUMNS);
	else 
	    _columnsMenu.removeAll();

	_chooseColumnAttributes = new JMenuItem(CHOOSE_COLUMN_ATTRIBUTES);
	_columnsMenu.add(_chooseColumnAttributes);
	_chooseColumnAttributes.addActionListener(this);
	_chooseColumnSlices = new JMenuItem(CHOOSE_COLUMN_SLICES);
	_columnsMenu.add(_chooseColumnSlices);
	_chooseColumnSlices.addActionListener(this);
	_columnsMenu.add(new JSeparator());
	_showBarsMenuItem = new JCheckBoxMenuItem(SHOW_BARS, _showBars);
	_columnsMenu.add(_showBarsMenuItem);
	_showBarsMenuItem.addItemListener(this);
	_showPercentOfBaseMenuItem = new JCheckBoxMenuItem(SHOW_PERCENT_OF_BASE, _showPercentOfBase);
	_columnsMenu.add(_showPercentOfBaseMenuItem);
	_showPercentOfBaseMenuItem.addItemListener(this);
	_showPercentOfTotalMenuItem = new JCheckBoxMenuItem(SHOW_PERCENT_OF_TOTAL, _showPercentOfTotal);
	_columnsMenu.add(_showPercentOfTotalMenuItem);
	_showPercentOfTotalMenuItem.addItemListener(this);
	_colorBySliceMenuItem = new JCheckBoxMenuItem(COLOR_BY_SLICE, _colorBySlice);
	_columnsMenu.add(_colorBySliceMenuItem);
	_colorBySliceMenuItem.addItemListener(this);
    }
    
    protected void updateFileMenu() {
    }
    
    /**
     * SwingView builds the basic Selected menu first. Slice actions are added for tables of
     * slices, and the live configuration items are added in every case.
     */
    public void updateSelectedMenu() {
        super.updateSelectedMenu();
	if (_type == SliceDataAdapter.type())
	    addSelectedMenuItemsForSlices(_selectedMenu);
        LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), _selectedMenu);
    }

    /**
     * Rebuilt whenever the slices or auto-update state change. The slice submenu lists the base
     * and each subset with its current name and colour, so later changes need another rebuild.
     */
    protected void updateShowMenu() {
	/*	Create the dynamic show menu structure.
	 */
	if (_showMenu == null)
	    _showMenu = new JMenu(SHOW);
	else 
	    _showMenu.removeAll();

	_showSelectedMenuItem = new JMenuItem(SELECTED);
	_showMenu.add(_showSelectedMenuItem);
	_showSelectedMenuItem.addActionListener(this);

	_showSelectedAutoMenuItem = new JCheckBoxMenuItem(SELECTED_AUTO, autoUpdateToSelection());
	_showMenu.add(_showSelectedAutoMenuItem);
        _showSelectedAutoMenuItem.addActionListener(this);

	_showMenu.add(new JSeparator());

	_showAllMenuItem = new JMenuItem(SHOW_ALL + _type.pluralName());
	_showMenu.add(_showAllMenuItem);
	_showAllMenuItem.addActionListener(this);

	_showSlicesMenu = new JMenu(SHOW_SLICES_1 + _type.pluralName() + SHOW_SLICES_2);
	_showMenu.add(_showSlicesMenu);

	addSliceToShowSlicesMenu(workspace().base());
	for (int i = 0; i < workspace().numSubsets(); i++) {
	    addSliceToShowSlicesMenu(workspace().subset(i));
	}

	_showMenu.add(new JSeparator());
	JMenuItem m = new JMenuItem(EXPAND);
	_showMenu.add(m);
	m.addActionListener(this);
	m = new JMenuItem(COMPRESS);
	_showMenu.add(m);
	m.addActionListener(this);

        _showMenu.add(new JSeparator());
	m = new JMenuItem(SELECT_ALL);
	_showMenu.add(m);
	m.addActionListener(this);
	m = new JMenuItem(CLEAR_SELECTION);
	_showMenu.add(m);
	m.addActionListener(this);

	// In a table of slices the rows are always the workspace's slices, so choices that change
	// where the rows come from are disabled.
	if (_type == SliceDataAdapter.type()) {
	    _showAllMenuItem.setEnabled(false);
	    _showSlicesMenu.setEnabled(false);
	    _showSelectedMenuItem.setEnabled(false);
	    _showSelectedAutoMenuItem.setEnabled(false);
	}
    }

    /**
     * Gives the model the current data set. Display-only changes such as bars, colours or
     * percentages also use this call to refresh the rendered cells.
     */
    public void updateTableData() {
	if (_dataSet != null)
	    _model.setDataSet(_dataSet);
    }

    /**
     * Rebuilds the model columns from the attribute lists and slices. Independent attributes come
     * first, then each dependent attribute repeated once per slice. A new column model is then
     * built with view renderers for each column, and the selected rows are marked again.
     */
    public synchronized void updateTableStructure() {
	_model.removeAllColumns();
	int numSliceIndependentAttributes = _sliceIndependentAttributes.size();
	for (int i = 0; i < numSliceIndependentAttributes; i++) {
	    TableViewColumnDescription column = (TableViewColumnDescription)_sliceIndependentAttributes.elementAt(i);
	    _model.insertColumn(i, column.attribute(), null, false, column.showPercentOfTotal());
        }

	int numSliceDependentAttributes = _sliceDependentAttributes.size();
	int numSlices = _slices.size();
        for (int i = 0; i < numSliceDependentAttributes; i++) {
	    TableViewColumnDescription column = (TableViewColumnDescription)_sliceDependentAttributes.elementAt(i);
	    for (int s = 0; s < numSlices; s++) {
		Slice slice = (Slice)_slices.elementAt(s);
		// For example, with 2 independent attributes and 3 slices, dependent attribute 1 for slice
		// 2 goes to column 2 + 3 * 1 + 2 = 7. Percent of base is never set on a column scoped to
		// the base slice.
		_model.insertColumn(numSliceIndependentAttributes + numSlices * i + s, column.attribute(), (Slice)_slices.elementAt(s), (column.showPercentOfBase() && slice != workspace().base()), column.showPercentOfTotal());
            }
        }

	DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
	int numColumns = _model.getColumnCount();
        for (int i = 0; i < numColumns; i++) {
	    TableColumn tableColumn = new TableColumn(i);
	    DataTableColumn dataTableColumn = _model.getColumn(i);
	    int preferredWidth = dataTableColumn.getPreferredWidth();
            // Multiplies the column's preferred width by 7 to get the pixel width; for example, 10
            // becomes 70 pixels.
            preferredWidth *= 7;
	    tableColumn.setPreferredWidth(preferredWidth);
            tableColumn.setHeaderRenderer(new TableViewHeaderCellRenderer(this));
	    tableColumn.setCellRenderer(new TableViewTableCellRenderer(this));
	    columnModel.addColumn(tableColumn);
        }
	
	_table.setColumnModel(columnModel);
	_table.setIntercellSpacing(new Dimension(5, 0));

	// Blocks valueChanged while the structure event clears the table selection, so that clearing
	// does not wipe the global selection. refreshSelection then marks the rows again.
	_refreshingSelection = true;
	_model.fireTableStructureChanged();
	_refreshingSelection = false;
	refreshSelection();
    }

    public void valueChanged(ListSelectionEvent e) {
	// Events during a drag, and events caused by the program rebuilding the selection, are
	// skipped. Only a finished user change is published.
	if (_refreshingSelection || e.getValueIsAdjusting()) return;
	int[] rows = _table.getSelectedRows();
	Vector selectedElements = new Vector();
	for (int i = 0; i < rows.length; i++) {
	    // Each selected view row is mapped through getDataIndex to find its element, so rows still
	    // map correctly after the model has been sorted.
	    selectedElements.addElement(_model.getDataSet().getObject(_model.getDataIndex(rows[i])));
	}

	// Publishes the whole current table selection as the new global selection, tagged with the
	// data set's adapter so other views can check its type.
	Torrerio.selectionModel().select(_model.getDataSet().adapter(), selectedElements);
    }
    
}
