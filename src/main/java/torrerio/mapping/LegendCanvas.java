/*
 * Draws a map legend from the mapping's classification, colour scheme, symbol shape and title,
 * either as a vertical list under a multi-line title or as a single horizontal strip that ends
 * with the title. The constructor derives every spacing value from the font height and then calls
 * updateLegendCanvas, which counts the items, splits the title and sets _width and _height for
 * getPreferredSize. paint walks the same layout using _numBuckets and _titleStrings, so
 * updateLegendCanvas must run again whenever the mapping changes. Quantitative classifications
 * label only their extremities and the unknown entry.
 */
package torrerio.mapping;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import torrerio.data.Classification;
import torrerio.data.QuantitativeClassification;
import torrerio.views.HistoDrawStrategy;

public class LegendCanvas extends Canvas {

    protected Mapping _mapping;
    protected int _orientation;
    protected Font _font;
	protected FontMetrics _fontMetrics;
    protected Color _textColor;
    protected Color _backgroundColor;
    /**
     * Caps how many quantitative buckets are drawn; qualitative classifications always show every
     * item.
     */
    protected int _maxBuckets = 6;

    /**
     * Set by updateLegendCanvas to min(numBuckets, _maxBuckets) for quantitative classifications,
     * otherwise to the full item count.
     */
    protected int _numBuckets;
    
    /**
     * Title lines split on newlines, filled only in vertical orientation; the horizontal strip
     * draws the title as one string.
     */
    protected Vector _titleStrings;
    
    protected int _width;
    protected int _height;
    protected int _itemHeight;
	protected int _itemWidth;
	protected int _maxDescent;
	protected int _leftOfSymbolMargin;
	protected int _rectangleMarginTop;
	protected int _rightOfSymbolMargin;
    protected int _interSymbolMargin;
    protected int _rectangleWidth;
	protected int _rectangleHeight;
	protected int _lineWidth;
	protected int _symbolWidth;
	protected int _aboveTitleMargin;
	protected int _belowTitleMargin;

    protected int _leftMargin;
    protected int _titleLegendMargin;
    protected int _rightOfUnknownMargin;
    protected int _labelSymbolMargin;

    public LegendCanvas(Mapping mapping, int orientation) {
       	_mapping = mapping;
		_orientation = orientation;
        _titleStrings = new Vector();

        _font = new Font("Arial", Font.PLAIN, 10);
		_fontMetrics = this.getFontMetrics(_font);
        _itemHeight = _fontMetrics.getHeight();
		_maxDescent = _fontMetrics.getMaxDescent();
		
		_rectangleHeight = _itemHeight * 3 / 4;
		_lineWidth = _itemHeight * 3 / 2;
		_rectangleMarginTop = (_itemHeight - _rectangleHeight) / 2;

        if (_orientation == Legend.VERTICAL) {
			_rectangleWidth = _itemHeight * 3 / 4;
			_leftOfSymbolMargin = _rectangleWidth / 3;
			_rightOfSymbolMargin = _leftOfSymbolMargin;
			_aboveTitleMargin = _itemHeight / 8;
			_belowTitleMargin = _itemHeight / 8;
        } else {
			// Horizontal swatches are four item heights wide, for example 48 pixels when the font
			// height is 12.
			_rectangleWidth = _itemHeight * 4;
            // Truncated to int so the strip starts at the same offset as the histogram's names
            // margin.
            _leftMargin = (int) HistoDrawStrategy.namesLeftMargin();
            _titleLegendMargin = 12;
            _labelSymbolMargin = 2;
            _interSymbolMargin = 3;
            _rightOfUnknownMargin = 6;
        }

        _textColor = Color.black;
        _backgroundColor = Color.white;
        setBackground(_backgroundColor);

        // Computes the size at once so getPreferredSize is valid before the first layout.
        updateLegendCanvas();

    }

    /**
     * Minimum equals preferred so a layout never shrinks the legend below its content.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        return new Dimension(width(), height());
    }

    public int height() {
        return _height;
    }

    /**
     * Qualitative items return their own label. Quantitative ones label only index 0, the unknown
     * entry (-1) and the last drawn bucket, which takes the classification's final bucket label
     * even when the count is capped: with 9 buckets, 6 are drawn and item 5 shows label(8). Every
     * other index returns "", which paintRow skips.
     */
    private String itemLabel(int itemIndex) {
        Classification classification = _mapping.classification();
        boolean areBuckets = (classification instanceof QuantitativeClassification);

        if (!areBuckets) {
            return classification.label(itemIndex);
        } else {
            // Quantitative buckets
            // Label first and last buckets, heading the extremities
            if (itemIndex == 0) {
                return classification.label(0);
            } else {
                if (itemIndex == -1) {
                    return classification.label(-1);
                }                
                else {                    
                    if (itemIndex == _numBuckets - 1) {
                        return classification.label(classification.numBuckets() - 1);
                    } else {
                        return "";
                    }
                }
            }
        }
    }

    public Mapping mapping() {
        return _mapping;
    }

    public int orientation() {
        return _orientation;
    }

    public void paint(Graphics g) {
        g.setFont(_font);

        Classification classification = _mapping.classification();
        boolean areBuckets = (classification instanceof QuantitativeClassification);

		// Report in reverse order for quantitative buckets
		ColorScheme colorScheme = _mapping.colorScheme();
		
		if (_orientation == Legend.VERTICAL) {
		    for (int i=0; i<_titleStrings.size(); i++) {
		        int xt = _leftOfSymbolMargin;
		        int yt = _aboveTitleMargin + _itemHeight * i;
					g.drawString((String) _titleStrings.elementAt(i), xt, yt + _itemHeight - _maxDescent / 2);
		    }
        
        	for (int i=0; i<_numBuckets; i++) {
    			// Quantitative colour i and its label go to row _numBuckets - i - 1, so the
    			// highest bucket sits on top; with 6 buckets, colour 0 lands on row 5.
    			paintRow(g, areBuckets ? (_numBuckets - i - 1) : i, colorScheme.color(i, _numBuckets), itemLabel(i));
			}
        	if (colorScheme.unknown() != null) {	
				// The unknown entry takes row index _numBuckets, below every bucket.
				paintRow(g, _numBuckets, colorScheme.unknown(), itemLabel(-1));
			}
		} else {
     		// Each paint helper returns the x just past what it drew, so x threads left to right:
     		// unknown entry, buckets, then title.
     		int x = _leftMargin;
     		if (colorScheme.unknown() != null) {
     		    x = paintLabel(g, x, itemLabel(-1));
     			x += _labelSymbolMargin;
     	 		x = paintSymbol(g, x, colorScheme.unknown());
     			x += _rightOfUnknownMargin;
     		}
     		for (int i=0; i< _numBuckets; i++) {
     	   		if (i != 0) 
     	   			x += _interSymbolMargin;

     	   		// Qualitative items get a label before each symbol; quantitative buckets only
     	   		// before the first.
     	   		if ((i == 0) || !areBuckets) {
     		    	x = paintLabel(g, x, itemLabel(i));
     		    	x += _labelSymbolMargin;
     	   		}

     	   		x = paintSymbol(g, x, colorScheme.color(i, _numBuckets));
            
			    // With more than one quantitative bucket, the high label follows the last swatch,
			    // so the strip reads low label, swatches, high label.
			    if ((i == _numBuckets-1) && (i != 0) && areBuckets) {
        			x += _labelSymbolMargin;
			        x = paintLabel(g, x, itemLabel(i));
			    }
       		}
			String title = _mapping.title();
			if (title != null && title.length() > 0) {
				x += _titleLegendMargin;
            	x = paintLabel(g, x, title);
			}
      	}        
    }
    
    protected int paintLabel(Graphics g, int x, String label) {
		g.setColor(_textColor);
		// The baseline sits _maxDescent above the row bottom so descenders stay inside the
		// single-row _height.
		int y = _itemHeight - _maxDescent;
		g.drawString(label, x, y);
		return x + _fontMetrics.stringWidth(label);
    }

	protected void paintRow(Graphics g, int i, Color color, String label) {
		g.setColor(color);
		int x = _leftOfSymbolMargin;
		// Rows start below the title block, matching the _height formula in updateLegendCanvas.
		int y = _aboveTitleMargin + _titleStrings.size() * _itemHeight + _belowTitleMargin + i * _itemHeight;
		// Shape 0 draws a rectangle and 1 a line; any other value draws nothing and the label
		// starts at the left margin.
		switch (_mapping.shape()) {
			case 0 : // rectangle
		        g.fillRect(x, y + _rectangleMarginTop, _rectangleWidth, _rectangleHeight);
				x += _rectangleWidth + _rightOfSymbolMargin;
				break;
			case 1 : // line
		        g.drawLine(x, y + _itemHeight / 2 + _maxDescent / 2, x + _lineWidth, y + _itemHeight / 2 + _maxDescent / 2);
				x += _lineWidth + _rightOfSymbolMargin;
				break;
		}		
		if (label.length() > 0) {
			g.setColor(_textColor);
		    g.drawString(label, x, y + _itemHeight - _maxDescent / 2);
		}
	}
	
	/**
	 * Returns x just past the symbol without trailing space; callers add the margins.
	 */
	protected int paintSymbol(Graphics g, int x, Color color) {
        g.setColor(color);
		
		switch (_mapping.shape()) {
			case 0 : // rectangle
		  	  	g.fillRect(x, _rectangleMarginTop, _rectangleWidth, _rectangleHeight);
				x += _rectangleWidth;
				break;
			case 1 : // line
		   	  	g.drawLine(x, _itemHeight / 2 + _maxDescent / 2, x + _lineWidth, _itemHeight / 2 + _maxDescent / 2);
				x += _lineWidth;
				break;
		}
		
		return x;
	}

    public void updateLegendCanvas() {
        Classification classification = _mapping.classification();

        boolean areBuckets = (classification instanceof QuantitativeClassification);
        _numBuckets = areBuckets ? Math.min(classification.numBuckets(), _maxBuckets) : classification.numBuckets();
        // The unknown entry counts as one extra item.
        int nItems = _numBuckets + ((_mapping.colorScheme().unknown() == null) ? 0 : 1);

        // Used only by the horizontal width sum.
        _symbolWidth = _mapping.shape() == 0 ? _rectangleWidth : _lineWidth;
                

        if (_orientation == Legend.VERTICAL) {            
			_titleStrings.removeAllElements();			
			// Needs a non-null title; StringTokenizer skips empty tokens, so consecutive newlines
			// add no blank line.
			StringTokenizer t = new StringTokenizer(_mapping.title(), "\n");
			while (t.hasMoreTokens()) {
				_titleStrings.addElement(t.nextToken());
			}
			_height = _aboveTitleMargin + _titleStrings.size() * _itemHeight + _belowTitleMargin + nItems * _itemHeight;					
			
            int w = 0;	
			for (int i=0; i<nItems; i++) {
				int labelwidth = _fontMetrics.stringWidth(itemLabel(i));
				if (labelwidth > w) {
					w = labelwidth;
				}
			}
            if (_mapping.colorScheme().unknown() != null) {
                int labelwidth = _fontMetrics.stringWidth(classification.label(-1));
				if (labelwidth > w) {
					w = labelwidth;
				}
            }
            for (int i=0; i<_titleStrings.size(); i++) {
                int labelwidth = _fontMetrics.stringWidth((String) _titleStrings.elementAt(i));
				if (labelwidth > w) {
					w = labelwidth;
				}
            }

    		// Width is the left margin, the symbol, the gap after it and the widest text among
    		// item labels, the unknown label and title lines.
    		_width = _leftOfSymbolMargin + ((_mapping.shape() == 1) ? _lineWidth : _rectangleWidth) + _rightOfSymbolMargin + w;
   		} else {
            _height = _itemHeight;
        
			_width = _leftMargin;
            String title = _mapping.title();
			if (title != null && title.length() > 0) {
				_width += _fontMetrics.stringWidth(title) + _titleLegendMargin;
			}

            if (!areBuckets) {
                for (int i=0; i< _numBuckets; i++) {
                    // Each qualitative item adds its label, one symbol and two margins.
                    _width += _labelSymbolMargin + _fontMetrics.stringWidth(classification.label(i)) + _interSymbolMargin + _symbolWidth;
                }
            } else {
                // Quantitative buckets, label first and last only
                _width += _fontMetrics.stringWidth(classification.label(0))
                          + _fontMetrics.stringWidth(classification.label(classification.numBuckets() - 1))
                          + _labelSymbolMargin * 2 
                          + (_symbolWidth + _interSymbolMargin) * _numBuckets;
            }

            if (_mapping.colorScheme().unknown() != null) {
                _width += _fontMetrics.stringWidth(classification.label(-1)) + _labelSymbolMargin + _symbolWidth + _rightOfUnknownMargin;
            }
    	}

        // setSize applies the new size even without a relayout; repaint then redraws with the new
        // state.
        setSize(getPreferredSize());
        repaint();
    }

    public int width() {
        return _width;
    }
	
}
