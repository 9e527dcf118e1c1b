/**
 * This class defines the interface to Torrerio's tracing control via JNI.
 */

public class TorrerioTraceControl {

  /**
   * Tell Torrerio to begin its tracing
   */
  public static native void startProfiling ();

  /**
   * Tell Torrerio to stop its tracing
   */
  public static native void stopProfiling ();

}
