package torrerio.models;

import java.awt.Color;

public interface BookmarkModel
{

        /**
         * Return the Bookmark corresponding to the given definingEntity, if it has been bookmarked, or null if it has not.
         */
        public Bookmark getBookmark(Object definingEntity);

        /**
         * The model picks the color, so a bookmark's color changes when the model's coloring rule
         * changes.
         */
        public Color getColor(Bookmark bookmark);

        public boolean isBookmarked(Object definingEntity);

        public boolean isVisible();

        public void resetState();

        public void setVisible(boolean isVisible);

}
