/*
 * Implements the toolkit-neutral menu interface by casting the opaque Object handles it is given
 * to AWT classes: menus to Menu, items to MenuItem, checkbox items to CheckboxMenuItem and popups
 * to PopupMenu. Handles should come from this factory's create methods, because a handle of
 * another kind makes the cast throw ClassCastException.
 */
package torrerio.ui;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/**
 * Implemention of MenuFactory for AWT components.
 */

public class AwtMenuFactory implements MenuFactory
{
  public AwtMenuFactory()
    { }

  public void add(Object menu, Object menuItem)
  { ((Menu) menu).add((MenuItem) menuItem); }

  public void addActionListener(Object o, ActionListener listener)
  { ((MenuItem) o).addActionListener(listener); }

  public void addItemListener(Object o, ItemListener listener)
  { ((CheckboxMenuItem) o).addItemListener(listener); }

  public void addSeparator(Object menu)
  { ((Menu) menu).addSeparator(); }

  /**
   * The view argument is ignored. The given menu is filled by the static AwtView helper from the
   * workspace.
   */
  public void buildSelectedMenu(View view, Object menu, Workspace workspace)
    { AwtView.buildSelectedMenu((Menu) menu, workspace); }  

  public Object createCheckboxMenuItem(String label, boolean state)
    { return new CheckboxMenuItem(label, state); }

  public Object createMenu(String label)
  { return new Menu(label); }

  public Object createMenuItem(String label)
  { return new MenuItem(label); }

  public Object createPopupMenu()
  { return new PopupMenu(); }

  public boolean getCheckboxState(Object o)
  { return ((CheckboxMenuItem) o).getState(); }

  /**
   * The index must lie between 0 and getItemCount(menu) minus 1.
   */
  public Object getItem(Object menu, int i)
  { return ((Menu) menu).getItem(i); }

  public int getItemCount(Object menu)
  { return ((Menu) menu).getItemCount(); }

  public String getLabel(Object o)
  { return ((MenuItem) o).getLabel(); }

  public boolean isCheckbox(Object o)
  { return (o instanceof CheckboxMenuItem); }

  public boolean isEnabled(Object o)
  { return ((MenuItem) o).isEnabled(); }

  public boolean isMenuItem(Object o)
  { return (o instanceof MenuItem); }

  public void setCheckboxState(Object o, boolean b)
  { ((CheckboxMenuItem) o).setState(b); }

  public void setEnabled(Object o, boolean b)
  { ((MenuItem) o).setEnabled(b); }

  public void showPopupMenu
    (Object popup, Component component, int x, int y)
  {
    // AWT's PopupMenu.show requires the popup's parent to contain the origin component, so the
    // popup is attached to that component first.
    component.add((PopupMenu) popup);
    ((PopupMenu) popup).show(component, x, y);
  }
}
