package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static torrerio.main.TraceSession.button;
import static torrerio.main.TraceSession.click;
import static torrerio.main.TraceSession.find;
import static torrerio.main.TraceSession.window;
import static torrerio.ui.SelectionMenusTest.names;
import static torrerio.ui.SelectionMenusTest.single;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.main.TraceSession;
import torrerio.trace.TraceWriter;
import torrerio.views.TableView;

/** Search > Search by name and Search > Search by quantitative metric, on a trace made for them. */
public class SearchTest {

    static Workspace _workspace;

    @BeforeClass
    public static void startAndLoad() throws Exception {
        _workspace = TraceSession.startAndLoad(trace());
    }

    /**
     * One thread calls methods of demo/App on one object: 40 calls of compute, which does its own
     * work and makes 5 small calls; wrap, which only calls work; loop, which calls step 99 times;
     * dispatch, which spreads its time evenly over 8 methods. It also makes an int array.
     */
    static String trace() throws Exception {
        File file = TraceSession.tempFile(".trace");
        final TraceWriter w = new TraceWriter(file.getPath());
        final int THREAD = 1, APP = 2, T = 1, APP_O = 100;
        final long[] t = {1000000};
        w.classDefine(t[0], THREAD, 10);
        w.classLoad(t[0], THREAD, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(t[0], APP, 11);
        w.classLoad(t[0], APP, 8, "demo/App", new String[] {"main", "()V", "compute", "()V", "wrap", "()V",
            "work", "()V", "loop", "()V", "step", "()V", "dispatch", "()V", "a", "()V", "b", "()V", "c", "()V",
            "d", "()V", "e", "()V", "f", "()V", "g", "()V", "h", "()V"}, new String[0]);
        w.threadDefine(t[0], T, 50, THREAD, "main");
        w.objectCreated(t[0], APP_O, APP, T);
        w.bob(t[0] += 1000);
        // A call of method mid: own time before its callees, the callees, own time after them.
        class Calls {
            void call(int mid, long before, Runnable callees, long after) {
                w.enter(t[0], T, APP, mid, APP_O);
                t[0] += before;
                callees.run();
                t[0] += after;
                w.leave(t[0], T);
            }
        }
        final Calls c = new Calls();
        c.call(0, 100, () -> {
            for (int i = 0; i < 40; i++) {
                c.call(1, 9000, () -> { for (int m = 7; m <= 11; m++) c.call(m, 200, () -> { }, 0); }, 0);
            }
            c.call(2, 10, () -> c.call(3, 20000, () -> { }, 0), 10);
            c.call(4, 10, () -> { for (int i = 0; i < 99; i++) c.call(5, 30, () -> { }, 0); }, 10);
            c.call(6, 100, () -> { for (int m = 7; m <= 14; m++) c.call(m, 2000, () -> { }, 0); }, 100);
            w.arrayCreated(t[0], 1, 300, 10, T);
        }, 100);
        w.eob(t[0] += 1000);
        w.traceEnd();
        w.close();
        return file.getPath();
    }

    /** Each search type opens a table of what it finds; a search that finds nothing says so. */
    @Test
    public void eachSearchByNameTypeOpensATableOfTheMatchingItems() throws Exception {
        assertEquals("demo/App ", names(searchByName("classes", "App", true)));
        assertEquals("dispatch ", names(searchByName("methods", "dispatch", true)));
        assertEquals("main compute wrap work loop step dispatch a b c d e f g h ",
                     names(searchByName("methods in a class", "demo/App", true)));
        assertEquals("wrap ", names(searchByName("invocations", "wrap", true)));
        assertEquals(99, searchByName("invocations", "step", true).getRowCount());
        assertEquals("main ", names(searchByName("threads", "mai", true)));
        JObject app = (JObject) single(searchByName("objects of type", "demo/App", true));
        assertEquals(JClass.lookup("demo/App"), app.instanceOf());
        JObject array = (JObject) single(searchByName("arrays by element type", "Integer", false));
        assertEquals(true, array.isArrayObject());

        JDialog failed = (JDialog) opened(w -> w instanceof JDialog && ((JDialog) w).getTitle().equals("Search Failed"),
                                          search("methods", "nosuch", true));
        JOptionPane pane = (JOptionPane) find(failed, JOptionPane.class, 0);
        assertEquals("Searched the currently known methods, and couldn't find \"nosuch\"", pane.getMessage());
        SwingUtilities.invokeAndWait(() -> failed.dispose());
    }

    /** Search by name in a window of invocations, as its Search menu opens it, keeps those of the matching method. */
    @Test
    public void aSearchInInvocationsKeepsThoseOfTheMatchingMethod() throws Exception {
        final DataSet invocations = InvocationDataAdapter.type().all().copy();
        SwingUtilities.invokeAndWait(() -> {
            SearchDialog dialog = new SearchDialog(_workspace, invocations);
            ((JTextField) find(dialog, JTextField.class, 0)).setText("wrap");
            button(dialog, "Search").doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("wrap ", names(invocations));
    }

    /**
     * Each analysis rates the methods against its statistics over the trace and opens a Methods
     * table of those rated well above its mean (the dialog's default rigour). Cliffs: dispatch
     * alone spreads its time evenly over many callees; wrap and loop hand all but a sliver of it
     * to one, so their own share and that callee's differ widely. Loop overhead: wrap and loop call a single method, loop many
     * times. Wrappers: main, wrap, loop and dispatch do little work of their own. Trigger: dispatch
     * alone, the cliff that spreads its time over the most methods.
     */
    @Test
    public void eachAnalysisFindsItsMethodsByQuantitativeMetric() throws Exception {
        click(_workspace.getJMenuBar(), true, "Search", "Search by quantitative metric");
        final SearchByMetricDialog dialog = (SearchByMetricDialog) window(SearchByMetricDialog.class, null);
        String[] found = new String[4];
        for (int i = 0; i < 4; i++) {
            final int metric = i;
            SwingUtilities.invokeAndWait(() -> ((JComboBox) find(dialog, JComboBox.class, 0)).setSelectedIndex(metric));
            opened(w -> w instanceof SwingViewFrame, () -> button(dialog, "Search").doClick());
            found[i] = SearchByMetricDialog._metrics[i] + ": " + names(((TableView) SelectionMenusTest.newestView(_workspace)).dataset());
        }
        assertEquals("cliffs: dispatch ", found[0]);
        assertEquals("loop overhead suspects: wrap loop ", found[1]);
        assertEquals("wrappers: main wrap loop dispatch ", found[2]);
        assertEquals("trigger candidates: dispatch ", found[3]);
        SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }

    /** Search > Search by name, as a user fills it in; answers the table of what it found. */
    static DataSet searchByName(String type, String name, boolean onlyInvoked) throws Exception {
        opened(w -> w instanceof SwingViewFrame, search(type, name, onlyInvoked));
        return ((TableView) SelectionMenusTest.newestView(_workspace)).dataset();
    }

    /** Opens Search > Search by name; answers the filling in of its dialog and the press of its Search. */
    static Runnable search(String type, String name, boolean onlyInvoked) throws Exception {
        click(_workspace.getJMenuBar(), true, "Search", "Search by name");
        SearchDialog dialog = (SearchDialog) window(SearchDialog.class, null);
        return () -> {
            ((JComboBox) find(dialog, JComboBox.class, 0)).setSelectedItem(type);
            ((JTextField) find(dialog, JTextField.class, 0)).setText(name);
            ((JCheckBox) find(dialog, JCheckBox.class, 1)).setSelected(onlyInvoked);
            button(dialog, "Search").doClick();
        };
    }

    /** Runs the action on the event thread and waits for a window that it opens (the search opens it later). */
    static Window opened(final Predicate<Window> which, Runnable action) throws Exception {
        final Window[] opened = new Window[1];
        AWTEventListener listener = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_OPENED && which.test((Window) e.getSource())) {
                    synchronized (opened) {
                        opened[0] = (Window) e.getSource();
                        opened.notifyAll();
                    }
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(action);
            synchronized (opened) {
                if (opened[0] == null) {
                    opened.wait(60000);
                }
            }
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
        assertNotNull("no window opened", opened[0]);
        return opened[0];
    }
}
