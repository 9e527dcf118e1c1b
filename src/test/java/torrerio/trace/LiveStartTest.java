package torrerio.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;

import torrerio.main.TraceSession;
import torrerio.main.Torrerio;

/**
 * Auto-connect at the program's start, which Workspace.windowOpened sets up from the system
 * properties LIVE_SERVER, LIVE_PORT, LIVE_TO_FILE and TRACK_ALL_VALUES (its own class: the
 * properties are read as the program starts).
 */
public class LiveStartTest {

    /**
     * The agent process, killed after the test whether or not the test passed.
     */
    LiveTracingTest.Agent _agent;

    @After
    public void stopAgent() {
        if (_agent != null) {
            _agent._process.destroy();
        }
    }

    /**
     * The program connects at its start and saves the stream to a gzipped copy; the first burst
     * asks for all argument, field and return values.
     */
    @Test(timeout = 60000)
    public void connectsAtStartFromTheSystemProperties() throws Exception {
        File trace = TraceSession.tempFile(".trace");
        // traceEnd and close complete the file before the agent is started on it.
        TraceWriter w = LiveTracingTest.liveTrace(trace, "auto", 1);
        w.traceEnd();
        w.close();
        // The copy is written gzipped and is read back through GZIPInputStream for the comparison.
        File copy = TraceSession.tempFile(".trace.gz");
        _agent = new LiveTracingTest.Agent(trace.getPath());
        System.setProperty("LIVE_SERVER", "127.0.0.1");
        System.setProperty("LIVE_PORT", Integer.toString(_agent._port));
        System.setProperty("LIVE_TO_FILE", copy.getPath());
        System.setProperty("TRACK_ALL_VALUES", "");

        // Assigning LiveTracingTest._workspace lets clickMenu and awaitCalls find this program's
        // menu bar and base slice.
        LiveTracingTest._workspace = TraceSession.start(null);
        TraceSession.await("the connection", new Callable() {
            public Object call() {
                return Boolean.valueOf(Torrerio.eventSource().operative());
            }
        });
        LiveTracingTest.clickMenu("Tracing", "Start One Burst");
        List commands = _agent.waitFor("go 1");
        assertTrue(commands.toString(), commands.contains("traceargvalues * *"));
        assertTrue(commands.toString(), commands.contains("tracefieldvalues * *"));
        assertTrue(commands.toString(), commands.contains("tracereturnvalue * *"));
        LiveTracingTest.awaitCalls("auto/Main", "step", 1);

        // The copy is compared only after the agent reports the disconnect.
        Torrerio.getLiveConfiguration().unsetSocket();
        _agent.waitFor("TracingAgentStandIn: disconnected");
        GZIPInputStream saved = new GZIPInputStream(new FileInputStream(copy));
        assertArrayEquals(Files.readAllBytes(trace.toPath()), saved.readAllBytes());
        saved.close();
    }
}
