/*
 * Stand-in for the natives of TorrerioTraceControl (src/main/java, default package), which the
 * tracing agent's native library provides in a real VM. Each says on stderr that tracing started
 * or stopped; nothing is traced.
 */
#include <stdio.h>
#include <jni.h>

JNIEXPORT void JNICALL Java_TorrerioTraceControl_startProfiling(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "TorrerioTraceControl: tracing started\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_TorrerioTraceControl_stopProfiling(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "TorrerioTraceControl: tracing stopped\n");
    fflush(stderr);
}
