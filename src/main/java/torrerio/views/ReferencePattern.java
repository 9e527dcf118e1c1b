/*
 * An AWT window that shows a canvas drawn by a ReferencePatternDrawStrategy, with menus and
 * buttons that pass user commands either to the canvas or to that strategy. The constructor builds
 * in a fixed order: strategy, widgets, menus, strategy installation, event registration, layout
 * and display, then title and status. Menu items and the direction button reach actionPerformed,
 * which dispatches on the label text; checkbox items reach itemStateChanged. Event handlers filter
 * on the installed strategy or the workspace and refresh the title, the status or the enabling of
 * the expand item, and shutdown undoes the five registrations before disposing the window.
 */
package torrerio.views;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtMenuFactory;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

/**
 * ReferencePattern displays objects and their references within a
 * chunk of a JVM run.
 */

public class ReferencePattern extends AwtView
    implements ActionListener, ItemListener, StatusHandler,
	       UpdateHandler, GenerationHandler, SelectionHandler,
	       WindowListener, WorkspaceChangeHandler
{
    /**
     * Labels for menu items; the dispatch methods compare incoming item labels against these
     * strings, so editing one changes both the shown text and which branch handles it.
     */
    static final String EXIT                        = "Exit",
	FILE                        = "File",
	FONT_SCALING                = "Font Scaling",
	HELP                        = "Help",
	SHOW_FINALIZERS             ="Show Finalizers",
	SPLIT_CLASS_OBJECTS_GLOBALLY="Split Class Objects",
	EXPAND_TO_NEW               = "Expand to New Objects";

    /**
     * Zoom menu labels, matched with case-sensitive equals in actionPerformed.
     */
    public static final String HOME          = "Home",
	TOGGLE_ZOOM   = "Toggle Zoom",
	BOOKMARK_ZOOM = "Mark Zoom",
	ZOOM_TO_MARK  = "Zoom To Mark",
	ZOOM_BACK     = "Zoom Back",
	ZOOM_FORWARD  = "Zoom Forward";

    protected final float MAG_STEP = 2.0f;

    private Menu                     _fileMenu;
    private Menu                     _optionsMenu;
    private Menu                     _helpMenu;
    private Menu                     _specialMenu;
    private Menu                     _zoomMenu;
    private Button                   _zoomIn;
    private Button                   _zoomOut;
    private Button                   _searchrange;
    private Button                   _dir;
    private CheckboxMenuItem         _sortmult;
    private CheckboxMenuItem         _showFinalizers;
    private CheckboxMenuItem         _splitClassObjectsGlobally;
    private MenuItem                 _expandToNew;
    private MenuItem                 _showanchors;
    private Label                    _status;
    private JCanvas                  _canvas;
    private JCanvasScroller          _scroller;

    /**
     * _curDS is the installed strategy that title, status and event filters read; the option
     * handlers call _referencePatternDS directly, and the two refer to the same object because
     * setDrawStrategy is only ever passed _referencePatternDS.
     */
    private ReferencePatternDrawStrategy _curDS;
    private ReferencePatternDrawStrategy _referencePatternDS;

    /**
     * Limits the focus request in windowActivated to the first activation only.
     */
    private boolean _windowopened = false;

    /**
     * Sets the leak interval after delegating, so _curDS already holds the installed strategy when
     * it is called.
     */
    public ReferencePattern(Workspace workspace, boolean startWithSelected,
			    Transformation transformation, int suspectedLeakInterval) {
	this(workspace, startWithSelected, transformation);
	_curDS.setSuspectedLeakInterval(suspectedLeakInterval);
    }

    /**
     * The build order is required: optionsMenu reads _referencePatternDS and _canvas, so both must
     * exist before initMenus, and setDrawStrategy adds to _menuBar, so it must follow initMenus.
     */
    public ReferencePattern(Workspace workspace, boolean startWithSelected,
			    Transformation transformation){
	super(workspace);
	addWindowListener(this);

	// create the draw strategies
	initStrategies();
	// create the GUI widgets
	initWidgets();
	// create the menus
	initMenus();
	// install the draw strategy and its menu
	setDrawStrategy(_referencePatternDS);

	// Registers for all five event types once the strategy exists: a live trace may deliver a
	// generation while the view is being built.
	StatusEvent.register(this);
	UpdateEvent.register(this);
	GenerationEvent.register(this);
	SelectionEvent.register(this);
	WorkspaceChangeEvent.register(this);

	// createGUI lays out the widgets, packs, positions and shows the window; it relies on
	// _scroller, _dir, _status and _menuBar being built already.
	createGUI();

	updateTitle();
	updateStatus();

	// Only when asked does the strategy seed itself from the current selection through the given
	// transformation.
	if (startWithSelected)
	    _referencePatternDS.initFromSelection(transformation);
    }
    /**
     * Menu items are told apart by label, so the literal "Expand to Old and Class Objects" in this
     * chain must match the label set in optionsMenu. Of the buttons, only _dir is routed here; the
     * zoom buttons notify the canvas directly.
     */
    public void actionPerformed(ActionEvent event) {
	if ( event.getSource() instanceof MenuItem ) {
	    String label = ((MenuItem) event.getSource()).getLabel();

	    // Exit is the only label matched case-insensitively.
	    if ( label.equalsIgnoreCase(EXIT) )
		shutdown();
	    else if ( label.equals(TOGGLE_ZOOM) )
		_canvas.toggleZoom();
	    else if ( label.equals(BOOKMARK_ZOOM) )
		_canvas.bookmarkZoomConfiguration();
	    else if ( label.equals(ZOOM_TO_MARK) )
		_canvas.zoomToBookmarkConfiguration();
	    else if ( label.equals(ZOOM_BACK) )
		_canvas.zoomBack();
	    else if ( label.equals(ZOOM_FORWARD) )
		_canvas.zoomForward();
	    else if ( label.equals(HOME) )
		_canvas.home();
	    else if ( label.equals(HELP) )
		Torrerio.popupBrowser("refman/refpat.htm");
	    else if ( label.equals("Expand to Old and Class Objects") )
                _referencePatternDS.expandToOldAndClassObjs();
 	    else if ( label.equals(EXPAND_TO_NEW) )
                _referencePatternDS.expandToNewObjs();
	}
	else if ( event.getSource() instanceof Button ) {
	    String label = ((Button) event.getSource()).getLabel();

	    // The label doubles as the state: clicking ">>>" sets direction 1 and relabels the button
	    // "<<<", and clicking "<<<" restores direction 0; the "New Generation" action command is
	    // never read. Both branches re-home the canvas.
	    if (label.equals(">>>")) {
		_dir.setLabel("<<<");
		_referencePatternDS.direction(1);
		_canvas.home();
	    }
	    else if (label.equals("<<<")) {
		_dir.setLabel(">>>");
		_referencePatternDS.direction(0);
		_canvas.home();
	    }
	}
	
	// Returns keyboard focus to the canvas after every action, including actions that matched no
	// branch.
	_canvas.requestFocus();
    }
    /**
     * Builds a fresh GridBagConstraints for each component, applies it through the layout, and
     * then adds the component to this window.
     */
    private void add(int x, int y, int w, int h,
		     double wx, double wy, int fill, int anch,
		     Insets inset,
		     Component comp, GridBagLayout gridBag) {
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
     * Row 0 holds the framed scroller across six columns, taking all extra space in both
     * directions. Row 1 holds the direction button in column 0, the zoom buttons in columns 2 and
     * 3, and the framed status label in column 4, which absorbs extra width; column 1 is left
     * empty.
     */
    private void createGUI() {
	GridBagLayout gridBag = new GridBagLayout();
	setLayout(gridBag);
	setBackground(Color.lightGray);
	setMenuBar(_menuBar);
	add(0, 0,  6, 1, 1.0, 1.0, GridBagConstraints.BOTH,
	    GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0),
	    new ShadowFramer(_scroller, ShadowFramer.INSET),
	    gridBag);
        add(0, 1,  1, 1, 0.0, 0.0, GridBagConstraints.NONE,
	    GridBagConstraints.WEST, new Insets(2, 2, 2, 2),
	    _dir, gridBag);
	add(2, 1,  1, 1, 0.0, 0.0, GridBagConstraints.NONE,
	    GridBagConstraints.WEST, new Insets(2, 2, 2, 2),
	    _zoomIn, gridBag);
	add(3, 1,  1, 1, 0.0, 0.0, GridBagConstraints.NONE,
	    GridBagConstraints.WEST, new Insets(2, 2, 2, 2),
	    _zoomOut, gridBag);
	add(4, 1,  1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
	    GridBagConstraints.WEST, new Insets(2, 4, 2, 0),
	    new ShadowFramer(_status, ShadowFramer.INSET),
	    gridBag);
	pack();
	setWindowLocation();
	show();
    }
    /**
     * Built once and cached, so repeated calls return the same menu.
     */
    private Menu fileMenu() {
	if (_fileMenu == null) {
	    _fileMenu = new Menu(FILE);

	    MenuItem mi;

	    mi = new MenuItem(EXIT);
	    mi.addActionListener(this);
	    _fileMenu.add(mi);

	}
	return _fileMenu;
    }
    /**
     * A fixed 600x400 size that pack() uses when sizing the window.
     */
    public Dimension getPreferredSize() {
	return new Dimension(600, 400);
    }
    /**
     * Re-evaluates whether the expand-to-old item can be used, since generation times may now
     * exist; interestedIn accepts every generation event.
     */
    public void handle(GenerationEvent e) {
	_showanchors.setEnabled(_curDS.hasGenerationTimes());
	_canvas.requestFocus();
    }
    public void handle(SelectionEvent e) {
	updateSelectedMenu();
    }
    /**
     * Reached only for updates whose subject is the installed strategy.
     */
    public void handle(UpdateEvent e) {
	updateTitle();
	_showanchors.setEnabled(_curDS.hasGenerationTimes());
    }
    public void handle(StatusEvent e) {
	updateStatus();
    }
    public void handle(WorkspaceChangeEvent e) {
	updateTitle();
    }
    private Menu helpMenu() {
	if (_helpMenu == null) {
	    _helpMenu = new Menu(HELP);
	    MenuItem mi;
	    _helpMenu.add(mi = new MenuItem(HELP));
	    mi.addActionListener(this);
	}
	return _helpMenu;
    }
    /**
     * Menus are added in bar order: File, Options, Zoom, the selected-items menu from the
     * superclass, Help, then the special menu.
     */
    private void initMenus() {
	// Create the main menu.
	_menuBar = new MenuBar();
	_menuBar.add(fileMenu());
	_menuBar.add(optionsMenu());
	_menuBar.add(zoomMenu());
	addSelectedMenu();
	_menuBar.add(helpMenu());
	_menuBar.add(specialMenu());
    }
    /**
     * The single strategy gets this view, an AWT menu factory and this view's workspace.
     */
    private void initStrategies() {
	_referencePatternDS =
	    new ReferencePatternDrawStrategy(this, new AwtMenuFactory(), workspace());
    }
    /**
     * The canvas and scroller refer to each other, so the scroller is created first and then
     * handed the canvas. The "+" and "-" buttons listen on the canvas itself.
     */
    private void initWidgets() {
	_scroller = new JCanvasScroller();
	_canvas   = new JCanvas(_scroller);
	_scroller.setCanvas(_canvas);
	_canvas.setBackground(Color.white);
	
	_dir = new Button(">>>");
	_dir.setActionCommand("New Generation");
	_dir.addActionListener(this);

	_zoomIn = new Button("+");
	_zoomOut = new Button("-");
	_zoomIn.setActionCommand("+");
	_zoomOut.setActionCommand("-");
	_zoomIn.addActionListener(_canvas);
	_zoomOut.addActionListener(_canvas);
	
	_status = new Label();
	_canvas.requestFocus();
    }
    public boolean interestedIn(GenerationEvent e) {
	return true;
    }
    public boolean interestedIn(SelectionEvent e) {
	return true;
    }
    /**
     * Compares by identity, so updates from any other strategy object are ignored.
     */
    public boolean interestedIn(UpdateEvent e) {
	if ( e.subject() == _curDS )
	    return true;
	else
	    return false;
    }
    public boolean interestedIn(StatusEvent e) {
	if ( e.subject() == _curDS )
	    return true;
	else
	    return false;
    }
    /**
     * Accepts only changes to this view's own workspace instance.
     */
    public boolean interestedIn(WorkspaceChangeEvent e) {
	if ( e.workspace() == workspace() )
	    return true;
	else
	    return false;
    }
    /**
     * Font scaling is matched by label because its checkbox is not kept in a field; the others are
     * matched by identity. _splitClassObjectsGlobally stays null when advanced features are off,
     * and its branch then never matches. Each branch passes the new checked state.
     */
    public void itemStateChanged(ItemEvent event) {
	if (event.getSource() instanceof CheckboxMenuItem) {
	    CheckboxMenuItem cb = (CheckboxMenuItem) event.getSource();
	    String label = cb.getLabel();

	    if (label.equals(FONT_SCALING)) {
                _canvas.scalingFonts(cb.getState());
                _canvas.redraw();
            }
	    else if (cb == _sortmult) {
		_referencePatternDS.sortNumRefs(cb.getState());
	    }
	    else if (cb == _showFinalizers){
		_referencePatternDS.showFinalizers(cb.getState());
	    }
	    else if (cb == _splitClassObjectsGlobally){
		_referencePatternDS.splitClassObjectsGlobally(cb.getState());
	    }
	}
	_canvas.requestFocus();
    }
    /**
     * Font scaling is switched on before its checkbox is created, so the box starts checked. The
     * split item exists only when advanced features are enabled. The report item sends its action
     * to the strategy rather than to this view.
     */
    private Menu optionsMenu() {
        if (_optionsMenu == null) {
            _optionsMenu = new Menu("Options");
	    
            _showanchors =
		new MenuItem("Expand to Old and Class Objects");
            _optionsMenu.add(_showanchors);
	    _showanchors.addActionListener(this);
            _showanchors.setEnabled(_referencePatternDS.hasGenerationTimes());

            _sortmult = new CheckboxMenuItem("Sort by Number of References",
                                             _referencePatternDS.sortNumRefs());
            _optionsMenu.add(_sortmult);
	    _sortmult.addItemListener(this);
	    
	    _canvas.scalingFonts(true);
	    CheckboxMenuItem fontScaling =
                new CheckboxMenuItem(FONT_SCALING, _canvas.scalingFonts());
            fontScaling.addItemListener(this);
	    _optionsMenu.add(fontScaling);
	    
            _showFinalizers = new CheckboxMenuItem(SHOW_FINALIZERS,true);
            _optionsMenu.add(_showFinalizers);
            _showFinalizers.addItemListener(this);
	    
            if (Torrerio.advancedFeaturesEnabled()) {
                _splitClassObjectsGlobally = new CheckboxMenuItem(SPLIT_CLASS_OBJECTS_GLOBALLY,
								  false);
                _optionsMenu.add(_splitClassObjectsGlobally);
                _splitClassObjectsGlobally.addItemListener(this);
            }

            _optionsMenu.add("-");

            MenuItem printReportItem =
                new MenuItem("Print Report to data.ctl");
            _optionsMenu.add(printReportItem);
            printReportItem.addActionListener(_referencePatternDS);
        }
        return _optionsMenu;
    }
    /**
     * Does nothing when the strategy is unchanged. Otherwise it removes the old strategy's menu
     * and detaches it from the canvas before attaching the new one. It redraws only while showing,
     * because during construction the window is not yet visible.
     */
    private void setDrawStrategy(ReferencePatternDrawStrategy ds) {

	if (ds != _curDS) {
	    if (_curDS != null) {
		_menuBar.remove(_specialMenu);
		_curDS.jcanvas(null);
	    }
	    _curDS = ds;
	    _specialMenu = (Menu) _curDS.optionsMenu();
	    _curDS.jcanvas(_canvas);
	    if (_specialMenu != null)
		_menuBar.add(_specialMenu);
	    if ( isShowing() )
		_curDS.redraw();
	}
    }

    /**
     * Unregisters from the same five event types the constructor registered for, then shuts down
     * the strategy and releases the window.
     */
    public void shutdown() {
	super.shutdown();
	StatusEvent.unregister(this);
	UpdateEvent.unregister(this);
	GenerationEvent.unregister(this);
	SelectionEvent.unregister(this);
	WorkspaceChangeEvent.unregister(this);

	if (_curDS != null)
	    _curDS.shutdown();
	dispose();
    }

    /**
     * Creates an empty, untitled menu on first call and reuses it afterward.
     */
    private Menu specialMenu() {
	if (_specialMenu == null)
	    _specialMenu = new Menu();
	return _specialMenu;
    }
    
    /**
     * These start methods all forward to the installed strategy, which chooses the initial objects
     * to show.
     */
    public void startWithAllClassObjects() {
	_curDS.startWithAllClassObjects();
    }

    public void startWithAllNewClassObjects() {
    	_curDS.startWithAllNewClassObjects();
    }

    public void startWithAllNewObjects() {
    	_curDS.startWithAllNewObjects();
    }

    public void startWithAllNewObjects_expandOnlyLeakSuspects(){
	_curDS.startWithAllNewObjects_expandOnlyLeakSuspects();
    }

    public void startWithNewNonJdkObjects() {
    	_curDS.startWithNewNonJdkObjects();
    }

    public void startWithNonJdkObjects() {
    	_curDS.startWithNonJdkObjects();
    }
    /**
     * The status text always comes from the installed strategy.
     */
    protected void updateStatus() {
	_status.setText(_curDS.status());
    }
    /**
     * Sets the component name from the strategy's title string.
     */
    protected void updateTitle() {
	setName(_curDS.title());
    }
    /**
     * Requests canvas focus on the first activation only; later activations leave focus alone.
     */
    public void windowActivated(WindowEvent e) {
	if ( !_windowopened ) {
	    _canvas.requestFocus();
	    _windowopened = true;
	}
    }
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {
	_canvas.requestFocus();
    }
    /**
     * Built once. Shortcuts are T for toggle, A for mark, M for zoom to mark, and the left and
     * right arrows for back and forward; Home has none. Every item is dispatched by label in
     * actionPerformed.
     */
    private Menu zoomMenu() {
        if (_zoomMenu == null) {
            _zoomMenu = new Menu("Zoom");
	    
	    MenuItem home = new MenuItem(HOME);
            _zoomMenu.add(home);
	    
            MenuItem toggleZoom = new MenuItem(TOGGLE_ZOOM);
            toggleZoom.setShortcut(new MenuShortcut(KeyEvent.VK_T));
            _zoomMenu.add(toggleZoom);
	    
            _zoomMenu.add("-");
	    
	    MenuItem markZoom = new MenuItem(BOOKMARK_ZOOM,
					     new MenuShortcut(KeyEvent.VK_A));
            _zoomMenu.add(markZoom);
	    
            MenuItem zoomToMark = new MenuItem(ZOOM_TO_MARK,
					       new MenuShortcut(KeyEvent.VK_M));
            _zoomMenu.add(zoomToMark);
	    
            _zoomMenu.add("-");
	    
            MenuItem zoomBack = new MenuItem(ZOOM_BACK,
					     new MenuShortcut(KeyEvent.VK_LEFT));
            _zoomMenu.add(zoomBack);
	    
            MenuItem zoomForward = new MenuItem(ZOOM_FORWARD,
						new MenuShortcut(KeyEvent.VK_RIGHT));
            _zoomMenu.add(zoomForward);
	    
	    home.addActionListener(this);
	    toggleZoom.addActionListener(this);
	    markZoom.addActionListener(this);
	    zoomToMark.addActionListener(this);
	    zoomBack.addActionListener(this);
	    zoomForward.addActionListener(this);
         }
        return _zoomMenu;
    }
}
