/*
 * Shows an execution pattern in a window by drawing a PatternDrawStrategy onto a JCanvas inside a
 * scroller, with AWT menus and buttons for zooming, stepping through bursts and setting options.
 * The constructor builds the strategy, then the widgets, then the menus, because the options menu
 * reads both the canvas and the strategy. It then registers with five event kinds, which shutdown
 * unregisters. Status, update, selection, workspace and end-of-burst events reach the handle
 * methods, which refresh the title, the status label, the attached strategy or the zoom. _curDS is
 * the strategy in use and _focusedBurst is the burst the view is zoomed to, which also appears in
 * the title.
 */
package torrerio.views;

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
import java.awt.MenuShortcut;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;
import javax.swing.JToolTip;

import torrerio.data.BurstDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.Burst;
import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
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

public class Pattern extends AwtView implements ActionListener, ItemListener, 
StatusHandler, UpdateHandler, SelectionHandler, WorkspaceChangeHandler, 
WindowListener, EOBHandler {

    /**
     * Holds the status text from whichever Pattern last ran updateStatus; it is static, so every
     * window writes the same slot.
     */
    public static String statusToCopy;

    /**
     * Set once by the static initializer below and read by every StatusLabel when it paints.
     */
    private static Font statusFont = null;

    /**
     * Initial checked state of the auto zoom item that zoomMenu builds.
     */
    static final boolean DEFAULT_AUTO_ZOOM_TO_BURST = true;

    /**
     * The two burst step strings serve as both button label and action command; actionPerformed
     * matches them before it looks at menu labels.
     */
    public final static String NEXT_BURST = "b+";

    public final static String PREVIOUS_BURST = "b-";

    /**
     * These labels are matched against MenuItem labels in actionPerformed and itemStateChanged, so
     * changing one changes both the menu text and the dispatch. EXIT is compared ignoring case and
     * the others exactly.
     */
    public final static String EXIT = "Exit";

    public final static String FILE = "File";

    public final static String FONT_SCALING = "Font Scaling";

    public final static String HELP = "Help";

    public final static String COLOR_BY_QUERY = "Color by Slice";

    public final static String ZOOM_TO_BURST = "Auto Zoom To Burst";

    public final static String ZOOM_TO_SELECTED_BURST = "Zoom to Selected Burst";

    public final static String HOME = "Home";

    public final static String COMPRESS_TIME = "Compress Time";

    public final static String EXPAND_TIME = "Expand Time";

    public final static String TOGGLE_ZOOM = "Toggle Zoom";

    public final static String BOOKMARK_ZOOM = "Mark Zoom";

    public final static String ZOOM_TO_MARK = "Zoom To Mark";

    public final static String ZOOM_BACK = "Zoom Back";

    public final static String ZOOM_FORWARD = "Zoom Forward";

    /**
     * Created only in zoomMenu and read by the end-of-burst and selection handlers; the
     * constructor registers for events after initMenus, so it is set before they can fire.
     */
    CheckboxMenuItem _autoZoomToBurst;

    protected final double MAG_STEP = 2.0;

    private Menu _fileMenu;

    private Menu _optionsMenu;

    private Menu _helpMenu;

    /**
     * The menu supplied by the current strategy's optionsMenu; setDrawStrategy takes it off the
     * menu bar and puts the new strategy's menu on.
     */
    private Menu _specialMenu;

    private Menu _zoomMenu;

    /**
     * The zoom buttons send their "+" and "-" commands straight to the canvas, not to this window.
     */
    private Button _zoomIn;

    private Button _zoomOut;

    private Button _nextBurst;

    private Button _previousBurst;

    private JToolTip toolTip;

    private StatusLabel _status;

    private JCanvas _canvas;

    private JCanvasScroller _scroller;

    /**
     * The strategy attached to the canvas; the handlers, title and status all go through it, and
     * interestedIn compares event subjects against it.
     */
    private PatternDrawStrategy _curDS;

    /**
     * The only strategy built, by initStrategies; option menu items send their events to it and
     * shutdown closes it.
     */
    private PatternDrawStrategy _patDS;

    /**
     * Paints its own text with statusFont and text antialiasing, placing the baseline one font
     * height below the top instead of using the label's normal rendering.
     */
    private static class StatusLabel extends JLabel {

        final Pattern owner;

        private StatusLabel(Pattern pattern) {
            super();
            owner = pattern;
        }

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setFont(statusFont);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.drawString(super.getText(), 0, g2.getFontMetrics()
                .getHeight());
            g2.dispose();
        }
    }

    /**
     * Lets windowActivated request canvas focus only on the first activation.
     */
    private boolean _windowopened = false;

    /**
     * Null means no burst is focused. fitToBursts and fitToTime clear it, the step methods and the
     * end-of-burst handler set it, and updateTitle shows it when set.
     */
    Burst _focusedBurst;

    static {

        // Defaults are 14-point bold Arial. Each TORRERIO_STATUS_FONT_* system property may
        // override one part; a non-numeric size or an unknown style name is ignored and keeps the
        // default.
        int statusFontSize = 14;
        String statusFontName = "arial";
        int statusFontStyle = Font.BOLD;

        String statusFontSizeProperty = System
            .getProperty("TORRERIO_STATUS_FONT_SIZE");
        if (statusFontSizeProperty != null) {
            try {
                statusFontSize = Integer.parseInt(statusFontSizeProperty);
            } catch (NumberFormatException e) {}
        }

        String statusFontNameProperty = System
            .getProperty("TORRERIO_STATUS_FONT_NAME");
        if (statusFontNameProperty != null) {
            statusFontName = statusFontNameProperty;
        }

        String statusFontStyleProperty = System
            .getProperty("TORRERIO_STATUS_FONT_STYLE");
        if (statusFontStyleProperty != null) {
            if (statusFontStyleProperty.equalsIgnoreCase("bold")) {
                statusFontStyle = Font.BOLD;
            } else if (statusFontStyleProperty.equalsIgnoreCase("plain")) {
                statusFontStyle = Font.PLAIN;
            } else if (statusFontStyleProperty.equalsIgnoreCase("italic")) {
                statusFontStyle = Font.ITALIC;
            } else if (statusFontStyleProperty.equalsIgnoreCase("bolditalic")) {
                // The two style constants are bit flags, so OR-ing them gives bold italic.
                statusFontStyle = Font.BOLD | Font.ITALIC;
            }
        }

        // The Font is built even if no installed family has this name; AWT then uses a default
        // face.
        statusFont = new Font(statusFontName, statusFontStyle, statusFontSize);
    }

    /**
     * With selectedOnly false, the transformation only matters through resultType, which is
     * computed but not otherwise used.
     */
    public Pattern(Workspace workspace, boolean selectedOnly,
        Transformation transformation) {

        super(workspace);

        // Order matters: optionsMenu in initMenus reads both _patDS and _canvas, and
        // setDrawStrategy needs the menu bar that initMenus creates.
        initStrategies();
        initWidgets();
        initMenus();

        // The window is not showing yet, so this only attaches the canvas and installs the
        // strategy's special menu; no redraw happens.
        setDrawStrategy(_patDS);

        // With selectedOnly, only thread or invocation result types change the initial view; any
        // other result type leaves the full pattern.
        // A drill down has no transformation: the selection's own type decides.
        DataAdapter resultType = transformation != null ? transformation.resultType()
            : Torrerio.selectionModel().type();
        if (selectedOnly) {
            // Thread results load the transformation's selected threads and reset the drawn area
            // before the window appears.
            if (resultType == ThreadDataAdapter.type()) {
                _patDS.loadSelectedThreads(transformation);
                _patDS.resetArea();
            }
        }

        addWindowListener(this);

        // Registration comes after _curDS is set, because the interestedIn checks compare event
        // subjects and sources with it.
        StatusEvent.register(this);
        UpdateEvent.register(this);
        SelectionEvent.register(this);
        WorkspaceChangeEvent.register(this);
        EOBEvent.register(this);

        // createGUI packs and shows the window, so the title, status and fit below run against a
        // visible canvas.
        createGUI();
        updateTitle();
        updateStatus();
        fitEverything();
        // The zoom around an invocation needs the shown window and must follow the fit above.
        if (selectedOnly && resultType == InvocationDataAdapter.type()) {
            _patDS.fuzzyZoomAround(transformation);
        }
    }

    /**
     * Button commands are checked first, then menu items by label. A menu label with no match
     * falls through to the focus request alone.
     */
    public void actionPerformed(ActionEvent event) {

        if (event.getActionCommand().equals(PREVIOUS_BURST)) {
            gotoPreviousBurst();
        } else if (event.getActionCommand().equals(NEXT_BURST)) {
            gotoNextBurst();
        } else if (event.getSource() instanceof MenuItem) {
            String label = ((MenuItem) event.getSource()).getLabel();
            if (label.equalsIgnoreCase(EXIT)) {
                // Returns before the focus request because shutdown disposes the window.
                shutdown();
                return;
            } else if (label.equals(HOME)) {
                fitEverything();
            } else if (label.equals(ZOOM_TO_SELECTED_BURST)) {
                zoomToSelectedBurst();
            } else if (label.equals(TOGGLE_ZOOM)) {
                _canvas.toggleZoom();
            } else if (label.equals(BOOKMARK_ZOOM)) {
                _canvas.bookmarkZoomConfiguration();
            } else if (label.equals(ZOOM_TO_MARK)) {
                _canvas.zoomToBookmarkConfiguration();
            } else if (label.equals(ZOOM_BACK)) {
                _canvas.zoomBack();
            } else if (label.equals(ZOOM_FORWARD)) {
                _canvas.zoomForward();
            } else if (label.equals(HELP)) {
                Torrerio.popupBrowser("refman/exec.htm");
            } else if (label.equals(COMPRESS_TIME)) {
                // Both time items keep the first factor at 1.0 and change only the second: 0.5 to
                // compress, 2.0 to expand. They zoom around the canvas's horizontal middle and
                // normalized top; for example, a width of 600 passes pixel 300 to normX.
                double x = _canvas.normX(_canvas.getSize().width / 2);
                _canvas.zoom(1.0, 0.5, x, _canvas.normY(0));
            } else if (label.equals(EXPAND_TIME)) {
                double x = _canvas.normX(_canvas.getSize().width / 2);
                _canvas.zoom(1.0, 2.0, x, _canvas.normY(0));
            }
        }

        _canvas.requestFocus();
    }

    /**
     * Builds new GridBagConstraints for each component so that settings never carry over between
     * calls, then adds the component to this window.
     */
    private void add(int x, int y, int w, int h, double wx, double wy, int fill,
        int anch, Insets inset, Component comp, GridBagLayout gridBag) {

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
     * Row 0 holds the framed scroller across five columns and takes all extra space. Row 1 holds
     * zoom in, zoom out, previous and next in columns 0 to 3 and the status label in column 4,
     * which alone has horizontal weight and so stretches.
     */
    private void createGUI() {

        GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);
        setBackground(Color.lightGray);

        setMenuBar(_menuBar);

        ShadowFramer sf = new ShadowFramer(_scroller, ShadowFramer.INSET);

        add(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH,
            GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0), sf, gridBag);

        add(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomIn, gridBag);

        add(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomOut, gridBag);

        add(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
            GridBagConstraints.WEST, new Insets(2, 4, 2, 0), _status, gridBag);

        add(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _previousBurst,
            gridBag);

        add(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _nextBurst,
            gridBag);

        // pack sizes the window from getPreferredSize, which this class fixes at 600 by 400; the
        // window is placed before show so it appears where setWindowLocation puts it.
        pack();
        setWindowLocation();

        show();
    }

    /**
     * Built on first call and reused afterwards.
     */
    private Menu fileMenu() {
        if (_fileMenu == null) {
            _fileMenu = new Menu(FILE);
            MenuItem exitItem = new MenuItem(EXIT);
            exitItem.addActionListener(this);
            _fileMenu.add(exitItem);
        }
        return _fileMenu;
    }

    /**
     * A live trace fits to its bursts, otherwise the whole time range is fitted; both paths clear
     * the burst focus.
     */
    void fitEverything() {
        if (Torrerio.traceIsLive()) {
            fitToBursts();
        } else {
            fitToTime();
        }
    }

    void fitToBursts() {
        _curDS.fitToBursts();
        _focusedBurst = null;
        updateTitle();
    }

    void fitToTime() {
        _curDS.fitToTime();
        _focusedBurst = null;
        updateTitle();
    }

    public Dimension getPreferredSize() {
        return new Dimension(600, 400);
    }

    /**
     * With no focus it starts at Burst.current() instead of stepping; with a focus it moves to the
     * next burst if there is one. Zoom and title change only when the focus changed, so at the
     * last burst a press does nothing. Example: no focus and current burst B3 gives focus B3 and a
     * zoom to B3.
     */
    void gotoNextBurst() {
        Burst currentFocus = _focusedBurst;
        if (currentFocus == null) {
            if (Burst.current() != null) {
                _focusedBurst = Burst.current();
            }
        } else if (currentFocus.getNextBurst() != null) {
            _focusedBurst = currentFocus.getNextBurst();
        }
        if (_focusedBurst != null && _focusedBurst != currentFocus) {
            _curDS.zoomToBurst(_focusedBurst);
            updateTitle();
        }
    }

    /**
     * Mirrors gotoNextBurst using getPreviousBurst, so at the first burst a press does nothing.
     */
    void gotoPreviousBurst() {
        Burst currentFocus = _focusedBurst;
        if (currentFocus == null) {
            if (Burst.current() != null) {
                _focusedBurst = Burst.current();
            }
        } else if (currentFocus.getPreviousBurst() != null) {
            _focusedBurst = currentFocus.getPreviousBurst();
        }
        if (_focusedBurst != null && _focusedBurst != currentFocus) {
            _curDS.zoomToBurst(_focusedBurst);
            updateTitle();
        }
    }

    /**
     * Refreshes the value bauble options and, with auto zoom on, zooms to and focuses the current
     * burst. The UpdateEvent posted on _curDS is accepted by this window's own interestedIn, so
     * handle(UpdateEvent) then updates the title and redraws.
     */
    public void handle(EOBEvent e) {
        _curDS.updateValueBaubleOptions();
        if (_autoZoomToBurst.getState()) {
            _curDS.zoomToBurst(Burst.current());
            _focusedBurst = Burst.current();
        }
        new UpdateEvent(_curDS).deliver();
    }

    /**
     * The selection menu is always rebuilt. The zoom happens only with auto zoom on and a burst
     * selection, and it leaves _focusedBurst unchanged.
     */
    public void handle(SelectionEvent e) {
        updateSelectedMenu();
        if (_autoZoomToBurst.getState()
            && e.model().type() == BurstDataAdapter.type()) {
            _curDS.zoomToSelectedBurst();
            updateTitle();
        }
    }

    /**
     * interestedIn lets through events from _curDS or its coloring strategy. Both refresh the
     * title, which shows the coloring name, but only events from _curDS reattach the strategy and
     * redraw.
     */
    public void handle(UpdateEvent e) {
        updateTitle();

        if (e.subject() == _curDS && _curDS != null) {
            setDrawStrategy(_curDS);
        }
    }

    /**
     * Structure and visual changes rebuild the selection menu, a rename calls titleChanged, and
     * other actions are ignored.
     */
    public void handle(WorkspaceChangeEvent e) {
        int action = e.action();
        switch (action) {
        case WorkspaceChangeEvent.STRUCTURE_CHANGE:
        case WorkspaceChangeEvent.VISUAL_CHANGE:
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

    /**
     * Built on first call; its single item opens the reference page through actionPerformed.
     */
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
     * The adding order fixes the menu bar order: File, Options, Zoom, the menu from
     * addSelectedMenu, then Help. setDrawStrategy appends the strategy's special menu after Help.
     */
    private void initMenus() {

        _menuBar = new MenuBar();
        _menuBar.setFont(new Font("Arial", Font.PLAIN, 12));

        _menuBar.add(fileMenu());
        _menuBar.add(optionsMenu());
        _menuBar.add(zoomMenu());
        addSelectedMenu();
        _menuBar.add(helpMenu());
    }

    private void initStrategies() {

        _patDS = new PatternDrawStrategy(this, new AwtMenuFactory(),
            workspace());
    }

    /**
     * The scroller and canvas refer to each other, so the canvas is built with the scroller and
     * then handed back to it.
     */
    private void initWidgets() {

        _scroller = new JCanvasScroller();
        _canvas = new JCanvas(_scroller);
        _scroller.setCanvas(_canvas);
        _canvas.setBackground(Color.white);

        _zoomIn = new Button("+");
        _zoomOut = new Button("-");

        _zoomIn.setActionCommand("+");
        _zoomOut.setActionCommand("-");

        _zoomIn.addActionListener(_canvas);
        _zoomOut.addActionListener(_canvas);

        _nextBurst = new Button(NEXT_BURST);
        _previousBurst = new Button(PREVIOUS_BURST);

        _nextBurst.setActionCommand(NEXT_BURST);
        _previousBurst.setActionCommand(PREVIOUS_BURST);

        _nextBurst.addActionListener(this);
        _previousBurst.addActionListener(this);

        _status = new StatusLabel(this);

        // Placeholder text until the constructor calls updateStatus.
        _status.setText("......");

        _status.setVisible(true);
        _status.invalidate();
        _status.setSize(100, 20);
        _status.show();
    }

    /**
     * Every end-of-burst event is accepted, whichever burst it concerns.
     */
    public boolean interestedIn(EOBEvent e) {
        return true;
    }

    /**
     * Only changes to the global selection model count; other selection models are ignored.
     */
    public boolean interestedIn(SelectionEvent e) {
        if (e.model() == Torrerio.selectionModel()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts events from the strategy or its coloring strategy, so a coloring change also updates
     * the title.
     */
    public boolean interestedIn(UpdateEvent e) {
        if ((e.subject() == _curDS)
            || (e.subject() == _curDS.getInvocationColoringStrategy())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only changes to the workspace this window was built with are handled.
     */
    public boolean interestedIn(WorkspaceChangeEvent e) {
        if (e.workspace() == workspace()) {
            return true;
        }
        return false;
    }

    /**
     * Only status events from the current strategy update the label.
     */
    public boolean interestedIn(StatusEvent e) {
        if (e.subject() == _curDS) {
            return true;
        }
        return false;
    }

    /**
     * Font scaling flips the canvas's own flag instead of reading the checkbox, then redraws. Auto
     * zoom writes the checkbox state back through setAutoZoomToBurst.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof CheckboxMenuItem) {
            String label = ((CheckboxMenuItem) e.getSource()).getLabel();
            if (label.equals(FONT_SCALING)) {
                _canvas.scalingFonts(!_canvas.scalingFonts());
                _canvas.redraw();
            } else if (label.equals(ZOOM_TO_BURST)) {
                boolean enabled = ((CheckboxMenuItem) e.getSource()).getState();
                setAutoZoomToBurst(enabled);
            }
        }
    }

    /**
     * Built on first call. Most items send their events to _patDS; only font scaling comes to this
     * window. The casts to Menu rely on the AwtMenuFactory and the strategy returning AWT menus.
     */
    private Menu optionsMenu() {

        if (_optionsMenu == null) {
            _optionsMenu = new Menu("Options");

            CheckboxMenuItem drawCollectedEmpty = new CheckboxMenuItem(
                "Draw Collected Objects Empty", false);
            drawCollectedEmpty.addItemListener(_patDS);
            _optionsMenu.add(drawCollectedEmpty);

            CheckboxMenuItem shortNames = new CheckboxMenuItem("Short Names",
                true);
            shortNames.addItemListener(_patDS);
            _optionsMenu.add(shortNames);

            MenuItem detectRepetition = new MenuItem("Detect All Repetitions");
            detectRepetition.addActionListener(_patDS);
            _optionsMenu.add(detectRepetition);
            MenuItem removeRepetition = new MenuItem(
                "Remove All Repetitions");
            removeRepetition.addActionListener(_patDS);
            _optionsMenu.add(removeRepetition);

            CheckboxMenuItem fontScaling = new CheckboxMenuItem(
                FONT_SCALING, _canvas.scalingFonts());

            // A MenuItem labelled "-" shows as a separator in AWT menus.
            _optionsMenu.add(new MenuItem("-"));
            _optionsMenu
                .add((Menu) _patDS.makeLiveValuesOptionsMenu());
            final String COLORING_STRATEGY_MENU_TITLE = "Coloring strategy";
            _optionsMenu
                .add((Menu) _patDS.getInvocationColoringStrategy()
                    .makeColoringStrategiesMenu(new AwtMenuFactory(),
                        COLORING_STRATEGY_MENU_TITLE));

            _optionsMenu.add(new MenuItem("-"));

            _optionsMenu.add(fontScaling);
            CheckboxMenuItem nonPropZoom = new CheckboxMenuItem(
                "Stretch while Zooming", _patDS.isNonPropZoom());
            nonPropZoom.addItemListener(_patDS);
            _optionsMenu.add(nonPropZoom);

            fontScaling.addItemListener(this);
        }
        return _optionsMenu;
    }

    /**
     * Sets the checkbox that the end-of-burst and selection handlers read.
     */
    public void setAutoZoomToBurst(boolean enabled) {
        _autoZoomToBurst.setState(enabled);
    }

    /**
     * Detaches the old strategy from the canvas and its special menu from the bar before attaching
     * the new one. handle(UpdateEvent) passes the same strategy, so its menu is swapped out and
     * back in and the canvas is redrawn. On the first call _curDS is null and nothing is removed.
     */
    private void setDrawStrategy(PatternDrawStrategy ds) {

        if ((_curDS != null) && (_specialMenu != null)) {
            _menuBar.remove(_specialMenu);
            _curDS.jcanvas(null);
        }

        _curDS = ds;
        _specialMenu = (Menu) _curDS.optionsMenu();
        if (_specialMenu != null) {
            _menuBar.add(_specialMenu);
        }
        _curDS.jcanvas(_canvas);
        // Redrawing is skipped until the window is showing; the constructor's later calls draw the
        // first view.
        if (isShowing()) {
            _curDS.redraw();

        }
    }

    /**
     * Unregisters from all five event kinds so no handler runs after disposal, closes the
     * strategy, then disposes the window.
     */
    public void shutdown() {
        super.shutdown();
        StatusEvent.unregister(this);
        UpdateEvent.unregister(this);
        SelectionEvent.unregister(this);
        WorkspaceChangeEvent.unregister(this);
        EOBEvent.unregister(this);
        if (_patDS != null) {
            _patDS.shutdown();
        }
        dispose();
    }

    /**
     * Returns the special menu, creating an empty one if none is set.
     */
    private Menu specialMenu() {
        if (_specialMenu == null) {
            _specialMenu = new Menu();
        }
        return _specialMenu;
    }

    /**
     * Shows the strategy's status in the label and copies it into the shared statusToCopy.
     */
    protected void updateStatus() {
        _status.setText(_curDS.status());
        statusToCopy = _curDS.status();
    }

    /**
     * Builds a name such as "T [Coloring C] [Burst B]", using the burst's string form, and passes
     * it to setName.
     */
    protected void updateTitle() {
        String title = _curDS.title();

        title = title
            + " [Coloring "
            + _curDS.getInvocationColoringStrategy().shortName()
            + "]";
        if (_focusedBurst != null) {
            title = title + " [Burst " + _focusedBurst + "]";
        }
        setName(title);
    }

    /**
     * Only the first activation moves focus to the canvas, so later activations keep whatever
     * focus the user left.
     */
    public void windowActivated(WindowEvent e) {
        if (!_windowopened) {
            _canvas.requestFocus();
            _windowopened = true;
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

    /**
     * Gives keyboard focus to the canvas each time an open event arrives.
     */
    public void windowOpened(WindowEvent e) {
        _canvas.requestFocus();
    }

    /**
     * Built on first call. Auto zoom reports to itemStateChanged and the other items report to
     * actionPerformed. Shortcuts are T for toggle, A for mark, M for zoom to mark, and the left
     * and right arrows for back and forward.
     */
    private Menu zoomMenu() {
        if (_zoomMenu == null) {
            _zoomMenu = new Menu("Zoom");
            MenuItem home = new MenuItem(HOME);
            _zoomMenu.add(home);
            _zoomMenu.add("-");

            _autoZoomToBurst = new CheckboxMenuItem(ZOOM_TO_BURST,
                DEFAULT_AUTO_ZOOM_TO_BURST);
            _zoomMenu.add(_autoZoomToBurst);
            _autoZoomToBurst.addItemListener(this);
            _zoomMenu.add("-");
            MenuItem toggleZoom = new MenuItem(TOGGLE_ZOOM);
            toggleZoom.setShortcut(new MenuShortcut(KeyEvent.VK_T));
            _zoomMenu.add(toggleZoom);
            _zoomMenu.add("-");
            MenuItem markZoom = new MenuItem(BOOKMARK_ZOOM, new MenuShortcut(
                KeyEvent.VK_A));
            _zoomMenu.add(markZoom);
            MenuItem zoomToMark = new MenuItem(ZOOM_TO_MARK,
                new MenuShortcut(KeyEvent.VK_M));
            _zoomMenu.add(zoomToMark);
            _zoomMenu.add("-");
            MenuItem zoomBack = new MenuItem(ZOOM_BACK, new MenuShortcut(
                KeyEvent.VK_LEFT));
            _zoomMenu.add(zoomBack);
            MenuItem zoomForward = new MenuItem(ZOOM_FORWARD,
                new MenuShortcut(KeyEvent.VK_RIGHT));
            _zoomMenu.add(zoomForward);
            _zoomMenu.add("-");
            MenuItem compressTime = new MenuItem(COMPRESS_TIME);
            _zoomMenu.add(compressTime);
            MenuItem expandTime = new MenuItem(EXPAND_TIME);
            _zoomMenu.add(expandTime);

            home.addActionListener(this);
            toggleZoom.addActionListener(this);
            markZoom.addActionListener(this);
            zoomToMark.addActionListener(this);
            zoomBack.addActionListener(this);
            zoomForward.addActionListener(this);
            compressTime.addActionListener(this);
            expandTime.addActionListener(this);
        }
        return _zoomMenu;
    }

    /**
     * Zooms to the given burst without changing _focusedBurst or the title.
     */
    public void zoomToBurst(Burst b) {
        _curDS.zoomToBurst(b);
    }

    /**
     * Zooms to the selected burst without changing _focusedBurst or the title.
     */
    public void zoomToSelectedBurst() {
        _curDS.zoomToSelectedBurst();
    }
}
