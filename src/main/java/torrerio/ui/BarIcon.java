/*
 * Draws a horizontal gauge whose filled length is the value's share of the minimum-to-maximum
 * range, scaled to the icon width. An optional outline colour is drawn around it.
 */
package torrerio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An Icon that contains a progress gauge.
 */

public class BarIcon implements Icon
{
  protected Color _color;
  
  protected int _height = 8;

  protected int _width = 32;

  protected Color _border = null;

  protected double _value = 0;

  protected double _minimum = 0;

  protected double _maximum = 0;
    
  public BarIcon(Color color, Color border)
  {
    _color = color;
    _border = border;
  }
  
  public Color color()
    { return _color; }
  
  /**
   * A black outline is used only when the bar colour matches the component's background, so the
   * bar stays visible. Otherwise there is no outline.
   */
  public static BarIcon createBarIcon(Color color, Component background)
    { return new BarIcon(color, color.equals(background.getBackground()) ?
			 Color.black : null); }
  
  public int getIconHeight()
    { return _height; }
  
  public int getIconWidth()
    { return _width; }
  
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    g.setColor(_color);
    
    int barWidth = 0;
    
    try
    {
      // For example, minimum 0, maximum 10, value 5 and width 32 give (5 - 0) * 32 / 10 = 16
      // pixels filled.
      barWidth = (int) ((_value - _minimum) * _width / (_maximum - _minimum));
    }
    catch (ArithmeticException ae)
    {
      // barWidth stays 0
    }
    
    g.fillRect(x, y, barWidth, _height);
    if (_border != null)
    {
      g.setColor(_border);
      // The outline surrounds only the filled part. drawRect covers barWidth+1 by height+1 pixels.
      g.drawRect(x, y, barWidth, _height);
    }
  }

  public void setColor(Color color)
    { _color = color; }
  
  public void setHeight(int height)
    { _height = height; }
  
  /**
   * Leaves the current width and height unchanged.
   */
  public void setValues(double minimum, double maximum, double value)
  {
    _minimum = minimum;
    _maximum = maximum;    
    _value = value;
  }

  public void setValues(int height, int width, double minimum, double maximum,
			double value)
  {
    _height = height;
    _width = width;
    _minimum = minimum;
    _maximum = maximum;    
    _value = value;
  }

  public void setWidth(int width)
    { _width = width; }
}
