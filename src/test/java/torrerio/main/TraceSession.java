/*
 * Drives the program as a user would. start runs Torrerio.main and waits for the event source;
 * load starts reading and blocks until the trace ends; awaitValidations waits out the
 * slice-validation threads that both of them set off. load relies on the event source and
 * workspace that start opened, so start comes first. The rest are Swing helpers: waiting on a
 * condition, finding the newest matching window, walking menu paths, clicking on the event thread,
 * and collecting components depth first.
 */
package torrerio.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Assert;

import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.models.TreeModel;
import torrerio.trace.TraceWriter;
import torrerio.tree.StdInvocation;
import torrerio.ui.Workspace;
import torrerio.util.MyInteger;

/**
 * Starts the program as its main does and loads a trace as the trace monitor's Load button does.
 * Each test class runs in a JVM of its own (the pom), since the program keeps its models in statics.
 * Also the tests' shared helpers for temporary files, waiting, and finding and clicking Swing parts.
 */
public class TraceSession {

    /** Writes TraceWriter's demo trace to a temporary file and returns its path. */
    public static String demoTrace() throws Exception {
        File file = tempFile(".trace");
        // TraceWriter.main takes the output path as its only argument.
        TraceWriter.main(new String[] {file.getPath()});
        return file.getPath();
    }

    /** Runs Torrerio.main with the trace as its argument and returns the workspace it opens. */
    public static Workspace start(String trace) throws Exception {
        // A null trace starts the program with no arguments, as a bare launch does.
        Torrerio.main(trace == null ? new String[0] : new String[] {trace});
        // Takes the first workspace Workspace.workspaces enumerates; when only one is open, that
        // is the one main just created.
        Workspace workspace = (Workspace) Workspace.workspaces().nextElement();
        // Only when a trace is given, this polls up to 100 times at 100 ms (10 s in all) for the
        // event source to become operative; a timeout is not reported here.
        for (int i = 0; trace != null && !Torrerio.eventSource().operative() && i < 100; i++) {
            Thread.sleep(100);
        }
        awaitValidations();
        return workspace;
    }

    /** Starts the program on the trace and reads the whole trace in. */
    public static Workspace startAndLoad(String trace) throws Exception {
        Workspace workspace = start(trace);
        load(workspace);
        return workspace;
    }

    /**
     * Reads the open trace in (the Load button), waits for its end and for the validations of the
     * slices that the end starts (on threads of their own, after the end is delivered).
     */
    public static void load(Workspace workspace) throws Exception {
        // done serves as both the flag and the monitor: it is 0 until the end arrives, then 1.
        final MyInteger done = new MyInteger(0);
        // Registered after the slices, so it runs once they have started validating; an ASCII
        // trace's first end, delivered while its last line is read, comes before done().
        TraceProgressHandler end = new TraceProgressHandler() {
            public boolean interestedIn(TraceProgressEvent e) {
                return e.eventType() == TraceProgressEvent.END
                        && Torrerio.eventSource().transceiver().done();
            }
            public void handle(TraceProgressEvent e) {
                synchronized (done) {
                    done.setValue(1);
                    done.notifyAll();
                }
            }
        };
        // The handler is registered before start, so an end delivered right away is not missed.
        TraceProgressEvent.register(end);
        Torrerio.eventSource().start();
        synchronized (done) {
            // Checking the flag under the lock keeps a notify that came before the wait from being
            // lost; the wait gives up after 30 s without failing.
            if (done.getValue() == 0) {
                done.wait(30000);
            }
        }
        // Unregistered so the handler does not react to the end of a later load.
        TraceProgressEvent.unregister(end);
        awaitValidations();
    }

    /**
     * Waits for the slices' validations that are running (each on a thread of its own) and for
     * those they start. A validation that overlaps reading can meet half-added entities.
     */
    public static void awaitValidations() throws InterruptedException {
        // Passes repeat until one finds no live validation thread, because a validation that was
        // joined can start another; getAllStackTraces lists only live threads.
        for (boolean running = true; running; ) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Validating slice")) {
                    // Each join waits at most 30 s; a thread that is still running is found again
                    // on the next pass.
                    thread.join(30000);
                    running = true;
                }
            }
        }
    }

    /** The invocations read so far, in trace order. */
    public static Vector invocations() {
        // Asks Torrerio.getComponent for the tree model by its class name.
        return ((TreeModel) Torrerio.getComponent("torrerio.models.TreeModel")).all();
    }

    /** Thread, class and method of the invocations read, from the index-th on, one a line. */
    public static String invocations(int from) {
        Vector all = invocations();
        String read = "";
        for (int i = from; i < all.size(); i++) {
            StdInvocation inv = (StdInvocation) all.elementAt(i);
            // One line per invocation, built from the thread, the implementor and the message
            // name, for example main demo/Main.main.
            read += inv.thread() + " " + inv.implementor() + "." + inv.message().name() + "\n";
        }
        return read;
    }

    /** A temporary file with the suffix, deleted at exit. */
    public static File tempFile(String suffix) throws IOException {
        // The file name starts with torrerio and ends with the suffix, for example .csv.
        File file = File.createTempFile("torrerio", suffix);
        file.deleteOnExit();
        return file;
    }

    /** Waits up to 30 s for the condition. */
    public static void await(String what, Callable condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Only Boolean.TRUE ends the wait; null or any other result counts as not yet. It polls
        // every 50 ms and fails the assertion once 30 s have passed.
        while (!Boolean.TRUE.equals(condition.call())) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The newest showing window of the given class, and title if not null, waited for. */
    public static Window window(final Class type, final String title) throws Exception {
        // A one-element array lets the anonymous Callable hand the found window back.
        final Window[] found = new Window[1];
        await(type.getName() + " " + title, new Callable() {
            public Object call() {
                Window[] all = Window.getWindows();
                // Scans from the end of the window list and stops at the first showing window of
                // the type whose title matches, when a title is given.
                for (int i = all.length - 1; i >= 0 && found[0] == null; i--) {
                    if (type.isInstance(all[i]) && all[i].isShowing() && (title == null || title.equals(
                            all[i] instanceof Dialog ? ((Dialog) all[i]).getTitle() : ((Frame) all[i]).getTitle()))) {
                        found[0] = all[i];
                    }
                }
                return Boolean.valueOf(found[0] != null);
            }
        });
        return found[0];
    }

    /** The enabled menu item at the end of the path of texts in the menu bar or menu, or null. */
    public static JMenuItem item(MenuElement bar, String... path) {
        MenuElement menu = bar;
        JMenuItem item = null;
        for (int i = 0; menu != null && i < path.length; i++) {
            MenuElement[] items = menu.getSubElements();
            // A JMenu's only sub-element is its JPopupMenu, so the search steps into it; a menu
            // bar lists its menus directly.
            if (items.length == 1 && items[0] instanceof JPopupMenu) {
                items = items[0].getSubElements();
            }
            // Both are cleared at each step, so a text that is missing or disabled anywhere on the
            // path ends the walk with null.
            menu = item = null;
            for (int j = 0; j < items.length && item == null; j++) {
                if (items[j] instanceof JMenuItem && path[i].equals(((JMenuItem) items[j]).getText())
                        && ((JMenuItem) items[j]).isEnabled()) {
                    menu = item = (JMenuItem) items[j];
                }
            }
        }
        return item;
    }

    /**
     * Clicks the enabled menu item at the end of the path of texts in the menu bar, as click does.
     * It is looked up on the event thread, where the program rebuilds its menus.
     */
    public static void click(final MenuElement bar, boolean wait, final String... path) throws Exception {
        final JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item[0] = item(bar, path);
            }
        });
        // A missing item fails the assertion, with the path joined by " > " as the message.
        Assert.assertNotNull(String.join(" > ", path), item[0]);
        click(item[0], wait);
    }

    /** Clicks on the event thread, waiting unless the click opens a modal dialog (null: only waits). */
    public static void click(final AbstractButton b, boolean wait) throws Exception {
        Runnable r = new Runnable() {
            public void run() {
                if (b != null) {
                    // doClick(0) presses and releases the button with no hold time, firing its
                    // actions.
                    b.doClick(0);
                }
            }
        };
        // invokeAndWait would block on a modal dialog until it closed, so such clicks are queued
        // with invokeLater; with a null button, invokeAndWait only lets the events already queued
        // run first.
        if (wait) {
            SwingUtilities.invokeAndWait(r);
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** The button with the text in the container. */
    public static AbstractButton button(Container container, String text) {
        Vector buttons = new Vector();
        // Returns the first matching button in depth-first order; if no button has the text, an
        // AssertionError is thrown.
        collect(container, AbstractButton.class, buttons);
        for (int i = 0; i < buttons.size(); i++) {
            if (text.equals(((AbstractButton) buttons.elementAt(i)).getText())) {
                return (AbstractButton) buttons.elementAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The index-th component of the type in the container, depth first. */
    public static Component find(Container container, Class type, int index) {
        Vector found = new Vector();
        collect(container, type, found);
        // An index past the number of matches makes Vector throw ArrayIndexOutOfBoundsException.
        return (Component) found.elementAt(index);
    }

    /** Adds the components of the type in the container to the list, depth first. */
    public static void collect(Container container, Class type, List found) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (type.isInstance(c)) {
                found.add(c);
            }
            // A matching container is searched as well, so its nested matches follow it in the
            // list.
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /** The texts of the labels in the container, one a line, in order. */
    public static String labels(Container container) {
        Vector labels = new Vector();
        collect(container, JLabel.class, labels);
        String texts = "";
        for (int i = 0; i < labels.size(); i++) {
            // A label with no text adds the line null, through string concatenation.
            texts += ((JLabel) labels.elementAt(i)).getText() + "\n";
        }
        return texts;
    }
}
