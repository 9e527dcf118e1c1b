/*
 * Backs the MenuFactory interface with Swing, so menu-building code such as SliceFromSelectionMenu
 * handles menus and items as plain Objects. The create methods return new Swing components, and
 * every other method casts its arguments and delegates to them. A handle of the wrong type
 * therefore throws ClassCastException, except in add and addSeparator, which ignore containers
 * that are neither JMenu nor JPopupMenu.
 */
package torrerio.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
  Creates Swing JMenuItems. */

public class SwingMenuFactory implements MenuFactory {

	@Override
    public void add(Object menu, Object menuItem) {
		// The item must be a JMenuItem; since JMenu extends JMenuItem, submenus nest this way.
		if (menu instanceof JMenu)
			((JMenu)menu).add((JMenuItem)menuItem);
		else if (menu instanceof JPopupMenu)
			((JPopupMenu)menu).add((JMenuItem)menuItem);
	}

	@Override
    public void addActionListener(Object menuItem, ActionListener l) {
		((JMenuItem)menuItem).addActionListener(l);
	}

	@Override
    public void addItemListener(Object menuItem, ItemListener l) {
		((JCheckBoxMenuItem)menuItem).addItemListener(l);
	}

	@Override
    public void addSeparator(Object menu) {
		if (menu instanceof JMenu)
			((JMenu)menu).addSeparator();
		else if (menu instanceof JPopupMenu)
			((JPopupMenu)menu).addSeparator();
	}

	/**
	 * The workspace argument is unused; the view must be a SwingView, and it builds the menu from
	 * its own workspace.
	 */
	@Override
    public void buildSelectedMenu(View view, Object selectedMenu, Workspace workspace) {
		((SwingView)view).buildSelectedMenu((JMenu)selectedMenu);
	}

	@Override
    public Object createCheckboxMenuItem(String name, boolean checked) {
		return new JCheckBoxMenuItem(name,checked);
	}

	@Override
    public Object createMenu(String name) {
		return new JMenu(name);
	}

	@Override
    public Object createMenuItem(String name) {
		return new JMenuItem(name);
	}

	@Override
    public Object createPopupMenu() {
		return new JPopupMenu();
	}

	@Override
    public boolean getCheckboxState(Object menuItem) {
		return ((JCheckBoxMenuItem)menuItem).getState();
	}

	/**
	 * Accepts only a JMenu, not a popup.
	 */
	@Override
    public Object getItem(Object menu, int i) {
		return ((JMenu)menu).getItem(i);
	}

	@Override
    public int getItemCount(Object menu) {
		// Any container that is not a JMenu is taken to be a JPopupMenu, whose count includes
		// every child component.
		if (menu instanceof JMenu)
			return ((JMenu)menu).getItemCount();
		else
			return ((JPopupMenu)menu).getComponentCount();
	}

	@Override
    public String getLabel(Object checkboxItem) {
		return ((JCheckBoxMenuItem)checkboxItem).getText();
	}

	@Override
    public boolean isCheckbox(Object menuItem) {
		return (menuItem instanceof JCheckBoxMenuItem);
	}

	@Override
    public boolean isEnabled(Object menuItem) {
		return ((JMenuItem)menuItem).isEnabled();
	}

	@Override
    public boolean isMenuItem(Object object) {
		return object instanceof JMenuItem;
	}

	@Override
    public void setCheckboxState(Object menuItem, boolean b) {
		((JCheckBoxMenuItem)menuItem).setState(b);
	}

	/**
	 * Also works on submenus, since JMenu is a JMenuItem.
	 */
	@Override
    public void setEnabled(Object menuItem, boolean b) {
		((JMenuItem)menuItem).setEnabled(b);
	}

	@Override
    public void setIcon(Object menuItem, Icon icon) {
		((JMenuItem)menuItem).setIcon(icon);
	}

	/**
	 * x and y are in the coordinate space of comp.
	 */
	@Override
    public void showPopupMenu(Object popupMenu, Component comp, int x, int y) {
		((JPopupMenu)popupMenu).show(comp,x,y);
	}	
}
