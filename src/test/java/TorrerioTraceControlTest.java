/*
 * Calls TorrerioTraceControl's two static natives, start then stop; the test passes when both link
 * to the loaded agent library and return without throwing.
 */
import org.junit.Test;

/**
 * TorrerioTraceControl's natives, which a traced program calls; here they come from the stand-in
 * agent library built from stubs/native, which the build's tests load with -agentpath.
 */
public class TorrerioTraceControlTest {

    /** Both natives link to the agent library and run. */
    @Test
    public void startsAndStopsTracingThroughTheNatives() {
        TorrerioTraceControl.startProfiling();
        TorrerioTraceControl.stopProfiling();
    }
}
