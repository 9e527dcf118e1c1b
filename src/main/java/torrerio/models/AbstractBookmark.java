/*
 * Gives each bookmark a small integer ID from a process-wide bit set and sends color lookups to
 * the model it was attached to. The ID is the lowest free number at construction and also serves
 * as the label. shutdown frees the ID for reuse.
 */
package torrerio.models;

import java.awt.Color;
import java.util.BitSet;

public abstract class AbstractBookmark implements Bookmark
{
        static final BitSet _bookmarkIDs = new BitSet();
        BookmarkModel _model;
        final int _id = allocateID();
        
        /**
         * Claims the first clear bit counting from 0, and is synchronized so two bookmarks built
         * at once cannot get the same ID. With 0, 1 and 2 taken and 1 freed by shutdown, the next
         * call returns 1.
         */
        static synchronized int allocateID() {
                int i = 0;
                while (true) {
                        if (!_bookmarkIDs.get(i)) {
                                _bookmarkIDs.set(i);
                                return i;
                        }
                        i++;
                }
        }
        
        public void associateWithModel(BookmarkModel model) {
                _model = model;
        }

        public Color getColor() {
                return _model.getColor(this);
        }

        public String getLabel() {
                return toString();
        }

        public void shutdown() {
                _bookmarkIDs.clear(_id);
        }
        
        public String toString() {
                return Integer.toString(_id);
        }

}
