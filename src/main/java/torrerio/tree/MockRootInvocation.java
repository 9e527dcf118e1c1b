package torrerio.tree;

import torrerio.entities.JClass;
import torrerio.entities.JThread;

/**
 * Similar to LingeringInvocation, but for places where a StdInvocation is 
 * needed but no real Invocation exists.
 */
public class MockRootInvocation extends StdInvocation {

    public MockRootInvocation(JThread thread, StdInvocation mockMe) {
		// Builds a call of java.lang.Thread run() on the Thread class object. It begins at
		// mockMe's start time and originating burst.
		super(thread,
					JClass.javaLangThread().message("run"), 
					JClass.javaLangThread().getClassObject(),
					mockMe.start(),
					mockMe.originatingBurst());
    }
    
    public String toString() {
    	return "MockRootInvocation "+thread().toString()+","+start()+","+end();
	}

}
