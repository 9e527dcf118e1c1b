/*
 * Drives each view of the Views menu against one demo-trace workspace, loaded once for the whole
 * class, with the shared selection cleared before every test. Helpers click menu items and
 * buttons, find a view's draw strategy among its canvas's mouse listeners, and send clicks in
 * canvas units. UI work runs on the event thread through invokeAndWait, and the tests then read
 * the shared selection model or the view's own state. A slice made by subset() stays in the
 * workspace for the tests that run after it.
 */
package torrerio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.main.Torrerio;
import torrerio.main.TraceSession;
import torrerio.tree.Invocation;
import torrerio.ui.View;
import torrerio.ui.Workspace;

/**
 * The views of the Views menu (Histogram, Execution, Execution Pattern, Reference Pattern and the
 * Tables), each opened from the menu of a workspace holding the demo trace and used as a user
 * does; they share one selection.
 */
public class ViewsTest {

    /**
     * Shared by every test. Slices added by subset() remain in it, so counts that depend on slices
     * read numSubsets() rather than a fixed number.
     */
    static Workspace _workspace;

    @BeforeClass
    public static void startAndLoad() throws Exception {
        _workspace = TraceSession.startAndLoad(TraceSession.demoTrace());
    }

    @Before
    public void clearSelection() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // The cast selects the select(Data) overload, so passing null empties the
                // selection before each test.
                Torrerio.selectionModel().select((Data) null);
            }
        });
    }

    static void onEventThread(Runnable task) throws Exception {
        // Blocks until the task has run on the event thread; anything the task throws is rethrown
        // here wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(task);
    }

    /** Clicks the item at the path in the workspace's Views menu and returns the window it opens. */
    static Frame open(final String... path) throws Exception {
        return open(_workspace.getJMenuBar(), path);
    }

    /** Clicks the item at the path in the menu bar and returns the window it opens. */
    static Frame open(final MenuElement bar, final String... path) throws Exception {
        // Snapshots the windows that exist before the click, so the one the click opens can be
        // told apart.
        final List before = Arrays.asList(Window.getWindows());
        // A one-element array lets the anonymous Runnable hand its result back, because it can
        // only capture final locals.
        final Frame[] opened = new Frame[1];
        onEventThread(new Runnable() {
            public void run() {
                TraceSession.item(bar, path).doClick();
                Window[] now = Window.getWindows();
                for (int i = 0; i < now.length; i++) {
                    // Keeps a new, showing Frame; if the click opens several, the last in
                    // getWindows order is returned.
                    if (!before.contains(now[i]) && now[i] instanceof Frame && now[i].isShowing()) {
                        opened[0] = (Frame) now[i];
                    }
                }
            }
        });
        assertNotNull("no window opened for " + Arrays.asList(path), opened[0]);
        return opened[0];
    }

    /** Closes the view as its File > Exit or Close does. */
    static void close(final View view) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                view.shutdown();
            }
        });
    }

    /** The draw strategy of the given type that draws the frame's main canvas. */
    static StdDrawStrategy strategy(Container container, Class type) {
        // Searches the component tree depth first. A strategy is taken only if it is a mouse
        // listener of the canvas, has the requested type and draws that same canvas. The method
        // returns null when no canvas has one.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JCanvas) {
                MouseListener[] listeners = components[i].getMouseListeners();
                for (int j = 0; j < listeners.length; j++) {
                    if (type.isInstance(listeners[j]) && ((StdDrawStrategy) listeners[j]).jcanvas() == components[i]) {
                        return (StdDrawStrategy) listeners[j];
                    }
                }
            } else if (components[i] instanceof Container) {
                StdDrawStrategy found = strategy((Container) components[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A click of the button on the strategy's canvas at the point in canvas units, as AWT delivers it. */
    static void click(final StdDrawStrategy ds, final double x, final double y, final int button) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                JCanvas c = ds.jcanvas();
                // denormX and denormY turn canvas units into pixels. The event is a single click
                // with no modifiers and is not a popup trigger, and dispatchEvent delivers it
                // directly, so the listeners have run when the task ends.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                               c.denormX(x), c.denormY(y), 1, false, button));
            }
        });
    }

    /** What choosing the item labelled so in a popup of the strategy does. */
    static void choose(final ActionListener ds, final String label) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Calls the listener directly with a fresh MenuItem as source and the label as
                // command, so no popup has to be shown.
                ds.actionPerformed(new ActionEvent(new MenuItem(label), ActionEvent.ACTION_PERFORMED, label));
            }
        });
    }

    /** Presses the menu item or button of the AWT frame with that label. */
    static void press(Frame frame, final String label) throws Exception {
        final Object[] found = new Object[1];
        MenuBar bar = frame.getMenuBar();
        // Searches the menus first; if several items carry the label, the last match wins.
        for (int m = 0; m < bar.getMenuCount(); m++) {
            Menu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (label.equals(menu.getItem(i).getLabel())) {
                    found[0] = menu.getItem(i);
                }
            }
        }
        Vector buttons = new Vector();
        TraceSession.collect(frame, Button.class, buttons);
        // Buttons are searched only while no menu item has matched.
        for (int i = 0; found[0] == null && i < buttons.size(); i++) {
            if (label.equals(((Button) buttons.elementAt(i)).getLabel())) {
                found[0] = buttons.elementAt(i);
            }
        }
        assertNotNull(label, found[0]);
        onEventThread(new Runnable() {
            public void run() {
                // Every action listener of the found item or button receives the label as its
                // command, as a real press would deliver it.
                ActionListener[] listeners = found[0] instanceof Button ? ((Button) found[0]).getActionListeners()
                                                                         : ((MenuItem) found[0]).getActionListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].actionPerformed(new ActionEvent(found[0], ActionEvent.ACTION_PERFORMED, label));
                }
            }
        });
    }

    /** The instance of the class with the given id, as the views show it. */
    static JObject object(String className, int id) {
        JClass c = JClass.lookup(className);
        for (int i = 0; i < c.numberOfInstances(); i++) {
            // Instances are told apart by their toString, which the views show as the id.
            if (c.instance(i).toString().equals(String.valueOf(id))) {
                return c.instance(i);
            }
        }
        throw new AssertionError(className + "." + id);
    }

    static int row(HistoDrawStrategy ds, JClass c) {
        for (int i = 0; i < ds.classes().getRowCount(); i++) {
            // Rows are matched by class identity; a class without a row fails the test.
            if (ds.clas(i) == c) {
                return i;
            }
        }
        throw new AssertionError(c + " has no row");
    }

    /** The lines drawn over the histogram, over all layers. */
    static int numberOfLines(HistoDrawStrategy ds) {
        int n = 0;
        // _lines holds one entry per layer, each null or a Hashtable of lines. The count is the
        // sum of the table sizes, and 0 when _lines is null.
        for (int i = 0; ds._lines != null && i < ds._lines.size(); i++) {
            if (ds._lines.elementAt(i) != null) {
                n += ((Hashtable) ds._lines.elementAt(i)).size();
            }
        }
        return n;
    }

    /**
     * One row per class with its instances; a click selects an instance, a right click opens the
     * object's popup instead, whose Object Refers to Whom draws the bank's two references and
     * shows the line legend.
     */
    @Test
    public void objectHistogramShowsInstancesAndDrawsReferenceLines() throws Exception {
        Frame frame = open("Views", "Histogram", "Objects");
        ObjectDrawStrategy ds = (ObjectDrawStrategy) strategy(frame, ObjectDrawStrategy.class);
        JClass account = JClass.lookup("demo/Account");
        JObject bank = object("demo/Bank", 1);
        // The class object and the three accounts, the collected one included.
        assertEquals(4, ds.numElements(row(ds, account)));
        int bankRow = row(ds, bank.instanceOf());
        int bankIndex = ds.instanceIndex(bankRow, bank);
        // Aims at the centre of the bank's cell: for instance, index 2 gives leftMargin plus 2.5
        // cell widths, and the y value is the middle of its row.
        double x = ds.leftMargin() + (bankIndex + 0.5) * ds.cellWidth(bank.instanceOf());
        double y = (bankRow + 0.5) * ds.cellHeight();

        click(ds, x, y, MouseEvent.BUTTON1);
        assertTrue(Torrerio.selectionModel().contains(bank));

        JObject worker = object("demo/Worker", 1);
        int workerRow = row(ds, worker.instanceOf());
        // A right click on the worker opens a popup but leaves the selection and the line legend
        // unchanged.
        click(ds, ds.leftMargin() + (ds.instanceIndex(workerRow, worker) + 0.5) * ds.cellWidth(worker.instanceOf()),
              (workerRow + 0.5) * ds.cellHeight(), MouseEvent.BUTTON3);
        assertTrue(Torrerio.selectionModel().contains(bank));
        assertFalse(Torrerio.selectionModel().contains(worker));
        assertFalse(ds._lineLegend.isVisible());

        // The right click is on the bank's cell, so the chosen popup item acts on the bank.
        click(ds, x, y, MouseEvent.BUTTON3);
        choose(ds, ObjectDrawStrategy.SELECT_OBJ_REFEES);
        assertEquals(2, numberOfLines(ds));
        assertTrue(ds._lineLegend.isVisible());
        // The frame is itself the View, so it can be shut down directly.
        close((View) frame);
    }

    /** One box per called method; the popup of Bank.transfer shows its three callees. */
    @Test
    public void methodHistogramDrawsTheCalleesOfAMethod() throws Exception {
        Frame frame = open("Views", "Histogram", "Methods");
        MethodDrawStrategy ds = (MethodDrawStrategy) strategy(frame, MethodDrawStrategy.class);
        JClass bank = JClass.lookup("demo/Bank");
        int row = row(ds, bank);
        assertEquals(3, ds.numElements(row));
        int transfer = 0;
        // Finds transfer's column within the Bank row; the method order in the row is not assumed.
        while (!ds.message(row, transfer).name().equals("transfer")) {
            transfer++;
        }

        // Unlike the object histogram, this x has no left margin: column transfer is centred at
        // (transfer + 0.5) cell widths.
        click(ds, (transfer + 0.5) * ds.cellWidth(bank), (row + 0.5) * ds.cellHeight(), MouseEvent.BUTTON3);
        assertTrue(Torrerio.selectionModel().isEmpty());
        choose(ds, MethodDrawStrategy.SELECT_METHOD_CALLEES);
        assertEquals(3, numberOfLines(ds));
        close((View) frame);
    }

    /** The threads' columns; a click on Worker.run selects its method, one on its right edge its object. */
    @Test
    public void executionSelectsTheMethodOrObjectOfAClickedCall() throws Exception {
        Frame frame = open("Views", "Execution");
        final PatternDrawStrategy ds = (PatternDrawStrategy) strategy(frame, PatternDrawStrategy.class);
        HashSet threads = new HashSet();
        // Only the menu labelled Threads adds items, because the loop condition checks the label
        // before every item.
        for (int m = 0; m < frame.getMenuBar().getMenuCount(); m++) {
            Menu menu = frame.getMenuBar().getMenu(m);
            for (int i = 0; menu.getLabel().equals("Threads") && i < menu.getItemCount(); i++) {
                threads.add(menu.getItem(i).getLabel());
            }
        }
        assertTrue(threads.toString(), threads.containsAll(Arrays.asList(new String[] {"GC", "main", "worker"})));

        final Invocation run = findInvocation("demo/Worker", "run");
        onEventThread(new Runnable() {
            public void run() {
                // Zooming to run's interval makes the middle of the visible height fall inside
                // run's bar.
                ds.zoomToTimeInterval(run.start(), run.end());
            }
        });
        JCanvas c = ds.jcanvas();
        double y = (c.visibleTop() + c.visibleBottom()) / 2;
        // The worker's column starts after the GC and tree widths, and a call's bar is four cells
        // wide there. One cell in hits the method; 3.5 cells in, the middle of the fourth cell,
        // hits the object.
        double worker = ds.gcWidth() + ds.treeWidth();
        click(ds, worker + ds.cellWidth(), y, MouseEvent.BUTTON1);
        assertTrue(Torrerio.selectionModel().contains(run.message()));
        click(ds, worker + 3.5 * ds.cellWidth(), y, MouseEvent.BUTTON1);
        assertTrue(Torrerio.selectionModel().contains(run.object()));
        close((View) frame);
    }

    /** Drilled down from one selected invocation, Execution shows its thread's column over its time span. */
    @Test
    public void executionDrilledDownFromAnInvocationZoomsAroundIt() throws Exception {
        final Invocation transfer = findInvocation("demo/Bank", "transfer");
        final TableView invocations = table(open("Views", "Table", "Invocations"));
        onEventThread(new Runnable() {
            public void run() {
                // Selects exactly transfer's row, which becomes the selection that the drill-down
                // starts from.
                invocations.table().setRowSelectionInterval(rowOf(invocations, (Data) transfer), rowOf(invocations, (Data) transfer));
            }
        });
        // This menu belongs to the table's Swing menu bar, not the workspace's.
        Frame frame = open(invocations.getJFrame().getJMenuBar(), "Selected", "Drill Down from Selected Items", "Execution");
        PatternDrawStrategy ds = (PatternDrawStrategy) strategy(frame, PatternDrawStrategy.class);
        JCanvas c = ds.jcanvas();
        // The worker's column comes second; transfer's bar starts at its depth's place in it.
        double left = ds.gcWidth() + ds.treeWidth() + 4 * transfer.depth() * ds.cellWidth();
        // The bar's left edge must be visible, and the view must be zoomed to under half the
        // canvas width.
        assertTrue(c.visibleLeft() < left && left < c.visibleRight() && c.visibleWidth() < ds.width() / 2);
        assertTrue(c.visibleTop() < ds.getObjectBarTopY(transfer) && ds.getObjectBarBottomY(transfer) < c.visibleBottom()
                   && c.visibleHeight() < ds.height() / 2);
        close((View) frame);
        // The table is closed only after the view that was drilled down from it.
        close(invocations);
    }

    static Invocation findInvocation(String className, String method) {
        // Returns the first match in row order; the test fails if no invocation of that class and
        // method exists.
        for (int i = 0; i < InvocationDataAdapter.type().all().getRowCount(); i++) {
            Invocation inv = (Invocation) InvocationDataAdapter.type().all().getObject(i);
            if (inv.implementor().toString().equals(className) && inv.message().name().equals(method)) {
                return inv;
            }
        }
        throw new AssertionError(className + "." + method);
    }

    /** The selected method's calls merged into one pattern; Update takes the new selection. */
    @Test
    public void executionPatternMergesTheSelectedCallsAndUpdates() throws Exception {
        final JMessage init = findInvocation("demo/Account", "<init>").message();
        final JMessage transfer = findInvocation("demo/Bank", "transfer").message();
        onEventThread(new Runnable() {
            public void run() {
                Torrerio.selectionModel().select(init);
            }
        });
        Frame frame = open("Views", "Execution Pattern");
        // The title must contain the method and its count of merged calls, after some leading
        // text, since indexOf must exceed 0.
        assertTrue(frame.getTitle(), frame.getTitle().indexOf(init + " : 3 occurrences") > 0);

        onEventThread(new Runnable() {
            public void run() {
                Torrerio.selectionModel().select(transfer);
            }
        });
        // Update rebuilds the pattern from the current selection, so the count becomes that of
        // transfer's one call.
        press(frame, "Update");
        assertTrue(frame.getTitle(), frame.getTitle().indexOf(transfer + " : 1 occurrences") > 0);
        close((View) frame);
    }

    /**
     * Started with the non-JDK objects: the groups sorted by size, the accounts first, referred to
     * by the bank; the direction button turns the arrows, and ungrouping splits the accounts.
     */
    @Test
    public void referencePatternGroupsSortsAndUngroupsObjects() throws Exception {
        Frame frame = open("Views", "Reference Pattern");
        final ReferencePatternDrawStrategy ds = (ReferencePatternDrawStrategy) strategy(frame, ReferencePatternDrawStrategy.class);
        // Restarts the view from the objects outside the JDK, as the test's description states.
        press(frame, ReferencePatternDrawStrategy.NON_JDK_OBJS);
        // The start groups make the first column, four cells wide from x 96; the groups they lead
        // to make the next one.
        final double x = 5 * ds.cellWidth(), y = ds.titleMargin() + 5;
        // The class object and the two live accounts.
        assertEquals("3 demo/Account objects (48 bytes)", status(ds, x, y));
        // Only the start of the text is checked, not the byte count.
        assertTrue(status(ds, x + 4 * ds.cellWidth(), y).startsWith("1 demo/Bank object "));

        // Reversing the direction sets direction() to 1 and leaves the cell one column right with
        // no status text.
        press(frame, ReferencePatternDrawStrategy.DIR_RIGHT);
        assertEquals(1, ds.direction());
        assertEquals("", status(ds, x + 4 * ds.cellWidth(), y));

        click(ds, x, y, MouseEvent.BUTTON3);
        // Ungrouping is chosen from the popup of the accounts group, so that group is split.
        choose(ds, ReferencePatternDrawStrategy.UNGROUPOBJECTS);
        // Each group of the first column is one cell high here.
        int accounts = 0;
        // Checks the first eight cells of the column and expects three single-account groups among
        // them.
        for (int i = 0; i < 8; i++) {
            if (status(ds, x, y + i * ds.cellHeight()).startsWith("1 demo/Account object ")) {
                accounts++;
            }
        }
        assertEquals(3, accounts);
        close((View) frame);
    }

    /** The status line the strategy shows for the mouse at that point, apart from its redraws. */
    static String status(final ReferencePatternDrawStrategy ds, final double x, final double y) throws Exception {
        final String[] status = new String[1];
        onEventThread(new Runnable() {
            public void run() {
                // Holding the redraw monitor keeps any redraw that needs the same monitor from
                // running between moved and status.
                synchronized (ds._redrawMonitor) {
                    ds.moved(x, y);
                    status[0] = ds.status();
                }
            }
        });
        return status[0];
    }

    /** The Table view shown in the frame. */
    static TableView table(Frame frame) {
        // Takes the first JTable in the frame and finds the TableView among its mouse listeners.
        JTable table = (JTable) TraceSession.find(frame, JTable.class, 0);
        MouseListener[] listeners = table.getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof TableView) {
                return (TableView) listeners[i];
            }
        }
        throw new AssertionError("no table view");
    }

    static int rowOf(TableView view, Data datum) {
        for (int row = 0; row < view.model().getRowCount(); row++) {
            // Rows are matched by identity with the datum; a missing datum fails the test.
            if (view.model().getObject(row) == datum) {
                return row;
            }
        }
        throw new AssertionError(datum + " has no row");
    }

    static int columnOf(TableView view, String name) {
        for (int c = 0; c < view.model().getColumnCount(); c++) {
            // Columns are matched by full name, such as the cumulative time column with the slice
            // name appended.
            if (view.model().getColumn(c).fullName().equals(name)) {
                return c;
            }
        }
        throw new AssertionError("no column " + name);
    }

    /** Clicks the item of the Swing menu bar, later if it opens a modal dialog. */
    static void press(TableView view, String menu, String item, boolean modal) throws Exception {
        // The flag is false for items that open a modal dialog, which toggleAndClose then
        // completes.
        TraceSession.click(view.getJFrame().getJMenuBar(), !modal, menu, item);
    }

    /** Waits for the modal dialog, toggles the boxes with those labels and presses its OK. */
    static void toggleAndClose(String title, final String... labels) throws Exception {
        // The dialog is found outside the event thread, so the click that opened it must not be
        // waiting for it.
        final Container pane = ((JDialog) TraceSession.window(JDialog.class, title)).getContentPane();
        onEventThread(new Runnable() {
            public void run() {
                toggle(pane, Arrays.asList(labels));
                TraceSession.button(pane, "OK").doClick();
            }
        });
    }

    static void toggle(Container container, List labels) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            // doClick flips the box, so a label that is already checked gets unchecked.
            if (components[i] instanceof JCheckBox && labels.contains(((JCheckBox) components[i]).getText())) {
                ((JCheckBox) components[i]).doClick();
            } else if (components[i] instanceof Container) {
                toggle((Container) components[i], labels);
            }
        }
    }

    /** The workspace's one subset, a copy of the base made as File > Create a New Slice does. */
    static Slice subset() throws Exception {
        // Creates the slice only once; later calls reuse subset 0 but still wait until its
        // validation completes.
        if (_workspace.numSubsets() == 0) {
            onEventThread(new Runnable() {
                public void run() {
                    _workspace.createSubset();
                }
            });
        }
        _workspace.subset(0).waitTillValidationCompletes();
        return _workspace.subset(0);
    }

    /** Every data type of the schema has a table with one row per item. */
    @Test
    public void eachTypeHasATableWithOneRowPerItem() throws Exception {
        for (Enumeration e = _workspace.base().schema().adapters(); e.hasMoreElements();) {
            DataAdapter type = (DataAdapter) e.nextElement();
            // Invocation groups are skipped and get no table here.
            if (type != InvocationGroupDataAdapter.type()) {
                Frame frame = open("Views", "Table", type.pluralName());
                TableView view = table(frame);
                // The slice table lists the base plus every subset; other types list one row per
                // item of all().
                int items = type == SliceDataAdapter.type() ? 1 + _workspace.numSubsets() : type.all().getRowCount();
                assertEquals(type.pluralName(), items, view.model().getRowCount());
                assertTrue(type.pluralName(), view.model().getColumnCount() > 0);
                close(view);
            }
        }
    }

    /**
     * A row selected in the table is the selection of all views, and stays marked when a click on
     * a header sorts the rows; an item selected elsewhere is marked in the table.
     */
    @Test
    public void tableSortsByAHeaderAndFollowsTheSharedSelection() throws Exception {
        final TableView view = table(open("Views", "Table", "Objects"));
        final JTable table = view.table();
        final JObject bank = object("demo/Bank", 1);
        onEventThread(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(rowOf(view, bank), rowOf(view, bank));
            }
        });
        assertTrue(Torrerio.selectionModel().contains(bank));

        // Finding the column here also checks that the base's cumulative time is shown.
        final int time = columnOf(view, "cumulative time: " + _workspace.base().name());
        onEventThread(new Runnable() {
            public void run() {
                Rectangle header = table.getTableHeader().getHeaderRect(time);
                // Clicks five pixels inside the header cell, as a user clicking that header would.
                table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, header.x + 5, header.y + 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        // Waits for any thread named Sorting to finish before the rows are read.
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
            Thread thread = (Thread) i.next();
            if (thread.getName().equals("Sorting")) {
                thread.join();
            }
        }
        // An empty task run through invokeAndWait lets the events queued by the sort be handled
        // first.
        onEventThread(new Runnable() {
            public void run() {
            }
        });
        for (int row = 1; row < table.getRowCount(); row++) {
            // The rows must be in descending order of cumulative time after the sort.
            assertTrue(((Number) table.getValueAt(row - 1, time)).longValue() >= ((Number) table.getValueAt(row, time)).longValue());
        }
        // After sorting, the first row is an object of demo/Main, the largest by cumulative time.
        assertEquals("demo/Main", ((JObject) view.model().getObject(0)).instanceOf().toString());
        assertTrue(table.isRowSelected(rowOf(view, bank)));
        assertTrue(Torrerio.selectionModel().contains(bank));

        final JObject worker = object("demo/Worker", 1);
        onEventThread(new Runnable() {
            public void run() {
                Torrerio.selectionModel().select(worker);
            }
        });
        // Selecting the worker elsewhere replaces the bank, so exactly one row stays selected in
        // the table.
        assertEquals(1, table.getSelectedRowCount());
        assertTrue(table.isRowSelected(rowOf(view, worker)));
        close(view);
    }

    /** Display Bars on a percentage of the base fills a cell at 100%, as the cell's text says. */
    @Test
    public void percentBarsFillTheirCellAtAHundredPercent() throws Exception {
        // Creating the slice first ensures the table has a cumulative time column for it.
        Slice slice = subset();
        final TableView view = table(open("Views", "Table", "Objects"));
        press(view, "Columns", "Display Percentage of Base", false);
        press(view, "Columns", "Display Bars", false);
        final int row = rowOf(view, object("demo/Account", 1));
        final int column = columnOf(view, "cumulative time: " + slice.name());
        final JLabel[] cell = new JLabel[1];
        onEventThread(new Runnable() {
            public void run() {
                JTable table = view.table();
                // Asks the renderer for the component it would paint for the cell, neither
                // selected nor focused.
                cell[0] = (JLabel) table.getCellRenderer(row, column).getTableCellRendererComponent(
                    table, table.getValueAt(row, column), false, false, row, column);
            }
        });
        assertEquals("100.0%", cell[0].getToolTipText());
        Icon bar = cell[0].getIcon();
        BufferedImage image = new BufferedImage(bar.getIconWidth(), bar.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        bar.paintIcon(cell[0], image.getGraphics(), 0, 0);
        // The pixel two columns from the right at mid-height must already have the bar colour, so
        // a 100% bar reaches the cell's right edge.
        assertEquals(TableViewTableCellRenderer._defaultBarColor.getRGB(),
                     image.getRGB(bar.getIconWidth() - 2, bar.getIconHeight() / 2));
        close(view);
    }

    /**
     * With two attributes that hold a value per slice, each column is described by its own
     * attribute; Display Percentage of Total then shows each cell as its share of the column.
     */
    @Test
    public void sliceColumnsKeepTheirAttributesAndShowTheirShareOfTheTotal() throws Exception {
        subset();
        final TableView view = table(open("Views", "Table", "Objects"));
        press(view, "Columns", "Choose Attributes ...", true);
        // Checking the number of calls box adds a second attribute that has a value per slice.
        toggleAndClose("Choose attributes", "number of calls");
        for (int c = 0; c < view.model().getColumnCount(); c++) {
            // The model's column and the view's column at each index must carry the same
            // attribute.
            assertEquals(view.model().getColumn(c).attribute(), view.column(c).attribute());
        }
        press(view, "Columns", "Display Percentage of Total", false);
        final int column = columnOf(view, "cumulative time: " + _workspace.base().name());
        final String[] text = new String[1];
        double total = 0;
        // As fractions of their column, the cell values add up to 1.0, checked with a 1e-9
        // tolerance.
        for (int row = 0; row < view.model().getRowCount(); row++) {
            total += ((Number) view.model().getValueAt(row, column)).doubleValue();
        }
        onEventThread(new Runnable() {
            public void run() {
                JTable table = view.table();
                int row = rowOf(view, object("demo/Bank", 1));
                text[0] = ((JLabel) table.getCellRenderer(row, column).getTableCellRendererComponent(
                    table, table.getValueAt(row, column), false, false, row, column)).getText();
            }
        });
        assertEquals(1.0, total, 1e-9);
        // The cell's text, as opposed to its raw value, is shown as a percentage.
        assertTrue(text[0], text[0].endsWith("%"));
        close(view);
    }

    /**
     * Choose Attributes adds a column, Choose Slices drops the base's columns; the Rows menu
     * scales and selects the rows.
     */
    @Test
    public void tableMenusChooseColumnsAndHandleRows() throws Exception {
        Slice slice = subset();
        TableView view = table(open("Views", "Table", "Objects"));
        press(view, "Columns", "Choose Attributes ...", true);
        toggleAndClose("Choose attributes", "is live");
        // The new column holds false for this account.
        assertEquals(Boolean.FALSE, view.model().getValueAt(rowOf(view, object("demo/Account", 3)), columnOf(view, "is live")));
        String base = "cumulative time: " + _workspace.base().name();
        // columnOf fails the test when the column is missing, so this call checks that the base's
        // column is there before it is dropped.
        columnOf(view, base);
        press(view, "Columns", "Choose Slices ...", true);
        // Unchecking the base in Choose Slices removes every column of the base.
        toggleAndClose("Choose slices", _workspace.base().name());
        columnOf(view, "cumulative time: " + slice.name());
        for (int c = 0; c < view.model().getColumnCount(); c++) {
            assertFalse(view.model().getColumn(c).fullName().equals(base));
        }

        int height = view.table().getRowHeight();
        press(view, "Rows", "Expand Rows", false);
        // Expand Rows doubles the row height, and Compress Rows brings it back.
        assertEquals(2 * height, view.table().getRowHeight());
        press(view, "Rows", "Compress Rows", false);
        assertEquals(height, view.table().getRowHeight());
        press(view, "Rows", "Select All Rows", false);
        // Select All Rows puts every row into the shared selection.
        assertEquals(view.model().getRowCount(), Torrerio.selectionModel().numberOfSelections());
        close(view);
    }
}
