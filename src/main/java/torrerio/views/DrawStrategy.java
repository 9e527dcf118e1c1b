/*
 * Contract for a drawing strategy shown on a JCanvas. It covers its bounds, selection and
 * mouse-move callbacks, title and status text, and a dirty flag that BgDrawingThread polls to
 * start bgRedraw.
 */
package torrerio.views;

public interface DrawStrategy extends JCanvasRedrawHandler {
	public void bgRedraw();
	public double height();
	public boolean isDirty();
	/**
	 * Reports the dirty flag and clears it. BgDrawingThread relies on this so that each setDirty
	 * leads to at most one redraw.
	 */
	public boolean isDirtyAndReset();
	public JCanvas jcanvas();
	public void jcanvas(JCanvas target);
	public double left();
	public void moved(double x, double y);
	public void selected(double x, double y, double width, double height,
			boolean shiftDown, boolean controlDown, boolean metaDown);
	public void selected(double x, double y, boolean shiftDown, boolean controlDown, boolean metaDown);
	public void setDirty();
	public String status();
	public String title();
	public double top();

	public double width();
}
