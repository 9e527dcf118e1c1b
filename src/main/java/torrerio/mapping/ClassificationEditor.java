/*
 * Shows a window with a tree of the workspace schema's data adapters, each with one child per
 * column whose class is not DataSet; each child holds a ValuesEditor for that column. Selecting a
 * node puts its editor in the right-hand panel and records the current adapter and attribute, and
 * those values decide which buttons and Edit items are enabled. The slice buttons apply the
 * selected editor and pass its adapter, attribute and values to the workspace to build one subset
 * or one per value. The constructor has to build buttons and menus before their update methods
 * run, and fills the tree last.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;

/**
 * Tool for browsing/editing filter definitions.
 **/
public class ClassificationEditor extends SwingView implements ActionListener, ChangeListener, TreeSelectionListener {
    protected JTree _tree;
    protected DefaultTreeModel _treeModel;
    protected DefaultMutableTreeNode _treeRoot;
    protected DefaultMutableTreeNode _currentSelection;
    /**
     * -1 means no attribute node is selected; updateButtons and updateEditMenu test only this
     * value to enable their controls.
     */
    protected int _currentAttribute;
    protected DataAdapter _currentAdapter;
    protected JPanel _classificationPanel;
    protected JMenu _classificationMenu;
    protected JMenu _editMenu;
    protected JMenuItem _closeMenuItem;
    protected JMenuItem _selectAllMenuItem;
    protected JMenuItem _clearSelectionMenuItem;
    protected JButton _getValues;
    protected JButton _createOneSlice;
    protected JButton _createManySlices;
    static final String CLASSIFICATION_EDITOR = "Classification Editor";
    static final String CLASSIFICATION = "Classification";
    static final String EDIT = "Edit";
    static final String SELECT_ALL = "Select All";
    static final String CLEAR_SELECTION = "Clear Selection";
    static final String GET_VALUES = "Get Values";
    static final String CREATE_ONE_SLICE = "New Slice From Selected Values";
    static final String CREATE_MANY_SLICES = "New Slice For Each Selected Value";
    static final String CLOSE = "Close";
    // Cached class of torrerio.data.DataSet
    static Class dataSetClass;

    /**
     * Creates a new ClassificationEditor.
     */
    public ClassificationEditor(Workspace workspace) {
        super(workspace);
        setName(CLASSIFICATION_EDITOR);
        // With nothing selected at start, the update calls below disable the slice buttons and the
        // Edit items.
        _currentSelection = null;
        _currentAdapter = null;
        _currentAttribute = -1;
        // Create the window super-structure
        super.createGUI();
        // Closing the frame only hides it, so the editor and its tree stay built and can be shown
        // again.
        getJFrame().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // Create the content panes
        Container contentPane = getJFrame().getContentPane();
        contentPane.setLayout(new BorderLayout());
        // Create the tree and add it to a scroll pane at the left
        _treeRoot = new DefaultMutableTreeNode("Filters");
        _treeModel = new DefaultTreeModel(_treeRoot);
        _tree = new JTree(_treeModel);
        // The "Filters" root is hidden, and root handles let each top-level adapter node expand.
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        // Single selection means valueChanged only ever tracks one node, held in
        // _currentSelection.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The renderer labels adapter nodes with their plural name and attribute nodes with their
        // column name.
        _tree.setCellRenderer(new ClassificationTreeCellRenderer(this));
        _tree.addTreeSelectionListener(this);
        JScrollPane treeScrollPane = new JScrollPane(_tree);
        // Create the name display pane at the right
        _classificationPanel = new JPanel();
        _classificationPanel.setLayout(new BorderLayout());
        JScrollPane classificationScrollPane = new JScrollPane(_classificationPanel);
        // Create the split-pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, classificationScrollPane);
        splitPane.setDividerLocation(130);
        splitPane.setDividerSize(1);
        contentPane.add(splitPane, BorderLayout.CENTER);
        // Create the bottom panel
        JPanel bottomPanel = new JPanel(new BorderLayout());
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout());
        bottomPanel.add(buttons);
        _getValues = new JButton(GET_VALUES);
        _createOneSlice = new JButton(CREATE_ONE_SLICE);
        _createManySlices = new JButton(CREATE_MANY_SLICES);
        buttons.add(_getValues);
        buttons.add(_createOneSlice);
        buttons.add(_createManySlices);
        _getValues.addActionListener(this);
        _createOneSlice.addActionListener(this);
        _createManySlices.addActionListener(this);
        // Needs the three buttons built above; with _currentAttribute at -1 both slice buttons
        // start disabled, while Get Values is never disabled here.
        updateButtons();

        // Create the menu bar and its menus
        JMenuBar menuBar = getJFrame().getJMenuBar();
        // Each menu is created before it is added to the bar and before its update method reads
        // its items.
        createClassificationMenu();
        menuBar.add(_classificationMenu);
        updateClassificationMenu();
        createEditMenu();
        menuBar.add(_editMenu);
        updateEditMenu();
        addHelpMenu();
        // Initialize the tree model
        initTree();
        getJFrame().setSize(600, 300);
        // The window is built hidden and shown later by whoever opens it.
        getJFrame().setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _createOneSlice) {
            // apply() runs before values() is read, so the subset is built from the editor's state
            // after applying.
            ValuesEditor editor = (ValuesEditor) _currentSelection.getUserObject();
            editor.apply();
            workspace().addSubsetFromValues(editor.adapter(), editor.attribute(), editor.values(), false);
        } else if (e.getSource() == _createManySlices) {
            ValuesEditor editor = (ValuesEditor) _currentSelection.getUserObject();
            editor.apply();
            // Same path as above, but the values go to addSubsetsFromValues, which the button
            // label ties to one slice per selected value.
            workspace().addSubsetsFromValues(editor.adapter(), editor.attribute(), editor.values());
        } else if (e.getSource() == _getValues) {
            // Get Values does nothing unless the selected node holds a ValuesListEditor; no
            // selection or an adapter node is ignored.
            if (_currentSelection != null && _currentSelection.getUserObject() instanceof ValuesListEditor) {
                ValuesListEditor editor = (ValuesListEditor) _currentSelection.getUserObject();
                editor.populate();
            }
        } else if (e.getSource() == _closeMenuItem) {
            // Hides the editor, as its close box does.
            getJFrame().setVisible(false);
        } else if (e.getSource() == _selectAllMenuItem || e.getSource() == _clearSelectionMenuItem) {
            // These items are enabled only while an attribute's ValuesListEditor is shown.
            JList list = ((ValuesListEditor) _currentSelection.getUserObject())._list;
            if (e.getSource() == _selectAllMenuItem) {
                // Selects every row; with 5 values the interval is 0 to 4.
                list.setSelectionInterval(0, list.getModel().getSize() - 1);
            } else {
                list.clearSelection();
            }
        } else {
            // Events from any other source go to SwingView's own handler.
            super.actionPerformed(e);
        }
    }

    /**
     * Adds one top-level node for the adapter and, under it, one node per column that passes the
     * DataSet test.
     */
    protected void addTypeToTreeModel(DataAdapter adapter) {
        DefaultMutableTreeNode adapterNode = new DefaultMutableTreeNode(adapter);
        _treeRoot.add(adapterNode);
        // Create a tree node for each attribute that is not a data set
        for (int i = 0; i < adapter.getColumnCount(); i++) {
            Class attributeClass = adapter.getColumnClass(i);
            // The DataSet class is found by name once and cached in the static field; if it cannot
            // be loaded, the lookup fails with NoClassDefFoundError.
            Class c = dataSetClass;
            if (c == null) {
                try {
                    c = Class.forName("torrerio.data.DataSet");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                dataSetClass = c;
            }
            // An identity check, so only columns whose class is exactly DataSet are skipped.
            if (attributeClass != c) {
                ValuesEditor valuesEditor = ValuesEditor.create(adapter, i, null);
                DefaultMutableTreeNode attributeNode = new DefaultMutableTreeNode(valuesEditor);
                adapterNode.add(attributeNode);
            }
        }
    }

    protected void createClassificationMenu() {
        // Create the classification menu
        _classificationMenu = new JMenu(CLASSIFICATION);
        _closeMenuItem = new JMenuItem(CLOSE);
        _classificationMenu.add(_closeMenuItem);
        _closeMenuItem.addActionListener(this);
        updateClassificationMenu();
    }

    protected void createEditMenu() {
        _editMenu = new JMenu(EDIT);
        _selectAllMenuItem = new JMenuItem(SELECT_ALL);
        _clearSelectionMenuItem = new JMenuItem(CLEAR_SELECTION);
        _editMenu.add(_selectAllMenuItem);
        _editMenu.add(_clearSelectionMenuItem);
        _selectAllMenuItem.addActionListener(this);
        _clearSelectionMenuItem.addActionListener(this);
        updateEditMenu();
    }

    protected void initTree() {
        // Nodes are added straight to _treeRoot without model events, so reload() at the end is
        // what makes the JTree show them.
        Enumeration adapters = workspace().schema().adapters();
        while (adapters.hasMoreElements()) {
            DataAdapter adapter = (DataAdapter) adapters.nextElement();
            addTypeToTreeModel(adapter);
        }
        _treeModel.reload();
    }

    public void removeSliceFromTreeModel(Slice slice) {
        // Looks only at the root's direct children, matching by identity, and removes at most one
        // node; removeNodeFromParent notifies the tree.
        Enumeration children = _treeRoot.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if (slice == (Slice) child.getUserObject()) {
                _treeModel.removeNodeFromParent(child);
                return;
            }
        }
    }

    public void shutdown() {
        super.shutdown();
    }

    /**
     * Change events are received but ignored.
     */
    public void stateChanged(ChangeEvent e) {
    }

    protected void updateButtons() {
        // Get Values is not touched here; only the two slice buttons follow the attribute
        // selection.
        boolean attributeSelected = _currentAttribute != -1;
        _createOneSlice.setEnabled(attributeSelected);
        _createManySlices.setEnabled(attributeSelected);
    }

    /**
     * The Classification menu holds only Close, which is always enabled, so there is nothing to
     * update.
     */
    protected void updateClassificationMenu() {
    }

    protected void updateEditMenu() {
        // Same rule as updateButtons: Select All and Clear Selection need an attribute node
        // selected.
        boolean attributeSelected = _currentAttribute != -1;
        _selectAllMenuItem.setEnabled(attributeSelected);
        _clearSelectionMenuItem.setEnabled(attributeSelected);
    }

    public void valueChanged(TreeSelectionEvent e) {
        // The previous editor is removed first, so the panel shows at most one editor.
        _classificationPanel.removeAll();
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
            _currentSelection = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object selectedObject = _currentSelection.getUserObject();
            // An attribute node shows its editor and copies its adapter and column; an adapter
            // node keeps the panel empty and resets the attribute to -1.
            if (selectedObject instanceof ValuesEditor) {
                ValuesEditor valuesEditor = (ValuesEditor) selectedObject;
                _currentAdapter = valuesEditor.adapter();
                _currentAttribute = valuesEditor.attribute();
                _classificationPanel.add(valuesEditor);
            } else if (selectedObject instanceof DataAdapter) {
                _currentAdapter = (DataAdapter) selectedObject;
                _currentAttribute = -1;
            }
        } else {
            // With no selection left, both the adapter and the attribute are cleared.
            _currentAdapter = null;
            _currentAttribute = -1;
        }
        // The panel's children changed while it may be visible, so the frame is laid out and
        // repainted again.
        getJFrame().validate();
        getJFrame().repaint();
        // The updates run last so they read the new _currentAttribute.
        updateClassificationMenu();
        updateEditMenu();
        updateButtons();
    }
}
