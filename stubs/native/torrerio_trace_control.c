/*
 * Stand-in for the tracing agent's native library, which a traced VM loads as an agent
 * (-agentpath) and which provides the natives of TorrerioTraceControl (src/main/java, default
 * package). Loading does nothing; each native says on stderr that tracing started or stopped;
 * nothing is traced.
 */
#include <stdio.h>
#include <jni.h>

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    return 0;
}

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
