package torrerio.ui;

import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.JFrame;

/** Frame of a SwingView; takes its preferred size from the view */

class SwingViewFrame extends JFrame {
	
	final SwingView view;
	private final SwingView me;
	
	SwingViewFrame(SwingView view, SwingView me) throws HeadlessException {
		super();
		this.view= view;
		this.me= me;
	}
	
	public Dimension getPreferredSize() {
		// The size comes from the view, so a view subclass that overrides getPreferredSize sets
		// the frame size.
		return me.getPreferredSize();
	}
	
	
}
