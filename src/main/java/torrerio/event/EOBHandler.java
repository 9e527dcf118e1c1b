/*
 * Receives end-of-burst events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface EOBHandler 
{
    void handle(EOBEvent e);
    
    boolean interestedIn(EOBEvent e);
}
