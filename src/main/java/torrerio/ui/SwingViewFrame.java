package torrerio.ui;

import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.JFrame;

/** Frame of a SwingView; takes its preferred size from the view */

class SwingViewFrame extends JFrame {
	
	final SwingView view;
	private final SwingView preferredSizeSource;
	
	SwingViewFrame(SwingView view, SwingView preferredSizeSource) throws HeadlessException {
		super();
		this.view= view;
		this.preferredSizeSource= preferredSizeSource;
	}
	
	public Dimension getPreferredSize() {
		// The size comes from the view, so a view subclass that overrides getPreferredSize sets
		// the frame size.
		return preferredSizeSource.getPreferredSize();
	}
	
	
}
