package torrerio.main;

import java.io.File;

import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.trace.TraceWriter;
import torrerio.ui.Workspace;
import torrerio.util.MyInteger;

/**
 * Starts the program as its main does and loads a trace as the trace monitor's Load button does.
 * Each test class runs in a JVM of its own (the pom), since the program keeps its models in statics.
 */
public class TraceSession {

    /** Writes TraceWriter's demo trace to a temporary file and returns its path. */
    public static String demoTrace() throws Exception {
        File file = File.createTempFile("demo", ".trace");
        file.deleteOnExit();
        TraceWriter.main(new String[] {file.getPath()});
        return file.getPath();
    }

    /** Runs Torrerio.main with the trace as its argument and returns the workspace it opens. */
    public static Workspace start(String trace) throws Exception {
        Torrerio.main(trace == null ? new String[0] : new String[] {trace});
        Workspace workspace = (Workspace) Workspace.workspaces().nextElement();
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
        TraceProgressEvent.register(end);
        Torrerio.eventSource().start();
        synchronized (done) {
            if (done.getValue() == 0) {
                done.wait(30000);
            }
        }
        TraceProgressEvent.unregister(end);
        awaitValidations();
    }

    /**
     * Waits for the slices' validations that are running (each on a thread of its own) and for
     * those they start. A validation that overlaps reading can meet half-added entities.
     */
    public static void awaitValidations() throws InterruptedException {
        for (boolean running = true; running; ) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Validating slice")) {
                    thread.join(30000);
                    running = true;
                }
            }
        }
    }
}
