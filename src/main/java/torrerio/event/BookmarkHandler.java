/*
 * Receives bookmark events, filtered through interestedIn before handle is called.
 */
package torrerio.event;

public interface BookmarkHandler
{
    void handle( BookmarkEvent e );
    
    boolean interestedIn( BookmarkEvent e );
}
