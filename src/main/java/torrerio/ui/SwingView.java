package torrerio.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.main.Torrerio;

/**
 The base class for displays that show the contents of the workspace.
 Subclasses of View display data contained in the workspace.
*/

public abstract class SwingView implements View, ActionListener {
	
	/** Name of this view */
	protected String _name;

	/** The workspace shown by this view */
	protected Workspace _workspace;
	
	/** true if a view should highlight the selected item, on every
	 selection event, otherwise, false */
	protected boolean _autoUpdateToSelection;
	
	/** true if the data displayed is 'live' or is dynamic and updating,
	 false otherwise. */
	protected boolean _liveUpdate;
	
	/** The JFrame inside which the view is shown */
	
	protected JFrame _frame;
	
	/** The JMenuBar from which this view is changed. */
	protected JMenuBar _menuBar;
	
	/** The Selected menu of this view */
	protected JMenu _selectedMenu;

	/** The Search menu of this view */
	protected JMenu _searchMenu;

	/** The Help menu of this view */
	protected JMenu _helpMenu;
	
	/** Constants used to create canonical menu labels */
	protected static final String HELP= "Help";
	protected static final String SELECTED= "Selected";
	protected static final String SEARCH= "Search";
		
	//----------------------------------------------------------------------------
	// View

	/** All subclasses MUST call this constructor */
					
	public SwingView(Workspace workspace) {
		super();
		_workspace = workspace;
		_name = new String("");
		// The frame asks this view for its preferred size, so an override of getPreferredSize in a
		// subclass sizes the frame.
		_frame= new SwingViewFrame(this,this);
		_autoUpdateToSelection= false;
		_liveUpdate= false;
		// This registration is undone only by shutdown.
		Torrerio.registerComponent(this);
		_workspace.addView(this);
	}
	
	/** If a menu item was selected then take an appropriate action */
	public void actionPerformed(ActionEvent e) {
		// Only the Help item is handled, and it is recognised by its text, so relabeling it stops
		// the browser from opening. Other menu sources fall through.
		if (e.getSource() instanceof JMenuItem) {
			String label = ((JMenuItem)e.getSource()).getText();
			if (label.equals(HELP)) 
				Torrerio.popupBrowser("index.htm");
		}
	}
	
	/** View menu helper; add the help menu - and update it */
	protected void addHelpMenu() {
		_helpMenu = new JMenu(HELP);
		// createGUI must run first, since a JFrame has no menu bar until one is set.
		getJFrame().getJMenuBar().add(_helpMenu);
		updateHelpMenu();
	}
	/** View menu helper; add the Selected menu - and update it */
	protected void addSelectedMenu() {
		_selectedMenu = new JMenu(SELECTED);
		// createGUI must run first, since a JFrame has no menu bar until one is set.
		getJFrame().getJMenuBar().add(_selectedMenu);
		updateSelectedMenu();
	}
	/** View menu helper; add the search menu - and update it */
	protected void addSearchMenu(Searchable provider) {
		_searchMenu = new JMenu(SEARCH);
		getJFrame().getJMenuBar().add(_searchMenu);
		updateSearchMenu(provider);
	}
	
	/** Interface - View
	 Returns true if a view should highlight the selected item, on every
	 selection event, otherwise, false. */
	public boolean autoUpdateToSelection(){
		return _autoUpdateToSelection;
	}
	/** Build a Swing version of the 'Selected' menu */
	public void buildSelectedMenu(JComponent menu) {
		SwingMenuFactory factory= new SwingMenuFactory();
		SelectedMenu.buildMenu(factory,workspace(),menu);
		}
		
	/** Build a variant of Swing version of the 'Search' menu */
	public void buildSearchMenu(JComponent menu, Searchable provider) {
		SwingMenuFactory factory= new SwingMenuFactory();
		SearchDialog.buildMenu(factory,workspace(),menu,provider);
	}

	/** Creates the menu bar of the frame */
	public void createGUI() {
		_menuBar = new JMenuBar();
		_menuBar.setBorderPainted( false );
		_frame.setJMenuBar(_menuBar);
	}
	/** Interface View */
	public void deiconify() {
		// Frame.setState needs Java 2. Older runtimes fall back to hiding or showing the window.
		if (Torrerio.isRunningJava2()) 
			getFrame().setState(Frame.NORMAL);
		else
			setVisible(true);
	}
	/** Interface View */
	public Frame getFrame() {
		return _frame;
	}
	
	public JFrame getJFrame() {
		return _frame;
	}
	
	/** Interface View */
	public Dimension getPreferredSize() {
			// This is the default frame size, because SwingViewFrame takes its preferred size from
			// here.
			return new Dimension(600,400);
	}
	
	/** Interface View */
	public void iconify() {
		if (Torrerio.isRunningJava2()) 
			getFrame().setState(Frame.ICONIFIED);
		else
			setVisible(false);
	}
	
	/** Interface View */
	public boolean liveUpdate(){
		return _liveUpdate;
	}
	
	/** Interface View */
	public String name() {
		return _name;
	}
	
	/** Interface View */
	public void setAutoUpdateToSelection(boolean b) {
		_autoUpdateToSelection = b;
	}
	
	/** Interface View */
	public void setComputationSlice(Slice slice) {
	}
	
	/** Interface View */
	public void setDataSetFromSlice(Slice slice){
	}

	/** Interface View */
	public void setLiveUpdate(boolean b){
		_liveUpdate = b;
	}
	
	/** Interface View */
	public void setName(String name) {
		_name = name;
		titleChanged();
	}
	
	/** Interface View */
	public void setVisible(boolean b) {
		_frame.setVisible(b);
	}
	
	/** Interface View */
	/**relocate view to the left and below existing views */
	public void setWindowLocation() {
		Point loc = Workspace.nextWindowLocation();
		getFrame().setLocation(loc.x,loc.y);
	}
	
	/** Interface View */
	public void shutdown() {
		// The view is unregistered before the frame is disposed.
		Torrerio.unregisterComponent(this);
		_frame.dispose();
	}

	/** A view-specific part of the title changed, update the frame */
	protected void titleChanged() {
		// The title reads as the view name with the workspace name in brackets, e.g. "Calls
		// [ws1]".
		getFrame().setTitle(_name + " [" + _workspace.getName() + "]" );
	}
	
	/** Helper to update the 'Help' menu */
	protected void updateHelpMenu() {
		JMenuItem m;
		// The menu is cleared before it is rebuilt, so repeated updates do not duplicate items.
		_helpMenu.removeAll();
		_helpMenu.add(m = new JMenuItem(HELP));
		m.addActionListener(this);
	}
	
	/** Helper to update the 'Selected' menu */
	protected void updateSelectedMenu() {
		// The menu is cleared before it is rebuilt, so the Selected menu reflects the current
		// selection without stacking old items.
		_selectedMenu.removeAll();
		buildSelectedMenu(_selectedMenu);
	}
	/** Helper to update the 'Search' menu */
	protected void updateSearchMenu(Searchable provider) {
		_searchMenu.removeAll();
		buildSearchMenu(_searchMenu, provider);
	}
	
	/** Interface View */
	public Workspace workspace() {
		return _workspace;
	}
}
