package torrerio.views;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Scrollbar;

import javax.swing.JPanel;

/**
 * Children sit at fixed indices: horizontal bar 0, vertical bar 1, canvas 2. initScrollBars must
 * add both bars before setCanvas, so that the canvas lands at index 2.
 */
public class JCanvasScroller extends JPanel {

    // Specified width and height, or the canvas preferred size if not.
    protected boolean _widthSpecified = false;
    protected int _width;
    protected boolean _heightSpecified = false;
    protected int _height;

    // Viewport size from the previous layout, initially zero.
    private Dimension _prevVisible = new Dimension();

    // These static values are constants.
    private static final int HSCROLLBAR = 0, VSCROLLBAR = 1, CANVAS = 2;
    public static final int NEVER = 0, AS_NEEDED = 1, ALWAYS = 2;

    // Scrollbars are shown as needed by default.
    protected int _showHsb = AS_NEEDED, _showVsb = AS_NEEDED;

    // Construct a scroller with just the scroll bars 
    public JCanvasScroller () {
        super();
        initScrollBars ();
    }

    // Construct a scroller with the given canvas.
    public JCanvasScroller (JCanvas c) {
        this();
        setCanvas (c);
    }

    // Get the canvas that's being scrolled.
    protected JCanvas canvas() {
        return getComponentCount() > CANVAS ? (JCanvas) getComponent(CANVAS) : null;
    }

    // Override Container(AWT).doLayout to layout scroller children,
    // resize and reposition the canvas and layout the scrollbars.
    public void doLayout() {
        // The order matters. The totals are set first, which fixes bar visibility and ranges. The
        // origin is then clamped to the new range before it is applied. The viewport is measured
        // last, because it subtracts the thickness of whichever bars ended up visible.
        Dimension hsbSize = hsb().getPreferredSize();
        Dimension vsbSize = vsb().getPreferredSize();
        Dimension total = canvas().getPreferredSize();
        setTotal (total.width, total.height);
        Point origin = canvas().getOrigin();
        // Clamps the canvas origin in place, so the canvas's own Point is modified.
        scrollLimit (origin);
        setScrollPosition (origin.x, origin.y);
        Dimension visible = getViewportSize();
        canvas().setBounds (0, 0, visible.width, visible.height);
        hsb().setBounds (0, visible.height, visible.width, hsbSize.height);
        vsb().setBounds (visible.width, 0, vsbSize.width, visible.height);
        // When the viewport size is unchanged, the canvas bounds stay the same, so the canvas is
        // asked to redraw explicitly.
        if (!visibleChanged (visible))
            canvas().redraw();
        _prevVisible = visible;
    }

    // Get the horizontal scroll bar.
    public Adjustable getHAdjustable() { return hsb(); }

    // Override Component(AWT).getMinimumSize to return the specified
    // width and height.
    public Dimension getMinimumSize() {
        // The minimum size equals the preferred size only when both width and height were
        // specified.
        return (canvas() == null || !_widthSpecified || !_heightSpecified)?
        super.getMinimumSize() :
                getPreferredSize();
    }

    // Override Component(AWT).getPreferredSize to return the specified
    // width, if specified, else the canvases preferred width,
    // and the specified height, if specified, else the canvases
    // preferred height.
    public Dimension getPreferredSize() {
        if (canvas() == null) return super.getPreferredSize();
        Dimension canvasSize = canvas().getPreferredSize();
        int width = _widthSpecified? _width : canvasSize.width;
        int height = _heightSpecified? _height : canvasSize.height;
        return new Dimension (width, height);
    }

    // Get the full scrollbar position delta from the overall origin.
    public Point getScrollPosition() {
        return new Point (hsb().getValue(), vsb().getValue());
    }

    // Get the vertical scroll bar.
    public Adjustable getVAdjustable() { return vsb(); }

    // Get the dimensions of the viewport area.
    protected Dimension getViewportSize() {
        // The viewport is the scroller size minus the preferred thickness of each visible bar.
        int hsbH = hsb().isVisible()? hsb().getPreferredSize().height : 0;
        int vsbW = vsb().isVisible()? vsb().getPreferredSize().width : 0;
        return new Dimension (getSize().width - vsbW, getSize().height - hsbH);
    }

    protected Scrollbar hsb() {
        return (Scrollbar) getComponent(HSCROLLBAR);
    }

    // Initialize the scrolling area.
    protected void initScrollBars() {
        add (new Scrollbar(Scrollbar.HORIZONTAL), HSCROLLBAR);
        add (new Scrollbar(Scrollbar.VERTICAL), VSCROLLBAR);
    }

    // Bounds the given X and Y adjustable values to the permitted
    // ranges of the scrollbars and returns the same object.
    public Point scrollLimit (Point p) {
        // Each value is kept in [minimum, maximum - visible amount]. For example, a maximum of
        // 1000 with 300 visible caps x at 700.
        int hmax = hsb().getMaximum() - hsb().getVisibleAmount();
        int vmax = vsb().getMaximum() - vsb().getVisibleAmount();
        p.x = Math.min (Math.max (hsb().getMinimum(), p.x),hmax);
        p.y = Math.min (Math.max (vsb().getMinimum(), p.y),vmax);
        return p;
    }

    // Set the canvas that's being scrolled.
    public void setCanvas (JCanvas c) { add (c, CANVAS); }
    // Set the height of this scroller to a specific value.
    public void setHeight (int height) {
        _heightSpecified = true; _height = height;
    }

    // Set the current value and unit and block increment extent of the
    // horizontal and vertical scrollbars.
    protected void setScrollbarValues (int x, int y, int totalW, int totalH) {
        Dimension visible = getViewportSize();
        // The arguments are value, visible extent, minimum 0 and maximum total.
        hsb().setValues (x, visible.width, 0, totalW);
        vsb().setValues (y, visible.height, 0, totalH);
        // The arrow step is 10% of the viewport and the page step 80%; a 500-pixel viewport gives
        // 50 and 400.
        hsb().setUnitIncrement (
                (int) Math.round (visible.width * 0.1));
        vsb().setUnitIncrement (
                (int) Math.round (visible.height * 0.1));
        hsb().setBlockIncrement (
                (int) Math.round (visible.width * 0.8));
        vsb().setBlockIncrement (
                (int) Math.round (visible.height * 0.8));
    }

    //  Set the current visibility of the horizontal and vertical scrollbars,
    // given the area that's available for the canvas.
    protected void setScrollbarVisibility (int availWidth,int availHeight,
                                           int totalWidth, int totalHeight){
        // AS_NEEDED shows a bar only when the total exceeds the available size. setValues passes
        // the whole scroller size here, not the viewport less the other bar.
        hsb().setVisible (_showHsb == ALWAYS ||
                (_showHsb == AS_NEEDED && availWidth < totalWidth));
        vsb().setVisible (_showVsb == ALWAYS ||
                (_showVsb == AS_NEEDED &&
                        availHeight < totalHeight));
    }

    // Set the full scrollbar position delta from the overall origin.
    public void setScrollPosition (int x, int y) {
        hsb().setValue (x); vsb().setValue (y); }

    // Specifies how to show the horizontal scroll bar, if at all.
    public void setShowHsb (int mode) { _showHsb = mode; }
    // Specifies how to show the vertical scroll bar, if at all.
    public void setShowVsb (int mode) { _showVsb = mode; }
    // Set the default values of the scrollbars when they need to be
    // automatically displayed and set for a new canvas size.
    public void setTotal (int totalWidth, int totalHeight) {
        // Keeps the current scroll positions and changes only the totals.
        setValues (hsb().getValue(),vsb().getValue(),totalWidth,totalHeight);
    }

    // Set the current values for the scrollbars, automatically
    // displaying them if needed.
    public void setValues (int x, int y, int totalW, int totalH) {
        Dimension size = getSize();
        setScrollbarVisibility (size.width, size.height, totalW, totalH);
        setScrollbarValues (x, y, totalW, totalH);
    }

    // Set the width of this scroller to a specific value.
    public void setWidth (int width) {
        _widthSpecified = true; _width = width;
    }

    // Specifies how to show the horizontal scroll bar.
    public int showHsb() { return _showHsb; }
    // Specifies how to show the vertical scroll bar.
    public int showVsb() { return _showVsb; }

    // Update the appearance of the scrollbars to match the canvas size
    public void updateScrollbars() {
        // Skipped while the scroller is not on screen.
        if (isShowing()) doLayout();
    }

    // Whether the viewport size differs from the previous layout.
    protected boolean visibleChanged (Dimension visible) {
        if (visible.width == _prevVisible.width &&
                visible.height == _prevVisible.height) return false;
        return true;
    }

    protected Scrollbar vsb() {
        return (Scrollbar) getComponent(VSCROLLBAR);
    }
}
