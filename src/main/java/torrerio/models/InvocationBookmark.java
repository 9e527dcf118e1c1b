/*
 * Bookmarks one Invocation. The invocation is the key the model stores the bookmark under and the
 * source of invocation-based colors.
 */
package torrerio.models;

import torrerio.tree.Invocation;

public class InvocationBookmark extends AbstractBookmark
{

        final Invocation _inv;
        
        public InvocationBookmark(Invocation inv) {
                _inv = inv;
        }
                
        public Object getDefiningEntity() {
                return _inv;
        }
        
        public Invocation invocation() {
                return _inv;
        }
        
}
