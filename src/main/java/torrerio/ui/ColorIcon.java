/*
 * Paints a solid rectangle of one colour, 32 by 8 pixels, with an optional outline, for use in
 * menus.
 */
package torrerio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A colored rectangle icon for use in menus, etc.
 */
public class ColorIcon implements Icon
{
    protected Color _color;

    protected int _width = 32;

    protected int _height = 8;
    
    protected Color _border = null;
    
    public ColorIcon(Color color, Color border)
    {
        _color = color;
        _border = border;
    }
    
    public Color color()
    {
        return _color;
    }
    
    public static ColorIcon createColorIcon(Color color, Component background)
    {
        // A black outline is added only when the colour equals the component's background, so the
        // rectangle does not vanish against it.
        return new ColorIcon(color, color.equals(background.getBackground()) ? 
                Color.black : null);
    }
    
    public int getIconHeight()
    {
        return _height;
    }
    
    public int getIconWidth()
    {
        return _width;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(_color);
        g.fillRect(x, y, _width, _height);
        if (_border != null)
        {
            g.setColor(_border);
            // drawRect spans width+1 by height+1, so the outline reaches one pixel past the fill
            // on the right and bottom.
            g.drawRect(x, y, _width, _height);
        }
    }
}
