/*
 * Starts the program through Torrerio.main and TraceSession. With two arguments it prints the
 * usage line and opens no workspace; with the sample ASCII trace it opens a titled workspace with
 * its menus, and Load reads every invocation. Also checks Torrerio.isRunningJava2 on a
 * java.version without a dot.
 */
package torrerio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.JMenuBar;

import org.junit.Test;

import torrerio.trace.AsciiTransceiver;
import torrerio.ui.Workspace;

/** Starting the program: the usage line, and a workspace with the trace argument opened. */
public class StartTest {

    /** Thread, class and method of the invocations of src/test/resources/sample-ascii.trace. */
    static final String ASCII_INVOCATIONS =
        "main demo/Main.<clinit>\n" +
        "main _Unknown.run\n" +          // main has two outermost calls: they go under a stand-in run
        "main demo/Main.main\n" +
        "main demo/Bank.<init>\n" +
        "main demo/Account.<init>\n" +
        "main demo/Account.<init>\n" +
        "main demo/Worker.<init>\n" +
        "main demo/Worker.start\n" +
        "worker demo/Worker.run\n" +
        "worker demo/Bank.transfer\n" +
        "worker demo/Account.withdraw\n" +
        "worker demo/Account.deposit\n" +
        "worker demo/Account.<init>\n" +
        "main demo/Bank.total\n" +
        "main demo/Account.balance\n" +
        "main demo/Account.balance\n" +
        "main demo/Worker.join\n";

    @Test
    public void moreThanOneArgumentPrintsTheUsageAndStartsNothing() throws Exception {
        // Workspaces already open are counted first, so the check is that none was added.
        int workspaces = count(Workspace.workspaces());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured to read the usage line; the finally block restores System.out even
        // when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Torrerio.main(new String[] {"a.trace", "b.trace"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("usage: torrerio.main.Torrerio <trace>"));
        assertEquals(workspaces, count(Workspace.workspaces()));
    }

    /** Starting on the README's example: a workspace with the menus, the trace open, then Load. */
    @Test
    public void theTraceArgumentIsOpenedAndLoadReadsItIntoTheWorkspace() throws Exception {
        // Going through toURI turns the resource URL into a file path, with any escaped characters
        // decoded.
        String trace = new File(StartTest.class.getResource("/sample-ascii.trace").toURI()).getPath();
        Workspace workspace = TraceSession.start(trace);

        // The title uses the trace file's name without its .trace suffix.
        assertEquals("Torrerio [Workspace sample-ascii]", workspace.getTitle());
        JMenuBar bar = workspace.getJMenuBar();
        String menus = "";
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus += bar.getMenu(i).getText() + " ";
        }
        // Each menu text is followed by a space, hence the trailing space.
        assertEquals("File Views Windows Tracing Search Help ", menus);
        assertTrue(Torrerio.eventSource().transceiver() instanceof AsciiTransceiver);
        assertTrue(TraceSession.labels(workspace).contains("trace source is this file: " + trace));

        TraceSession.load(workspace);
        // Starting from index 0, every invocation read appears as one line; the 17 lines match the
        // base slice's 17 calls.
        assertEquals(ASCII_INVOCATIONS, TraceSession.invocations(0));
        assertEquals(17, workspace.base().numCalls());
        assertEquals(5, workspace.base().numInstances());          // 2001-2005, 2005 collected
        assertEquals(4, workspace.base().numLiveInstances());
        assertTrue(TraceSession.labels(workspace).contains("end of trace - 43 events read (17 invocations)"));
    }

    /** A runtime whose version has no dot, as "17" at its release, is a Java 2 runtime. */
    @Test
    public void aVersionWithoutADotIsAJava2Runtime() {
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "17");
        try {
            assertTrue(Torrerio.isRunningJava2());
        } finally {
            // java.version is a property of the whole JVM, so the finally block puts it back for
            // the other tests.
            System.setProperty("java.version", version);
        }
    }

    static int count(Enumeration e) {
        int n = 0;
        // The update step advances the enumeration, so the loop body only counts.
        for (; e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }
}
