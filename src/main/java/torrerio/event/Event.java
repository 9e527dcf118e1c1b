/*
 * Contract for events that pass themselves to their registered handlers.
 */
package torrerio.event;

public interface Event 
{
    void deliver();
}
