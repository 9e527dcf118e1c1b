/*
 * Abstract Swing panel that draws a titled plot with axes, tick marks, tick labels and a bold
 * horizontal axis label, and lets the user drag out a white selection outline over it. Subclasses
 * supply the data range, emptiness and the plot body through paintComponent(Graphics, Dimension).
 * paintDressings draws the axes and ticks from a GeometryInfo that holds axis pixel positions and
 * the point-to-pixel scale. Listeners added by setupMousers share currentRect, rectToDraw and
 * previousRectDrawn with paintDressings: a press starts the outline, drags resize it, and a
 * release clears currentRect.
 */
package torrerio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public abstract class PlotCanvas extends JPanel {
    /**
     * Created in setup; setVerticalLog writes to it and then requests a repaint.
     */
    protected PlotPreferences _prefs;
    /**
     * Kept separately so setDescription can retitle the outer part of the compound border after
     * construction.
     */
    protected TitledBorder _outerBorder;
    protected String _horizontalLabel;
    
    /**
     * Non-null only between a mouse press and release; its origin is the press point, and its size
     * goes negative when dragging up or left.
     */
    Rectangle currentRect = null;
    /**
     * Normalised and clipped form of currentRect; allocated on the first press and reused
     * afterwards.
     */
    Rectangle rectToDraw = null;
    Rectangle previousRectDrawn = new Rectangle();

    public PlotCanvas(String message, String horizontalLabel) {
        setup(message, horizontalLabel);
    }
    protected void drawCenteredString(String message, Graphics g) {
        drawString(message, getSize().width/2, getSize().height/2, g);
    }
//Draws a string such that the (x , y) point is the center of the string
    protected void drawString(String message, int x, int y, Graphics g) {
        g.drawString(message, x - g.getFontMetrics().stringWidth(message) / 2, y + g.getFontMetrics().getHeight() / 2);
    }

//Draws a string such that it ends at x and is vertically centered on y
    protected void drawStringEndingAt(String message, int x, int y, Graphics g) {
        g.drawString(message, x - g.getFontMetrics().stringWidth(message), y + g.getFontMetrics().getHeight() / 2);
    }

//Draws a string such that (x, y) is the lower-center of the string
    protected void drawString_bottomaligned(String message, int x, int y, Graphics g) { 
        g.drawString(message, x - g.getFontMetrics().stringWidth(message) / 2, y);
    }

    /**
     * Same placement as drawStringEndingAt: the text ends at x and is vertically centred on y.
     */
    protected void drawString_R(String message, int x, int y, Graphics g) {
        g.drawString(message, x - g.getFontMetrics().stringWidth(message), y + g.getFontMetrics().getHeight() / 2);
    }

    /**
     * Pads the layout's larger dimension by fixed amounts, e.g. a 100x50 layout size gives
     * 740x580, and an empty layout gives 640x480.
     */
    public Dimension getPreferredSize() {
        Dimension layoutSize = super.getPreferredSize();
        int max = Math.max(layoutSize.width, layoutSize.height);
        return new Dimension(max + 640, max + 480);
    }

    protected int graphXMax() {
        return xMax();
    }

    protected int graphXMin() {
        return xMin();
    }

    protected int graphYMax() {
        return yMax();
    }

    /**
     * Fixed at zero, so vertical ticks start at zero whatever yMin returns.
     */
    protected int graphYMin() {
        return 0;
    }

    protected abstract boolean isEmpty();
    
    protected abstract int numPoints();
//Override this to do all the painting yourself.
    public void paint(Graphics g) {
        paintBorder(g);
        paintChildren(g);
        super.paint(g);
        paintComponent(g, getSize());
    }

    protected void paintAxes(Graphics g, GeometryInfo geom) {
//paint horizontal axis
        g.drawLine(geom.xmin, geom.yaxis, geom.xmax, geom.yaxis);
//paint vertical axis
        g.drawLine(geom.xaxis, geom.ymin, geom.xaxis, geom.ymax);
    }

    protected void paintAxesLabels(Graphics g, GeometryInfo geom) {
        int yfix;
        // Vertical offset below the horizontal axis, e.g. font height 12 and tick length 10 give
        // 36 + 5 + 2 = 43 pixels.
        yfix = 3 * g.getFontMetrics().getHeight()
                + geom.y_tickLength / 2
                + geom.y_tickLength / 5;

// Leave space between bottom of y axis and top of x axis text
        Font orig_font = g.getFont();
        // Bold at 1.35 times the current size; the original font is restored after drawing so
        // later text is unaffected.
        Font label_font = new Font(orig_font.getName(), Font.BOLD, (int) (orig_font.getSize() * 1.35));
        g.setFont(label_font);
        drawString(_horizontalLabel, geom.xaxis + geom.realwidth / 2, geom.yaxis + yfix, g);
        g.setFont(orig_font);
    }

    private void paintAxesTicks(Graphics g, GeometryInfo geom) {
        int p, skipPoints, y;
        // The step is at least 1, e.g. range 0 to 100 with 8 ticks gives a step of 12 and ticks at
        // 0, 12, ..., 96; xMax itself is excluded.
        skipPoints = Math.max(1, (graphXMax() - graphXMin()) / geom.numHorizontalTicks);
        for (p = graphXMin(); p < graphXMax(); p += skipPoints) {
            paintTick(g, (int) (geom.A + geom.B * p), p, geom);
        }
        skipPoints = Math.max(1, (graphYMax() - graphYMin()) / geom.numVerticalTicks);
        // Unlike the horizontal loop, this one includes the maximum; geom.height(p) is subtracted
        // because screen y grows downward.
        for (p = graphYMin(); p <= graphYMax(); p += skipPoints) {
            y = geom.yaxis - geom.height(p);
            g.drawLine(geom.xaxis - geom.x_tickLength / 2, y, geom.xaxis + geom.x_tickLength / 2, y);
            drawString_R(geom.verticalTickLabel(p), geom.xaxis - geom.x_tickLength / 2, y, g);
        }
    }

    /**
     * Forwards Swing's paint hook to the sized form using the component's current size.
     */
    protected void paintComponent(Graphics g) {
        paintComponent(g, getSize());
    }

    protected abstract void paintComponent(Graphics g, Dimension d);
    protected void paintDressings(Graphics g, Dimension d, GeometryInfo geom) {
        if(currentRect != null){
            Color origColor = g.getColor();
            g.setColor(Color.white);
            // Subtracting 1 keeps the outline inside rectToDraw's bounds, since drawRect covers
            // width + 1 by height + 1 pixels.
            g.drawRect(rectToDraw.x, rectToDraw.y, rectToDraw.width - 1, rectToDraw.height - 1);
            g.setColor(origColor);
        }
        
        paintAxes(g, geom);
        paintAxesLabels(g, geom);
        paintAxesTicks(g, geom);
    }

    private void paintTick(Graphics g, int x, int whichPoint, GeometryInfo geom) {
        paintTickLine(g, x, whichPoint, geom);
        paintTickLabel(g, x, whichPoint, geom);
    }

//Draw a string near the tick mark showing where you are currently.
    protected void paintTickLabel(Graphics g, int x, int whichPoint, GeometryInfo geom) {
        drawString(
                "" + whichPoint,
                x,
                geom.yaxis + 3 * geom.y_tickLength / 2,
                g);
    }

//Designate a tick mark on the axis.
    protected void paintTickLine(Graphics g, int x, int whichPoint, GeometryInfo geom) {
        g.drawLine(x, geom.yaxis - geom.y_tickLength / 2, x, geom.yaxis + geom.y_tickLength / 2);
    }
    protected abstract String pointName(int whichPoint);
    protected abstract int pointWidth(GeometryInfo geom);

    /**
     * Draws the plot body at the caller's dimensions rather than the component size; border and
     * children are not painted.
     */
    public void printAll(Graphics g, Dimension d) {
        paintComponent(g, d);
    }

    public void setDescription(String description) {
        _outerBorder.setTitle(description);
    }

    protected void setup(String message, String horizontalLabel) {
        setOpaque(false);
        setLayout(new BorderLayout());
        _horizontalLabel = horizontalLabel;

        _prefs = new PlotPreferences();
        // A 15-pixel band in the background colour separates the titled bevel from the plot area.
        Border innerBorder = BorderFactory.createMatteBorder(15, 15, 15, 15, getBackground());
        _outerBorder = BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), message);
        setBorder(BorderFactory.createCompoundBorder(_outerBorder, innerBorder));
    }
    
    protected void setupMousers(){
        // Listeners are attached only if the plot has data when this is called.
        if(!isEmpty()){
            this.addMouseMotionListener(new MouseMotionAdapter(){
                public void mouseMoved(MouseEvent e){}
    
                public void mouseDragged(MouseEvent e){
                    updateSize(e);
                }
            });
            
            this.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e){
                    int x = e.getX();
                    int y = e.getY();
                    // A zero-size rectangle at the press point; drags then stretch it from this
                    // origin.
                    currentRect = new Rectangle(x, y, 0, 0);
                    updateDrawableRect(getWidth(), getHeight());
                    repaint();
                }
    
                public void mouseReleased(MouseEvent e){
                    updateSize(e);
                    // Clearing this stops paintDressings from drawing the outline.
                    currentRect = null;                    
                }
                
                public void mouseClicked(MouseEvent e){
                    e.getClickCount();
                }
            });
        }
    }
    
    public void setVerticalLog(boolean verticalLog) {
        _prefs.setVerticalLog(verticalLog);
        repaint();
    }
    
    //----DRAG SELECTION--------
    
    void updateDrawableRect(int compWidth, int compHeight){
        // Turns the possibly negative drag rectangle into one with positive size, clipped to the
        // component.
        int x = currentRect.x;
        int y = currentRect.y;
        int width = currentRect.width;
        int height = currentRect.height;

        //Make the width and height positive, if necessary.
        if (width < 0) {
            // E.g. a press at x = 50 dragged to x = 20 gives width -30, which becomes width 30
            // starting at x = 21.
            width = 0 - width;
            x = x - width + 1;
            if (x < 0) {
                // A drag past the left or top edge shrinks the size by the overshoot and pins the
                // origin at 0.
                width += x;
                x = 0;
            }
        }
        if (height < 0) {
            height = 0 - height;
            y = y - height + 1;
            if (y < 0) {
                height += y;
                y = 0;
            }
        }

        //The rectangle shouldn't extend past the drawing area.
        if ((x + width) > compWidth) {
            // Caps the rectangle at the right and bottom edges of the component.
            width = compWidth - x;
        }
        if ((y + height) > compHeight) {
            height = compHeight - y;
        }

        //Update rectToDraw after saving old value.
        if (rectToDraw != null) {
            // The old bounds are saved before rectToDraw is overwritten.
            previousRectDrawn.setBounds(rectToDraw.x,
                    rectToDraw.y,
                    rectToDraw.width,
                    rectToDraw.height);
            rectToDraw.setBounds(x, y, width, height);
        } else {
            rectToDraw = new Rectangle(x, y, width, height);
        }
    }

    void updateSize(MouseEvent e){
        int x = e.getX();
        int y = e.getY();
        // Size is relative to the press point, so it is negative when the pointer is above or left
        // of it; updateDrawableRect normalises that.
        currentRect.setSize(x - currentRect.x, y - currentRect.y);
        updateDrawableRect(getWidth(), getHeight());
        rectToDraw.union(previousRectDrawn);
        repaint();
    }    

    protected abstract String verticalLabel();
    /**
     * These ranges feed graphXMax, graphXMin and graphYMax, which bound the tick loops.
     */
    protected abstract int xMax();
    protected abstract int xMin();
    protected abstract int xTickFudge(GeometryInfo geom);
    protected abstract int yMax();
    protected abstract int yMin();

}
