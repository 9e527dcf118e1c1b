/*
 * Stacks legend components on a white panel laid out by GridBagLayout, wrapped in a ScrollPane or
 * a ShadowFramer according to the constructor flag. add places vertical legends down column 0 and
 * horizontal ones across row 0, each at natural size; remove and removeAll work on that inner
 * panel.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;

import torrerio.views.ShadowFramer;

public class LegendsPanel extends Panel {
    protected ScrollPane _scrollPane;
    protected Panel _panel;
    protected GridBagLayout _gridBagLayout;

	public LegendsPanel(boolean usingScrollPane) {
		super();
        setLayout(new BorderLayout());

		_panel = new Panel();
		_panel.setBackground(Color.white);
	
		_gridBagLayout = new GridBagLayout();
	    _panel.setLayout(_gridBagLayout);

        if (usingScrollPane) {
            _scrollPane = new ScrollPane();
            _scrollPane.add(_panel);
			super.add(_scrollPane, "Center");
		} else {
			super.add(new ShadowFramer(_panel, 0, 1), "Center");
        }
        
     	validate();
    	}

	public Component add(Legend legend) {
		_panel.getComponentCount();

		GridBagConstraints c = new GridBagConstraints();
		
		// RELATIVE puts each vertical legend below the previous one and each horizontal legend to
		// its right.
		if (legend.orientation() == Legend.VERTICAL) {
			c.gridx = 0;
			c.gridy = GridBagConstraints.RELATIVE;
		} else {
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = 0;
		}
		
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		// With fill NONE, weights of 1 share spare space while each legend keeps its preferred
		// size, pinned top-left.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		_gridBagLayout.setConstraints(legend, c);

		_panel.add(legend);

		// Revalidates the parent so the new legend gets laid out; before the panel has a parent,
		// nothing is validated.
		if (getParent() != null) {
		    getParent().validate();
		}

		return legend;
	}

	/**
	 * Acts on the inner panel, since this outer panel holds only the wrapper.
	 */
	public void remove(Component legend) {
		_panel.remove(legend);
	}

	public void removeAll() {
		_panel.removeAll();
	}	
}
