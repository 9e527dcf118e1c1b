package torrerio.tree;

import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;

/**
 * This Invocation is like the StdInvocation except that it reports
 * a line number for the method which was called. No file name is
 * stored at this point.
 */
public class LineNumberedStdInvocation extends StdInvocation {


    /**
     * Sets initial values of certain attributes.
     */
    public LineNumberedStdInvocation(JThread thread, JObject object, 
				     JMessage message) {
	// The invocation is still fully built; the warning only goes to standard error. The EnterEvent
	// constructor is the expected path.
	super(thread, object, message);
	System.err.println("Warning:: LineNumberedStdInvocation shouldn't "+
			   "be called this way.");
    }

    /**
     * Sets initial values of certain attributes.
     */
    public LineNumberedStdInvocation(EnterEvent event) { 
	super(event);
    }

    /**
     * Returns the line number of the code from which the 
     * invocation was called; currently always 0 (unknown).
     */
    public short getLineNumber() {
	return 0;
    }
}
