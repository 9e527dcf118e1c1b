/*
 * Receives generation events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface GenerationHandler 
{
    void handle(GenerationEvent e);
    
    boolean interestedIn(GenerationEvent e);
}
