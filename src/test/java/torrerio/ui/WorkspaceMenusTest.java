/*
 * Drives the workspace's menus through the TraceSession helpers and checks what each item changes:
 * the trace filter used when the demo trace is read again, the list of workspaces, subset colors,
 * the exit path, the Windows menu's view entries, the help browser and the about box. One
 * workspace is loaded with the demo trace before any test and is shared by all of them. A test's
 * changes, such as the filter, added subsets or opened views, therefore stay in place for
 * whichever tests run after it. Dialogs are found by their titles, and their controls by class and
 * position.
 */
package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torrerio.main.TraceSession.button;
import static torrerio.main.TraceSession.click;
import static torrerio.main.TraceSession.find;
import static torrerio.main.TraceSession.item;
import static torrerio.main.TraceSession.labels;
import static torrerio.main.TraceSession.window;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.entities.JClass;
import torrerio.main.Torrerio;
import torrerio.main.TraceSession;
import torrerio.tree.StdInvocation;

/** The workspace's File, Windows and Help menus, on a workspace holding the demo trace. */
public class WorkspaceMenusTest {

    /**
     * Shared by every test in the class and never reset between them, so test order decides what
     * each test starts from.
     */
    static Workspace _workspace;

    @BeforeClass
    public static void startAndLoad() throws Exception {
        // Runs once for the class, before any test.
        _workspace = TraceSession.startAndLoad(TraceSession.demoTrace());
    }

    /** Classes starting with demo/ and stack depth 2: events read afterwards are left out. */
    @Test
    public void setTraceFilterFiltersTheEventsReadAfterwards() throws Exception {
        click(_workspace.getJMenuBar(), true, "File", "Set Trace Filter...");
        final Dialog box = (Dialog) window(Dialog.class, "Filter Out Events");
        // Fields are set and OK is pressed on the event thread. Controls are picked by position:
        // the first checkbox and the text area hold the class prefix, and the second checkbox and
        // the text field hold the depth.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((Checkbox) find(box, Checkbox.class, 0)).setState(true);
                ((TextArea) find(box, TextArea.class, 0)).setText("demo/");
                ((Checkbox) find(box, Checkbox.class, 1)).setState(true);
                ((TextField) find(box, TextField.class, 0)).setText("2");
                // OK is the dialog's first Button. Its listeners are called directly with an
                // action event instead of a real click.
                Button ok = (Button) find(box, Button.class, 0);
                ActionListener[] listeners = ok.getActionListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
                }
            }
        });
        // Accepting with OK hides the dialog.
        assertFalse(box.isVisible());

        // The vector is read before and after the reload, so entries from index from onward are
        // the ones added by reading the trace again under the filter.
        Vector all = TraceSession.invocations();
        int from = all.size();
        // Points the monitor at the demo trace again, so load reads it a second time with the
        // filter in force.
        _workspace._traceMonitor.setTraceFile(TraceSession.demoTrace());
        TraceSession.load(_workspace);
        // Only calls at depth 0 and 1 are kept; of those, calls from a demo/ class into a demo/
        // class that make no further calls are dropped from the tree as they return.
        String read = "";
        // Keeps the first invocation read, which the expected text shows is demo/Main.main.
        StdInvocation main = null;
        for (int i = from; i < all.size(); i++) {
            StdInvocation inv = (StdInvocation) all.elementAt(i);
            // Each entry is implementor.name followed by a space, so the whole sequence can be
            // compared in one assertion.
            read += inv.implementor() + "." + inv.message().name() + " ";
            if (main == null) {
                main = inv;
            }
        }
        // Bank.<init> and Worker.<init> still appear here because they are read; they are missing
        // only from main's callees.
        assertEquals("demo/Main.main demo/Bank.<init> demo/Worker.<init> java/lang/Thread.start "
                     + "demo/Worker.run demo/Bank.transfer demo/Bank.total java/lang/Thread.join ", read);
        String callees = "";
        for (int i = 0; i < main.numberOfCallees(); i++) {
            callees += main.callee(i).message().name() + " ";
        }
        assertEquals("start join ", callees);
    }

    /**
     * Creates a second workspace, renames it through its dialog and closes it.
     */
    @Test
    public void createRenameAndCloseAWorkspace() throws Exception {
        // Counting the class-wide list first keeps the checks right whatever other workspaces are
        // already open.
        int workspaces = Workspace._workspaces.size();
        click(_workspace.getJMenuBar(), true, "File", "Create a New Workspace");
        assertEquals(workspaces + 1, Workspace._workspaces.size());
        // The new workspace is appended last and starts with the same title as the one it was made
        // from.
        Workspace second = (Workspace) Workspace._workspaces.lastElement();
        assertEquals(_workspace.getTitle(), second.getTitle());
        assertTrue(second.isShowing());

        // Passes false, as the other clicks in this class do where a modal dialog opens next. The
        // dialog is then looked up by its title.
        click(second.getJMenuBar(), false, "File", "Rename Workspace...");
        Dialog rename = (Dialog) window(Dialog.class, "Rename workspace");
        ((JTextField) find(rename, JTextField.class, 0)).setText("Second");
        click(button(rename, "OK"), true);
        click(null, true);
        // Renaming to Second gives the title Torrerio [Second], and findWorkspace finds the
        // workspace by that name.
        assertEquals("Torrerio [Second]", second.getTitle());
        assertEquals(second, Workspace.findWorkspace("Second"));

        click(second.getJMenuBar(), true, "File", "Close Workspace");
        assertEquals(workspaces, Workspace._workspaces.size());
        // Closing removes it from the list and disposes its frame.
        assertFalse(second.isDisplayable());
    }

    /** An object in two subsets gets the newer one's color, or both blended once the item is on. */
    @Test
    public void blendColorsWhenSlicesOverlap() throws Exception {
        // bank goes into both subsets, alone in the first and with demo/Account in the second, so
        // its color depends on how overlaps are colored.
        final JClass bank = JClass.lookup("demo/Bank");
        final Vector both = new Vector();
        both.addElement(bank);
        both.addElement(JClass.lookup("demo/Account"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _workspace.addSubsetFromObject(bank, false);
                _workspace.addSubsetFromObjects(bank.adapter(), both, false);
            }
        });
        TraceSession.awaitValidations();
        int n = _workspace.numSubsets();
        // The two subsets just added are the last two: n - 2 is the older one and n - 1 the newer
        // one.
        Color older = _workspace.color(_workspace.subset(n - 2));
        Color newer = _workspace.color(_workspace.subset(n - 1));
        assertEquals(newer, _workspace.filterMapping().color(bank));

        JCheckBoxMenuItem blend = (JCheckBoxMenuItem) item(_workspace.getJMenuBar(), "File", "Blend Colors when Slices Overlap");
        click(blend, true);
        assertTrue(blend.getState());
        // Blending averages each channel with integer division, so a red of 255 and a red of 0
        // give 127.
        assertEquals(new Color((older.getRed() + newer.getRed()) / 2, (older.getGreen() + newer.getGreen()) / 2,
                               (older.getBlue() + newer.getBlue()) / 2),
                     _workspace.filterMapping().color(bank));
        // A second click turns blending off, and bank takes the newer subset's color again.
        click(blend, true);
        assertEquals(newer, _workspace.filterMapping().color(bank));
    }

    /** Exit asks first, then closes the trace and ends the program with status 0. */
    @Test
    public void exitClosesTheTraceAndExits() throws Exception {
        // A one-element array lets the anonymous manager write the code. -1 means no exit has been
        // asked for yet, and the array is also the monitor for wait and notifyAll.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission, so the test's own calls, including removing this manager in
            // the finally block, are not refused.
            public void checkPermission(Permission perm) {
            }
            // Records the status and wakes the waiting test, then throws so that System.exit ends
            // by exception instead of ending the JVM.
            public void checkExit(int code) {
                synchronized (status) {
                    status[0] = code;
                    status.notifyAll();
                }
                throw new SecurityException("exit " + code);
            }
        });
        try {
            click(_workspace.getJMenuBar(), false, "File", "Exit Torrerio");
            // Exit first asks in a dialog titled Exit Torrerio, and answering Yes continues to
            // closing the trace and exiting.
            click(button(window(Dialog.class, "Exit Torrerio"), "Yes"), false);
            synchronized (status) {
                // Waits only if no status is set yet, because a notifyAll that came earlier would
                // otherwise be missed. After at most ten seconds, a status still at -1 fails the
                // assertion below.
                if (status[0] == -1) {
                    status.wait(10000);
                }
            }
        } finally {
            // Removed in every case, so the other tests run with no security manager.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // The event source is no longer operative, which shows the trace was closed as part of
        // exiting.
        assertFalse(Torrerio.eventSource().operative());
    }

    /**
     * Windows has an item per open view (which brings it to the front); Hide All iconifies the
     * views, Show All restores them, Close All closes them.
     */
    @Test
    public void windowsMenuHidesShowsAndClosesTheViews() throws Exception {
        click(_workspace.getJMenuBar(), true, "Views", "Call Tree");
        assertEquals(1, _workspace._views.size());
        View view = (View) _workspace._views.elementAt(0);
        JMenu windows = (JMenu) item(_workspace.getJMenuBar(), "Windows");
        // With one view the menu has five entries, and the last one holds a ViewActivateAction for
        // that view.
        assertEquals(5, windows.getItemCount());
        assertEquals(view, ((ViewActivateAction) windows.getItem(4).getAction())._view);

        click(_workspace.getJMenuBar(), true, "Windows", "Hide All");
        // Hide All iconifies the view's frame, and Show All sets it back to normal.
        assertEquals(Frame.ICONIFIED, view.getFrame().getState());
        click(_workspace.getJMenuBar(), true, "Windows", "Show All");
        assertEquals(Frame.NORMAL, view.getFrame().getState());
        click(_workspace.getJMenuBar(), true, "Windows", "Close All");
        assertEquals(0, _workspace._views.size());
        // Close All empties the view list and disposes the frame.
        assertFalse(view.getFrame().isDisplayable());
        // Read on the event thread, where the menu is rebuilt as the views' frames go.
        final String[] items = new String[1];
        SwingUtilities.invokeAndWait(() -> items[0] = items((JMenu) item(_workspace.getJMenuBar(), "Windows")));
        // Only the three fixed items remain, with no separator and no view entry.
        assertEquals("Hide All Show All Close All ", items[0]);
    }

    /** Help runs the command that TORRERIO_BROWSER names on TORRERIO_DOC's index page. */
    @Test
    public void helpRunsTheBrowserOnTheDocumentation() throws Exception {
        // A fresh temporary directory stands for the documentation and has no index.htm in it yet.
        File doc = Files.createTempDirectory("doc").toFile();
        File index = new File(doc, "index.htm");
        index.deleteOnExit();
        doc.deleteOnExit();
        // With touch as the browser command, running it on the index page creates that file, which
        // is what the test looks for.
        System.setProperty("TORRERIO_BROWSER", "touch");
        // The path ends with a separator, so index.htm named after it lands inside the directory.
        System.setProperty("TORRERIO_DOC", doc.getPath() + File.separator);
        click(_workspace.getJMenuBar(), true, "Help", "Help");
        // Polls every 25 ms for at most 400 tries, which is about ten seconds, since the command
        // runs on its own.
        for (int i = 0; i < 400 && !index.exists(); i++) {
            Thread.sleep(25);
        }
        assertTrue(index.exists());
    }

    @Test
    public void aboutOpensTheAboutBox() throws Exception {
        click(_workspace.getJMenuBar(), false, "Help", "About...");
        final Dialog about = (Dialog) window(Dialog.class, "About Torrerio");
        assertTrue(((AboutBox) about).isModal());
        // labels gives the box's label texts one per line, and one of those lines must be the
        // version.
        assertTrue(Arrays.asList(labels(about).split("\n")).contains(Torrerio.version()));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A window-closing event sent on the event thread is enough to dispose the box.
                about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertFalse(about.isDisplayable());
    }

    /** The menu's item texts, "-" for a separator. */
    static String items(JMenu m) {
        // JMenu.getItem returns null for a separator, which is written as "-". Each text is
        // followed by a space, so an empty menu gives an empty string.
        String items = "";
        for (int j = 0; j < m.getItemCount(); j++) {
            items += (m.getItem(j) == null ? "-" : m.getItem(j).getText()) + " ";
        }
        return items;
    }
}
