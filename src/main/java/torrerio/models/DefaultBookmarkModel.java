/*
 * Stores bookmarks in a hash table keyed by each bookmark's defining entity, attaches each added
 * bookmark to this model, and announces every add and removal as a BookmarkEvent. A bookmark's
 * color comes from a coloring strategy that can be swapped: fixed yellow by default, or a color
 * computed per object or per slice from the bookmark's invocation. A second bookmark added for the
 * same entity replaces the first in the table.
 */
package torrerio.models;

import java.awt.Color;
import java.util.Hashtable;

import torrerio.event.BookmarkEvent;
import torrerio.ui.Workspace;
import torrerio.views.InvocationColoringStrategy;

public class DefaultBookmarkModel extends AbstractBookmarkModel
                implements MutableBookmarkModel
{
        
        interface BookmarkColoringStrategy 
        {

                public Color color(Bookmark bookmark);

        }
        
        class ColorByFixed implements BookmarkColoringStrategy 
        {

                Color _color;

                public ColorByFixed(Color color) {
                        _color = color;
                }

                public void setColor(Color color) {
                        _color = color;
                }

                public Color color(Bookmark bookmark) {
                        return _color;
                }
        }
        
        /**
         * This strategy and ColorBySlice cast the bookmark to InvocationBookmark, so coloring any
         * other kind of bookmark with them throws ClassCastException.
         */
        class ColorByObject implements BookmarkColoringStrategy {

                public Color color(Bookmark bookmark) {
                        InvocationBookmark b = (InvocationBookmark) bookmark;
                        return InvocationColoringStrategy.colorByObject(b.invocation());
                }
        }
        
        class ColorBySlice implements BookmarkColoringStrategy {

                final Workspace _workspace;
                public ColorBySlice(Workspace workspace) {
                        _workspace = workspace;
                }
                public Color color(Bookmark bookmark) {
                        InvocationBookmark b = (InvocationBookmark) bookmark;
                        return InvocationColoringStrategy.colorBySlice(_workspace, b.invocation());
                }
        }
        
        /**
         * Maps defining entity to Bookmark. Hashtable rejects null keys, so a bookmark whose
         * defining entity is null cannot be added.
         */
        final Hashtable _bookmarks = new Hashtable();
        BookmarkColoringStrategy _coloringStrategy = new ColorByFixed(Color.yellow);
        
        public DefaultBookmarkModel(boolean initialIsVisible) {
                super(initialIsVisible);
        }

        /**
         * The bookmark is associated before it is stored, so getColor on it already works when
         * listeners receive the ADD_BOOKMARK event.
         */
        public void addBookmark(Bookmark bookmark) {
                bookmark.associateWithModel(this);
                _bookmarks.put(bookmark.getDefiningEntity(), bookmark);
                new BookmarkEvent(BookmarkEvent.ADD_BOOKMARK, this, bookmark).deliver();
        }

        public Bookmark getBookmark(Object definingEntity) {
                return (Bookmark) _bookmarks.get(definingEntity);
        }

        public Color getColor(Bookmark bookmark) {
                return _coloringStrategy.color(bookmark);
        }

        public boolean isBookmarked(Object definingEntity)
        {
                if (getBookmark(definingEntity) != null)
                        return true;
                return false;
        }
        
        public void removeBookmark(Object definingEntity) {
                // getBookmark gives null for an entity with no bookmark, so the entity must be
                // bookmarked before this is called. shutdown frees the bookmark's ID, and the
                // event still carries the removed bookmark so listeners can tell which one went.
                Bookmark bookmark = getBookmark(definingEntity);
                bookmark.shutdown();
                _bookmarks.remove(definingEntity);
                new BookmarkEvent(BookmarkEvent.REMOVE_BOOKMARK, this, bookmark).deliver();
        }

        /**
         * Each setter replaces the strategy outright. Colors are computed on demand in getColor,
         * so a change shows on the next lookup.
         */
        public void setColorByFixed() {
                _coloringStrategy = new ColorByFixed(Color.yellow);
        }
        
        public void setColorByObject() {
                _coloringStrategy = new ColorByObject();
        }
        
        public void setColorBySlice(Workspace workspace) {
                _coloringStrategy = new ColorBySlice(workspace);
        }

}
