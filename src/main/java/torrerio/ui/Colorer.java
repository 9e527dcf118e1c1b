package torrerio.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * Base class for handing out colors.  Typically used by charts
 * that need points, lines, bars, etc, to have consistent and
 * distinct colors.<P>
 *
 * Subclasses implement their own color scheme by 
 * implementing next() and reset().
 */
public abstract class Colorer
{
    public abstract Color next();
    public abstract void reset();
     
    /**
     * Subclasses can return a JComponent which configures or displays
     * information about the colorer.  This can then be overridden
     * by specific chart implementations.
     */
    public JComponent configurePanel(Component parent)
    {
        // Default is null, meaning no configuration panel, so callers must allow for null.
        return null;
    }
}
