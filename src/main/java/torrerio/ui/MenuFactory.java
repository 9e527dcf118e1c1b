package torrerio.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/**
 * This interface defines methods needed to build menus.
 * 
 */
public interface MenuFactory {

    /**
     * Adds item to menu.
     */
    public void add(Object menu, Object item);

    /**
     * Adds ActionListener to item.
     */
    public void addActionListener(Object item, ActionListener listener);

    /**
     * Adds ItemListener to item.
     */
    public void addItemListener(Object item, ItemListener listener);
  
    /**
     * Adds separator to menu.
     */
    public void addSeparator(Object menu);

    /**
     * Builds menu based on <code>selected</code> state of given
     * <code>workspace</code> and <code>view</code>.
     */
    public void buildSelectedMenu(View view, Object menu, Workspace workspace);

    /**
     * Returns new menu item with graphical component corresponding
     * to a checkbox. Menu item displays <code>label</code>, and
     * <code>selected</code> denotes the initial state of the item.
     */
    public Object createCheckboxMenuItem(String label, boolean selected);

    /**
     * Returns new menu with given <code>label</code>.
     */
    public Object createMenu(String label);

    /**
     * Returns new menu item with given <code>label</code>.
     */
    public Object createMenuItem(String label);

    /**
     * Creates a new popup menu.
     */
    public Object createPopupMenu();

    /**
     * Returns <code>true</code> if checkbox menu is checked.
     */
    public boolean getCheckboxState(Object item);

    /**
     * Gets item from menu at position <code>index</code>.
     */
    public Object getItem(Object menu, int index);

    /**
     * Gets count of items in given <code>menu</code>.
     */
    public int getItemCount(Object menu);

    /**
     * Gets label of given <code>item</code>.
     */
    public String getLabel(Object item);

    /**
     * Is <code>item</code> graphical element corresponding to a checkbox?
     */
    public boolean isCheckbox(Object item);

    /**
     * Is item enabled?
     */
    public boolean isEnabled(Object item);

    /**
     * Is item a menu item?
     */
    public boolean isMenuItem(Object item);

    /**
     * Checks item.
     */
    public void setCheckboxState(Object item, boolean selected);

    /**
     * Enables or disables item.
     */
    public void setEnabled(Object item, boolean enabled);

    /** Sets the icon of item. AWT menu items have no icons, so by default nothing happens. */
    public default void setIcon(Object item, javax.swing.Icon icon) {}

    /**
     * Displays popup menu at given point relative to given component.
     */
    public void showPopupMenu(Object popup, Component invoker, int x, int y);
}
