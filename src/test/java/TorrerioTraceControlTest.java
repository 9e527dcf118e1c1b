import org.junit.Test;

/**
 * TorrerioTraceControl's natives, which a traced program calls; here they come from the stand-in
 * library built from stubs/native (on java.library.path in the build's tests).
 */
public class TorrerioTraceControlTest {

    /** The library loads and both natives link and run. */
    @Test
    public void startsAndStopsTracingThroughTheNatives() {
        System.loadLibrary("TorrerioTraceControl");
        TorrerioTraceControl.startProfiling();
        TorrerioTraceControl.stopProfiling();
    }
}
