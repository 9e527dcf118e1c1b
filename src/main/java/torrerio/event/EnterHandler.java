/*
 * Receives method-entry events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface EnterHandler 
{
    void handle(EnterEvent e);
    
    boolean interestedIn(EnterEvent e);
}
