/*
 * Callback pair for trace progress events: interestedIn is asked before handle gets the event.
 */
package torrerio.event;

public interface TraceProgressHandler {
	
	public void handle(TraceProgressEvent e);
	public boolean interestedIn(TraceProgressEvent e);

}
