/*
 * Holds the visibility flag shared by bookmark models, set by the constructor and by setVisible;
 * resetState does nothing here.
 */
package torrerio.models;

public abstract class AbstractBookmarkModel implements BookmarkModel
{
        boolean _isVisible;
        
        public AbstractBookmarkModel(boolean initialIsVisible) {
                _isVisible = initialIsVisible;
        }
        
        public boolean isVisible() {
                return _isVisible;
        }
        
        public void resetState() {
        }

        public void setVisible(boolean isVisible) {
                _isVisible = isVisible;
        }
        

}
