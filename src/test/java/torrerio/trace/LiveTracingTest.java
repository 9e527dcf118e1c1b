package torrerio.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static torrerio.main.TraceSession.await;
import static torrerio.main.TraceSession.button;
import static torrerio.main.TraceSession.click;
import static torrerio.main.TraceSession.collect;
import static torrerio.main.TraceSession.find;
import static torrerio.main.TraceSession.item;
import static torrerio.main.TraceSession.tempFile;
import static torrerio.main.TraceSession.window;

import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.DataTable;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.main.TraceSession;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.tasks.MemoryLeakAnalysis;
import torrerio.tree.Invocation;
import torrerio.ui.AwtMenuFactory;
import torrerio.ui.ConnectionDialog;
import torrerio.ui.TraceMonitor;
import torrerio.ui.Workspace;
import torrerio.views.JCanvas;
import torrerio.views.ReferencePattern;

/**
 * The live jobs, each from the program's start against the tracing agent's stand-in
 * (stubs/TracingAgentStandIn), which runs as a process of its own on a trace written here and
 * prints on stderr the commands it receives. Each test connects to an agent of its own and uses
 * classes of its own, since the program's models stay from one test to the next.
 */
public class LiveTracingTest {

    /**
     * Static, because one program start serves every test here; LiveStartTest also assigns it.
     */
    static Workspace _workspace;
    Agent _agent;

    @BeforeClass
    public static void startProgram() throws Exception {
        _workspace = TraceSession.start(null);
    }

    @After
    public void disconnect() throws Exception {
        // The order matters: windows close first, then the active filters are cleared so that the
        // next test's first burst does not send these ones. The socket is unset only if the
        // connection is still live, and the agent process is killed last.
        clickMenu("Windows", "Close All");
        Torrerio.getLiveConfiguration().getActiveFilters().clear();
        if (Torrerio.connectionIsLive()) {
            Torrerio.getLiveConfiguration().unsetSocket();
        }
        if (_agent != null) {
            _agent._process.destroy();
        }
    }

    /** The stand-in on the given trace; it prints its port, then each command line it receives. */
    static class Agent {
        final Process _process;
        final int _port;
        /**
         * Every line after the first that the agent prints, in order. The reader thread appends to
         * it and waitFor reads it, both under the list's own monitor.
         */
        final List _lines = new ArrayList();

        Agent(String trace) throws Exception {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            _process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                                          "TracingAgentStandIn", trace).start();
            final BufferedReader err = new BufferedReader(new InputStreamReader(_process.getErrorStream()));
            // The constructor blocks until the agent prints its first line, and takes the port
            // from the text after that line's last space.
            String first = err.readLine();
            assertTrue(first, first != null && first.startsWith("TracingAgentStandIn: listening on port "));
            _port = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
            // A daemon thread, so it never keeps the JVM alive, appends each later line and wakes
            // waiters. It ends when the stream ends or a read fails, for instance once the process
            // is destroyed.
            Thread reader = new Thread() {
                public void run() {
                    try {
                        for (String line = err.readLine(); line != null; line = err.readLine()) {
                            synchronized (_lines) {
                                _lines.add(line);
                                _lines.notifyAll();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
        }

        /** Waits until the agent has printed the line count times; returns what it printed so far. */
        List waitFor(String line, int count) throws InterruptedException {
            // Waits in 500 ms steps for up to 30 seconds. It then asserts the exact count, so a
            // line printed more often than expected also fails. The returned copy is taken under
            // the lock, so callers can search it while the reader keeps appending.
            long end = System.currentTimeMillis() + 30000;
            synchronized (_lines) {
                while (count(line) < count && System.currentTimeMillis() < end) {
                    _lines.wait(500);
                }
                assertEquals(_lines.toString(), count, count(line));
                return new ArrayList(_lines);
            }
        }

        List waitFor(String line) throws InterruptedException {
            return waitFor(line, 1);
        }

        int count(String line) {
            int n = 0;
            for (int i = 0; i < _lines.size(); i++) {
                // Called under the lock from waitFor; burstSamplingUntilStopped also calls it
                // directly once the agent has stopped.
                if (_lines.get(i).equals(line)) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Clicks the item at the path in the workspace's menus on the event thread once it is enabled,
     * and returns at once. The Tracing menu is rebuilt at each progress event.
     */
    static void clickMenu(final String... path) throws Exception {
        // The one-element array lets the Callable pass out the item it found. Each poll looks the
        // path up again, because the Tracing menu may have been rebuilt since the last one. click
        // with false returns without waiting for the action.
        final JMenuItem[] found = new JMenuItem[1];
        await(Arrays.asList(path).toString(), new Callable() {
            public Object call() {
                return Boolean.valueOf((found[0] = item(_workspace.getJMenuBar(), path)) != null);
            }
        });
        click(found[0], false);
    }

    /** The table of the Table view, waited for. */
    static JTable methodsTable() throws Exception {
        final JTable[] found = new JTable[1];
        await("the Table view", new Callable() {
            public Object call() {
                // Scans every window for a showing JTable whose model is a DataTable, and returns
                // the first one found.
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++) {
                    List tables = new ArrayList();
                    collect(all[i], JTable.class, tables);
                    for (int j = 0; all[i].isShowing() && j < tables.size(); j++) {
                        if (((JTable) tables.get(j)).getModel() instanceof DataTable) {
                            found[0] = (JTable) tables.get(j);
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            }
        });
        return found[0];
    }

    /** Connects as the Connect dialog does once it is filled in, and waits for the connection. */
    void connect(String trace) throws Exception {
        _agent = new Agent(trace);
        // Connects through the live configuration directly instead of through the dialog, then
        // waits until the event source reports that it is operative.
        Torrerio.getLiveConfiguration().setSocket("localhost", _agent._port, "", false);
        await("connection", new Callable() {
            public Object call() {
                return Boolean.valueOf(Torrerio.eventSource().operative());
            }
        });
    }

    /** Number of calls of the method in the workspace, once the slice is validated. */
    static int calls(String clazz, String method) {
        // Waiting for validation first means numCalls counts every call read so far.
        _workspace.base().waitTillValidationCompletes();
        JClass c = JClass.lookup(clazz);
        // A class being read may not have its methods yet.
        return (c == null || c.lookupMethod(method) == null) ? 0 : c.lookupMethod(method).numCalls(_workspace.base());
    }

    static void awaitCalls(final String clazz, final String method, final int n) throws Exception {
        await(n + " calls of " + clazz + "." + method, new Callable() {
            public Object call() {
                // The poll needs exactly n calls, so an extra call, for instance from a burst that
                // was not asked for, keeps it waiting until it times out.
                return Boolean.valueOf(calls(clazz, method) == n);
            }
        });
    }

    /**
     * A live trace: a thread and the classes pkg/Main (static main and step(int)I) and pkg/Item,
     * then the given number of bursts, in each main calling step(b) once.
     */
    static TraceWriter liveTrace(File file, String pkg, int bursts) throws Exception {
        // Writes three classes (ids 1 to 3), the pkg/Main methods main and step, the pkg/Item
        // constructor with an int field key, and one thread named main. Tests that pass 0 bursts
        // add their own dump records after this header.
        TraceWriter w = new TraceWriter(file.getPath());
        long t = 1000000;
        w.classDefine(t, 1, 10);
        w.classLoad(t, 1, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(t, 2, 11);
        w.classLoad(t, 2, 8, pkg + "/Main",
                    new String[] {"main", "([Ljava/lang/String;)V", "step", "(I)I"}, new String[0]);
        w.classDefine(t, 3, 12);
        w.classLoad(t, 3, 16, pkg + "/Item", new String[] {"<init>", "(I)V"}, new String[] {"key", "I"});
        w.threadDefine(t, 1, 100, 1, "main");
        for (int b = 0; b < bursts; b++) {
            // Each burst starts at a fixed time, so bursts never overlap. Burst 0 starts at
            // 2,000,000; its enters fall at 2,001,000 and 2,002,000, the return at 2,003,000, the
            // last leave at 2,004,000 and eob at 2,005,000. Burst 1 starts at 3,000,000.
            t = (b + 2) * 1000000L;
            w.bob(t);
            w.enter(t += 1000, 1, 2, 0, -1);
            w.enter(t += 1000, 1, 2, 1, -1);
            // The argument recorded for step in burst b is b, and its return value is 2 * b.
            w.values(TraceWriter.ARG_VALUES, t, 2, -1, 1, 1, b);
            w.returnValue(t += 1000, 2, -1, 1, 1, 2 * b);
            w.leave(t, 1);
            w.leave(t += 1000, 1);
            w.eob(t += 1000);
        }
        return w;
    }

    /** The number of generations the dumps read so far have ended. */
    static int generations() {
        // The model is looked up by its class name; the dump tests compare its count against a
        // baseline because the model persists from test to test.
        return ((GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel")).numberOfGenerations();
    }

    static void awaitGenerations(final int n) throws Exception {
        await(n + " generations", new Callable() {
            public Object call() {
                return Boolean.valueOf(generations() == n);
            }
        });
    }

    /**
     * Moves the mouse down the reference pattern's first two columns of nodes, under the root, and
     * returns the different texts its status line shows. A node is 4 cells of 32 wide.
     */
    static List hover(final ReferencePattern view) throws Exception {
        final List shown = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first JCanvas and the first Label inside the view are taken as the drawing
                // area and the status line.
                JCanvas canvas = (JCanvas) find(view, JCanvas.class, 0);
                Label status = (Label) find(view, Label.class, 0);
                for (int column = 1; column <= 2; column++) {
                    // A node spans 4 × 32 = 128 units, and x sits one cell into node column 1 (32
                    // × 5 = 160) or column 2 (32 × 9 = 288), converted to canvas pixels by
                    // denormX.
                    int x = canvas.denormX(32 * (4 * column + 1));
                    for (int y = 0; y < canvas.getHeight(); y += 2) {
                        // Each MouseEvent is dispatched directly inside invokeAndWait, so the
                        // status text can be read straight after each move. Non-empty texts are
                        // kept once each, in the order first seen.
                        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
                        if (status.getText().length() > 0 && !shown.contains(status.getText())) {
                            shown.add(status.getText());
                        }
                    }
                }
            }
        });
        return shown;
    }

    /** Waits until hovering over the reference pattern shows each of the texts. */
    static void awaitHover(final ReferencePattern view, final String first, final String second) throws Exception {
        await(first + " and " + second, new Callable() {
            public Object call() throws Exception {
                // Each poll sweeps the whole view again, so texts the view shows only once the
                // dumps have arrived are picked up later.
                List shown = hover(view);
                return Boolean.valueOf(shown.contains(first) && shown.contains(second));
            }
        });
    }

    /** Sets the text of the n-th text field in the container on the event thread. */
    static void type(final Container container, final int n, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(container, JTextField.class, n)).setText(text);
            }
        });
    }

    /**
     * File > Connect to a Java VM... with "Save to file" and "Only save to file": the burst is
     * saved, not processed, and the copy, closed with an end of trace at disconnect, is the
     * agent's trace, which Open a Trace File then reads.
     */
    @Test(timeout = 60000)
    public void connectDialogOnlySavesToAFileThatOpenATraceFileReads() throws Exception {
        // traceEnd is written here so that the byte comparison with the copy covers the whole
        // file, end included.
        File trace = tempFile(".trace");
        TraceWriter w = liveTrace(trace, "saved", 1);
        w.traceEnd();
        w.close();
        File copy = tempFile(".trace");
        _agent = new Agent(trace.getPath());

        clickMenu("File", "Connect to a Java VM...");
        Window dialog = window(ConnectionDialog.class, null);
        // Field 1 of the dialog takes the port and field 2 takes the save-file path.
        type(dialog, 1, Integer.toString(_agent._port));
        type(dialog, 2, copy.getPath());
        click(button(dialog, "Only save to file, don't process events"), false);
        click(button(dialog, "OK"), false);
        await("connection", new Callable() {
            public Object call() {
                return Boolean.valueOf(Torrerio.eventSource().operative());
            }
        });
        clickMenu("Tracing", "Start One Burst");
        _agent.waitFor("go 1");
        // The transceiver stopping marks the burst's end; the test disconnects only after that.
        await("the burst's end", new Callable() {
            public Object call() {
                return Boolean.valueOf(!Torrerio.eventSource().transceiver().running());
            }
        });
        Torrerio.getLiveConfiguration().unsetSocket();
        _agent.waitFor("TracingAgentStandIn: disconnected");
        // No class from the trace was created, which shows the events were saved but not
        // processed.
        assertNull(JClass.lookup("saved/Main"));
        assertTrue(Arrays.equals(Files.readAllBytes(trace.toPath()), Files.readAllBytes(copy.toPath())));

        ((TraceMonitor) find(_workspace.getContentPane(), TraceMonitor.class, 0)).setTraceFile(copy.getPath());
        TraceSession.load(_workspace);
        awaitCalls("saved/Main", "step", 1);
    }

    /**
     * An ASCII trace over the socket, saved to a file: Disconnect closes the connection, ends the
     * reader and closes the copy, which holds the stream as read, with no binary end of trace.
     */
    @Test(timeout = 60000)
    public void disconnectClosesASavedAsciiStream() throws Exception {
        File trace = tempFile(".trace");
        // A three-line ASCII trace, written as ISO-8859-1 bytes. Its last line defines ascii/Last,
        // so that class appearing shows the whole stream has been read.
        Files.write(trace.toPath(), "ah ascii-trace\nc ascii/First 8\nc ascii/Last 8\n".getBytes("ISO-8859-1"));
        File copy = tempFile(".trace");
        _agent = new Agent(trace.getPath());
        // The third argument is the path the stream is copied to while it is also processed.
        Torrerio.getLiveConfiguration().setSocket("localhost", _agent._port, copy.getPath(), false);
        clickMenu("Tracing", "Start One Burst");
        _agent.waitFor("go 1");
        await("the last line", new Callable() {
            public Object call() {
                return Boolean.valueOf(JClass.lookup("ascii/Last") != null);
            }
        });

        Torrerio.getLiveConfiguration().unsetSocket();
        _agent.waitFor("TracingAgentStandIn: disconnected");
        // The reader must be done before the comparison; the copy then equals the input exactly,
        // with nothing added at its end.
        await("the reader's end", new Callable() {
            public Object call() {
                return Boolean.valueOf(Torrerio.eventSource().transceiver().done());
            }
        });
        assertTrue(Arrays.equals(Files.readAllBytes(trace.toPath()), Files.readAllBytes(copy.toPath())));
    }

    /**
     * Tracing > Start One Burst sends the settings and filters, then "go 1", and the burst's calls
     * reach the workspace; the trace monitor's Load does the same for the next burst.
     */
    @Test(timeout = 60000)
    public void startOneBurstFromTheMenuAndTheMonitor() throws Exception {
        // Two bursts, one for the menu and one for the monitor's button.
        File trace = tempFile(".trace");
        liveTrace(trace, "burst", 2).close();
        connect(trace.getPath());

        clickMenu("Tracing", "Start One Burst");
        List commands = _agent.waitFor("go 1");
        // The first command sent sets maxevents to 2147483647, which is Integer.MAX_VALUE.
        assertEquals("maxevents 2147483647", commands.get(0));
        assertTrue(commands.toString(), commands.contains("resetfilters"));
        awaitCalls("burst/Main", "step", 1);

        // The monitor's button is enabled again once the burst has ended.
        final AbstractButton load = button(_workspace.getContentPane(), "Start One Burst");
        await("the monitor's Start One Burst", () -> load.isEnabled());
        click(load, false);
        // waitFor counts every "go 1" since the connection, so 2 means the button caused the
        // second burst.
        _agent.waitFor("go 1", 2);
        awaitCalls("burst/Main", "step", 2);
    }

    /**
     * Tracing > Dump Population sends "dp" and reads the objects up to the Generation; Dump
     * References sends "dr" and reads their references; the Reference Pattern view shows both.
     * A second Dump References leaves each Item one referrer.
     */
    @Test(timeout = 60000)
    public void dumpsReachTheReferencePattern() throws Exception {
        // The trace has no bursts. Its records are objects 301, 302 and 303, then three generation
        // records separated by object-reference records, one generation ended by each dump asked
        // for below.
        File trace = tempFile(".trace");
        TraceWriter w = liveTrace(trace, "dumped", 0);
        long t = 2000000;
        w.objectDefined(t, 301, 2);
        w.objectDefined(t, 302, 3);
        w.objectDefined(t, 303, 3);
        w.generation(t += 1000);
        w.objectRefs(301, 302, 303);
        w.generation(t += 1000);
        w.objectRefs(301, 302, 303);
        w.generation(t += 1000);
        w.close();
        connect(trace.getPath());
        // The count is taken as a baseline, since generations from earlier tests remain in the
        // model.
        int generations = generations();

        clickMenu("Tracing", "Dump Population");
        _agent.waitFor("dp");
        // Dump Population reads up to the first generation, and Dump References up to the next.
        awaitGenerations(generations + 1);
        clickMenu("Tracing", "Dump References");
        _agent.waitFor("dr");
        awaitGenerations(generations + 2);

        clickMenu("Views", "Reference Pattern");
        final ReferencePattern view = (ReferencePattern) window(ReferencePattern.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Starting the view is done on the event thread, as its drawing also is.
                view.startWithNonJdkObjects();
            }
        });
        awaitHover(view, "3 dumped/Item objects (32 bytes)", "1 dumped/Main object (8 bytes), num of refs: 2");
        JObject item = JClass.lookup("dumped/Item").instance(1); // object 302
        assertEquals(1, item.numReferands());
        // A third dump ends the third generation.
        clickMenu("Tracing", "Dump References");
        _agent.waitFor("dr", 2);
        awaitGenerations(generations + 3);
        assertEquals(1, item.numReferands());
    }

    /**
     * tasks/MemoryLeakAnalysis.start: its dialog's Begin sets a population dump and a reference
     * dump as triggers on the suspected leaker, asks for a chain of two bursts and opens a
     * Reference Pattern on the objects new between the two dumps.
     */
    @Test(timeout = 60000)
    public void memoryLeakAnalysisDumpsAtItsTriggers() throws Exception {
        File trace = tempFile(".trace");
        // One object is defined before the first generation and two more after it, along with
        // their references, so objects 303 and 304 are the ones new between the two dumps.
        TraceWriter w = liveTrace(trace, "leak", 0);
        long t = 2000000;
        w.objectDefined(t, 301, 2);
        w.objectDefined(t, 302, 3);
        w.generation(t += 1000);
        w.objectDefined(t += 1000, 303, 3);
        w.objectDefined(t, 304, 3);
        w.objectRefs(301, 302, 303, 304);
        w.generation(t += 1000);
        w.close();
        connect(trace.getPath());
        int generations = generations();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MemoryLeakAnalysis.start(_workspace);
            }
        });
        Window dialog = window(MemoryLeakAnalysis.MLAConfigDialog.class, null);
        // The dialog takes the dotted class name leak.Item, and the commands below show it sent as
        // leak/Item.
        type(dialog, 0, "leak.Item");
        type(dialog, 1, "<init>");
        click(button(dialog, "Begin"), false);
        // The leak analysis asks for a chain of two bursts with "go 2", sending its two trigger
        // commands before it.
        List commands = _agent.waitFor("go 2");
        assertTrue(commands.toString(), commands.contains("triggermethod leak/Item <init> 0 100 1"));
        assertTrue(commands.toString(), commands.contains("triggermethod leak/Item <init> 0 1000 2"));
        awaitGenerations(generations + 2);
        awaitHover((ReferencePattern) window(ReferencePattern.class, null),
                   "2 leak/Item objects (32 bytes)", "1 leak/Main object (8 bytes), num of refs: 2");
        // Exactly one active filter remains after the analysis; the @After step clears it for the
        // next test.
        assertEquals(1, Torrerio.getLiveConfiguration().getActiveFilters().getRowCount());
    }

    /** Clicks the item under the given submenu of the Execution view's AWT popup. */
    static void clickItem(final PopupMenu popup, String submenu, String item) {
        // Finds the submenu by label and the item inside it by label. The ActionEvent is
        // dispatched later on the event thread, so the call returns at once even if the item opens
        // a dialog. An AssertionError names the path when nothing matches.
        for (int i = 0; i < popup.getItemCount(); i++) {
            if (popup.getItem(i) instanceof Menu && popup.getItem(i).getLabel().equals(submenu)) {
                Menu menu = (Menu) popup.getItem(i);
                for (int j = 0; j < menu.getItemCount(); j++) {
                    final MenuItem it = menu.getItem(j);
                    if (it.getLabel().equals(item)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, it.getLabel()));
                            }
                        });
                        return;
                    }
                }
            }
        }
        throw new AssertionError(submenu + " > " + item);
    }

    /**
     * The live items of the Execution view's popup on an invocation and of the Table's popup on a
     * method's row: the trigger and argument values set from the one, "limit to", field and
     * return values from the other, are sent as filters at the next burst.
     */
    @Test(timeout = 60000)
    public void popupItemsChangeTheFiltersSentAtTheNextBurst() throws Exception {
        File trace = tempFile(".trace");
        liveTrace(trace, "popup", 2).close();
        connect(trace.getPath());
        clickMenu("Tracing", "Start One Burst");
        awaitCalls("popup/Main", "step", 1);
        // step exists once the first burst's call has arrived.
        JMessage step = JClass.lookup("popup/Main").lookupMethod("step");

        // the Execution view's popup on an invocation gets these items
        PopupMenu execution = new PopupMenu();
        // Builds the live items the Execution view adds to its popup, here for step's first
        // invocation in the base slice.
        Torrerio.getLiveConfiguration().addLiveValuesMenuStuff(new AwtMenuFactory(), execution, step,
            (Invocation) step.invocationsIn(_workspace.base()).elementAt(0));
        clickItem(execution, "Method filtering", "Enable triggering bursts on <popup/Main.step>");
        // The trigger item brings up a "Reminder!" dialog, which is answered No.
        click(button(window(JDialog.class, "Reminder!"), "No"), false);
        clickItem(execution, "Arguments", "Enable recording Arguments of <popup/Main.step>");

        clickMenu("Views", "Table", "Methods");
        final JTable rows = methodsTable();
        final int row = ((DataTable) rows.getModel()).indexOf(step);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle cell = rows.getCellRect(row, 0, true);
                // A right-click is simulated: MOUSE_CLICKED with META_DOWN_MASK, popupTrigger set
                // and BUTTON3, 2 pixels inside the method's first cell. The popup it opens becomes
                // the first element of the menu selection path.
                rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_CLICKED, 0, InputEvent.META_DOWN_MASK,
                                                  cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        MenuElement popup = MenuSelectionManager.defaultManager().getSelectedPath()[0];
        click(popup, false, "Method filtering", "Enable limiting invocations to <popup/Main.step>");
        click(popup, false, "Fields", "Enable recording Fields of <popup/Main.step>");
        click(popup, false, "Returns", "Enable recording Return of <popup/Main.step>");

        clickMenu("Tracing", "Start One Burst");
        List commands = _agent.waitFor("go 1", 2);
        // Keeps only the commands after the first "go 1", which are the second burst's. From
        // resetreturnvalue to the end they must come in exactly this order.
        commands = commands.subList(commands.indexOf("go 1") + 1, commands.size());
        assertTrue(commands.toString(), commands.contains("endburstontrigger"));
        assertEquals(Arrays.asList(new String[] {
            "resetreturnvalue",
            "triggermethod popup/Main step 1 0 0",
            "tracemethod popup/Main step",
            "traceargvalues popup/Main step",
            "tracefieldvalues popup/Main step",
            "tracereturnvalue popup/Main step",
            "go 1"}), commands.subList(commands.indexOf("resetreturnvalue"), commands.size()));
        awaitCalls("popup/Main", "step", 2);
    }

    /** The column of the table with the given name. */
    static int column(JTable table, String name) {
        // Throws with the name when the table has no column of that name.
        for (int c = 0; c < table.getColumnCount(); c++) {
            if (table.getColumnName(c).equals(name)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Tracing > Live Configuration...: a filter added and edited in its table, an End a Burst
     * setting and the low-level command field (its default "status") are sent as their commands
     * (digits typed past an int's range are refused); its Disconnect button ends the connection
     * and its Connect button opens a new one through the Connect dialog.
     */
    @Test(timeout = 60000)
    public void liveConfigurationSendsItsSettings() throws Exception {
        File trace = tempFile(".trace");
        liveTrace(trace, "config", 1).close();
        connect(trace.getPath());
        clickMenu("Tracing", "Live Configuration...");
        final Window configuration = window(JFrame.class, "LiveVM Configuration");

        click(button(configuration, "Add"), false);
        final JTable filters = (JTable) find(configuration, JTable.class, 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Add appends a row; the new filter is the last row.
                int row = filters.getRowCount() - 1;
                filters.setValueAt("config/Main", row, column(filters, "Class"));
                filters.setValueAt("step", row, column(filters, "Method"));
                filters.setValueAt(Boolean.TRUE, row, column(filters, "Limit to"));
            }
        });
        click(button(configuration, "after this many invocations"), false);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List fields = new ArrayList();
                collect(configuration, JTextField.class, fields);
                for (int i = 0; i < fields.size(); i++) {
                    // The field showing 50000 is set to 500. The 11 inserted digits go past an
                    // int's largest value (10 digits) and are refused, so "maxevents 500" is what
                    // gets sent.
                    if (((JTextField) fields.get(i)).getText().equals("50000")) {
                        ((JTextField) fields.get(i)).setText("500");
                        ((JTextField) fields.get(i)).replaceSelection("99999999999");
                    }
                }
            }
        });
        // The command field still holds its default, "status", which the agent echoes.
        click(button(configuration, "Send this command"), false);
        _agent.waitFor("status");
        click(button(configuration, "Start One Burst"), false);
        List commands = _agent.waitFor("go 1");
        assertTrue(commands.toString(), commands.contains("maxevents 500"));
        assertTrue(commands.toString(), commands.contains("tracemethod config/Main step"));
        awaitCalls("config/Main", "step", 1);

        click(button(configuration, "Disconnect from VM"), false);
        _agent.waitFor("TracingAgentStandIn: disconnected");
        Agent first = _agent;
        // The new agent is started before the old one is killed. The poll below checks the server
        // port too, which tells the new connection apart from the old one.
        _agent = new Agent(trace.getPath());
        first._process.destroy();
        click(button(configuration, "Connect to VM"), false);
        Window dialog = window(ConnectionDialog.class, null);
        type(dialog, 1, Integer.toString(_agent._port));
        click(button(dialog, "OK"), false);
        await("the new connection", new Callable() {
            public Object call() {
                return Boolean.valueOf(Torrerio.eventSource().operative()
                    && Torrerio.eventSource().getServerPort() == _agent._port);
            }
        });
        click(button(configuration, "Restore defaults"), false);
    }

    /**
     * Tracing > Start Burst Sampling reads a burst, and another after a pause, until the trace
     * monitor's Stop Burst Sampling sends "stop" and ends sampling. While sampling runs, even
     * between two samples, the Tracing menu's Start Burst Sampling is disabled.
     */
    @Test(timeout = 60000)
    public void burstSamplingUntilStopped() throws Exception {
        File trace = tempFile(".trace");
        // The trace holds three bursts, but sampling is stopped after two, so the third is never
        // asked for.
        liveTrace(trace, "sampled", 3).close();
        connect(trace.getPath());

        clickMenu("Tracing", "Start Burst Sampling");
        _agent.waitFor("go 1", 2);
        awaitCalls("sampled/Main", "step", 2);
        // item returns null here, which shows the menu's Start Burst Sampling is disabled while
        // sampling runs.
        SwingUtilities.invokeAndWait(() -> assertNull(item(_workspace.getJMenuBar(), "Tracing", "Start Burst Sampling")));
        click(button(_workspace.getContentPane(), "Stop Burst Sampling"), false);
        _agent.waitFor("stop");
        await("the end of sampling", new Callable() {
            public Object call() {
                return Boolean.valueOf(!Torrerio.eventSource().isInSamplingMode());
            }
        });
        // Only two "go 1" commands were sent and only two calls were read, so sampling asked for
        // no burst after the stop.
        assertEquals(2, _agent.count("go 1"));
        assertEquals(2, calls("sampled/Main", "step"));
    }
}
