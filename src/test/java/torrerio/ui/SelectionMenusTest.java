package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static torrerio.main.TraceSession.button;
import static torrerio.main.TraceSession.collect;
import static torrerio.main.TraceSession.find;
import static torrerio.main.TraceSession.window;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.DataTreeNode;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.main.TraceSession;
import torrerio.mapping.SliceEditor;
import torrerio.mapping.ValuesEditor;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.views.CallTreeView;
import torrerio.views.Pattern;
import torrerio.views.TableView;

/**
 * The Selected menu of the views on the demo trace (drill down, related information and slices
 * from the selection), the Slices table's own items and the Classification Editor.
 */
public class SelectionMenusTest {

    static final String DRILL_DOWN = "Drill Down from Selected Items";
    static final String RELATED = "Show Information Related to Selected Items";
    static Workspace _workspace;

    @BeforeClass
    public static void startAndLoad() throws Exception {
        // For Windows > Classification Editor.
        System.setProperty("torrerio.enableAdvancedFeatures", "true");
        _workspace = TraceSession.startAndLoad(TraceSession.demoTrace());
    }

    /** Drill down on a thread: the Execution view shows that thread only, a table its invocations. */
    @Test
    public void drillDownOpensTheChosenViewOnTheSelectionCastToItsType() throws Exception {
        TableView threads = table(_workspace, "Threads");
        select(threads, d -> d == thread("worker"));

        click(threads, "Selected", DRILL_DOWN, "Execution");
        Pattern execution = (Pattern) newestView(_workspace);
        assertEquals("GC worker ", checked(execution.getMenuBar(), "Threads"));

        click(threads, "Selected", DRILL_DOWN, "Table", "Invocations");
        assertEquals("run transfer withdraw deposit <init> ", names(((TableView) newestView(_workspace)).dataset()));
    }

    /** Each transformation of the registry opens a view of its result on the selected invocation. */
    @Test
    public void eachTransformationOpensAViewOfItsResult() throws Exception {
        TableView invocations = table(_workspace, "Invocations");
        select(invocations, d -> d == invocation("withdraw"));
        assertEquals("main withdraw ", names(related(invocations, "Concurrent invocations (leaf-most nodes only)", "Invocations")));
        assertEquals("withdraw transfer run ", names(related(invocations, "Call stack", "Invocations")));
        assertEquals("transfer ", names(related(invocations, "Immediate callers", "Invocations")));
        assertEquals("worker ", names(related(invocations, "Threads where called", "Threads")));
        assertEquals(invocation("withdraw").object(), single(related(invocations, "Target objects", "Objects")));

        // The Call Tree starts from the transformation's result too.
        click(invocations, "Selected", RELATED, "Call stack", "Call Tree");
        JTree tree = ((JTreeTable) find(((CallTreeView) newestView(_workspace)).getJFrame(), JTreeTable.class, 0)).getTree();
        InvocationGroup root = (InvocationGroup) ((DataTreeNode) tree.getModel().getRoot()).getData();
        assertEquals(3, root.numInvocations());
        assertTrue(root.contains(invocation("run")));

        // The temporary Account is made and collected while the worker runs.
        select(invocations, d -> d == invocation("run"));
        JObject temporary = null;
        for (Enumeration e = JObject.all(); e.hasMoreElements(); ) {
            JObject o = (JObject) e.nextElement();
            if (o.creatingThread() == thread("worker") && o.instanceOf() == JClass.lookup("demo/Account")) {
                temporary = o;
            }
        }
        assertEquals(temporary, single(related(invocations, "Objects collected during invocation(s)", "Objects")));
        // None of them is live, so the Reference Pattern opens on no objects.
        click(invocations, "Selected", RELATED, "Objects collected during invocation(s)", "Reference Pattern");
        assertEquals(temporary, single(related(invocations, "Objects created by invocation(s)", "Objects")));
        // A thread's outermost invocation has no caller.
        assertEquals("", names(related(invocations, "Immediate callers", "Invocations")));

        // Main's class object received main(); the Thread objects received nothing.
        TableView objects = table(_workspace, "Objects");
        select(objects, d -> ((JObject) d).instanceOf() == JClass.lookup("demo/Main")
                          || ((JObject) d).instanceOf() == JClass.lookup("java/lang/Thread"));
        assertEquals(temporary, single(related(objects, "Objects collected during invocation(s)", "Objects")));

        TableView classes = table(_workspace, "Classes");
        select(classes, d -> d == JClass.lookup("demo/Account"));
        assertEquals("<init> <init> <init> ", names(related(classes, "Constructor(s) of these object(s)", "Invocations")));
    }

    /**
     * A new slice from the selected thread, then one for each selected thread: each holds its
     * thread's items, and views colour those items with the newest slice's colour.
     */
    @Test
    public void slicesFromTheSelectionRecolourTheViews() throws Exception {
        int n = _workspace.numSubsets();
        TableView threads = table(_workspace, "Threads");
        select(threads, d -> d == thread("worker"));
        click(threads, "Selected", "Create a New Slice", "From Selected Items");
        TraceSession.awaitValidations();
        assertEquals(n + 1, _workspace.numSubsets());
        Slice worker = _workspace.subset(n);
        assertTrue(worker.evaluate(invocation("withdraw")));
        assertFalse(worker.evaluate(invocation("total")));
        assertSame(worker, _workspace.slice(invocation("withdraw")));
        assertEquals(_workspace.color(worker), _workspace.filterMapping().color(invocation("withdraw")));
        assertFalse(_workspace.color(worker).equals(_workspace.filterMapping().color(invocation("total"))));

        select(threads, d -> true);
        click(threads, "Selected", "Create a New Slice", "For Each Selected Item");
        TraceSession.awaitValidations();
        assertEquals(n + 3, _workspace.numSubsets());
        assertTrue(_workspace.subset(n + 1).evaluate(invocation("total")));
        assertFalse(_workspace.subset(n + 1).evaluate(invocation("withdraw")));
        assertSame(_workspace.subset(n + 2), _workspace.slice(invocation("withdraw")));
        assertEquals(_workspace.color(_workspace.subset(n + 2)), _workspace.filterMapping().color(invocation("withdraw")));
    }

    /**
     * In a Slices table a slice is renamed, recoloured and its definition edited; a new workspace
     * holds its items, and is limited further to the selected items; then the slice is deleted.
     */
    @Test
    public void aSliceIsRenamedRecolouredCopiedAndDeletedFromTheSlicesTable() throws Exception {
        TableView threads = table(_workspace, "Threads");
        select(threads, d -> d == thread("worker"));
        click(threads, "Selected", "Create a New Slice", "From Selected Items");
        TraceSession.awaitValidations();
        final Slice slice = _workspace.subset(_workspace.numSubsets() - 1);
        TableView slices = table(_workspace, "Slices");
        select(slices, d -> d == slice);

        answer(JOptionPane.class, dialog -> {
            ((JTextField) find(dialog, JTextField.class, 0)).setText("workers");
            button(dialog, "OK").doClick();
        });
        click(slices, "Selected", "Rename Slice");
        assertEquals("workers", slice.name());

        answer(JColorChooser.class, dialog -> {
            ((JColorChooser) find(dialog, JColorChooser.class, 0)).setColor(Color.orange);
            button(dialog, "OK").doClick();
        });
        click(slices, "Selected", "Edit Slice Color");
        assertEquals(Color.orange, _workspace.color(slice));

        click(slices, "Selected", "Edit Slice Definition");
        final SliceEditor editor = (SliceEditor) window(SliceEditor.class, null);
        SwingUtilities.invokeAndWait(() -> {
            JTextField name = (JTextField) find(editor, JTextField.class, 0);
            assertEquals("workers", name.getText());
            name.setText("worker thread");
            button(editor, "OK").doClick();
        });
        TraceSession.awaitValidations();
        assertEquals("worker thread", slice.name());
        assertTrue(slice.evaluate(invocation("withdraw")));

        click(slices, "Selected", "Create a New Workspace from Selected Slice");
        TraceSession.awaitValidations();
        Workspace copy = (Workspace) Workspace._workspaces.lastElement();
        assertTrue(copy.base().evaluate(invocation("withdraw")));
        assertFalse(copy.base().evaluate(invocation("total")));

        // The workspace's slice keeps the callees of what it holds.
        TableView invocations = table(copy, "Invocations");
        select(invocations, d -> d == invocation("transfer"));
        click(invocations, "Selected", "Limit Workspace to Selected Items");
        TraceSession.awaitValidations();
        assertTrue(copy.base().evaluate(invocation("withdraw")));
        assertFalse(copy.base().evaluate(invocation("run")));

        select(slices, d -> d == slice);
        int n = _workspace.numSubsets();
        click(slices, "Selected", "Delete Selected Slice(s) from Workspace");
        assertEquals(n - 1, _workspace.numSubsets());
        assertFalse(_workspace.inSubsets(slice));
        assertEquals(-1, slices.dataset().indexOf(slice));
    }

    /** In a Bursts table the selected burst is named; a cancelled name leaves it as it was. */
    @Test
    public void theSelectedBurstIsNamedAndACancelKeepsItsName() throws Exception {
        TableView bursts = table(_workspace, "Bursts");
        final Burst burst = (Burst) bursts.model().getObject(0);
        select(bursts, d -> d == burst);
        answer(JOptionPane.class, dialog -> {
            ((JTextField) find(dialog, JTextField.class, 0)).setText("payday");
            button(dialog, "OK").doClick();
        });
        click(bursts, "Selected", "Name selected burst");
        assertEquals("payday", burst.toString());

        answer(JOptionPane.class, dialog -> button(dialog, "Cancel").doClick());
        click(bursts, "Selected", "Name selected burst");
        assertEquals("payday", burst.toString());
    }

    /** Windows > Classification Editor: the values of the thread name, and a slice for each one. */
    @Test
    public void theClassificationEditorMakesASliceForEachSelectedValue() throws Exception {
        TraceSession.click(_workspace.getJMenuBar(), true, "Windows", "Classification Editor");
        final JFrame editor = _workspace._classificationEditor.getJFrame();
        assertTrue(editor.isShowing());
        int n = _workspace.numSubsets();
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = (JTree) find(editor, JTree.class, 0);
            Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if (node.getUserObject() instanceof ValuesEditor
                        && ((ValuesEditor) node.getUserObject()).adapter() == ThreadDataAdapter.type()
                        && ((ValuesEditor) node.getUserObject()).attribute() == ThreadDataAdapter.NAME) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
            button(editor, "Get Values").doClick();
            JList values = (JList) find(editor, JList.class, 0);
            assertEquals(2, values.getModel().getSize());
            values.setSelectionInterval(0, 1);
            button(editor, "New Slice For Each Selected Value").doClick();
        });
        TraceSession.awaitValidations();
        assertEquals(n + 2, _workspace.numSubsets());
        assertTrue(_workspace.subset(n).evaluate(invocation("total")) != _workspace.subset(n + 1).evaluate(invocation("total")));
        assertTrue(_workspace.subset(n).evaluate(invocation("withdraw")) != _workspace.subset(n + 1).evaluate(invocation("withdraw")));
    }

    /** Views > Table > the given type, in the workspace. */
    static TableView table(Workspace workspace, String plural) throws Exception {
        TraceSession.click(workspace.getJMenuBar(), true, "Views", "Table", plural);
        return (TableView) newestView(workspace);
    }

    static View newestView(Workspace workspace) {
        return (View) workspace._views.lastElement();
    }

    /**
     * Selects the table's rows whose items pass, as clicking them does. The table ignores its
     * selection until it has handled the updates already queued, so those run first.
     */
    static void select(final TableView view, final Predicate<Data> which) throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            JTable table = view.table();
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++) {
                if (which.test(view.model().getObject(row))) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        });
    }

    /** Clicks the enabled menu item at the end of the path of menus of the view and waits for it. */
    static void click(SwingView view, String... path) throws Exception {
        TraceSession.click(view.getJFrame().getJMenuBar(), true, path);
    }

    /** Selected > Show Information Related to Selected Items > transformation > Table > type. */
    static DataSet related(TableView view, String transformation, String type) throws Exception {
        click(view, "Selected", RELATED, transformation, "Table", type);
        return ((TableView) newestView(view.workspace())).dataset();
    }

    /** Answers the next modal dialog holding a component of the given class, once it is shown. */
    static void answer(final Class holding, final Consumer<JDialog> answer) {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                    final JDialog dialog = (JDialog) e.getSource();
                    Vector found = new Vector();
                    collect(dialog, holding, found);
                    if (found.size() > 0) {
                        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                        SwingUtilities.invokeLater(() -> answer.accept(dialog));
                    }
                }
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    /** The labels of the checked items of the AWT menu. */
    static String checked(MenuBar bar, String menu) {
        String checked = "";
        for (int i = 0; i < bar.getMenuCount(); i++) {
            Menu m = bar.getMenu(i);
            for (int j = 0; m.getLabel().equals(menu) && j < m.getItemCount(); j++) {
                if (m.getItem(j) instanceof CheckboxMenuItem && ((CheckboxMenuItem) m.getItem(j)).getState()) {
                    checked += m.getItem(j).getLabel() + " ";
                }
            }
        }
        return checked;
    }

    static JThread thread(String name) {
        for (Enumeration e = JThread.all(); e.hasMoreElements(); ) {
            JThread thread = (JThread) e.nextElement();
            if (thread.getName().equals(name)) {
                return thread;
            }
        }
        throw new AssertionError("no thread " + name);
    }

    static StdInvocation invocation(String method) {
        return invocation(method, 0);
    }

    /** The index-th invocation, in trace order, of the method of that name. */
    static StdInvocation invocation(String method, int index) {
        Vector all = TraceSession.invocations();
        for (int i = 0; i < all.size(); i++) {
            StdInvocation inv = (StdInvocation) all.elementAt(i);
            if (inv.message().name().equals(method) && index-- == 0) {
                return inv;
            }
        }
        throw new AssertionError("no invocation " + method);
    }

    /** The names of the classes, methods, invocations' methods or threads, in the set's order. */
    static String names(DataSet set) {
        String names = "";
        for (int i = 0; i < set.getRowCount(); i++) {
            Data d = set.getObject(i);
            names += (d instanceof JClass ? ((JClass) d).name()
                      : d instanceof JMessage ? ((JMessage) d).name()
                      : d instanceof StdInvocation ? ((StdInvocation) d).message().name()
                      : ((JThread) d).getName()) + " ";
        }
        return names;
    }

    static Data single(DataSet set) {
        assertEquals(1, set.getRowCount());
        return set.getObject(0);
    }
}
