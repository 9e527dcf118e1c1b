package torrerio.views;

import java.util.Stack;

/**
 * Implementation of the zoom history for the PlotView.
 */
public class ZoomHistory {
    private static final int kNone = 0;
    private static final int kBack = 1;
    private static final int kForward = 2;

    /** Stack of configurations in the zoom history */
    private Stack _zoomList = new Stack(); //<ZoomConfig>

    /** Index in the stack of configurations. */
    private int _zoomIndex = -1;

    /** Remember if last history access was back or forward. */
    private int _lastMove = kNone;  // nothing yet.

    /** Bookmarked zoom configuration. */
    private ZoomConfig _bookmark = null;

    /** Add a new zoom config to the history. Remove all 'forward' configs in the list.*/
    public void addZoomConfig(DoublePoint pOrigin, double pXScale, double pYScale) {
        //remove all "forward" zoom config
        int lNumberOfPops = _zoomList.size() - (_zoomIndex + 1);
        for (int i = 0; i < lNumberOfPops; i++) {
            _zoomList.pop();
        }
        //add the new zoom config
        _zoomList.push(new ZoomConfig(pOrigin, pXScale, pYScale));
        _zoomIndex++;
        _lastMove = kForward;// means that I'm going forward
    }

    /* Get the "back" zoom configuration and move */
    public ZoomConfig backZoom() {
        // An empty history throws. At index 0 the index stays put and the first configuration is
        // returned again.
        if (_zoomIndex < 0) {
            throw new InconsistentZoomException("Attempting to back to an unexisting zoom configuration");
        }
        if (_zoomIndex >= 1) {//if there is a zoom configuration to return
            _zoomIndex--;
        }
        _lastMove = kBack;// means that I'm going back
        return (ZoomConfig) _zoomList.elementAt(_zoomIndex);
    }

    /** Delete the zoom history */
    public void deleteZoomHistory() {
        _zoomList.removeAllElements();
        _zoomIndex = -1;
        _lastMove = kNone; // Nothing yet.
        // The bookmark is part of the history and is cleared with it.
        _bookmark = null;
    }

    /* Get the "Forward" zoom configuration and move */
    public ZoomConfig forwardZoom() {
        // At the newest entry the index stays put. On an empty history, elementAt(-1) throws
        // ArrayIndexOutOfBoundsException.
        if (_zoomIndex < _zoomList.size() - 1) {// if there is a forward configuartion
            _zoomIndex++;
        }
        _lastMove = kForward;// means I'm going forward
        return (ZoomConfig) _zoomList.elementAt(_zoomIndex);
    }

    /** Add the bookmarked zoom config to the history and return it; returns null if nothing is bookmarked. */
    public ZoomConfig markZoomConfig() {
        if (_bookmark != null) {
            // The bookmark is appended as a new current entry, which drops any forward entries.
            addZoomConfig(_bookmark.getOrigin(), _bookmark.getXScale(), _bookmark.getYScale());
        }
        return _bookmark;
    }

    /** Bookmark a given zoom config so that we can get back to it later using markZoomConfig(). */
    public void markZoomConfig(DoublePoint pOrigin, double pXScale, double pYScale) {
        _bookmark = new ZoomConfig(pOrigin, pXScale, pYScale);
    }

    /** Move the screen forward, or backward, and go to the history entry.*/
    public ZoomConfig toggleZoom() {
        ZoomConfig lReturn = null;
        if (_lastMove == kBack) {
            lReturn = forwardZoom();// returns a forward move since _lastMove=back
        } else if (_lastMove == kForward) {
            lReturn = backZoom();// returns a backzoom
        } else if (_lastMove == kNone) {
            if (_zoomIndex < 0) {
                throw new InconsistentZoomException("Toggling to an unexisting zoom configuration");
            } else {
                lReturn = (ZoomConfig) _zoomList.elementAt(_zoomIndex);
            }
        }
        return lReturn;
    }

}
