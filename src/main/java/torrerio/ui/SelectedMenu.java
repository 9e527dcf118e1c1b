package torrerio.ui;

import torrerio.data.SliceDataAdapter;
import torrerio.main.Torrerio;

/**
 * Builds a menu given the current selection.
 * The action of the menu is based on a selected element in a view, as
 * given by the selection model.
 * 
 */
public abstract class SelectedMenu {

    //The strings for the menu items.
    protected static final String DRILLDOWN = "Drill Down from Selected Items";
    protected static final String COMPUTE = "Show Information Related to Selected Items";
    protected static final String ADD_FILTER = "Filter on Selected Items";
    protected static final String CLEAR_FILTER = "Clear Filters on Selected Items";
    protected static final String SHOW_SIMILAR = "Show Similar Items";
    
    /**
     * Build the menu.
     * Set-up the menu items and assign their action to the current selection.
     * Menu is made from {@link OpenViewMenu} for drill downs,
     * {@link TransformationsMenu} for computations.
     * @param factory             Object that creates the menu items (either
     *                            system specific or not).
     * @param workspace           Workspace used for actions when the menu
     *                            is regular and not the result of menu
     *                            navigation.  Ignored otherwise
     * @param menu                Menu to add items to.
     */
    public static void buildMenu(MenuFactory factory, Workspace workspace,
                                 Object menu) {
    
        //Drill-down submenu
        Object drillDownMenu = factory.createMenu(DRILLDOWN);
        // Drill-down items with no transformation are checked against the selection type through
        // casts.
        OpenViewMenu.buildMenu(factory, workspace, drillDownMenu, true, null);
        factory.add(menu, drillDownMenu);
        // On an empty selection the whole submenu is disabled, even if some items inside were
        // enabled.
        if (Torrerio.selectionModel().isEmpty()) {
            factory.setEnabled(drillDownMenu, false);
        }
    
        //Transformations submenu
        Object transformationsMenu = factory.createMenu(COMPUTE);
        TransformationsMenu.buildMenu(factory, workspace, transformationsMenu);
        factory.add(menu, transformationsMenu);
        // Also disabled when TransformationsMenu added no items.
        if (Torrerio.selectionModel().isEmpty() ||
            factory.getItemCount(transformationsMenu) == 0) {
            factory.setEnabled(transformationsMenu, false);
        }
        
        // Slice-from-selection items go directly into this menu after a separator, and only when
        // the selection is not already slices.
        if (Torrerio.selectionModel().type() != SliceDataAdapter.type()) {
            //SliceFromSelection menu submenu
            factory.addSeparator(menu);
            SliceFromSelectionMenu.buildMenu(factory, workspace, menu);
        }
    }

}
