package torrerio.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static torrerio.main.TraceSession.button;
import static torrerio.main.TraceSession.click;
import static torrerio.main.TraceSession.find;
import static torrerio.main.TraceSession.labels;
import static torrerio.main.TraceSession.window;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.Data;
import torrerio.data.InvocationDataAdapter;
import torrerio.entities.JClass;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.main.TraceSession;
import torrerio.ui.TraceMonitor;
import torrerio.ui.Workspace;
import torrerio.util.TrinaryLogic;
import torrerio.values.ColorJObjectValue;

/**
 * Opening trace files as File > Open a Trace File... does after its file dialog, and reading them
 * with the trace monitor's Load and Stop: binary traces, plain and packed, read with and without
 * building the model, ASCII traces, and files that can't be read. Each test
 * reads its own trace into the same program, so the checks look at what that trace added.
 */
public class TraceInputTest {

    /** Thread, class and method of the invocations of TraceWriter's demo trace. */
    static final String DEMO_INVOCATIONS =
        "main demo/Main.main\n" +
        "main demo/Bank.<init>\n" +
        "main demo/Account.<init>\n" +
        "main demo/Account.<init>\n" +
        "main demo/Worker.<init>\n" +
        "main java/lang/Thread.start\n" +
        "worker demo/Worker.run\n" +
        "worker demo/Bank.transfer\n" +
        "worker demo/Account.withdraw\n" +
        "worker demo/Account.deposit\n" +
        "worker demo/Account.<init>\n" +
        "main demo/Bank.total\n" +
        "main demo/Account.balance\n" +
        "main demo/Account.balance\n" +
        "main java/lang/Thread.join\n";

    static Workspace _workspace;
    static TraceMonitor _monitor;

    @BeforeClass
    public static void startWithoutTrace() throws Exception {
        _workspace = TraceSession.start(null);
        _monitor = (TraceMonitor) find(_workspace.getContentPane(), TraceMonitor.class, 0);
    }

    @Test
    public void aBinaryTraceIsReadIntoTheWorkspace() throws Exception {
        open(TraceSession.demoTrace());
        assertTrue(Torrerio.eventSource().transceiver() instanceof BufferTransceiver);
        assertLoads(DEMO_INVOCATIONS, 64);
    }

    @Test
    public void gzippedAndZippedTracesAreUnpackedFirst() throws Exception {
        byte[] demo = Files.readAllBytes(new File(TraceSession.demoTrace()).toPath());
        File gz = TraceSession.tempFile(".trace.gz");
        OutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
        out.write(demo);
        out.close();
        open(gz.getPath());
        assertLoads(DEMO_INVOCATIONS, 64);

        File zip = TraceSession.tempFile(".zip");
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zip));
        zipOut.putNextEntry(new ZipEntry("demo.trace"));
        zipOut.write(demo);
        zipOut.close();
        open(zip.getPath());
        assertLoads(DEMO_INVOCATIONS, 64);
    }

    /** Stop pauses reading where it is, the monitor shows how far it got, and Load reads on. */
    @Test
    public void stopPausesTheLoadAndLoadReadsOn() throws Exception {
        File trace = TraceSession.tempFile(".trace");
        TraceWriter w = new TraceWriter(trace.getPath());
        w.classDefine(0, 1, 10);
        w.classLoad(0, 1, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(0, 2, 11);
        w.classLoad(0, 2, 8, "loop/Main", new String[] {"main", "()V", "step", "()V"}, new String[0]);
        w.threadDefine(0, 1, 100, 1, "main");
        long t = 0;
        w.enter(t += 10, 1, 2, 0, -1);
        for (int i = 0; i < 20000; i++) {
            w.enter(t += 10, 1, 2, 1, -1);
            w.leave(t += 10, 1);
        }
        w.leave(t += 10, 1);
        w.traceEnd();
        w.close();                                   // 40008 records
        open(trace.getPath());

        // The reader is held at its progress report after 1000 records until Stop has been pressed.
        final CountDownLatch reported = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        TraceProgressHandler hold = new TraceProgressHandler() {
            public boolean interestedIn(TraceProgressEvent e) {
                return e.eventType() == TraceProgressEvent.CURRENT && e.eventNumber() == 1000;
            }
            public void handle(TraceProgressEvent e) {
                reported.countDown();
                try {
                    release.await();
                } catch (InterruptedException ex) {
                }
            }
        };
        TraceProgressEvent.register(hold);
        click(button(_monitor, "Load"), true);
        reported.await();
        click(button(_monitor, "Stop"), false);
        while (Torrerio.eventSource().transceiver().running()) {
            Thread.sleep(10);
        }
        release.countDown();
        click(null, true);                           // Stop has returned
        TraceProgressEvent.unregister(hold);
        TraceSession.awaitValidations();

        assertFalse(Torrerio.eventSource().transceiver().done());
        assertEquals(1001, Torrerio.eventSource().transceiver().currentEvent());
        assertTrue(progress(), progress().startsWith("2% of 40008 events read ("));
        assertTrue(button(_monitor, "Load").isEnabled());
        assertFalse(button(_monitor, "Stop").isEnabled());

        TraceSession.load(_workspace);
        assertTrue(progress(), progress().startsWith("end of trace - 40008 events read ("));
    }

    /**
     * Read without building the model, as a live "only save to file" connection reads, each record
     * is still read whole: class loads, and a null array value.
     */
    @Test
    public void recordsReadWithoutProcessingAreReadWhole() throws Exception {
        File trace = TraceSession.tempFile(".trace");
        TraceWriter w = new TraceWriter(trace.getPath());
        w.classDefine(0, 1, 10);
        w.plainClassLoad(0, 1, 24, "java/lang/Thread", new String[] {"run", "()V"},
                         new String[] {"name", "Ljava/lang/String;"}, false);
        w.classDefine(0, 2, 11);
        w.plainClassLoad(0, 2, 8, "unsaved/Main", new String[] {"main", "([Ljava/lang/String;)V"},
                         new String[] {"args", "[Ljava/lang/String;"}, true);
        w.threadDefine(0, 1, 100, 1, "main");
        w.enter(10, 1, 2, 0, -1);
        w.nullArrayArgument(10, 2, -1, 1, 0, 'L');
        w.leave(20, 1);
        w.enter(30, 1, 2, 0, -1);
        w.leave(40, 1);
        w.traceEnd();
        w.close();
        open(trace.getPath());
        Torrerio.eventSource().transceiver().setNoProcess(true);
        TraceSession.load(_workspace);
        assertEquals(Torrerio.eventSource().transceiver().maxEvents(),
                     Torrerio.eventSource().transceiver().currentEvent());
        assertNull(JClass.lookup("unsaved/Main"));
    }

    /** An empty user message, and an object made after 25 generations, are read like any other. */
    @Test
    public void anEmptyMessageAndALateGenerationAreRead() throws Exception {
        File trace = TraceSession.tempFile(".trace");
        TraceWriter w = new TraceWriter(trace.getPath());
        w.classDefine(0, 1, 10);
        w.classLoad(0, 1, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(0, 2, 11);
        w.classLoad(0, 2, 8, "late/Made", new String[] {"run", "()V"}, new String[0]);
        w.threadDefine(0, 1, 100, 1, "main");
        w.userEvent(5, "");
        for (int i = 1; i <= 25; i++)
            w.generation(10 * i);
        w.objectCreated(300, 200, 2, 1);
        w.traceEnd();
        w.close();
        open(trace.getPath());
        TraceSession.load(_workspace);
        assertTrue(progress(), progress().startsWith("end of trace - 33 events read"));
        assertEquals(1, JClass.lookup("late/Made").numberOfInstancesInGeneration(25));
    }

    /**
     * A Color's field values are shown as that color, and as changed from enter to exit. An
     * argument naming an object the trace never made drops its record, and the records after it
     * are read as before.
     */
    @Test
    public void valuesOfInvocationsAreReadAndShown() throws Exception {
        File trace = TraceSession.tempFile(".trace");
        TraceWriter w = new TraceWriter(trace.getPath());
        w.classDefine(0, 1, 10);
        w.classLoad(0, 1, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(0, 2, 11);
        w.classLoad(0, 2, 16, "java/awt/Color", new String[] {"brighter", "()Ljava/awt/Color;",
                    "same", "(Ljava/lang/Object;Ljava/lang/Object;)Z"}, new String[] {"value", "I"});
        w.threadDefine(0, 1, 100, 1, "main");
        w.objectCreated(5, 200, 2, 1);
        w.enter(10, 1, 2, 0, 200);
        w.values(TraceWriter.FIELD_VALUES_AT_ENTER, 10, 2, 200, 1, 0, 0xFF8000);
        w.enter(20, 1, 2, 1, 200);
        w.values(TraceWriter.ARG_VALUES, 20, 2, 200, 1, 1, 'L', 999, 200);
        w.leave(30, 1);
        w.values(TraceWriter.FIELD_VALUES_AT_EXIT, 40, 2, 200, 1, 0, 0x0000FF);
        w.leave(40, 1);
        w.traceEnd();
        w.close();
        open(trace.getPath());
        assertLoads("main java/awt/Color.brighter\nmain java/awt/Color.same\n", 14);
        Data brighter = (Data) TraceSession.invocations().elementAt(TraceSession.invocations().size() - 2);
        Object before = brighter.adapter().getValueAt(brighter, InvocationDataAdapter.RECONSTITUTED_OBJECT_VALUE_BEFORE);
        assertEquals(new Color(0xFF8000), ((ColorJObjectValue) before).color());
        assertEquals(TrinaryLogic.True(), brighter.adapter().getValueAt(brighter, InvocationDataAdapter.FIELDVALUES_CHANGED));
    }

    @Test
    public void aMissingFileOrABadHeaderShowsTheErrorDialog() throws Exception {
        assertEquals("I can't find this trace file: /nonexistent/demo.trace",
                     openFailing("/nonexistent/demo.trace", "File not found"));

        File bad = TraceSession.tempFile(".trace.gz");   // a gzip header, then no valid block
        Files.write(bad.toPath(), new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 3, -1, -1, -1});
        assertEquals("Error reading trace header: java.util.zip.ZipException: invalid block type",
                     openFailing(bad.getPath(), "Error reading trace header"));
        assertTrue(labels(_monitor).contains("Open a Trace File or Connect a Java VM to begin"));
    }

    /**
     * An ASCII trace is read whole: an empty line is skipped, a last line with no newline is read,
     * and each line is counted once; the count in its h line gives the percentage while loading.
     */
    @Test
    public void anAsciiTraceIsReadWholeAndCountedAgainstItsHeader() throws Exception {
        open(asciiTrace("ah ascii-trace version 1 threads 1 lines 1006\n" + "c ascii/Main 8\n".repeat(999)
                        + "nc 100 ascii/Main\ne main 0 1000 100 ascii/Main main\n\n"
                        + "e main 1 1030 100 ascii/Main step\nl main 1 1040\ne main 1 1045 100 ascii/Main last"));
        final String[] shown = new String[1];
        TraceProgressHandler at1000 = new TraceProgressHandler() {
            public boolean interestedIn(TraceProgressEvent e) {
                return e.eventType() == TraceProgressEvent.CURRENT && e.eventNumber() == 1000;
            }
            public void handle(TraceProgressEvent e) {
                shown[0] = progress();
            }
        };
        TraceProgressEvent.register(at1000);
        assertLoads("main ascii/Main.main\nmain ascii/Main.step\nmain ascii/Main.last\n", 1006);
        TraceProgressEvent.unregister(at1000);
        assertTrue(shown[0], shown[0].startsWith("99% of 1006 events read"));
    }

    /** ASCII methods have no signature, and so no return type: the XMI export still ends well-formed. */
    @Test
    public void anAsciiTraceIsExportedAsWellFormedXMI() throws Exception {
        open(asciiTrace("ac xmi/Main 8\nnc 100 xmi/Main\ne main 0 10 100 xmi/Main main\nl main 0 20\n"));
        TraceSession.load(_workspace);
        File xmi = TraceSession.tempFile(".xmi");
        XMITrace.export(xmi.getPath());
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmi);
    }

    /** A bad version in a binary header ends reading and closes the trace, so another can be opened. */
    @Test
    public void aBadBinaryHeaderEndsReadingAndAnotherTraceCanBeOpened() throws Exception {
        File bad = TraceSession.tempFile(".trace");
        Files.write(bad.toPath(), new byte[] {'b', 99, 0, 0, 0});
        open(bad.getPath());
        TraceSession.load(_workspace);
        assertTrue(labels(_monitor).contains("Open a Trace File or Connect a Java VM to begin"));
        assertFalse(button(_monitor, "Stop").isEnabled());
    }

    /** Writes the ASCII trace, its type byte first, to a temporary file and returns its path. */
    static String asciiTrace(String text) throws Exception {
        File trace = TraceSession.tempFile(".trace");
        Files.write(trace.toPath(), text.getBytes());
        return trace.getPath();
    }

    /** Opens the trace as the file dialog of File > Open a Trace File... hands it on. */
    static void open(final String trace) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _monitor.setTraceFile(trace);
            }
        });
        assertTrue(Torrerio.eventSource().operative());
    }

    /** Opens the trace, answers the error dialog and returns its message. */
    static String openFailing(final String trace, String title) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _monitor.setTraceFile(trace);
            }
        });
        Dialog dialog = (Dialog) window(Dialog.class, title);
        JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class, 0);
        click(button(dialog, "OK"), true);
        click(null, true);                           // setTraceFile has returned
        assertFalse(Torrerio.eventSource().operative());
        return (String) pane.getMessage();
    }

    /** Loads the open trace and checks what it added: its invocations, and the events counted. */
    static void assertLoads(String invocations, int events) throws Exception {
        int from = TraceSession.invocations().size();
        TraceSession.load(_workspace);
        assertEquals(invocations, TraceSession.invocations(from));
        assertEquals(TraceSession.invocations().size(), _workspace.base().numCalls());
        assertTrue(progress(), progress().startsWith("end of trace - " + events + " events read ("));
    }

    static String progress() {
        return labels(_monitor).split("\n")[0];
    }
}
