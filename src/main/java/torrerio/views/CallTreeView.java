package torrerio.views;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import torrerio.data.DataSet;
import torrerio.data.DataTableColumnDescription;
import torrerio.data.DataTree;
import torrerio.data.DataTreeNode;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JThread;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.tasks.CallTreeTransformation;
import torrerio.tree.Invocation;
import torrerio.ui.JTreeTable;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.SwingMenuFactory;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;
import torrerio.util.TreeTableModel;

/**
 * The Call Tree view: a set of invocations as a tree of InvocationGroups, each node grouping the
 * callees (or the callers) of its parent, with metric columns beside the tree.
 */
public class CallTreeView
    extends SwingView
    implements ActionListener,
               WorkspaceChangeHandler,
	       ListSelectionListener,
	       TableModelListener,
	       SelectionHandler,
	       MouseListener {

    /*
      The root of the tree is one InvocationGroup holding the view's invocations. Expanding a
      node runs the view's CallTreeTransformation on its group: in the callees direction the
      children group the invocations called from the node's invocations, in the callers
      direction they group the node's invocations by the caller one stack frame further up.
      Groups are keyed by method, class or slice.

      The invocations are kept until the user asks for others (Rows menu), as in TableView.
    */

    protected DataSet _dataSet;
    protected int _direction;
    protected int _discriminantType;
    protected boolean _showShortNames;

    protected DataTree _model;
    protected JTreeTable _treeTable;
    protected JScrollPane _scrollingPane;
    /** The short header of each model column, in column order. */
    protected Vector _headers;

    protected JMenuItem _closeMenuItem;
    protected JMenu _fileMenu, _showMenu, _treeMenu;
    protected JMenuItem _showAllMenuItem, _showSelectedMenuItem;
    protected JCheckBoxMenuItem _showSelectedAutoMenuItem, _showShortNamesMenuItem;

    /**
     * This flag is set while the tree selection is being changed programmatically.
     */
    protected boolean _refreshingSelection;
    /**
     * This flag is set while this view publishes its own selection, so that auto update does not
     * replace the tree by the groups just selected in it.
     */
    protected boolean _selecting;

    protected static final String CLOSE = "Close";
    protected static final String SHOW = "Rows";
    protected static final String SHOW_ALL = "Display All Invocations";
    protected static final String SELECTED = "Display Current Selection";
    protected static final String SELECTED_AUTO = "Auto update when selection changes";
    protected static final String TREE = "Tree";
    protected static final String CALLEES = "Show Callees";
    protected static final String CALLERS = "Show Callers";
    protected static final String BY_METHOD = "Group by Method";
    protected static final String BY_CLASS = "Group by Class";
    protected static final String BY_SLICE = "Group by Slice";
    protected static final String SHORT_NAMES = "Short Names";

    static Class numberClass;

    public CallTreeView(Workspace workspace, DataSet invocations) {
	/* A CallTreeView shows the call tree of the given invocations.  Without
	   any, it starts from the current selection cast to invocations, or from
	   each thread's outermost invocation when that is empty. */

	super(workspace);

	_direction = CallTreeTransformation.CALLEES;
	_discriminantType = CallTreeTransformation.METHOD;
	_showShortNames = true;

	super.createGUI();
	getJFrame().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	if (invocations == null) {
	    invocations = selectedInvocations();
	    if (invocations.getRowCount() == 0)
		invocations = allInvocations();
	}

	// Sorted by the time column, largest first.
	_model = new DataTree(workspace, InvocationGroupDataAdapter.type(), 1, false);
	_headers = new Vector();
	Vector columns = new Vector();
	addColumn(columns, InvocationGroupDataAdapter.THIS, false, "");
	addColumn(columns, InvocationGroupDataAdapter.CONTRIBUTION, false, "time");
	addColumn(columns, InvocationGroupDataAdapter.CONTRIBUTION, true, "% time");
	addColumn(columns, InvocationGroupDataAdapter.NUMCALLS, false, "calls");
	_model.setColumnDescriptions(columns);
	// The root must exist before the transformation is set, and both before the tree asks the
	// root for its children.
	_dataSet = invocations;
	_model.setDataSet(_dataSet);
	_model.setTransformation(transformation());

	_treeTable = new JTreeTable(_model);
	_treeTable.getTree().setCellRenderer(new CallTreeViewTreeCellRenderer(this));
	_treeTable.setSelectionBackground(Color.yellow);
	_treeTable.setShowHorizontalLines(false);
	_treeTable.setGridColor(new Color(200, 200, 200));
	_treeTable.setAutoResizeMode(JTreeTable.AUTO_RESIZE_OFF);
	TableColumnModel columnModel = _treeTable.getColumnModel();
	for (int i = 0; i < columnModel.getColumnCount(); i++) {
	    TableColumn column = columnModel.getColumn(i);
	    column.setHeaderRenderer(new CallTreeViewHeaderCellRenderer(this));
	    if (_model.getColumnClass(column.getModelIndex()) == TreeTableModel.class)
		column.setPreferredWidth(300);
	    else {
		column.setCellRenderer(new CallTreeViewTableCellRenderer(this));
		column.setPreferredWidth(105);
	    }
	}
	_refreshingSelection = false;
	_selecting = false;
	_treeTable.getSelectionModel().addListSelectionListener(this);
	_treeTable.getModel().addTableModelListener(this);

	_scrollingPane = new JScrollPane(_treeTable);
	getJFrame().getContentPane().add(_scrollingPane);

	createFileMenu();
	createShowMenu();
	createTreeMenu();
	JMenuBar menuBar = getJFrame().getJMenuBar();
	menuBar.add(_fileMenu);
	menuBar.add(_showMenu);
	menuBar.add(_treeMenu);
	addSelectedMenu();
	addHelpMenu();

	WorkspaceChangeEvent.register(this);
	SelectionEvent.register(this);
	_treeTable.getTableHeader().addMouseListener(this);
	_treeTable.addMouseListener(this);

	setName("Call Tree");
	refreshSelection();

	getJFrame().setSize(640, 400);
	setWindowLocation();
	getJFrame().setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof AbstractButton) {
	    String label = ((AbstractButton) e.getSource()).getText();
	    if (label.equals(CLOSE))
		shutdown();
	    else if (label.equals(SELECTED))
		setDataSetFromSelection();
	    else if (label.equals(SELECTED_AUTO)) {
		setAutoUpdateToSelection(_showSelectedAutoMenuItem.getState());
		if (autoUpdateToSelection())
		    setDataSetFromSelection();
	    } else if (label.equals(SHOW_ALL)) {
		setAutoUpdateToSelection(false);
		setDataSet(allInvocations());
		updateShowMenu();
	    } else if (label.equals(CALLEES))
		setDirection(CallTreeTransformation.CALLEES);
	    else if (label.equals(CALLERS))
		setDirection(CallTreeTransformation.CALLERS);
	    else if (label.equals(BY_METHOD))
		setDiscriminantType(CallTreeTransformation.METHOD);
	    else if (label.equals(BY_CLASS))
		setDiscriminantType(CallTreeTransformation.CLASS);
	    else if (label.equals(BY_SLICE))
		setDiscriminantType(CallTreeTransformation.SLICE);
	    else if (label.equals(SHORT_NAMES)) {
		_showShortNames = _showShortNamesMenuItem.getState();
		_treeTable.repaint();
	    } else
		super.actionPerformed(e);
	} else
	    super.actionPerformed(e);
    }

    /**
     * Adds a column of the given attribute, on the workspace's base slice if the attribute is
     * slice-dependent, as a fraction of the root's value when percentOfTotal is set.
     */
    protected void addColumn(Vector columns, int attribute, boolean percentOfTotal, String header) {
	InvocationGroupDataAdapter type = InvocationGroupDataAdapter.type();
	Slice slice = type.isColumnSliceDependent(attribute) ? workspace().base() : null;
	columns.addElement(new DataTableColumnDescription(type, attribute, slice, false, percentOfTotal, percentOfTotal));
	_headers.addElement(header);
    }

    /**
     * The outermost invocation of each thread in the workspace's base slice, as the Execution
     * view's columns start from.
     */
    protected DataSet allInvocations() {
	TreeModel treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
	Vector roots = new Vector();
	Enumeration threads = JThread.all();
	while (threads.hasMoreElements()) {
	    Invocation root = treeModel.root((JThread)threads.nextElement());
	    if (root != null)
		roots.addElement(root);
	}
	return workspace().base().evaluate(new DataSet(InvocationDataAdapter.type(), roots));
    }

    protected void createFileMenu() {
	_fileMenu = new JMenu("File");
	_closeMenuItem = new JMenuItem(CLOSE);
	_fileMenu.add(_closeMenuItem);
	_closeMenuItem.addActionListener(this);
    }

    public void createShowMenu() {
	updateShowMenu();
    }

    protected void createTreeMenu() {
	_treeMenu = new JMenu(TREE);
	ButtonGroup directions = new ButtonGroup();
	addRadioItem(directions, CALLEES, _direction == CallTreeTransformation.CALLEES);
	addRadioItem(directions, CALLERS, _direction == CallTreeTransformation.CALLERS);
	_treeMenu.add(new JSeparator());
	ButtonGroup discriminants = new ButtonGroup();
	addRadioItem(discriminants, BY_METHOD, _discriminantType == CallTreeTransformation.METHOD);
	addRadioItem(discriminants, BY_CLASS, _discriminantType == CallTreeTransformation.CLASS);
	addRadioItem(discriminants, BY_SLICE, _discriminantType == CallTreeTransformation.SLICE);
	_treeMenu.add(new JSeparator());
	_showShortNamesMenuItem = new JCheckBoxMenuItem(SHORT_NAMES, _showShortNames);
	_treeMenu.add(_showShortNamesMenuItem);
	_showShortNamesMenuItem.addActionListener(this);
    }

    private void addRadioItem(ButtonGroup group, String label, boolean selected) {
	JRadioButtonMenuItem m = new JRadioButtonMenuItem(label, selected);
	group.add(m);
	_treeMenu.add(m);
	m.addActionListener(this);
    }

    /**
     * CallTreeTransformation.CALLEES (0) or CALLERS (1).
     */
    public int getDirection() {
	return _direction;
    }

    /**
     * The short header of a model column, or for a tooltip its full name with the slice its
     * values are taken on.
     */
    public String getHeaderText(int column, boolean toolTip) {
	if (! toolTip)
	    return (String)_headers.elementAt(column);
	DataTableColumnDescription description = _model.getColumnDescription(column);
	String text = description.getColumnName();
	if (description.percentOfTotal())
	    text += " as percentage of total";
	if (description.slice() != null)
	    text += " in " + description.slice().name();
	return text;
    }

    public void handle(SelectionEvent e) {
	if (autoUpdateToSelection() && ! _selecting)
	    setDataSetFromSelection();
	refreshSelection();
	updateSelectedMenu();
    }

    public void handle(WorkspaceChangeEvent e) {
	int action = e.action();
	if (action == WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE)
	    titleChanged();
	else {
	    // Groups by slice follow the workspace's slices, so they are built anew when the slices
	    // change.
	    if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE && _discriminantType == CallTreeTransformation.SLICE)
		setDataSet(_dataSet);
	    if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE || action == WorkspaceChangeEvent.VISUAL_CHANGE) {
		updateShowMenu();
		updateSelectedMenu();
	    }
	    _treeTable.repaint();
	}
    }

    public boolean interestedIn(SelectionEvent e) {
	return e.model() == Torrerio.selectionModel();
    }

    public boolean interestedIn(WorkspaceChangeEvent e) {
	return e.workspace() == workspace();
    }

    public void mouseClicked(MouseEvent e) {
	if (e.getComponent() == _treeTable.getTableHeader()) {
	    if (! e.isMetaDown()) {
		int viewColumn = _treeTable.getColumnModel().getColumnIndexAtX(e.getX());
		int column = _treeTable.convertColumnIndexToModel(viewColumn);
		if (e.getClickCount() == 1 && column != -1) {
		    // As in TableView: a plain click sorts ascending, shift reverses, and numeric
		    // columns have the opposite sense.
		    boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
		    Class superclass = _model.getColumnClass(column).getSuperclass();
		    Class cached = numberClass;
		    if (cached == null) {
			try {
			    cached = Class.forName("java.lang.Number");
			} catch (ClassNotFoundException ex) {
			    throw new NoClassDefFoundError(ex.getMessage());
			}
			numberClass = cached;
		    }
		    if (superclass == cached)
			ascending = ! ascending;
		    _refreshingSelection = true;
		    _model.sortByColumn(column, ascending);
		    _refreshingSelection = false;
		    refreshSelection();
		}
	    }
	} else if (e.isMetaDown()) {
	    int row = _treeTable.rowAtPoint(e.getPoint());
	    if (! (row == -1) && ! _treeTable.isRowSelected(row))
		_treeTable.getTree().setSelectionRow(row);
	    JPopupMenu m = new JPopupMenu();
	    buildSelectedMenu(m);
	    LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), m);
	    m.show(_treeTable, e.getX(), e.getY());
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

    /**
     * Marks the rows whose groups are in the global selection.
     */
    public synchronized void refreshSelection() {
	_refreshingSelection = true;
	JTree tree = _treeTable.getTree();
	SelectionModel selectionModel = Torrerio.selectionModel();
	tree.clearSelection();
	if (selectionModel.type() == InvocationGroupDataAdapter.type()) {
	    for (int row = 0; row < tree.getRowCount(); row++) {
		DataTreeNode node = (DataTreeNode)tree.getPathForRow(row).getLastPathComponent();
		if (selectionModel.contains(node.getData()))
		    tree.addSelectionRow(row);
	    }
	}
	_refreshingSelection = false;
    }

    /**
     * The current selection cast to invocations; empty when nothing is selected.
     */
    protected DataSet selectedInvocations() {
	if (Torrerio.selectionModel().isEmpty())
	    return new DataSet(InvocationDataAdapter.type(), new Vector());
	return Torrerio.selectionModel().cast(workspace().base(), InvocationDataAdapter.type());
    }

    /**
     * Builds the tree anew from the given invocations, collapsed to the root's children.
     */
    public void setDataSet(DataSet dataSet) {
	_dataSet = dataSet;
	_refreshingSelection = true;
	_model.setDataSet(dataSet);
	_refreshingSelection = false;
	refreshSelection();
    }

    public void setDataSetFromSelection() {
	setDataSet(selectedInvocations());
	updateShowMenu();
    }

    /**
     * Builds the tree anew with callees (CallTreeTransformation.CALLEES) or callers (CALLERS).
     */
    public void setDirection(int direction) {
	_direction = direction;
	updateTransformation();
    }

    public void setDiscriminantType(int discriminantType) {
	_discriminantType = discriminantType;
	updateTransformation();
    }

    public boolean showPercentOfTotal(int column) {
	return _model.getColumnDescription(column).percentOfTotal();
    }

    public boolean showShortNames() {
	return _showShortNames;
    }

    /**
     * Undoes the two registrations made in the constructor, before the superclass shuts down.
     */
    public void shutdown() {
	WorkspaceChangeEvent.unregister(this);
	SelectionEvent.unregister(this);
	super.shutdown();
    }

    public void tableChanged(TableModelEvent e) {
	// The rows change when a node expands or collapses or the tree is built anew. The table then
	// clears its selection, after this listener has run; that is no choice of the user, so it is
	// not published, and the rows of the selected groups are marked again afterwards.
	_refreshingSelection = true;
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		_refreshingSelection = false;
		refreshSelection();
	    }
	});
    }

    protected CallTreeTransformation transformation() {
	return new CallTreeTransformation(_direction == CallTreeTransformation.CALLEES ? CALLEES : CALLERS, _direction, _discriminantType, workspace());
    }

    public JTreeTable treeTable() {
	return _treeTable;
    }

    public void updateSelectedMenu() {
	super.updateSelectedMenu();
	LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), _selectedMenu);
    }

    protected void updateShowMenu() {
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

	_showAllMenuItem = new JMenuItem(SHOW_ALL);
	_showMenu.add(_showAllMenuItem);
	_showAllMenuItem.addActionListener(this);
    }

    protected void updateTransformation() {
	_refreshingSelection = true;
	_model.setTransformation(transformation());
	_refreshingSelection = false;
	refreshSelection();
    }

    public void valueChanged(ListSelectionEvent e) {
	if (_refreshingSelection || e.getValueIsAdjusting()) return;
	JTree tree = _treeTable.getTree();
	int[] rows = _treeTable.getSelectedRows();
	Vector selectedElements = new Vector();
	for (int i = 0; i < rows.length; i++) {
	    TreePath path = tree.getPathForRow(rows[i]);
	    if (path != null)
		selectedElements.addElement(((DataTreeNode)path.getLastPathComponent()).getData());
	}
	_selecting = true;
	Torrerio.selectionModel().select(InvocationGroupDataAdapter.type(), selectedElements);
	_selecting = false;
    }

}
