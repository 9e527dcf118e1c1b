/*
 * Bookmarks an invocation, labelled "trigger" and drawn in pink, when it is the triggering
 * invocation of the burst it originated in.
 */
package torrerio.models;

import java.awt.Color;

import torrerio.entities.Burst;
import torrerio.tree.Invocation;

public class TriggerBookmarkModel extends AbstractBookmarkModel {
	public TriggerBookmarkModel(boolean initialIsVisible) {
		super(initialIsVisible);
	}

    /**
     * Builds a new bookmark on each call, or returns null for any other invocation.
     */
    public Bookmark getBookmark(Object definingEntity) {
		Invocation inv = (Invocation)definingEntity;
		Burst burst = inv.originatingBurst();
		if (burst.isTriggeringInvocation(inv)) {
			Bookmark bookmark = new InvocationBookmark(inv) {
				public String getLabel() {
					return "trigger";
				}
			};
			bookmark.associateWithModel(this);
			return bookmark;
		}
		return null;
    }

    public Color getColor(Bookmark bookmark) {
		return Color.pink;
    }

    /**
     * Builds and discards a bookmark just to test for one.
     */
    public boolean isBookmarked(Object definingEntity) {
		if (getBookmark(definingEntity) != null) {
			return true;
		} else {
			return false;
		}
    }

    public void resetState() {
    }
}
