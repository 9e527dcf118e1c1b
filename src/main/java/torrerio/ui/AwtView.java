package torrerio.ui;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;

import torrerio.data.Slice;
import torrerio.main.Torrerio;

/**
 * AWT frame base for views. The constructor registers the frame with Torrerio and its workspace
 * before any subclass fields are set.
 */
public abstract class AwtView extends Frame implements View
{
  String _name;
  Workspace _workspace;
  boolean _autoUpdateToSelection;
  boolean _liveUpdate;
  
  protected MenuBar _menuBar;
  Menu _selectedMenu;
  
  protected static final String SELECTED = "Selected";
  protected static final String DRILLDOWN = "Drill down";
  
  public AwtView(Workspace workspace)
  {
    super();
    _workspace = workspace;
    _name = new String("");
    _autoUpdateToSelection = false;
    _liveUpdate = false;    
    Torrerio.registerComponent(this);
    _workspace.addView(this);
  }

  /**
   * _menuBar must be assigned before this is called, or add throws NullPointerException.
   */
  protected void addSelectedMenu()
  {
    _selectedMenu = new Menu(SELECTED);
    _menuBar.add(_selectedMenu);
    updateSelectedMenu();    
  }
  
  public boolean autoUpdateToSelection()
    { return _autoUpdateToSelection; }
  
  /**
   * A new factory per call is enough, because AwtMenuFactory holds no state.
   */
  public static void buildSelectedMenu(Menu m, Workspace workspace)
  { 
    AwtMenuFactory factory = new AwtMenuFactory();
    SelectedMenu.buildMenu(factory, workspace, m);
  }
  
  public void deiconify()
  {
    // if running in 1.1, the iconify feature isn't available.  we
    // have to show the window instead
    if (Torrerio.isRunningJava2()) 
      getFrame().setState(Frame.NORMAL);
    else
      setVisible(true);
  }
  
  public Frame getFrame()
    { return this; }
  
  public void iconify()
  {
    // if running in 1.1, the iconify feature isn't available.  we
    // have to hide the window instead
    if (Torrerio.isRunningJava2()) 
      getFrame().setState(Frame.ICONIFIED);
    else
      setVisible(false);
  }
  
  public boolean liveUpdate()
    { return _liveUpdate; }
  
  public String name()
    { return _name; }
  
  public void setAutoUpdateToSelection(boolean b)
    { _autoUpdateToSelection = b; }
  
  /**
   * Default does nothing, and neither does setDataSetFromSlice.
   */
  public void setComputationSlice(Slice s)
    { }
  
  public void setDataSetFromSlice(Slice s)
    { }
  
  public void setLiveUpdate(boolean b)
    { _liveUpdate = b; }
  
  public void setName(String s)
  { 
    _name = s;
    // Title is "name [workspace name]", e.g. "Calls [ws1]" for name "Calls" in workspace "ws1".
    titleChanged();
  }
    
  public void setWindowLocation()
  {
    Point p = Workspace.nextWindowLocation();
    getFrame().setLocation(p.x, p.y);
  }
  
  /**
   * Unregisters from Torrerio before the frame's resources are released.
   */
  public void shutdown()
  {
    Torrerio.unregisterComponent(this);
    dispose();
  }
    
  protected void titleChanged()
    { setTitle(_name + " [" + _workspace.getName() + "]"); }

  protected void updateSelectedMenu()
  {
    // Cleared first so repeated updates do not stack duplicate items. addSelectedMenu must have
    // run, or _selectedMenu is null.
    _selectedMenu.removeAll();
    buildSelectedMenu(_selectedMenu, workspace());
  }
    
  public Workspace workspace()
    { return _workspace; }   
}
