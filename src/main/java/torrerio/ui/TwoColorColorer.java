/*
 * Keeps a start and an end color, split into red, green and blue components, plus a per-step
 * increment for each channel, and leaves it to subclasses to turn a step number into a color in
 * colorOfStep. configurePanel builds a toolbar whose actions replace one or both colors, call
 * reset and repaint the supplied component. Every color change goes through newStartColor or
 * newEndColor, which recompute all three increments so they stay consistent with the stored
 * components.
 */
package torrerio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 *
 * Implement a Colorer class that builds a two-color gradient between a
 * start color and an end color.
 *
 */
public abstract class TwoColorColorer extends Colorer {

    protected Color _startColor, _endColor;
    /**
     * Divisor for every increment; a value of zero makes the increments infinite or NaN.
     */
    protected int _numSteps;
    protected int start_r, start_g, start_b, end_r, end_g, end_b;
    /**
     * Per-step change of each channel: a start red of 0, an end red of 200 and 100 steps give
     * gradient_r 2.0, and a falling channel gives a negative value.
     */
    protected double gradient_r, gradient_g, gradient_b;

    /**
     * Leaves the colors null and _numSteps at zero; until a subclass sets _numSteps, newStartColor
     * and newEndColor produce non-finite gradients.
     */
    protected TwoColorColorer() {
    }

    protected TwoColorColorer(int numSteps, Color startColor, Color endColor) {
      _startColor  = startColor;
      _endColor    = endColor;
			_numSteps    = numSteps;
      start_r = startColor.getRed();
      start_g = startColor.getGreen();
      start_b = startColor.getBlue();
      end_r = endColor.getRed();
      end_g = endColor.getGreen();
      end_b = endColor.getBlue();

      // The cast keeps the fraction, so 255 over 100 steps gives 2.55 rather than the truncated 2
      // of integer division.
      gradient_r = (end_r - start_r) / (double) _numSteps;
      gradient_g = (end_g - start_g) / (double) _numSteps;
      gradient_b = (end_b - start_b) / (double) _numSteps;
    }

    public abstract Color colorOfStep(int step);

    /**
     * Return a <code>JComponent</code> for configuring this <code>Colorer</code>.
     *
     * @param c the component to repaint when the colors change
     * @return the component for configuring this colorer
     */

    public JComponent configurePanel(final Component c) {

	JToolBar tbar = new JToolBar();

        	// Each chooser is built once per panel and reused every time its dialog opens, so it
        	// shows the last color picked.
        	final JColorChooser startChooser = new JColorChooser(_startColor);
        	final JColorChooser endChooser = new JColorChooser(_endColor);

        	ActionListener applyStartColor = new ActionListener() {
            		public void actionPerformed(ActionEvent e) {
                		newStartColor(startChooser.getColor());
						// reset runs only after newStartColor has put the new increments in place,
						// and the repaint follows so the component draws with them.
						reset();
				c.repaint();
            		}
        	};

        	ActionListener applyEndColor = new ActionListener() {
            		public void actionPerformed(ActionEvent e) {
                		newEndColor(endChooser.getColor());
						reset();
				c.repaint();
            		}
        	};

        	// Closing a dialog this way leaves both colors and the increments unchanged.
        	ActionListener cancel = new ActionListener() {
            		public void actionPerformed(ActionEvent e) {
                		// Do nothing
            		}
        	};


		tbar.add(new AbstractAction("Default colors") {
                	public void actionPerformed(ActionEvent event) {
								// The start color is set before the end color, so the increments
								// briefly mix the new start with the old end until newEndColor
								// recomputes them before reset.
								newStartColor(defaultStartColor());
								newEndColor(defaultEndColor());
								reset();
                        	c.repaint();
                    	}
                });


				tbar.add(new AbstractAction("Make grayscale") {
                	public void actionPerformed(ActionEvent event) {
								newStartColor(Color.lightGray);
								newEndColor(Color.darkGray);
								reset();
                        	c.repaint();
                    	}
                });




		tbar.add(new AbstractAction("Start color") {
            	public void actionPerformed(ActionEvent event) {
                	// Not modal; the color is applied only through applyStartColor on confirmation.
                	JColorChooser.createDialog(c, "Choose a start color for the gradient", false, startChooser, applyStartColor, cancel).setVisible(true);
            	}
		});

		tbar.add(new AbstractAction("End color") {
            	public void actionPerformed(ActionEvent event) {
                	JColorChooser.createDialog(c, "Choose an end color for the gradient", false, endChooser, applyEndColor, cancel).setVisible(true);
            	}
		});

        return tbar;
    }


    public abstract Color defaultEndColor();
    public abstract Color defaultStartColor();

    /**
     * Only the end components change; the increments are recomputed against the current start
     * components, and a null color fails at getRed.
     */
    final void newEndColor(Color endColor) {
      _endColor = endColor;
      end_r = endColor.getRed();
      end_g = endColor.getGreen();
      end_b = endColor.getBlue();
      gradient_r = (end_r - start_r) / (double) _numSteps;
      gradient_g = (end_g - start_g) / (double) _numSteps;
      gradient_b = (end_b - start_b) / (double) _numSteps;
    }

    final void newStartColor(Color startColor) {
      _startColor = startColor;
      start_r = startColor.getRed();
      start_g = startColor.getGreen();
      start_b = startColor.getBlue();
      gradient_r = (end_r - start_r) / (double) _numSteps;
      gradient_g = (end_g - start_g) / (double) _numSteps;
      gradient_b = (end_b - start_b) / (double) _numSteps;
    }
}
