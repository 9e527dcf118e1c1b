/*
 * Declares adding a bookmark and removing one by its defining entity.
 */
package torrerio.models;

public interface MutableBookmarkModel
{

        public void addBookmark(Bookmark bookmark);

        public void removeBookmark(Object definingEntity);

}
