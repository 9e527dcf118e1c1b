/*
 * Shows a window with a histogram of workspace trace data, drawn by an object or method draw
 * strategy chosen from the data adapter type. The constructor picks the strategy and data set,
 * builds widgets before menus because the options menu reads the names canvas, hands canvases and
 * legend to the strategy, registers for five event kinds, then lays out and shows the window. Menu
 * actions and events mostly forward to the strategy, record the source slice and rebuild the
 * Classes menu. shutdown unregisters the same five handlers and shuts the strategy down.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;

import torrerio.data.DataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.mapping.LegendsPanel;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

public class Histogram extends AwtView implements ActionListener, ItemListener, StatusHandler, UpdateHandler, SelectionHandler, WindowListener, WorkspaceChangeHandler, FilterChangeHandler {
  public static final String METHODS = "Methods";
  public static final String OBJECTS = "Objects";

  /**
   * actionPerformed and itemStateChanged dispatch on the menu item's label text, so these strings
   * are also dispatch keys; changing one changes which branch matches.
   */
  public static final String HOME = "Home";
  public static final String FONT_SCALING = "Font Scaling";
  public static final String EXIT = "Exit";
  public static final String HELP = "Help";
  public static final String SHOW_LEGENDS_PANEL = "Show Legend";
  public static final String SHOW_MAPPING_EDITOR = "Show Mapping";
  public static final String CLEAR_LINES = "Clear Lines";
  public static final String CLEAR_SELECTION = "Clear Selection";
  protected static final String SHOW = "Classes";
  protected static final String SHOW_ALL = "Display all classes";
  protected static final String SHOW_SLICES = "Display all classes in slice";
  protected static final String SELECTED = "Display selected classes";
  protected static final String SELECTED_AUTO = "Auto update when selection changes";
  protected static final String LIVE_AUTO = "Auto update when more trace data loaded";
  /**
   * Codes 0, 1 and 2, declared in the same order as the TITLE_LINE_ labels below.
   */
  public final static Integer LINE_CALLS = new Integer(0);
  public final static Integer LINE_CREATES = new Integer(1);
  public final static Integer LINE_REFERS_TO = new Integer(2);
  public final static String TITLE_LINE_CALLS = "Calls";
  public final static String TITLE_LINE_CREATES = "Creates";
  public final static String TITLE_LINE_REFERS_TO = "Refers to";

  private Menu _fileMenu;
  private Menu _optionsMenu;
  private Menu _showMenu;
  private Menu _showSlicesMenu;
  private Menu _helpMenu;
  private Menu _specialMenu;
  private MenuItem _showSelectedMenuItem;
  private MenuItem _showAllMenuItem;
  private CheckboxMenuItem _showSelectedAutoMenuItem;

  private Panel _lowerpanel;
  private Button _zoomIn;
  private Button _zoomOut;

  private JLabel _status;
  private JCanvas _canvas;
  private JCanvasScroller _scroller;
  private JCanvas _namesCanvas;
  private JCanvasScroller _namesScroller;
  private LegendsPanel _legendsPanel;

  private HistoDrawStrategy _curDS; // current drawing strategy
  /**
   * Set on the first activation so the canvas asks for focus only once from windowActivated.
   */
  private boolean _windowopened = false;
  private boolean _legendsVisible = true;
  protected Slice _sourceSlice; // actual slice of the histogram
  protected Slice _computationSlice; // slice from which the histogram is built, if different from slice above

  // Label that draws its text antialiased
  private static class AntialiasedLabel extends JLabel {
    final Histogram histogram;

    private AntialiasedLabel(Histogram histogram) {
      this.histogram = histogram;
    }

    /**
     * The rendering hint is set before delegating so the label's own text painting uses it.
     */
    public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      super.paint(g2);
    }
  }

  public Histogram(Workspace workspace, DataAdapter type, boolean selectedOnly, Transformation transformation) {
    super(workspace);
    // The strategy and its data set are chosen before any widget exists; the menus built next need
    // the canvases, and setDrawStrategy needs the menu bar.
    initStrategies(type, selectedOnly, transformation);
    initWidgets();
    initMenus();
    setDrawStrategy();

    addWindowListener(this);
    StatusEvent.register(this);
    UpdateEvent.register(this);
    SelectionEvent.register(this);
    WorkspaceChangeEvent.register(this);
    FilterChangeEvent.register(this);

    // Layout comes last because it places the scrollers and legend panel and installs the menu bar
    // built above.
    createGUI();
    updateTitle();
    updateStatus();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() instanceof MenuItem) {
      String label = ((MenuItem) e.getSource()).getLabel();
      // Matching is exact except for EXIT, which ignores case.
      if (label.equals(HOME)) {
        _canvas.home();
      } else if (label.equals(HELP)) {
        Torrerio.popupBrowser("refman/histo.htm");
      } else if (label.equalsIgnoreCase(EXIT))
        shutdown();
      else if (label.equals(CLEAR_SELECTION)) {
        _curDS.deselectAll();
      } else if (label.equals(CLEAR_LINES)) {
        _curDS.removeAllLines();
      } else if (label.equals(SELECTED)) {
        // Goes straight to the strategy with no transformation, so _sourceSlice and the Classes
        // menu stay as they were.
        _curDS.setDataSetFromSelection(null);
      } else if (label.equals(SHOW_ALL)) {
        setDataSetFromAll();
      }
    }
  }

  /**
   * Builds fresh constraints for each component and sets them on the layout before adding, so the
   * layout places the component with them.
   */
  private void add(int x, int y, int w, int h, double wx, double wy, int fill, int anch, Insets inset, Component comp, GridBagLayout gridBag) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    c.weightx = wx;
    c.weighty = wy;
    c.fill = fill;
    c.anchor = anch;
    c.insets = inset;
    gridBag.setConstraints(comp, c);
    add(comp);
  }

  /**
   * Attaches the listener only to items already in the menu; items added afterwards are not
   * covered.
   */
  private void addActionListener(ActionListener l, Menu m) {
    MenuItem mi;
    for (int i = 0; i < m.getItemCount(); i++) {
      mi = m.getItem(i);
      mi.addActionListener(l);
    }
  }

  private void addSliceToShowSlicesMenu(Slice slice) {
    MenuItem m = new MenuItem(slice.name());
    _showSlicesMenu.add(m);

    // The adapter gets both this view and the slice, so picking the item can act on that slice.
    m.addActionListener(new SourceSliceSelectedAdapter(this, slice));
  }

  private void createGUI() {
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    setBackground(Color.lightGray);
    setMenuBar(_menuBar);

    Panel topPanel = new Panel();
    topPanel.setLayout(new BorderLayout(0, 1));

    Panel contentPanel = new Panel();
    contentPanel.setBackground(Color.lightGray);
    contentPanel.setLayout(new BorderLayout(1, 0));
    contentPanel.add(_namesScroller, BorderLayout.WEST);
    contentPanel.add(_scroller, BorderLayout.CENTER);
    // The names pane is given the strategy's minimum class-name width, rounded to whole pixels.
    _namesScroller.setWidth((int) Math.round(HistoDrawStrategy.minClassNameWidth()));

    topPanel.add(_legendsPanel, BorderLayout.NORTH);
    topPanel.add(new ShadowFramer(contentPanel, ShadowFramer.INSET, 1), BorderLayout.CENTER);

    // Row 0 holds legend and canvases across five columns with all the weight, so resizing grows
    // only this area.
    add(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0), topPanel, gridBag);
    add(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 0, 2), _zoomIn, gridBag);
    add(1, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 0, 2), _zoomOut, gridBag);
    // A grid width of 0 is GridBagConstraints.REMAINDER, so the status label takes the rest of the
    // button row and absorbs horizontal slack.
    add(2, 2, 0, 1, 1.0, 0.0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(2, 4, 0, 0), _status, gridBag);

    validate();
    pack();
    setWindowLocation();
    // setWindowLocation runs after pack so the placement uses the packed size.
    this.show();
  }

  private Menu fileMenu() {
    if (_fileMenu == null) {
      _fileMenu = new Menu("File");
      MenuItem exitItem = new MenuItem(EXIT);
      _fileMenu.add(exitItem);
      exitItem.addActionListener(this);
    }

    return _fileMenu;
  }

  public Dimension getPreferredSize() {
    return new Dimension(600, 400);
  }

  public void handle(FilterChangeEvent e) {
    // setDataSetFromAll always turns auto-update off, so the previous setting is saved and put
    // back afterwards.
    boolean oldAuto = autoUpdateToSelection();
    setDataSetFromAll();
    setAutoUpdateToSelection(oldAuto);
    updateSelectedMenu();
  }

  public void handle(SelectionEvent e) {
    updateSelectedMenu();
    // A selection change reloads the data only while auto-update is on; the Selected menu entry is
    // refreshed either way.
    if (autoUpdateToSelection()) {
      setDataSetFromSelection(null);
    }
  }

  public void handle(UpdateEvent e) {
    updateTitle();
  }

  public void handle(WorkspaceChangeEvent e) {
    switch (e.action()) {
      case WorkspaceChangeEvent.STRUCTURE_CHANGE:
      case WorkspaceChangeEvent.VISUAL_CHANGE:
        // Structure or visual changes can alter the subsets, so the slice list in the Classes menu
        // is rebuilt.
        updateShowMenu();
        updateSelectedMenu();
        break;
      case WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE:
        titleChanged();
        break;
    }
  }

  public void handle(StatusEvent e) {
    updateStatus();
  }

  private Menu helpMenu() {
    if (_helpMenu == null) {
      MenuItem mi;
      _helpMenu = new Menu(HELP);
      _helpMenu.add(mi = new MenuItem(HELP));
      mi.addActionListener(this);
    }

    return _helpMenu;
  }

  private void initMenus() {
    _menuBar = new MenuBar();
    _menuBar.add(fileMenu());
    _menuBar.add(optionsMenu());
    _menuBar.add(showMenu());
    addSelectedMenu();
    _menuBar.add(helpMenu());
    _menuBar.add(specialMenu());
  }

  private void initStrategies(DataAdapter type, boolean selectedOnly, Transformation transformation) {
    // Identity comparison: only the object adapter type gets the object strategy; every other
    // adapter gets the method strategy.
    if (type == ObjectDataAdapter.type()) {
      _curDS = new ObjectDrawStrategy(workspace());
    } else {
      _curDS = new MethodDrawStrategy(workspace());
    }

    // The computation slice is set to the workspace base before the data set is chosen; the
    // transformation is used only for a selection-based set.
    setComputationSlice(workspace().base());
    if (selectedOnly) {
      setDataSetFromSelection(transformation);
    } else {
      setDataSetFromAll();
    }
  }

  private void initWidgets() {
    _scroller = new JCanvasScroller();
    // Each canvas and its scroller refer to each other, so the scroller must exist first and
    // receive the canvas afterwards.
    _canvas = new JCanvas(_scroller);
    _scroller.setCanvas(_canvas);
    _canvas.setBackground(Color.white);

    _namesScroller = new JCanvasScroller();
    // The names pane never shows a vertical scrollbar; both panes always show a horizontal one.
    _namesScroller.setShowVsb(JCanvasScroller.NEVER);
    _namesCanvas = new JCanvas(_namesScroller);
    _namesScroller.setCanvas(_namesCanvas);
    _namesCanvas.setBackground(Color.white);

    _scroller.setShowHsb(JCanvasScroller.ALWAYS);
    _namesScroller.setShowHsb(JCanvasScroller.ALWAYS);

    _zoomIn = new Button("+");
    _zoomOut = new Button("-");
    _zoomIn.setActionCommand("+");
    _zoomOut.setActionCommand("-");
    // The zoom buttons send their "+" or "-" command to the main canvas only.
    _zoomIn.addActionListener(_canvas);
    _zoomOut.addActionListener(_canvas);

    _status = new AntialiasedLabel(this);
    _status.setFont(new Font("Arial", Font.PLAIN, 10));

    _legendsPanel = new LegendsPanel(false);
  }

  public boolean interestedIn(FilterChangeEvent e) {
    // Filter changes are heard only while live update is on, so handle(FilterChangeEvent) runs
    // only in that mode.
    return liveUpdate();
  }

  public boolean interestedIn(SelectionEvent e) {
    return true;
  }

  public boolean interestedIn(UpdateEvent e) {
    // Only update events whose subject is this view's own strategy are accepted.
    if (e.subject() == _curDS)
      return true;
    else
      return false;
  }

  public boolean interestedIn(WorkspaceChangeEvent e) {
    return (e.workspace() == workspace()) ? true : false;
  }

  public boolean interestedIn(StatusEvent e) {
    return (e.subject() == _curDS) ? true : false;
  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() instanceof CheckboxMenuItem) {
      CheckboxMenuItem cb = (CheckboxMenuItem) e.getSource();
      String label = cb.getLabel();
      if (label.equals("Short Names")) {
        _curDS.shortNames(cb.getState());
      } else if (label.equals(FONT_SCALING)) {
        // Font scaling is switched on both canvases together and both are redrawn.
        _namesCanvas.scalingFonts(cb.getState());
        _canvas.scalingFonts(cb.getState());
        _namesCanvas.redraw();
        _canvas.redraw();
      } else if (label.equals(SHOW_LEGENDS_PANEL)) {
        setLegendsVisible(cb.getState());
      } else if (label.equals(SELECTED_AUTO)) {
        setAutoUpdateToSelection(_showSelectedAutoMenuItem.getState());
        // Turning auto-update on reloads from the current selection at once instead of waiting for
        // the next selection event.
        if (autoUpdateToSelection()) {
          setDataSetFromSelection(null);
        }
      }
    }
  }

  private Menu optionsMenu() {
    // Built once and reused on later calls.
    if (_optionsMenu == null) {
      _optionsMenu = new Menu("Options");

      MenuItem m = new MenuItem(HOME);
      _optionsMenu.add(m);
      m.addActionListener(this);

      _optionsMenu.add(new MenuItem("Compress"));
      _optionsMenu.add(new MenuItem("Expand"));
      _optionsMenu.add(new MenuItem("Pan to Selection"));
      // AWT renders a menu item labelled "-" as a separator.
      _optionsMenu.add(new MenuItem("-"));
      CheckboxMenuItem legendsMenuItem =
        new CheckboxMenuItem(SHOW_LEGENDS_PANEL, _legendsVisible);
      _optionsMenu.add(legendsMenuItem);
      MenuItem mappingEditorMenuItem = new MenuItem(SHOW_MAPPING_EDITOR);
      _optionsMenu.add(mappingEditorMenuItem);
      _optionsMenu.add(new MenuItem("Increase Color Scale"));
      _optionsMenu.add(new MenuItem("Decrease Color Scale"));
      _optionsMenu.add(new MenuItem("Recalibrate Colors"));
      _optionsMenu.add(new MenuItem("-"));
      CheckboxMenuItem shortNamesItem = new CheckboxMenuItem("Short Names");
      CheckboxMenuItem fontScalingItem =
        new CheckboxMenuItem(FONT_SCALING, _namesCanvas.scalingFonts());
      _optionsMenu.add(new MenuItem("Sort Class Names Now"));
      _optionsMenu.add(new MenuItem("Sort Class Colors Now"));

      legendsMenuItem.addItemListener(this);
      mappingEditorMenuItem.addActionListener(this);
      // At this point the strategy becomes action listener of every item in the menu so far, Home
      // included, which therefore reaches both this view and the strategy; items added below do
      // not reach it.
      addActionListener(_curDS, _optionsMenu);
      _optionsMenu.add(new MenuItem("-"));
      MenuItem mi;
      mi = new MenuItem(CLEAR_LINES);
      _optionsMenu.add(mi);
      mi.addActionListener(this);
      mi = new MenuItem(CLEAR_SELECTION);
      _optionsMenu.add(mi);
      mi.addActionListener(this);
      _optionsMenu.add(new MenuItem("-"));
      _optionsMenu.add(shortNamesItem);
      _optionsMenu.add(fontScalingItem);
      shortNamesItem.addItemListener(this);
      fontScalingItem.addItemListener(this);
    }

    return _optionsMenu;
  }

  public void setComputationSlice(Slice slice) {
    _computationSlice = slice;
    // The strategy gets the same slice, and the Classes menu is rebuilt to match.
    _curDS.setComputationSlice(slice);
    updateShowMenu();
  }

  public void setDataSetFromAll() {
    // Auto-update is switched off so a later selection change does not replace the full data set.
    setAutoUpdateToSelection(false);
    _sourceSlice = workspace().base();
    _curDS.setDataSetFromAll();
    updateShowMenu();
  }

  public void setDataSetFromSelection(Transformation transformation) {
    // Unlike the other two setters this leaves the auto-update flag unchanged.
    _sourceSlice = workspace().base();
    _curDS.setDataSetFromSelection(transformation);
    updateShowMenu();
  }

  public void setDataSetFromSlice(Slice slice) {
    setAutoUpdateToSelection(false);
    _sourceSlice = slice;
    _curDS.setDataSetFromSlice(slice);
    updateShowMenu();
  }

  private void setDrawStrategy() {
    // Replaces the empty placeholder made by specialMenu; a null strategy menu leaves the menu bar
    // as is.
    _specialMenu = _curDS.optionsMenu();
    _curDS.jcanvas(_canvas);
    _curDS.namesCanvas(_namesCanvas);
    _curDS.setupLegends(_legendsPanel);
    if (_specialMenu != null) {
      _menuBar.add(_specialMenu);
    }
    // During construction the window is not yet showing, so no redraw happens then.
    if (this.isShowing()) {
      _curDS.redraw();
    }
  }

  protected void setLegendsVisible(boolean visible) {
    _legendsVisible = visible;
    _legendsPanel.setVisible(visible);
    // Re-layout is needed so the remaining components take the space of the hidden legend.
    validate();
  }

  public Menu showMenu() {
    // The menu is rebuilt on every call, so callers get current slices and flags.
    updateShowMenu();
    return _showMenu;
  }

  public void shutdown() {
    // The superclass shuts down first, then all five event registrations are removed, the strategy
    // is shut down and the window disposed.
    super.shutdown();

    StatusEvent.unregister(this);
    UpdateEvent.unregister(this);
    SelectionEvent.unregister(this);
    WorkspaceChangeEvent.unregister(this);
    FilterChangeEvent.unregister(this);

    if (_curDS != null)
      _curDS.shutdown();
    dispose();
  }

  private Menu specialMenu() {
    if (_specialMenu == null) {
      _specialMenu = new Menu();
      // The empty menu has no items yet, so this registers the strategy on none.
      addActionListener(_curDS, _specialMenu);
    }

    return _specialMenu;
  }

  protected void updateShowMenu() {
    // The Menu object is kept across rebuilds; only its items are removed and recreated, and the
    // item fields are reassigned each time.
    if (_showMenu == null) {
      _showMenu = new Menu(SHOW);
    } else {
      _showMenu.removeAll();
    }

    _showSelectedMenuItem = new MenuItem(SELECTED);
    _showMenu.add(_showSelectedMenuItem);
    _showSelectedMenuItem.addActionListener(this);

    // The checkbox state mirrors the current auto-update flag when the menu is rebuilt.
    _showSelectedAutoMenuItem = new CheckboxMenuItem(SELECTED_AUTO, autoUpdateToSelection());
    _showMenu.add(_showSelectedAutoMenuItem);
    _showSelectedAutoMenuItem.addItemListener(this);

    _showMenu.add(new MenuItem("-"));

    _showAllMenuItem = new MenuItem(SHOW_ALL);
    _showMenu.add(_showAllMenuItem);
    _showAllMenuItem.addActionListener(this);

    _showSlicesMenu = new Menu(SHOW_SLICES);
    _showMenu.add(_showSlicesMenu);

    // The workspace base comes first, then each subset in index order.
    addSliceToShowSlicesMenu(workspace().base());

    for (int i = 0; i < workspace().numSubsets(); i++) {
      addSliceToShowSlicesMenu(workspace().subset(i));
    }

    // The live-update checkbox writes its state straight to setLiveUpdate through its own listener
    // rather than through itemStateChanged.
    final CheckboxMenuItem liveUpdateMenuItem = new CheckboxMenuItem(LIVE_AUTO, liveUpdate());
    _showMenu.add(liveUpdateMenuItem);
    liveUpdateMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        setLiveUpdate(liveUpdateMenuItem.getState());
      }
    });
  }

  protected void updateStatus() {
    _status.setText(_curDS.status());
  }

  protected void updateTitle() {
    // The text comes from the strategy, and is set with setName.
    setName(_curDS.title());

  }

  // Window Adaptor methods
  public void windowActivated(WindowEvent e) {
    // Only the first activation asks for focus; windowOpened asks every time.
    if (!_windowopened) {
      _windowopened = true;
      _canvas.requestFocus();
    }
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
    _canvas.requestFocus();
  }
}
