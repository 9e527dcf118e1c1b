/*
 * Monitor contention event that also records the call depth and reports that it happened while
 * tracing.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

public class WhileTracingMonitorContentionEvent extends MonitorContentionEvent {
	final int _depth;

	public WhileTracingMonitorContentionEvent(JThread thread, int depth, JObject monitor, long contentionTime) {
		super(thread, monitor, contentionTime);
		_depth = depth;
	}

	public int depth() {
		return _depth;
	}

	/**
	 * Always true for this subclass.
	 */
	public boolean whileTracing() { return true; }
}
