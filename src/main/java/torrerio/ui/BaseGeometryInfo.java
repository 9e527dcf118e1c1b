package torrerio.ui;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Container for configuring the graph drawing stuff
 */

public class BaseGeometryInfo
{

  public final Dimension size;
  /**
   * x origin
   */
  public final int xmin;
  /**
   * max x value
   */
  public final int xmax;
  /**
   * y origin
   */
  public final int ymin;
  /**
   * max y value.
   */
  public final int ymax;
  /**
   * xmax - xmin
   */
  public final int realwidth;
  /**
   * ymin - ymax
   */
  public final int realheight;
  
  
  /**
   * Make a new one.
   * @param newinsets the margins around the drawing area
   * @param newsize the size of the canvas
   */
  
  public BaseGeometryInfo(Insets newinsets, Dimension newsize)
  {

    // The Dimension is kept by reference. Later changes to it show through size but not through
    // the derived fields.
    this.size = newsize;

    //count the margins

    this.xmin = newinsets.left;
    // Screen y grows downward, so ymin is the bottom edge and larger than ymax. For example,
    // height 400, bottom 30 and top 10 give ymin 370, ymax 10 and realheight 360.
    this.ymin = this.size.height - (newinsets.bottom);
    this.xmax = this.size.width - (newinsets.right);
    this.ymax = newinsets.top;
    this.realwidth = this.xmax - this.xmin;
    this.realheight = this.ymin - this.ymax;
  }
}
