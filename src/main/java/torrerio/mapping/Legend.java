/*
 * Wraps a LegendCanvas for a mapping in an AWT panel and remembers the orientation so replacement
 * canvases match it. updateLegend refreshes the canvas in place when the mapping is unchanged, and
 * otherwise swaps in a new canvas.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;

public class Legend extends Panel {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	
	protected LegendCanvas _canvas;
	protected int _orientation;
	
	public Legend(Mapping mapping,int orientation) {
		_orientation = orientation;
		setLayout(new BorderLayout());
		_canvas = new LegendCanvas(mapping,orientation);
		add(_canvas,BorderLayout.CENTER);
		updateLegend(mapping);
	}
	
	public int orientation() {
		return _orientation;
	}
	
	public void updateLegend() {
		updateLegend(_canvas.mapping());
	}
	
	public void updateLegend(Mapping mapping) {
		if (_canvas != null && _canvas.mapping() != mapping) {
			remove(_canvas);
		}
		if (_canvas != null && _canvas.mapping() == mapping) {
			_canvas.updateLegendCanvas();
		}
		else {
			_canvas = new LegendCanvas(mapping,_orientation);
			// Without a constraint, BorderLayout places the new canvas in the center, where the
			// old one was.
			add(_canvas);
		}
		// Validates only the nearest enclosing Frame so a swapped canvas is laid out; with no
		// Frame, the loop ends without validating.
		Component comp = this;
		while ((comp = comp.getParent()) != null) {
			if (comp instanceof Frame) {
				comp.validate();				
				break;
			}
		}
	}
}
