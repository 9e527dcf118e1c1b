package torrerio.ui;

import javax.swing.JMenuItem;

import torrerio.data.Slice;
import torrerio.main.Torrerio;

/**
 Provides the construction of menus for creating, modifying, and adding
 to slices using currently selected items.
 */

public abstract class SliceFromSelectionMenu {

	public static final String SLICE= "Slice";
	public static final String CREATE_SLICE= "Create a New Slice";
	public static final String CREATE_SLICE_FROM_ALL= "From Selected Items";
	public static final String CREATE_SLICE_FROM_EACH= "For Each Selected Item";
	public static final String CREATE_SLICE_FROM_COMPLEMENT= "That Excludes Selected Items";
	public static final String MODIFY_SLICE= "Limit an Existing Slice";
	public static final String ADD_TO_SLICE= "to Selected Items";
	public static final String EXCLUDE_FROM_SLICE= "to Exclude Selected Items";
	public static final String LIMIT_BASE_SLICE= "Limit Workspace to Selected Items";
		
	/** Configures the given menu for the given workspace */
	static public void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {
		Object m= null; // menu item
		// Limiting the workspace reuses the MODIFY_SLICE command on the workspace base slice, so
		// it narrows the base to the selected items.
		Object limitBaseMenuItem = 
			createMenuItem(factory,workspace,SliceFromSelectionMenu.LIMIT_BASE_SLICE,SliceFromSelectionMenu.MODIFY_SLICE,workspace.base());
		factory.add(menu,limitBaseMenuItem);
		
		// Create Slice sub-menu
		Object createMenu = factory.createMenu(SliceFromSelectionMenu.CREATE_SLICE);
		factory.add(menu,createMenu);
		
		// The label doubles as the command string that SliceFromSelectionAdapter matches on.
		m= createMenuItem(factory,workspace,SliceFromSelectionMenu.CREATE_SLICE_FROM_ALL,SliceFromSelectionMenu.CREATE_SLICE_FROM_ALL,null);
		factory.add(createMenu,m);
		
		m= createMenuItem(factory,workspace,SliceFromSelectionMenu.CREATE_SLICE_FROM_EACH,SliceFromSelectionMenu.CREATE_SLICE_FROM_EACH,null);
		factory.add(createMenu,m);
		
		// The items are already disabled and have no listener here. This also greys out the
		// submenu and the limit item so an empty selection offers nothing.
		if (Torrerio.selectionModel().isEmpty()) {
			factory.setEnabled(createMenu, false);
			factory.setEnabled(limitBaseMenuItem, false);
		}
	}
		
	/** Create and configure a menu item who's behavior is to 
	 create, modify or add to a slice. */
	private static Object createMenuItem(MenuFactory factory, Workspace workspace, String name, String command, Slice slice){
		// An item is always returned, so callers can add it without checking. It gets a listener
		// only if something is selected when the menu is built.
		Object menuItem= factory.createMenuItem(name);
			//create a menu item regardless of the state of the selection
		if (! Torrerio.selectionModel().isEmpty()) {
			//if there is selection, add a listener for selection events
			SliceFromSelectionAdapter action= new SliceFromSelectionAdapter(workspace,command,slice);
			factory.addActionListener(menuItem,action);
		} else //else there is no selection, disable the menu item.
			factory.setEnabled(menuItem,false);
		return menuItem;
	}

	/** Create a menu item, marked with a colored square indicating
	 * the slice's color */
	private static Object createSliceMenu(MenuFactory factory, Workspace workspace, Slice slice){
		Object menuItem= factory.createMenu(slice.name());
		if (slice != null) {
			//use a ColorIcon to show the color
			if (menuItem instanceof JMenuItem) {
				// The icon is set only when the factory produced a Swing item; other item types
				// keep no icon.
				ColorIcon icon= ColorIcon.createColorIcon(workspace.color(slice),(JMenuItem)menuItem);
				((JMenuItem)menuItem).setIcon(icon);
			}
		}
		return menuItem;
	}

}
