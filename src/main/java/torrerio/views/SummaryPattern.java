/*
 * A window that shows a summary pattern on a scrolling JCanvas driven by one
 * SummaryPatternDrawStrategy, with zoom and option menus and Update, + and - buttons. The
 * constructor builds the strategy first, because widgets and menus wire listeners to it; it then
 * attaches the strategy to the canvas, subscribes to selection, status and update events, and lays
 * out and shows the window. Menu commands are matched by label text and mostly become canvas zoom
 * calls. Selection events refresh the Update button and may rerun the search, while status and
 * update events from the current strategy refresh the status label and the name. shutdown
 * unsubscribes, shuts the strategy down and disposes the window.
 */
package torrerio.views;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

public class SummaryPattern
    extends AwtView
    implements ActionListener, ItemListener, SelectionHandler, StatusHandler, UpdateHandler, WindowListener {

    /**
     * These labels double as dispatch keys: actionPerformed and itemStateChanged compare item
     * labels against them, Exit ignoring case and the rest exactly, so renaming one changes both
     * text and behaviour.
     */
    public static final String EXIT    = "Exit";
    public static final String FILE    = "File";
    public static final String FONT_SCALING  = "Font Scaling";
    public static final String SELECTED_AUTO = "Auto update when selection changes";
    public static final String HELP    = "Help";
    public static final String HOME    = "Home";
    public static final String COMPRESS_TIME    = "Compress Time";
    public static final String EXPAND_TIME    = "Expand Time";
    public static final String TOGGLE_ZOOM      = "Toggle Zoom";
    public static final String BOOKMARK_ZOOM = "Mark Zoom";
    public static final String ZOOM_TO_MARK  = "Zoom To Mark";
    public static final String ZOOM_BACK     = "Zoom Back";
    public static final String ZOOM_FORWARD  = "Zoom Forward";

    protected final float MAG_STEP = 2;

    private Menu        _fileMenu;
    private Menu        _optionsMenu;
    private Menu        _helpMenu;
    private Menu        _specialMenu;
    private Menu        _zoomMenu;

    private Button      _zoomIn, _zoomOut;
    private Button      _search;
    private Button      _previous;
    private Button      _next;

    private Label       _status;

    private JCanvas     _canvas;
    private JCanvasScroller _scroller;

    /**
     * _curDS is the strategy that events and menus act on; _summaryPatternDS is the only one this
     * class creates.
     */
    private SummaryPatternDrawStrategy    _curDS;
    private SummaryPatternDrawStrategy    _summaryPatternDS;

    private boolean     _windowopened = false;

/**
 * Order matters: initWidgets needs the strategy as a listener, optionsMenu inside initMenus needs
 * both strategy and canvas, setDrawStrategy edits the menu bar that initMenus built, and the final
 * updates read _curDS and the status label.
 */
public SummaryPattern( Workspace workspace, Transformation transformation ) {
    super( workspace );
    initStrategies( transformation );
    initWidgets();
    initMenus();
    setDrawStrategy( _summaryPatternDS );
    addWindowListener( this );
    SelectionEvent.register( this );
    StatusEvent.register( this );
    UpdateEvent.register( this );
    createGUI();
    updateTitle();
    updateStatus();
    }

/**
 * Exit returns straight after shutdown, so focus is not requested on the disposed window; every
 * other path ends by focusing the canvas.
 */
public void actionPerformed( ActionEvent event ) {
    if( event.getSource() instanceof MenuItem ) {
        String label = ((MenuItem)event.getSource()).getLabel();
        if( label.equalsIgnoreCase( EXIT ) ) {
            shutdown();
            return;
        } else if( label.equals( TOGGLE_ZOOM ) ) {
            _canvas.toggleZoom();
        } else if( label.equals( BOOKMARK_ZOOM ) ) {
            _canvas.bookmarkZoomConfiguration();
        } else if( label.equals( ZOOM_TO_MARK ) ) {
            _canvas.zoomToBookmarkConfiguration();
        } else if( label.equals( ZOOM_BACK ) ) {
            _canvas.zoomBack();
        } else if( label.equals( ZOOM_FORWARD ) ) {
            _canvas.zoomForward();
        } else if( label.equals( HOME ) ) {
            _canvas.zoomToFill( 1, 1000 );
        } else if( label.equals( COMPRESS_TIME ) ) {
            // Zooms about the normalized x of the canvas's horizontal middle (pixel 300 on a
            // 600-wide canvas) and the normalized y of its top edge, with factors 1 and 0.5;
            // Expand Time passes 2 instead.
            double x = _canvas.normX( _canvas.getSize().width / 2 );
            _canvas.zoom( 1, 0.5, x, _canvas.normY( 0 ) );
        } else if( label.equals( HELP ) ) {
            Torrerio.popupBrowser( "refman/execpat.htm" );
        } else if( label.equals( EXPAND_TIME ) ) {
            double x = _canvas.normX( _canvas.getSize().width / 2 );
            _canvas.zoom( 1, 2, x, _canvas.normY( 0 ) );
            }
        }
    _canvas.requestFocus();
    }

/**
 * The constraints set on gridBag only take effect because createGUI installs that same layout
 * before any call here.
 */
private void add( int x, int y, int w, int h, double wx, double wy,
                        int fill, int anch, Insets inset,
                        Component comp, GridBagLayout gridBag )
{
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
    gridBag.setConstraints( comp, c );
    add( comp );
    }

/**
 * Row 0 holds the framed scroller across all four columns and takes all spare space; row 1 holds
 * Update, + and -, then the framed status label, which alone takes spare width.
 */
private void createGUI()
{
    GridBagLayout gridBag = new GridBagLayout();

    setLayout( gridBag );
    setBackground( Color.lightGray );

    setMenuBar( _menuBar );
    add( 0, 0, 4, 1, 1, 1,
            GridBagConstraints.BOTH,
            GridBagConstraints.NORTHWEST,
            new Insets( 0, 0, 0, 0 ),
            new ShadowFramer( _scroller, ShadowFramer.INSET ), gridBag );

    add( 0, 1, 1, 1, 0, 0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets( 2, 2, 2, 2 ),
            _search, gridBag );
    add( 1, 1, 1, 1, 0, 0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets( 2, 2, 2, 2 ),
            _zoomIn, gridBag );
    add( 2, 1, 1, 1, 0, 0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets( 2, 2, 2, 2 ),
            _zoomOut, gridBag );
    add( 3, 1, 1, 1, 1, 0,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,
            new Insets( 2, 4, 2, 0 ),
            new ShadowFramer( _status, ShadowFramer.INSET ), gridBag );
    // pack sizes the window from getPreferredSize, fixed at 600x400, before the window is placed
    // and shown.
    pack();
    setWindowLocation();
    show();
    }

/**
 * Built once and cached, so later calls return the same menu without adding the listener again.
 */
private Menu fileMenu() {
    if( _fileMenu == null ) {
        _fileMenu = new Menu( FILE );
        MenuItem exitItem;
        _fileMenu.add( exitItem = new MenuItem( EXIT ) );
        exitItem.addActionListener( this );
        }
    return _fileMenu;
    }

/**
 * @return java.awt.Dimension
 */
public Dimension getPreferredSize() { return new Dimension( 600, 400 ); }

/**
 * Every selection event arrives here, since interestedIn accepts all; the Update button follows
 * whether the strategy can search, and with auto update on the search reruns at once.
 */
public void handle( SelectionEvent e ) {
    _search.setEnabled( _curDS.isSearchable() );
    if( autoUpdateToSelection() ) {
        _curDS.searchPattern( null );
    }
    updateSelectedMenu();
    }

/**
 * Only update events whose subject is the current strategy reach here.
 */
public void handle( UpdateEvent e ) {
    updateTitle();
    }

public void handle( StatusEvent e ) {
    updateStatus();
    }

private Menu helpMenu() {
    if( _helpMenu == null ) {
        _helpMenu = new Menu( HELP );
        MenuItem mi;
        _helpMenu.add( mi = new MenuItem( HELP ) );
        mi.addActionListener( this );
        }
    return _helpMenu;
    }

/**
 * Menus appear in the order File, Options, Zoom, the selection menu, Help, then the special menu,
 * which specialMenu creates empty and untitled if none exists yet.
 */
private void initMenus() {
    _menuBar = new MenuBar();
    _menuBar.add( fileMenu() );
    _menuBar.add( optionsMenu() );
    _menuBar.add( zoomMenu() );
    addSelectedMenu();
    _menuBar.add( helpMenu() );
    _menuBar.add( specialMenu() );
    }

private void initStrategies( Transformation transformation ) {
                _summaryPatternDS    = new SummaryPatternDrawStrategy( workspace(), transformation );
    }

/**
 * The scroller and canvas point at each other: the scroller is made first, the canvas is built
 * around it, and the scroller is then linked back. Update sends the command "Update" to the
 * strategy, while + and - go to the canvas.
 */
private void initWidgets() {
    _scroller = new JCanvasScroller();
    _canvas = new JCanvas( _scroller );
    _scroller.setCanvas( _canvas );
    _canvas.setBackground( Color.white );
    _search = new Button( "Update" );
    _search.setEnabled( _summaryPatternDS.isSearchable() );
    _search.setActionCommand("Update");
    _search.addActionListener( _summaryPatternDS );
    _zoomIn = new Button( "+" );
    _zoomOut = new Button( "-" );
    _zoomIn.setActionCommand( "+" );
    _zoomOut.setActionCommand( "-" );
    _zoomIn.addActionListener( _canvas );
    _zoomOut.addActionListener( _canvas );
    _status = new Label();
    _status.setFont( new Font( "Arial", Font.PLAIN, 10 ) );
    }

/**
 * @return boolean
 * @param e torrerio.event.SelectionEvent
 */
public boolean interestedIn( SelectionEvent e ) { return true; }

public boolean interestedIn( UpdateEvent e ) {
    if( e.subject() == _curDS )
        return true;
    else
        return false;
    }

public boolean interestedIn( StatusEvent e ) {
    if( e.subject() == _curDS )
        return true;
    else
        return false;
    }

/**
 * Font Scaling flips the canvas flag rather than reading the checkbox; the two stay in step
 * because optionsMenu starts both false. The auto-update item stores the checkbox state and reruns
 * the search immediately when switched on.
 */
public void itemStateChanged( ItemEvent e ) {
    if( e.getSource() instanceof CheckboxMenuItem ) {
        String label = ((CheckboxMenuItem)e.getSource()).getLabel();
        if( label.equals( SummaryPattern.FONT_SCALING ) ) {
            _canvas.scalingFonts( !_canvas.scalingFonts() );
            _canvas.redraw();
        } else if( label.equals( SummaryPattern.SELECTED_AUTO ) ) {
            setAutoUpdateToSelection( ((CheckboxMenuItem)e.getSource()).getState() );
            if( autoUpdateToSelection() ) {
                   _curDS.searchPattern( null );
            }
        }
    }
}

/**
 * Average Time, Short Names and Stretch while Zooming report to the strategy's item listener; Font
 * Scaling and the auto-update item report to this window.
 */
private Menu optionsMenu() {
    if( _optionsMenu == null ) {
        _optionsMenu = new Menu( "Options" );
        CheckboxMenuItem item;
        item = new CheckboxMenuItem( "Average Time" );
        item.setState( false );
        item.addItemListener( _summaryPatternDS );
        _optionsMenu.add( item );
        CheckboxMenuItem shortnames;
        shortnames = new CheckboxMenuItem( "Short Names", true );
        shortnames.addItemListener( _summaryPatternDS );
        _optionsMenu.add( shortnames );
        // Forces font scaling off first, so the checkbox created next starts in the same state.
        _canvas.scalingFonts( false );
        CheckboxMenuItem fontScaleCBMI;
        item = fontScaleCBMI = new CheckboxMenuItem( FONT_SCALING, _canvas.scalingFonts() );
        _optionsMenu.add( new MenuItem( "-" ) );
        _optionsMenu.add( item );
        // Starts checked only if the strategy already stretches while zooming.
        item = new CheckboxMenuItem( "Stretch while Zooming", _summaryPatternDS.isNonPropZoom() );
        item.addItemListener( _summaryPatternDS );
        _optionsMenu.add( item );
        CheckboxMenuItem showSelectedAuto = new CheckboxMenuItem( SELECTED_AUTO, autoUpdateToSelection() );
        showSelectedAuto.addItemListener( this );
        _optionsMenu.add( new MenuItem( "-" ) );
        _optionsMenu.add( showSelectedAuto );
        fontScaleCBMI.addItemListener( this );
        }
    return _optionsMenu;
    }

/**
 * When a strategy is already current, switching detaches it (its jcanvas(null) drops its listeners
 * and redraw registration) and takes its special menu off the bar. The new strategy's options menu
 * goes on instead, and attaching resets the canvas area. The redraw happens only when the window
 * is showing, so during construction the first draw comes later. Passing the current strategy does
 * nothing.
 */
private void setDrawStrategy( SummaryPatternDrawStrategy ds ) {
    if( ds != _curDS ) {
        if( _curDS != null ) {
            _menuBar.remove( _specialMenu );
            _curDS.jcanvas( null );
            }
        _curDS = ds;
        _specialMenu = _curDS.optionsMenu();
        _curDS.jcanvas( _canvas );
        if( _specialMenu != null )
            _menuBar.add( _specialMenu );
        if( isShowing() )
            _curDS.redraw();
        }
    }

/**
 * Unsubscribes from the same three event sources the constructor joined, then shuts the strategy
 * down before disposing the window.
 */
public void shutdown() {
    super.shutdown();
    SelectionEvent.unregister( this );
    StatusEvent.unregister( this );
    UpdateEvent.unregister( this );
    if (_summaryPatternDS != null)
        _summaryPatternDS.shutdown();
    dispose();
    }

private Menu specialMenu() {
    if( _specialMenu == null )
        _specialMenu = new Menu();
    return _specialMenu;
    }

protected void updateStatus() { _status.setText( _curDS.status() ); }

/**
 * The current strategy's title is stored as this window's component name.
 */
protected void updateTitle() { setName( _curDS.title() ); }

/**
 * Uses _windowopened so that only the first activation moves keyboard focus to the canvas.
 */
public void windowActivated( WindowEvent e ) {
    if( !_windowopened ) {
        _canvas.requestFocus(); // give the canvas keyboard control
        _windowopened = true;
        }
    }

public void windowClosed( WindowEvent e ) { }

public void windowClosing( WindowEvent e ) { }

public void windowDeactivated( WindowEvent e ) { }

public void windowDeiconified( WindowEvent e ) { }

public void windowIconified( WindowEvent e ) { }

/**
 * On opening, fits the content with the same call Home uses and gives the canvas keyboard focus.
 */
public void windowOpened( WindowEvent e ) {
    _canvas.zoomToFill( 1, 1000 );
    _canvas.requestFocus(); // give the canvas keyboard control
    }

/**
 * Shortcuts T, A, M, Left and Right use the platform menu modifier; every item reports to
 * actionPerformed, whose label checks must match these captions.
 */
private Menu zoomMenu() {
    if( _zoomMenu == null ) {
        _zoomMenu = new Menu( "Zoom" );
        MenuItem home = new MenuItem( HOME );
        _zoomMenu.add( home );
        MenuItem toggleZoom = new MenuItem( TOGGLE_ZOOM );
        toggleZoom.setShortcut( new MenuShortcut( KeyEvent.VK_T ) );
        _zoomMenu.add( toggleZoom );
        _zoomMenu.add( "-" );
        MenuItem markZoom = new MenuItem(BOOKMARK_ZOOM,
                                         new MenuShortcut(KeyEvent.VK_A));
        _zoomMenu.add( markZoom );
        MenuItem zoomToMark = new MenuItem( ZOOM_TO_MARK,
                                            new MenuShortcut(KeyEvent.VK_M));
        _zoomMenu.add( zoomToMark );
        _zoomMenu.add( "-" );
        MenuItem zoomBack = new MenuItem(ZOOM_BACK,
                                         new MenuShortcut(KeyEvent.VK_LEFT));
        _zoomMenu.add( zoomBack );
        MenuItem zoomForward = new MenuItem(ZOOM_FORWARD,
                                            new MenuShortcut(KeyEvent.VK_RIGHT));
        _zoomMenu.add( zoomForward );
        _zoomMenu.add( "-" );
        MenuItem compressTime = new MenuItem( COMPRESS_TIME );
        _zoomMenu.add( compressTime );
        MenuItem expandTime = new MenuItem( EXPAND_TIME );
        _zoomMenu.add( expandTime );
        home.addActionListener( this );
        toggleZoom.addActionListener( this );
        markZoom.addActionListener( this );
        zoomToMark.addActionListener( this );
        zoomBack.addActionListener( this );
        zoomForward.addActionListener( this );
        compressTime.addActionListener( this );
        expandTime.addActionListener( this );
        }
    return _zoomMenu;
    }

}
