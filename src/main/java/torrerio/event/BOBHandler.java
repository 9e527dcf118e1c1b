/*
 * Receives beginning-of-burst events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface BOBHandler 
{
    void handle(BOBEvent e);
    
    boolean interestedIn(BOBEvent e);
}
