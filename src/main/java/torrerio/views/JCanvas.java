package torrerio.views;

import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

/**
 * A zoomable canvas that can be put into a scrollpane.
 */
public class JCanvas extends Canvas
    implements ActionListener, AdjustmentListener, KeyListener {

    /**
     * Drawable y range in pixels. Shapes are clamped or skipped outside it.
     */
    final static int SMALLEST_Y_COORD = 0;
    final static int BIGGEST_Y_COORD = 30000;

    float _saturationFraction = 1;

    public static final String ZOOM_IN = "+";
    public static final String ZOOM_OUT = "-";

    protected final double  MAG_STEP    = 2.0; // How much to zoom in/out
    protected final int     HSPC        = 100; // Horizontal scroll step
    protected final int     VSPC        =  50; // Vertical scroll step

    private static final int ARROW_FACTOR    =  4; // scale up arrowheads
    private static final int MIN_FONT_SIZE   =  5; // smallest pt size
    private static final int MAX_FONT_SIZE   = 72; // largest pt size
    private static final double GROWTH_FACTOR = 1.25; // extension factor

    private double          _left;
    private double          _top;
    private double          _prefWidth;
    private double          _prefHeight;

    private double          _xscale         =  1; // init to no zoom
    private double          _yscale         =  1; // init to no zoom
    private double          _xscaleMax      = 64; // max zoom
    private double          _yscaleMax      = 64; // max zoom
    /**
     * Pixel offset of the view into the scaled content.
     */
    private DoublePoint     _origin         = new DoublePoint(); // under scroller

    private Font            _font;
    private FontMetrics     _fontMetrics;
    private Image           _image;
    private Graphics        _xor;           // Graphics for ROI, XOR Mode
    private Graphics        _selectionXorGraphics;
    protected Graphics      _graphics;

    private JCanvasScroller _scroller = null; // if null, NOT scrolled
    private Dimension       _prevSize = new Dimension();

    // Controls whether we scale fonts.
    // Subclasses must explicitly set it to true if that's
    // the behavior they want.
    private boolean _scalingFonts =  false;
    private boolean _dblBuf       =  false;

    protected boolean  _controlDown = false;

    // Support for back/forward zoom operations
    private ZoomHistory _zoomHistory = new ZoomHistory();

    public static final byte   TRIANGLE_LEFT  = 0;
    public static final byte   TRIANGLE_RIGHT = 1;
    public static final byte   TRIANGLE_UP    = 2;
    public static final byte   TRIANGLE_DOWN  = 3;
    // Temporary, reusable memory for triangle coordinates.
    final int[] triangleXs = new int[3];
    /**
     * Reused for every triangle.
     */
    final int[] triangleYs = new int[3];

    static final int    MIN_ARROW_LENGTH = 11;
    static final int    MAX_ARROW_LENGTH = 16;
    static final double ARROW_ANGLE      = 0.2879793265790644;

    // CONSTRUCTORS
    ///////////////

    /**
     * Construct an unscrolled JCanvas.
     */
    public JCanvas() {
        addKeyListener(this);
    }

    /**
     * Construct a scrolled JCanvas.
     * @param sp the scrolling container
     */
    public JCanvas(JCanvasScroller sp) {
        this();
        initScroller(sp);
    }

    // PUBLIC
    /////////

    /**
     * Handle notification of action on the zoom button.
     * @param event zoom button action
     */
    public void actionPerformed(ActionEvent event) {
        // Unknown commands return without taking focus. Focus is taken back so the zoom and arrow
        // keys keep working after a button click.
        if (event.getActionCommand().equals(ZOOM_IN))
          zoomIn();
        else if (event.getActionCommand().equals(ZOOM_OUT))
          zoomOut();
        else
          return;
        requestFocus();
    }

    /**
     * Handle change in scrollbar state.
     */
    public void adjustmentValueChanged(AdjustmentEvent ae) {
        Adjustable adj = ae.getAdjustable();
        // The value is capped at the scrollbar's maximum. Every scrollbar change triggers a full
        // redraw.
        if (adj.getOrientation() == Adjustable.HORIZONTAL)
            _origin.setX(Math.min(ae.getValue(), adj.getMaximum()));
        else
            _origin.setY(Math.min(ae.getValue(), adj.getMaximum()));
        scrollLimit(_origin.toPoint());
        redraw();
    }

    /**
     * Tell us to try to align ourselves vertically with the given canvas.
     */
    public boolean alignVertical(JCanvas source) {
        // Copies only when something differs, and reports whether it did so callers can tell if
        // anything moved. Our own yscale maximum may still clamp the copied scale.
        if (_top    != source._top       ||
            _origin.getY() != source._origin.getY() ||
            _prefHeight != source._prefHeight       ||
            _yscale     != source._yscale) {
            _top    = source._top;
            _origin.setY(source._origin.getY());
            _prefHeight  = source._prefHeight;
            yscale(source.yscale());
            updateScrollbars();
            return true;
        }
        return false;
    }

    /**
     * Bookmark the current zoom config, so one can later decide to jump to it.
     */
    public void bookmarkZoomConfiguration(){
        _zoomHistory.markZoomConfig(_origin, _xscale, _yscale);
    }

    /**
     * Return the bottom coordinates of the JCanvas.
     */
    public double bottom() { return _top + height(); }

    /**
     * Clear the JCanvas.
     */
    public void clear() {
        Dimension s = getSize();
        Graphics g = graphics();
        if (g != null)
            g.clearRect(0, 0, s.width, s.height);
    }

    /**
     * Delete the zoom history to conserve memory.
     */
    public void deleteZoomHistory(){
        _zoomHistory.deleteZoomHistory();
    }

    /**
     * Compute a denormalized x.
     */
    public int denormX(double x) {
        // Pixel = (x - left) * scale - origin. For example, with left 0, scale 2 and origin 100, x
        // = 80 maps to 60. normX(60) maps back to 80.
        return (int)Math.round( (x - _left) * _xscale - _origin.getX());
    }

    /**
     * Compute a denormalized y.
     */
    public int denormY(double y) {
        return (int)Math.round( (y - _top) * _yscale - _origin.getY());
    }

    /**
     * Zoom by the given factors, limited to the maximum scales.
     */
    protected void denormZoom(double zx, double zy, double cx, double cy) {
        // The factor is capped so the scale cannot pass its maximum. For example, at scale 32 with
        // maximum 64, a request for 4 becomes 2. Factors below 1 are never raised, so zooming out
        // is not limited here.
        double lzx = Math.min(_xscaleMax / xscale(), zx);
        double lzy = Math.min(_yscaleMax / yscale(), zy);

        // The scales are set before the origin shift, and history is recorded after it, so the
        // stored entry holds the final origin.
        xscale(xscale() * lzx);
        yscale(yscale() * lzy);
        zoomJCanvasScroller(lzx, lzy, cx, cy);
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    /**
     * Whether we do need double buffering.
     */
    protected boolean doubleBuffering() {
        return _dblBuf;
    }

    protected void doubleBuffering(boolean x) {
        _dblBuf = x;
        // Switching modes drops the current target, so the next graphics() call draws to the right
        // place.
        invalidateImage();
    }

    /**
     * Draw an arrow.
     */
    public void drawArrow(double nx1, double ny1, double nx2, double ny2,
                          Color col) {
        // The head is painted first and the shaft last, so the line lies over the head.
        drawArrowhead(nx1, ny1, nx2, ny2, col);
        drawLine(nx1, ny1, nx2, ny2, col);
    }

    /**
     * Draw an arrow on either end.
     */
    public void drawDoubleArrow(double nx1, double ny1, double nx2, double ny2,
                                Color col) {
        drawArrowhead(nx1, ny1, nx2, ny2, col);
        drawArrowhead(nx2, ny2, nx1, ny1, col);
        drawLine(nx1, ny1, nx2, ny2, col);
    }

    /**
     * Draw an arrowhead.
     */
    void drawArrowhead(double nx1, double ny1, double nx2, double ny2,
                       Color col) {
        int    x1 = denormX(nx1);
        int    y1 = denormY(ny1);
        int    x2 = denormX(nx2);
        int    y2 = denormY(ny2);
        int    deltaX = x2 - x1;
        int    deltaY = y2 - y1;
        double incidentAngle;
        // atan of |dy/dx| yields an angle in [0, pi/2]. A vertical line has no slope, so it is
        // given pi/2 directly. The direction along each axis is restored later by the x2 > x1 and
        // y2 > y1 branches.
        if (deltaX == 0) incidentAngle = Math.PI/2;
        else             incidentAngle = Math.abs(Math.atan((double)deltaY / deltaX));
        // angle from incident line
        double upAngle;
        // Folds the upper wing's angle back into [0, pi/2] when adding ARROW_ANGLE would pass
        // vertical. The sign of the x offset is then flipped in the branches below.
        if (incidentAngle + ARROW_ANGLE <= Math.PI/2)
            upAngle = incidentAngle + ARROW_ANGLE;
        else
            upAngle = Math.PI - (incidentAngle + ARROW_ANGLE);
        double downAngle;
        // Likewise folds the lower wing's angle to stay non-negative when the line is close to
        // horizontal. The sign of the y offset is then flipped below.
        if (incidentAngle - ARROW_ANGLE >= 0) downAngle = incidentAngle - ARROW_ANGLE;
        else                                  downAngle = ARROW_ANGLE - incidentAngle;
        // Head length is 20% of the on-screen line length, kept within [11, 16] pixels. For
        // example, 40 px gives 11, 70 px gives 14, and 100 px gives 16.
        double arrowheadLength =
            Math.min(MAX_ARROW_LENGTH,
                     Math.max(MIN_ARROW_LENGTH,
                              Math.sqrt(deltaX*deltaX + deltaY*deltaY) * 0.2));
        double xxUp    = arrowheadLength * Math.cos(upAngle);
        double yyUp    = arrowheadLength * Math.sin(upAngle);
        double yyDown  = arrowheadLength * Math.sin(downAngle);
        double xDown, xUp;
        if (x2 > x1) {
            xDown = x2 - arrowheadLength * Math.cos(downAngle);
            if (incidentAngle + ARROW_ANGLE > Math.PI/2)
                xUp   = x2 + arrowheadLength * Math.cos(upAngle);
            else
                xUp   = x2 - arrowheadLength * Math.cos(upAngle);
        } else {
            xDown = x2 + arrowheadLength * Math.cos(downAngle);
            if (incidentAngle + ARROW_ANGLE > Math.PI/2)
                xUp   = x2 - arrowheadLength * Math.cos(upAngle);
            else
                xUp   = x2 + arrowheadLength * Math.cos(upAngle);
        }
        double yDown, yUp;
        if (y2 > y1) {
            yUp   = y2 - arrowheadLength * Math.sin(upAngle);
            if (incidentAngle - ARROW_ANGLE < 0)
                yDown = y2 + arrowheadLength * Math.sin(downAngle);
            else
                yDown = y2 - arrowheadLength * Math.sin(downAngle);
        } else {
            yUp   = y2 + arrowheadLength * Math.sin(upAngle);
            if (incidentAngle - ARROW_ANGLE < 0)
                yDown = y2 - arrowheadLength * Math.sin(downAngle);
            else
                yDown = y2 + arrowheadLength * Math.sin(downAngle);
        }
        // The whole head is skipped if either wing's y lies on or outside the drawable pixel range
        // (0, 30000).
        if (yUp <= SMALLEST_Y_COORD || yUp >= BIGGEST_Y_COORD  ||
            yDown <= SMALLEST_Y_COORD || yDown >= BIGGEST_Y_COORD)
            return;
        int xCoords[] = {x2, (int)xUp, (int)xDown};
        int yCoords[] = {y2, (int)yUp, (int)yDown};

        graphics(col).fillPolygon(xCoords, yCoords, 3);
    }

    /**
     * Draw an arrow.
     */
    public void drawOpenArrow(double nx1, double ny1, double nx2, double ny2,
                                   Color col) {
        int x1 = denormX(nx1);
        int y1 = denormY(ny1);
        int x2 = denormX(nx2);
        int y2 = denormY(ny2);
        int xd = x2-x1, yd = y2-y1;
        int len = (int)Math.sqrt(xd*xd + yd*yd);
        if (len > 1) {
            // Scales the direction to ARROW_FACTOR pixels times the zoom, so wing size follows
            // zoom rather than line length. For example, xd 30 and yd 40 (len 50) at scale 1
            // become 2 and 3.
            xd = (int)Math.round(xd * ARROW_FACTOR * _xscale / len);
            yd = (int)Math.round(yd * ARROW_FACTOR * _yscale / len);
        }
        // A zero-length or fully rounded-away direction draws only the shaft.
        if (xd != 0 || yd != 0) {
            // The wings are the scaled direction rotated each way by half of its perpendicular.
            // Integer division truncates the halves.
            graphics(col).drawLine(x2, y2, x2-xd-yd/2, y2+xd/2-yd);
            graphics(col).drawLine(x2, y2, x2-xd+yd/2, y2-xd/2-yd);
        }
        graphics(col).drawLine(x1, y1, x2, y2);
    }

    /**
     * Draw a bookmark at the given normalized coordinates,
     * with text in it, unzoomed.
     */
    public void drawBookmark(double xx, double yy, String bookmark) {
        drawBookmark(xx, yy, bookmark, Color.yellow);
    }
    /**
     * Draw a bookmark at the given normalized coordinates,
     * with text in it, unzoomed.
     */
    public void drawBookmark(double xx, double yy, String bookmark,
                             Color backgroundColor) {
        double fontheight   = getFont().getSize();
        final int stringWidth   = getFontMetrics().stringWidth(bookmark);
        // Boxes are at least 35 px wide, and the text is centered in whatever width remains.
        final int boxWidth      = Math.max(35, stringWidth+6);
        final int leftOverX     = boxWidth - stringWidth;
        final int xOffset       = leftOverX/2;
        final int boxHeight     = (int)fontheight;
        final int stickWidth    = 3;
        final int stickHeight   = 12 + boxHeight;
        int x = (int)Math.round(fdenormX(xx));
        int y = (int)Math.round(fdenormY(yy));
        // Moves y up by the stick height, so the stick's bottom ends exactly at the given point.
        y -= stickHeight; // so y is the top left of the box
        int smidgeY = getFontMetrics().getMaxDescent();
        // The box extends upward by the font's maximum descent, so descenders stay inside it.
        graphics(backgroundColor).fillRect(x, y - smidgeY, boxWidth, boxHeight + smidgeY);
        graphics(Color.black).drawRect(x, y - smidgeY, boxWidth, boxHeight + smidgeY);
        graphics(Color.black).drawString(bookmark, x + xOffset,
                                         (int) (y + fontheight));
        // The stick sits just left of x and runs from 2 px above the box down to the bookmark
        // point.
        graphics(Color.black).fillRect(x-stickWidth, y-smidgeY-2,
                                       stickWidth, stickHeight + smidgeY + 2);
    }

    /**
     * Draw a diamond at the given normalized coordinates.
     */
    public void drawDiamond(double nx, double ny, double nw, double nh,
                            Color col, boolean fill) {
        int     x = denormX(nx);
        int     y = denormY(ny);
        double xs = _xscale;
        double ys = _yscale;
        int     w = (int)Math.round(xs * nw);
        int     h = (int)Math.round(ys * nh);
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        // Vertices run top, right, bottom, left, around a box at least 1 x 1 px.
        int[] xPoints = new int[]{x + w/2,
                                  x + w,
                                  x + w/2,
                                  x};
        int[] yPoints = new int[]{y,
                                  y + h/2,
                                  y + h,
                                  y + h/2};
        if (fill) graphics(col).fillPolygon(xPoints, yPoints, 4);
        else      graphics(col).drawPolygon(xPoints, yPoints, 4);
    }

    /**
     * Draw a line, with its y coordinates clamped to the drawable range.
     */
    public void drawLine(double nx1, double ny1, double nx2, double ny2,
                         Color col) {
        int x1 = denormX(nx1);
        int y1 = denormY(ny1);
        int x2 = denormX(nx2);
        int y2 = denormY(ny2);
        // Each end is clamped on its own, so a line crossing the range boundary is drawn with a
        // changed slope. x is not clamped.
        if (y1 > BIGGEST_Y_COORD    )   y1 = BIGGEST_Y_COORD;
        if (y1 < SMALLEST_Y_COORD     ) y1 = SMALLEST_Y_COORD;
        if (y2 > BIGGEST_Y_COORD    )   y2 = BIGGEST_Y_COORD;
        if (y2 < SMALLEST_Y_COORD     ) y2 = SMALLEST_Y_COORD;
        graphics(col).drawLine(x1, y1, x2, y2);
    }

    /**
     * Draw a loop at the given normalized coordinates.
     */
    public void drawLoop(double nx, double ny, double nw, double nh, Color col) {
        int x = denormX(nx);
        int y = denormY(ny);
        int w = (int)Math.round(_xscale * nw);
        int h = (int)Math.round(_yscale * nh);
        int xd = (int)Math.round(ARROW_FACTOR * _xscale);
        int yd = (int)Math.round(ARROW_FACTOR * _yscale);
                
        graphics(col).drawOval(x-w/2, y-h, w, h);
    }

    /**
     * Draw a rectangle at the given normalized coordinates.
     */
    public void drawRect(double nx, double ny, double nw, double nh, Color col) {
        int     x = denormX(nx);
        int     y = denormY(ny);
        int     w = (int)Math.round(_xscale * nw);
        int     h = (int)Math.round(_yscale * nh);
        if (w < 1 || h < 1) return;
        if (y > BIGGEST_Y_COORD) return;
        // Cuts off the part above the top edge. For example, y = -5 with h = 20 becomes y = 0 with
        // h = 15.
        if (y < SMALLEST_Y_COORD) {  // clip the part above the top
            h += y;
            y  = SMALLEST_Y_COORD;
        }
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        graphics(col).drawRect(x, y, w, h);
    }

    /**
     * Draw an ROI at the given normalized coordinates, in XOR mode.
     */
    public void drawRectXor(double nx, double ny, double nw, double nh,
                            boolean selection) {
        int x = (int)fdenormX(nx);
        int y = (int)fdenormY(ny);
        int w = (int)Math.round(_xscale * nw);
        int h = (int)Math.round(_yscale * nh);
        if (w < 1 || h < 1) return;
        // Selection fill and outline use separate XOR Graphics, blue and red. Drawing the same
        // rectangle twice restores the pixels.
        if(selection){
            selectionXorGraphics().fillRect(x, y, w, h);
        }
        xorGraphics().drawRect(x, y, w, h);
    }

    /**
     * Draw a square at the given normalized coordinates.
     */
    public void drawSquare(double nx, double ny, double nw, Color col) {
        int x = denormX(nx);
        int y = denormY(ny);
        int w = (int)Math.round(_xscale * nw);
        if (w < 1) return;
        graphics(col).drawRect(x, y, w, w);
    }

    /**
     * Draw a bold string at the given coordinate position.
     */
    public void drawBoldString(String s, double nx, double ny, Color col,
                               float fontScale) {
        int x = (int)Math.round(fdenormX(nx));
        int y = (int)Math.round(fdenormY(ny));
        Graphics g = graphics(col);
        // The caller's font is restored afterwards, so later text keeps the normal font. The new
        // size is truncated: 10 pt at scale 1.5 gives 15.
        Font originalFont = g.getFont();
        g.setFont(new Font(originalFont.getName(), Font.BOLD,
            (int)(originalFont.getSize() * fontScale)));
        graphics(col).drawString(s, x, y);
        g.setFont(originalFont);
    }

    /**
     * Draw a string at the given coordinate position.
     */
    public void drawString(String s, double nx, double ny, Color col) {
        int x = (int)Math.round(fdenormX(nx));
        int y = (int)Math.round(fdenormY(ny));
        graphics(col).drawString(s, x, y);
    }

    /**
     * Draw a triangle at the given coordinate position.
     */
    public void drawTriangle(double nx, double ny, double nw, double nh,
                             byte orientation, Color col) {
        drawOrFillTriangle(nx, ny, nw, nh, orientation, col, false);
    }
    /**
     * Draw a triangle at the given normalized coordinates.
     */
    public void drawOrFillTriangle(double nx, double ny, double nw, double nh,
                                   byte orientation, Color col, boolean fill) {
        double x = fdenormX(nx);
        double y = fdenormY(ny);
        double w = _xscale * nw;
        double h = _yscale * nh;
        if (w < 1.0) w = 1.0;
        if (h < 1.0) h = 1.0;
        double oneX, oneY;
        // RIGHT and DOWN start at the top-left corner. LEFT and UP start at the bottom-right
        // corner.
        if (orientation == TRIANGLE_RIGHT || orientation == TRIANGLE_DOWN) {
            oneX = x;
            oneY = y;
        } else {
            oneX = x + w;
            oneY = y + h;
        }
        double twoX, twoY;
        if (orientation == TRIANGLE_DOWN || orientation == TRIANGLE_LEFT) {
            twoX = x + w;
            twoY = y;
        } else {
            twoX = x;
            twoY = y + h;
        }
        double threeX, threeY;
        // The third vertex is the apex. Values other than the four constants take the LEFT apex,
        // combined with UP's base points.
        switch (orientation) {
        case TRIANGLE_RIGHT:
            threeX = x + w;
            threeY = y + h/2.0;
            break;
        case TRIANGLE_UP:
            threeX = x + w/2.0;
            threeY = y;
            break;
        case TRIANGLE_DOWN:
            threeX = x + w/2.0;
            threeY = y + h;
            break;
        default:
            threeX = x;
            threeY = y + h/2.0;
            break;
        }
        // triangleXs and triangleYs are shared by all calls, so their contents hold only until the
        // next triangle is drawn.
        triangleXs[0] = (int) Math.round(oneX);
        triangleXs[1] = (int) Math.round(twoX);
        triangleXs[2] = (int) Math.round(threeX);
        triangleYs[0] = (int) Math.round(oneY);
        triangleYs[1] = (int) Math.round(twoY);
        triangleYs[2] = (int) Math.round(threeY);
        if (fill)
            graphics(col).fillPolygon(triangleXs, triangleYs, 3);
        else
            graphics(col).drawPolygon(triangleXs, triangleYs, 3);
    }

    /**
     * Extend the area so that it contains the given point.
     */
    protected boolean extendedTo(double x, double y) { // normalized
        boolean outside = false;
        double dx = 0;
        double dy = 0;
        if (x < left()) {
            // Growth to the left is padded by 25% of the overshoot, but left moves only to x, so
            // the padding adds to the width. For example, with left 0, width 100 and x = -20: dx =
            // 25, width = 125, left = -20.
            dx = (left() - x) * GROWTH_FACTOR;
            _prefWidth += dx;
            left(x);
            outside = true;
        } else if (x > left() + width()) {
            // Growth to the right resets the width to 1.25 times the distance from left. For
            // example, left 0 and x = 200 give width 250.
            _prefWidth = (x - left()) * GROWTH_FACTOR;
            outside = true;
        }
        if (y < top()) {
            dy = (top() - y) * GROWTH_FACTOR;
            _prefHeight += dy;
            top(y);
            outside = true;
        } else if (y > top() + height()) {
            _prefHeight = (y - top()) * GROWTH_FACTOR;
            outside = true;
        }
        if (outside) {
            // dx and dy are in normalized units and are converted to pixels before moving the
            // origin. They stay 0 when growth happened only on the right or bottom.
            double cdx = dx * _xscale;
            double cdy = dy * _yscale;
            // translate to account for increment at left
            _origin.translate(cdx, cdy);
            updateScrollbars();
        }
        return outside;
    }

    /**
     * Compute a double denormalized x.
     */
    protected double fdenormX(double x) {
        return (x - _left) * _xscale - _origin.getX();
    }

    /**
     * Compute a double denormalized y.
     */
    protected double fdenormY(double y) {
        return (y - _top) * _yscale - _origin.getY();
    }

    /**
     * Fill a 3D diamond at the given coordinate position.
     */
    public void fill3DDiamond(double nx, double ny, double nw, double nh,
                              Color col) {
        int     x = denormX(nx);
        int     y = denormY(ny);
        double xs = _xscale;
        double ys = _yscale;
        int     w = (int)Math.round(xs * nw);
        int     h = (int)Math.round(ys * nh);
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        int[] xPoints = new int[]{x + w/2,
                                  x + w,
                                  x + w/2,
                                  x};
        int[] yPoints = new int[]{y,
                                  y + h/2,
                                  y + h,
                                  y + h/2};
        graphics(col).fillPolygon(xPoints, yPoints, 4);

        // A little sneaky pixel accounting will reveal that
        // the drawLines for darker and brighter are off-by-a-bit:
        //     /       |
        //    /        |
        //   *_Bright  |
        //   :\ Darker |
        //   : \       |
        //   :  \      |
        //   :   \     |
        //   :___:\Col |
        //   x    /    |
        //   |\  /     |
        //   | \/      |
        //   |  \      |
        //   |   \     |
        //   |    \    |
        //   |     \   |
        // (x,y) is top row of filled diamond.
        // Column marked : on the left => column x.
        //   Easy to see the BottomRight and TopRight edges.
        // Drawing 1 past the diamond's right edge is necessary to
        // close off the convexity defect cutting diagonally to x.. though
        // we still have to contend with the single pixel jaggies, just like
        // the brighter Lower Left edge.
        Color darker;
        darker = col.darker();
        graphics(darker).drawLine(x + w/2, y, x + w, y + h/2); // BotRt
        graphics(darker).drawLine(x + w,   y + h/2, x + w/2, y + h); // TopRt
        graphics(darker).drawLine(x+w+1,   y + h/2, x + w/2, y + h+1); // fix-up
        Color brighter;
        brighter = col.brighter();
        graphics(brighter).drawLine(x + w/2, y + h, x,     y + h/2); // BotLt
        graphics(brighter).drawLine(x,       y + h/2, x + w/2, y    ); // TopLt
        graphics(brighter).drawLine(x-1,     y + h/2, x + w/2, y-1  ); // fix
    }

    /**
     * Fill a rectangle at the given coordinate position.
     */
    public void fill3DRect(double nx, double ny, double nw, double nh,
                            Color col) {
        int x = (int)Math.round(fdenormX(nx));
        int y = (int)Math.round(fdenormY(ny));
        int w = (int)Math.round(_xscale * nw);
        int h = (int)Math.round(_yscale * nh);
        if (y > BIGGEST_Y_COORD) return;
        if (y < SMALLEST_Y_COORD    ) {  // clip the part above the top
            h += y;
            y = SMALLEST_Y_COORD;
        }
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        graphics(col).fill3DRect(x, y, w, h, true);
        // A second raised rectangle 1 px inside the first doubles the bevel width.
        graphics(col).fill3DRect(x+1, y+1, w-2, h-2, true); // HACK
    }

    /**
     * Fill an oval at the given coordinate position.
     */
    public void fillOval(double nx, double ny, double nw, double nh, Color col) {
        int x = denormX(nx);
        int y = denormY(ny);
        int w = (int)Math.round(_xscale * nw);
        int h = (int)Math.round(_yscale * nh);
        graphics(col).fillOval(x, y, w, h);
    }

    /**
     * Fill a rectangle at the given coordinate position.
     */
    public void fillRect(double nx, double ny, double nw, double nh, Color col) {
        int     x = (int)Math.round(fdenormX(nx));
        int     y = (int)Math.round(fdenormY(ny));
        int     w = (int)Math.round(_xscale * nw);
        int     h = (int)Math.round(_yscale * nh);
        if (y > BIGGEST_Y_COORD) return;
        if (y < SMALLEST_Y_COORD) {  // clip the part above the top
            h += y;
            y  = SMALLEST_Y_COORD;
        }
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        graphics(col).fillRect(x, y, w, h);
    }

    /**
     * Fill a square at the given normalized coordinates.
     */
    public void fillSquare(double nx, double ny, double nw, Color col) {
        int x = denormX(nx);
        int y = denormY(ny);
        int w = (int)Math.round(_xscale * nw);
        if (w < 1) w = 1;
        graphics(col).fillRect(x, y, w, w);
    }

    /**
     * Fill a triangle at the given coordinate position.
     */
    public void fillTriangle(double nx, double ny, double nw, double nh,
                             byte orientation, Color col) {
        drawOrFillTriangle(nx, ny, nw, nh, orientation, col, true);
    }

    /**
     * Return the bookmark's height in normalized units.
     */
    public double getBookmarkHeight(){
        int fontheight = getFont().getSize();
        int smidgeY = getFontMetrics().getMaxDescent();
        // number of pixels for bookmark's height in the y-axis
        return (14+fontheight+smidgeY)/yscale();
    }

    /**
     * Return the current font.
     */
    public Font getFont() {
        // This stays null until graphics() has run updateFont at least once.
        return _font;
    }

    /**
     * Return the font metrics corr to the current font.
     */
    public FontMetrics getFontMetrics() {
        return _fontMetrics;
    }

    /**
     * Return the Image of the JCanvas. Create one when we haven't already.
     */
    private Image getImage() {
        if (_image == null) {
            Dimension visible = getVisible();
            // The buffer covers only the visible viewport, not the whole preferred size.
            _image = createImage(visible.width, visible.height);
        }
        return _image;
    }

    /**
     * Return the current origin.
     */
    public Point getOrigin() {
        return _origin.toPoint();
    }

    /**
     * Recompute ourselves when framework asks. Integral truncations occur here.
     */
    public Dimension getPreferredSize() {
        // Preferred size in pixels.
        int width =  (int)Math.round(_prefWidth * xscale());
        int height = (int)Math.round(_prefHeight * yscale());
        return new Dimension(width, height);
    }

    /**
     * Return the current saturation fraction.
     */
    public float getCurrentSaturation(){
        return _saturationFraction;
    }

    /**
     * Return the currently visible extent.
     */
    protected Dimension getVisible() {
        // When a scroller is attached, its viewport size applies rather than the canvas size.
        return _scroller == null ? getSize() : _scroller.getViewportSize() ;
    }

    /**
     * Get a double-bufferable graphics.
     */
    protected Graphics graphics() {
        if (_graphics == null) {
            // getGraphics returns null while the canvas is not displayable, and createImage does
            // likewise. Until one is obtained, drawing goes to a scratch image and is discarded.
            if (doubleBuffering()) {
                Image image = getImage();
                _graphics = image == null ? null : image.getGraphics();
            } else {
                _graphics = getGraphics();
            }
            // The scratch drawing still needs a font, which the real Graphics is given once it
            // is obtained.
            if (_graphics == null) {
                if (_font == null)
                    _fontMetrics = super.getFontMetrics(_font = new Font("Arial", Font.PLAIN, 10));
                return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
            }
            if (_font != null)
                _graphics.setFont(_font);
            // _graphics must already be set here, because updateFont calls graphics() again.
            updateFont();
        }
        // Antialias the text
        Graphics2D g2 = (Graphics2D)_graphics;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g2;
    }

    /**
     * Set up a graphics for use by setting the color.
     */
    private Graphics graphics(Color c) {
        Graphics g = graphics();

        // Blends each component toward white. For example, fraction 0.5 turns red 55 into 255 -
        // 200 * 0.5 = 155. A fraction of 1 or more leaves the color unchanged. A negative fraction
        // pushes components past 255, which the Color constructor rejects.
        if(_saturationFraction < 1){
            int newRed =  (int)(255 - (255 - c.getRed()) * _saturationFraction);
            int newGreen = (int)(255 - (255 - c.getGreen()) * _saturationFraction);
            int newBlue = (int)(255 - (255 - c.getBlue()) * _saturationFraction);
            c = new Color(newRed, newGreen, newBlue);
        }

        g.setColor(c);
        return g;
    }

    /**
     * Return the height of the JCanvas.
     */
    public double height() { return _prefHeight; }

    /**
     * Return to unzoomed view at the origin.
     */
    public void home() {
        // If the view is already unzoomed, it only scrolls back to the origin.
        if (xscale() == 1  &&  yscale() == 1){
            scrollTo(0, 0);
        }
        else{
            xscale(1);
            yscale(1);
            _origin.setLocation(0, 0);
            updateScrollbars();
        }
    }

    /**
     * Associate a scroller with ourselves.
     */
    protected void initScroller(JCanvasScroller sp) {
        _scroller = sp;
        Adjustable hadj = _scroller.getHAdjustable();
        Adjustable vadj = _scroller.getVAdjustable();
        // Arrow clicks on the scrollbars move 100 px horizontally and 50 px vertically.
        hadj.setUnitIncrement(HSPC);
        vadj.setUnitIncrement(VSPC);
        hadj.addAdjustmentListener(this);
        vadj.addAdjustmentListener(this);
    }

    /**
     * Set aside the buffered image, together with the Graphics and Font
     * that depend on it.
     */
    protected void invalidateImage() {
        // Clearing _font forces updateFont to build and install a new font on the next Graphics.
        // The XOR Graphics are kept.
        _image = null;
        _graphics = null;
        _font = null;
    }

    // Support for KeyListener interface

    public void keyPressed(KeyEvent k) {
        // Control is tracked by press and release, because the arrow handling reads _controlDown.
        if (k.getKeyCode() == KeyEvent.VK_CONTROL) {
            _controlDown = true;
        } else if (k.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            pageUp();
        } else if (k.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            pageDown();
        } else if (k.getKeyCode() == KeyEvent.VK_UP) {
            page(0, -0.10f);
        } else if (k.getKeyCode() == KeyEvent.VK_DOWN) {
            page(0, 0.10f);
        } else if (k.getKeyCode() == KeyEvent.VK_LEFT) {
            // Alt combined with left or right is ignored. Control turns a 10% horizontal scroll
            // into 90%.
            if (!k.isAltDown()) {
                if (_controlDown) page(-0.9f, 0);
                else              page(-0.1f, 0);
            }
        } else if (k.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (!k.isAltDown()) {
                if (_controlDown) page(0.9f, 0);
                else              page(0.1f, 0);
            }
        } else if ((k.getKeyCode() == KeyEvent.VK_ADD) ||
            (k.getKeyChar() == '=') || (k.getKeyChar() == '+')) {
            zoomIn();
        } else if ((k.getKeyCode() == KeyEvent.VK_SUBTRACT) ||
            (k.getKeyChar() == '_') || (k.getKeyChar() == '-')) {
            zoomOut();
        }else if (k.isControlDown() &&
            (k.getKeyCode() == KeyEvent.VK_C || k.getKeyChar() == 'c')){
        	StringTransferable stringTransfereable = new StringTransferable(Pattern.statusToCopy);
        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringTransfereable, stringTransfereable);
        }
    }

    public void keyReleased(KeyEvent k) {
        if (k.getKeyCode() == KeyEvent.VK_CONTROL) {
            _controlDown = false;
        }
    }

    public void keyTyped(KeyEvent k) {
    }

    /**
     * Return the left coordinate.
     */
    public double left() { return _left; }

    /**
     * Set the left coordinate.
     */
    public void left(double x) { _left = x; }

    /**
     * Compute the normalized x-coordinate corr. to the given double.
     */
    public double fnormX(double x) {
        return (x + _origin.getX()) / _xscale + _left;
    }

    /**
     * Compute the normalized x-coordinate corr. to the given pixel x.
     */
    public double normX(int x) {
        return (x + _origin.getX()) / _xscale + _left;
    }

    /**
     * Compute the normalized y-coordinate corr. to the given pixel y.
     */
    public double normY(int y) {
        return (y + _origin.getY()) / _yscale + _top;
    }

    /**
     * Compute the normalized y-coordinate corr. to the given double.
     */
    public double fnormY(double y) {
        return (y + _origin.getY()) / _yscale + _top;
    }

    /**
     * Scroll by fx and fy fraction of a page.
     */
    public void page(double fx, double fy) {
        // Fractions are of the visible extent, so 0.8 scrolls 80% of the viewport.
        Dimension visible = getVisible();
        scrollBy(visible.width * fx, visible.height * fy);
    }

    /**
     * Page down.
     */
    public void pageDown() {
        page(0.0, 0.8f);
    }

    /**
     * Page up.
     */
    public void pageUp() {
        page(0.0, -0.8f);
    }

    /**
     * Paint the JCanvas.
     */
    public void paint(Graphics g) {
        // The buffer is sized to the old visible area, so a resize needs a new image and a full
        // redraw. Otherwise the existing buffer is just copied to the screen.
        if (doubleBuffering()) {
            if (sizeChanged()) {
                invalidateImage();
                redraw();
            }
            else {
                refresh();
            }
        } else {
            redraw();
        }
        // Recorded after painting, so sizeChanged compares against the size at the last paint.
        _prevSize = getSize();
    }

    /**
     * Turns the redraw into an Event.
     */
    public void redraw(){
        // The redraw is delivered as an event rather than painted inline.
        new JCanvasRedrawEvent(this).deliver();
    }

    /**
     * Draw the JCanvas' image on the graphics.
     */
    protected void refresh() {
        if (doubleBuffering()) {
            Graphics g = getGraphics();
            if (g != null) {
                g.drawImage(getImage(), 0, 0, this);
            }
        }
    }

    /**
     * Compute the right coordinate.
     */
    public double right()  { return _left + width(); }

    /**
    * The scalingFonts controls the behavior of the JCanvas
    * when it re-draws itself at different resolutions.
    * <UL><LI> If true, then the font size follows the zoom. </LI>
    *     <LI> If false, then it keeps the original font size
    * constant and simply scales the coordinates of the JCanvas
    * in accordance with the zoom. </LI></UL>
    *
    * @return the value of the scalingFonts (true / false)
    */
    public boolean scalingFonts(){ return _scalingFonts; }
    /**
    * The scalingFonts controls the behavior of the JCanvas
    * when it re-draws itself at different resolutions.
    * <UL><LI> If true, then the font size follows the zoom. </LI>
    *     <LI> If false, then it keeps the original font size
    * constant and simply scales the coordinates of the JCanvas
    * in accordance with the zoom. </LI></UL>
    *
    * @param scalingFonts the new value of the scalingFonts (true / false)
    */
    public void scalingFonts(boolean scalingFonts){
        _scalingFonts = scalingFonts;
        // Dropping the Graphics makes the next graphics() call run updateFont with the new
        // setting.
        _graphics = null;
    }

    /**
     * Scroll to the specified delta from where we are currently positioned.
     */
    public void scrollBy(double dx, double dy) {
        scrollTo(_origin.getX() + dx, _origin.getY() + dy);
    }

    public void scrollBy(int dx, int dy) {
        // Fractions of a pixel are truncated before scrolling.
        scrollTo((int)(_origin.getX() + dx), (int)(_origin.getY() + dy));
    }

    protected void scrollLimit(Point p) {
        if (_scroller != null) _scroller.scrollLimit(p);
    }

    /**
     * Scroll to the given point.
     */
    public void scrollTo(double x, double y) {
        // The scroller may shrink the point to its limits. The origin itself keeps the requested
        // doubles unless they were limited.
        Point p = new Point((int)x, (int)y);
        scrollLimit(p);
        if (p.x != (int)x) x = p.x;
        if (p.y != (int)y) y = p.y;
        if (x != _origin.getX() || y != _origin.getY()) {
            _origin.setLocation(x, y);
            setScrollPosition(p.x , p.y);
            redraw();
        }
        // An entry is recorded even when the position did not change.
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    public void scrollTo(int x, int y) {
        Point p = new Point(x, y);
        scrollLimit(p);
        if (p.x != _origin.getX() || p.y != _origin.getY()) {
            _origin.setLocation(p.x, p.y);
            setScrollPosition(p.x , p.y);
            redraw();
        }
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    /**
     * Get a Graphics for selection.
     */
    private Graphics selectionXorGraphics() {
        if (_selectionXorGraphics == null) {
            // Taken straight from the screen, not from the buffer, and cached. It is not renewed
            // by invalidateImage.
            _selectionXorGraphics = getGraphics().create();
            _selectionXorGraphics.setColor(Color.black);
            _selectionXorGraphics.setXORMode(Color.blue);
        }
        return _selectionXorGraphics;
    }

    /**
     * Set the limits of the JCanvas' area, in normalized units.
     */
    public void setArea(double width, double height) {
        // Width and height are in normalized units. Pixels follow from the current scale.
        _prefWidth = width;
        _prefHeight = height;
        updateScrollbars();
    }

    /**
     * Set the saturation fraction, where 1 is full color saturation.
     */
    public void setSaturation(float saturationFraction){
        _saturationFraction = saturationFraction;
    }

    /**
     * Put the origin at the top left corner.
     */
    public void resetOrigin(){
        _origin.setLocation(0, 0);
    }

    /**
     * Scroll inside the scroller, to the given position.
     */
    protected void setScrollPosition(int x, int y) {
        if (_scroller != null) _scroller.setScrollPosition(x, y);
    }

    /**
     * Set the maximum zoom limits.
     */
    public void setZoomLimits(double zx, double zy) {
        _xscaleMax = zx;
        _yscaleMax = zy;
    }

    /**
     * Do we need to repaint everything?
     * Basically return true iff the JCanvas just changed size.
     */
    protected boolean sizeChanged() {
        Dimension size = getSize();
        // Compares against the size recorded at the end of the last paint.
        if ( size.width != _prevSize.width ||
             size.height != _prevSize.height ){
            return true;
        }
        return false;
    }

    /**
     * Toggles between marked zoom configuration and current zoom configuration.
     */
    public void toggleZoom(){
        ZoomConfig lZoom = _zoomHistory.toggleZoom();
        _origin = lZoom.getOrigin();
        _xscale = lZoom.getXScale();
        _yscale = lZoom.getYScale();
        updateScrollbars();
    }

    /**
     * Return the top coordinate.
     */
    public double top() { return _top; }

    /**
     * Set the top coordinate.
     */
    public void top(double y) { _top = y; }

    /**
     * Set up a font based on whether we are scaling fonts or not.
     */
    protected void updateFont() {
        if (_scalingFonts) {
            // Scaled font size is 10 pt times the y scale, kept within [5, 72]. For example, scale
            // 0.25 gives 5, scale 4 gives 40, and scale 16 gives 72. A new font is made only when
            // the size changes.
            int size = (int)Math.min(Math.max(Math.round(_yscale * 10),
                                              MIN_FONT_SIZE),
                                     MAX_FONT_SIZE);
            if (_font == null || _font.getSize() != size)  {
                graphics().setFont(_font = new Font("Arial", Font.PLAIN, size));
            }
        } else {
            graphics().setFont(_font = new Font("Arial", Font.PLAIN, 10));

        }
        _fontMetrics = super.getFontMetrics(_font);
    }

    /**
     * Update the scrollbars' positions and sizes in response to our geometry.
     */
    protected void updateScrollbars() {
        // Without a scroller there are no scrollbars to update, so the canvas only redraws.
        if (_scroller == null) redraw();
        else                   _scroller.updateScrollbars();
    }

    /**
     * Whether the given coordinates are visible.
     */
    public boolean visible(double nx, double ny, double nw, double nh) {
        double      x = fdenormX(nx);
        double      y = fdenormY(ny);
        long      w = Math.round(xscale() * nw);
        long      h = Math.round(yscale() * nh);
        Dimension visible = getVisible();
        // Edges are inclusive, so a shape just touching the window counts as visible.
        return x <= visible.width && x+w >= 0 &&
               y <= visible.height && y+h >= 0;
    }

    /**
    * Uses normY() to determine the bottommost visible coordinate in the
    * currently visible canvas.
    *
    * @return the bottommost visible coordinate in the current canvas.
    */
    public double visibleBottom(){ return normY(getVisible().height); }
    /**
     * Computes the height of the currently visible canvas in normalized units.
     *
     * @return the visible height in normalized units.
     */
    public double visibleHeight(){ return getVisible().height/_yscale; }
    /**
     * Uses normX() to determine the leftmost visible coordinate in the
     * currently visible canvas.
     *
     * @return the leftmost visible coordinate in the current canvas.
     */
    public double visibleLeft(){ return normX(0); }
    /**
     * Uses normX() to determine the rightmost visible coordinate in the
     * currently visible canvas.
     *
     * @return the rightmost visible coordinate in the current canvas.
     */
    public double visibleRight(){ return normX(getVisible().width); }
    /**
     * Uses normY() to determine the topmost visible coordinate in the
     * currently visible canvas.
     *
     * @return the topmost visible coordinate in the current canvas.
     */
    public double visibleTop(){ return normY(0); }
    /**
     * Computes the width of the currently visible canvas in normalized units.
     *
     * @return the visible width in normalized units.
     */
    public double visibleWidth(){ return getVisible().width/_xscale; }

    /**
     * Return our width, in whatever units.
     */
    public double width() { return _prefWidth; }

    /**
     * Get a Graphics for XOR.
     */
    private Graphics xorGraphics() {
        if (_xor == null) {
            // Taken straight from the screen, not from the buffer, and cached. It is not renewed
            // by invalidateImage.
            _xor = getGraphics().create();
            _xor.setColor(Color.black);
            _xor.setXORMode(Color.red);
        }
        return _xor;
    }

    /**
     * Return the x scale.
     */
    public double xscale() {
        return _xscale;
    }

    protected void xscale(double s) {
        // Clamped only from above. Every scale change reapplies the font so scaled text follows
        // the zoom.
        _xscale = Math.min(s, _xscaleMax);
        updateFont();
    }

    /**
     * Return the y scale.
     */
    public double yscale() {
        return _yscale;
    }

    protected void yscale(double s) {
        _yscale = Math.min(s, _yscaleMax);
        updateFont();
    }

    /**
     * Perform a zoom at the center of the current window.
     */
    public void zoom(double zx, double zy) {
        Dimension d = getVisible();
        // The center is in display pixels: the middle of the visible area.
        double cx = d.width/2.0;
        double cy = d.height/2.0;
        denormZoom(zx, zy, cx, cy);
    }

    /**
     * Perform a zoom at the given (normalized) center.
     */
    public void zoom(double zx, double zy, double cx, double cy) {
        // The center is given in normalized units and converted to display pixels first.
        denormZoom(zx, zy, fdenormX(cx), fdenormY(cy));
    }

    /**
     * Return to the previous relative zoom configuration.
     */
    public void zoomBack(){
        ZoomConfig lZoom = _zoomHistory.backZoom();
        _origin = lZoom.getOrigin();
        _xscale = lZoom.getXScale();
        _yscale = lZoom.getYScale();
        updateScrollbars();
    }

    /**
    * The inverse of zoomBack().  Performs a zoom forward to undo
    * a call to zoomBack().
    */
    public void zoomForward(){
        ZoomConfig lZoom = _zoomHistory.forwardZoom();
        _origin = lZoom.getOrigin();
        _xscale = lZoom.getXScale();
        _yscale = lZoom.getYScale();
        updateScrollbars();
    }

    /**
     * Zoom in 1 level at the center of the current window.
     */
    public void zoomIn() { zoom(MAG_STEP, MAG_STEP); }

    /**
     * Perform a zoom on the given factors. Scrollbar and all.
     */
    protected void zoomJCanvasScroller(double zx, double zy,
                                           double cx, double cy) {
        // Keeps the point under display position (cx, cy) fixed while scaling. For example, with
        // origin 100, cx 200 and factor 2, content pixel 300 becomes 600, so the new origin is 600
        // - 200 = 400 and that point stays at 200.
        _origin.setX((_origin.getX() + cx) * zx - cx);
        _origin.setY((_origin.getY() + cy) * zy - cy);
        updateScrollbars();
    }

    /**
     * Zoom out 1 level at the center of the current window.
     */
    public void zoomOut() { zoom(1.0 / MAG_STEP, 1.0 / MAG_STEP); }

    /**
     * Zoom to fit coordinates into the current window.
     */
    public void zoomRect(double x, double y, double w, double h) {
        Dimension visible = getVisible();
        double    dw = w * xscale();
        double    dh = h * yscale();
        // A zero width or height makes the factor infinite. denormZoom then caps it at the maximum
        // scale, and dx / factorx becomes 0.
        double    factorx = visible.width / dw;
        double    factory = visible.height / dh;
        // new center (in old display coord.)
        double cx = fdenormX(x + w/2.0);
        double cy = fdenormY(y + h/2.0);
        // image center relative to window center:
        double dx = cx - visible.width / 2.0;
        double dy = cy - visible.height / 2.0;
        // new dx:
        cx += dx / factorx;
        cy += dy / factory;
        denormZoom(factorx, factory, cx, cy);
    }

    /**
     * Zooms to the bookmarked position.
     */
    public void zoomToBookmarkConfiguration(){
        ZoomConfig lZoom = _zoomHistory.markZoomConfig();
        // Nothing happens until a configuration has been bookmarked.
        if (lZoom != null) {
            _origin = lZoom.getOrigin();
            _xscale = lZoom.getXScale();
            _yscale = lZoom.getYScale();
            updateScrollbars();
        }
    }

    public void zoomToFill(double xScaleMax, double yScaleMax) {
        int pixwidth = getVisible().width;
        int pixheight = getVisible().height;
        // Choose largest factor not requiring a scroller
        if (width() > 1 && pixwidth / width() < xScaleMax)
            xscale(pixwidth / width());
        else
            xscale(xScaleMax);
        if (height() > 1 && pixheight / height() < yScaleMax)
            yscale(pixheight / height());
        else
            yscale(yScaleMax);
        _origin.setLocation(0 ,0);
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
        updateScrollbars();
    }
    /**
     * Zoom to fit the contents into the current window.
     */
    public void zoomToFit() { zoomToFill(1, 1); }

} // End of class JCanvas
