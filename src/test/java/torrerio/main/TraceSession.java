package torrerio.main;

import java.io.File;

import torrerio.event.TraceProgressEvent;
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
        return workspace;
    }

    /** Starts the program on the trace and reads the whole trace in. */
    public static Workspace startAndLoad(String trace) throws Exception {
        Workspace workspace = start(trace);
        load(workspace);
        return workspace;
    }

    /** Reads the open trace in (the Load button), waits for its end and for the workspace's slice. */
    public static void load(Workspace workspace) throws Exception {
        Object lock = new Object();
        MyInteger done = new MyInteger(0);
        TraceProgressEvent.waitForAsync(lock, done, TraceProgressEvent.END);
        Torrerio.eventSource().start();
        synchronized (lock) {
            if (done.getValue() == 0) {
                lock.wait(30000);
            }
        }
        workspace.base().waitTillValidationCompletes();
    }
}
