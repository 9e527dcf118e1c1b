package torrerio.models;

import java.awt.Color;

public interface Bookmark
{

        public void associateWithModel(BookmarkModel model);

        /**
         * The key a model files this bookmark under; DefaultBookmarkModel keeps one bookmark per
         * equal defining entity.
         */
        public Object getDefiningEntity();

        public Color getColor();

        /**
         * Return a label for this bookmark.
         * @return A label for this bookmark.
         */
        public String getLabel();

        /**
         * Shut down this bookmark, releasing any resources allocated to it.
         * But don't actually remove the bookmark from the bookmark model.
         */
        public void shutdown();

}
