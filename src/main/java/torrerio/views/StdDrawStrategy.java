/*
 * Abstract base for strategies that turn key and mouse input on one JCanvas into zooming,
 * drag-scrolling, clicks and rectangle selection. Attaching a canvas through jcanvas(JCanvas)
 * registers the strategy for redraw events and as the canvas's key and mouse listener, then pushes
 * left, top, width and height into the canvas; passing null reverses this. A press records an
 * origin, each drag redraws an XOR rubber band, and the release either zooms to the rectangle or,
 * with Shift, hands it to selected. A Control-drag scrolls in pixels instead.
 */
package torrerio.views;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import torrerio.main.Torrerio;
import torrerio.ui.Workspace;

public abstract class StdDrawStrategy
    implements ActionListener, DrawStrategy, KeyListener, MouseListener, MouseMotionListener {

    protected boolean _mousePressed = false;
    /**
     * Anchor corner of the zoom or selection rectangle in normalized canvas coordinates, fixed
     * from press to release.
     */
    protected double _origx;
    protected double _origy;
    /**
     * Moving corner: normalized while zooming or selecting, but raw pixel positions while
     * drag-scrolling, so the two uses must not overlap.
     */
    protected double _lastx;
    protected double _lasty;
    protected boolean _controlDown = false;
    protected boolean _dragScrolling = false;

    protected static final Cursor WAIT = new Cursor(Cursor.WAIT_CURSOR);
    protected static final Cursor MOVE = new Cursor(Cursor.MOVE_CURSOR);

    private JCanvas _canvas;
    /**
     * Stack of cursors replaced by beginCursorFeedback, newest at index 0, so nested feedback is
     * undone in reverse order.
     */
    private Vector _pendingCursors = new Vector();
    private boolean _dirty = true;
    private boolean _nonpropzoom = false;

    protected final Workspace _workspace;

public StdDrawStrategy( Workspace workspace ) { _workspace = workspace; }

protected void addMenuItem( Menu menu, MenuItem item ) {
    item.addActionListener( this );
    menu.add( item );
    }

protected void beginCursorFeedback( Cursor cursor, Component c ) {
    if( c != null ) {
        _pendingCursors.insertElementAt( c.getCursor(), 0 );
        c.setCursor( cursor );
        }
    }

public void bgRedraw() {
    }

/**
 * Moves the last corner, keeping the origin fixed, so the rectangle takes the visible canvas's
 * shape by enlarging the shorter side. Example: a 400x200 canvas with equal scales gives aspect 2;
 * a drag with dx 10 and dy 10 has ratio 1, which is below 2, so dx becomes 20.
 */
protected void constrainAspect() {
    Dimension visible = _canvas.getSize();
    double dx = _origx - _lastx;
    double dy = _origy - _lasty;
    double scalingRatio = _canvas.xscale() / _canvas.yscale();
    // Dividing by the scale ratio turns the pixel aspect into one in normalized units, the units
    // that dx and dy are in.
    double aspect = (double)visible.width / (double)visible.height / scalingRatio;
    if( Math.abs( dx / dy ) < aspect )
        dx = ( dx < 0 ) ? -Math.abs( dy ) * aspect : Math.abs( dy ) * aspect;
    else
        dy = ( dy < 0 ) ? -Math.abs( dx ) / aspect : Math.abs( dx ) / aspect;
    _lastx = _origx - dx;
    _lasty = _origy - dy;
    }

/**
 * Converts the drag to pixels through the scales, and only more than 6 pixels on either axis
 * counts: 0.01 units at xscale 1000 is 10 pixels.
 */
protected boolean dragZoomed() {
    if( Math.abs( _lastx - _origx ) * _canvas.xscale() > 6 ||
        Math.abs( _lasty - _origy ) * _canvas.yscale() > 6 )
        return true;
    else
        return false;
    }

/**
 * Because this is XOR drawing, drawing the same rectangle with the same colour flag a second time
 * erases it, which the drag and release handlers rely on.
 */
protected void drawZoomRect( boolean selectionColor ) {
    _canvas.drawRectXor( Math.min( _origx, _lastx ), Math.min( _origy, _lasty ),
                         Math.abs( _origx - _lastx ), Math.abs( _origy - _lasty ),
                         selectionColor );
    }

protected void endCursorFeedback( Component c ) {
    if( c != null && !_pendingCursors.isEmpty() ) {
        c.setCursor( (Cursor)_pendingCursors.elementAt( 0 ) );
        _pendingCursors.removeElementAt( 0 );
        }
    }

protected Object findModel( String name ) {
    Object model = Torrerio.getComponent( name );
    if( model == null )
        System.err.println( getClass().getName() +
                            " couldn't find " + name );
    return model;
    }

public boolean interestedIn( JCanvasRedrawEvent e ) {
    return jcanvas() == e.jcanvas() ? true : false;
    }

public synchronized boolean isDirty() { return _dirty; }

/**
 * Reads and clears under one lock, so a setDirty from another thread between the two steps is not
 * lost.
 */
public synchronized boolean isDirtyAndReset() {
    boolean currentstate = _dirty;
    _dirty = false;
    return currentstate;
    }

public boolean isNonPropZoom() { return _nonpropzoom; }

public JCanvas jcanvas() { return _canvas; }

Object _redrawMonitor = new Object();

/**
 * Registers for redraw events only on the change from no canvas to a canvas, and unregisters only
 * on the change back to null; switching canvases just moves the listeners. Passing the current
 * canvas again does nothing, not even resetArea.
 */
public void jcanvas( JCanvas c ) {
    synchronized( _redrawMonitor ) {
        if( c != _canvas ) {
            if( _canvas == null ) {
                JCanvasRedrawEvent.register( this );
            } else {
                _canvas.removeKeyListener( this );
                _canvas.removeMouseListener( this );
                _canvas.removeMouseMotionListener( this );
            }
            _canvas = c;
            if( _canvas == null ) {
                JCanvasRedrawEvent.unregister( this );
            } else {
                _canvas.addKeyListener( this );
                _canvas.addMouseListener( this );
                _canvas.addMouseMotionListener( this );
                resetArea();
            }
        }
    }
  }

public void keyPressed( KeyEvent e ) {
    if( e.getKeyCode() == KeyEvent.VK_CONTROL ) {
    } else if( e.getKeyCode() == KeyEvent.VK_HOME ) {
        JCanvas canvas = jcanvas();
        if( canvas == null )
            return;
        canvas.home();
        }
    }

public void keyReleased( KeyEvent e ) {
    if( e.getKeyCode() == KeyEvent.VK_CONTROL ) {
        }
    }

public void keyTyped( KeyEvent e ) { }

public double left() { return 0.0; }

public void mouseClicked( MouseEvent e ) {
    // The last flag is true for the Meta modifier or for button 3.
    selected( _canvas.normX( e.getX() ),
              _canvas.normY( e.getY() ),
              e.isShiftDown(),
              e.isControlDown(),
              e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3 );
    }

public void mouseDragged( MouseEvent e ) {
    double newx, newy;
    boolean dragSelecting;

    _controlDown = e.isControlDown();
    // A Control-drag with no zoom press in progress starts scrolling: the move cursor is shown,
    // and pixel positions replace normalized ones in _lastx and _lasty.
    if( _controlDown && !_dragScrolling && !_mousePressed ) {
        beginCursorFeedback( MOVE, _canvas );
        _lastx = e.getX();
        _lasty = e.getY();
        _dragScrolling = true;
        }
    if( _canvas == null )
        return;
    newx = _canvas.normX( e.getX() );
    newy = _canvas.normY( e.getY() );
    if( _dragScrolling ) {
        // The delta is the previous position minus the current one, so a move 5 pixels right
        // scrolls by (-5, 0).
        int dx = (int)_lastx - e.getX();    // scroll in view pixels
        int dy = (int)_lasty - e.getY();
        _lastx = e.getX();  // reset the last positions
        _lasty = e.getY();
        _canvas.scrollBy( dx, dy );
    } else {
        dragSelecting = e.isShiftDown();  // new name for readability
        // Erases the old band, moves the corner, constrains it unless stretching or selecting,
        // then draws the new band.
        drawZoomRect( dragSelecting );
        _lastx = newx;
        _lasty = newy;
        if( !_nonpropzoom && !dragSelecting )
            constrainAspect();
        drawZoomRect( dragSelecting );
        }
    }

public void mouseEntered( MouseEvent e ) { }

public void mouseExited( MouseEvent e ) { }

public void mouseMoved( MouseEvent e ) {
    double nx = _canvas.normX( e.getX() );
    double ny = _canvas.normY( e.getY() );

    moved( nx, ny );
    }

public void mousePressed( MouseEvent e ) {
    _controlDown = e.isControlDown();
    if( _dragScrolling || _mousePressed )
        return;
    // A Control press starts no rectangle, which leaves the drag free to begin scrolling.
    if( !_controlDown )
    {
        _mousePressed = true;
        _origx = _lastx = _canvas.normX( e.getX() );
        _origy = _lasty = _canvas.normY( e.getY() );
    }
    }

public void mouseReleased( MouseEvent e ) {
    _controlDown = e.isControlDown();
    if( _dragScrolling ) {
        endCursorFeedback( _canvas );
        _dragScrolling = false;
    } else if( _mousePressed ) { // zoom or select
        boolean dragSelecting;
        double x, y, w, h;
        _mousePressed = false;
        dragSelecting = e.isShiftDown();  // more meaningful name
        drawZoomRect( dragSelecting );
        _lastx = _canvas.normX( e.getX() );
        _lasty = _canvas.normY( e.getY() );
        if( dragZoomed() ) {
            if( !_nonpropzoom && !e.isShiftDown() ) // constrain proportions for
                constrainAspect();           // non-shift zooms
            // Normalizes to a top-left corner and a positive size whatever the drag direction:
            // origin (5,5) and last (2,8) give x 2, y 5, w 3, h 3.
            x = Math.min( _origx, _lastx );
            y = Math.min( _origy, _lasty );
            w = Math.abs( _origx - _lastx );
            h = Math.abs( _origy - _lasty );
            if( e.isShiftDown() ) {
                // Unlike in mouseClicked, the last flag here comes from the Meta modifier alone.
                selected( x, y, w, h, e.isShiftDown(), e.isControlDown(), e.isMetaDown() );
                requestFocus();
            } else {
                _canvas.zoomRect( x, y, w, h );
                requestFocus();
                }
            }
        }
    }

public void refresh() {
    if( _canvas != null )
        _canvas.refresh();
    }

protected void requestFocus() {
    if( _canvas != null )
        _canvas.requestFocus();
    }

public void resetArea() {
    JCanvas canvas = jcanvas();
    if( canvas == null )
        return;
    canvas.left( left() );
    canvas.top( top() );
    canvas.setArea( width(), height() );
    }

public void selected( double x, double y, double w, double h,
                      boolean shiftdown, boolean controldown, boolean metadown ) { }

public synchronized void setDirty(){ _dirty = true; }

public void setNonPropZoom( boolean nonpropzoom ) { _nonpropzoom = nonpropzoom; }

public String status() { return ""; }

public String title() { return ""; }

public double top() { return 0.0; }

public Workspace workspace() { return _workspace; }

    }
