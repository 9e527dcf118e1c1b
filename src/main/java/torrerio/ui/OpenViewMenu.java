package torrerio.ui;

import java.util.Enumeration;

import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.ThreadDataAdapter;
import torrerio.main.Torrerio;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;

/**
 * Builds a submenu with items to open views.
 * Each action generates a new view depending on the selection in a specified
 * workspace or programatically depending on the specified transformation.
 * 
 */
public abstract class OpenViewMenu {

    //The strings for the menu items.
    private static final String HISTOGRAM = "Histogram";
    private static final String EXECUTION = "Execution";
    private static final String EXECUTIONPATTERN = "Execution Pattern";
    private static final String CALLTREE = "Call Tree";
    private static final String REFERENCEPATTERN = "Reference Pattern";
    private static final String TABLEVIEW = "Table";
    
    /**
     * Build the menu.
     * Set-up the menu items and assign their action depending on the arguments.
     * @param factory             Object that creates the menu items (either
     *                            system specific or not).
     * @param workspace           Workspace used for actions when the menu
     *                            is regular and not the result of menu
     *                            navigation.  Ignored otherwise.
     * @param menu                Menu to add items to.
     * @param drillDown           True if the menu is a drill-down menu (for
     *                            menu navigation), meaning the actions are
     *                            based on a selected element in a view (given 
     *                            by the selection model).
     *                            False if the menu is regular.
     * @param transformation      Transformation used for the action of the
     *                            menu items. Uses {@link Cast} when it is
     *                            <code>null</code> (the default).
     */
    public static void buildMenu(MenuFactory factory, Workspace workspace,
                                 Object menu, boolean drillDown, 
                                 Transformation transformation) {
        // Holds each item in turn between creating it and adding it to its menu.
        Object m = null;
    
        // The histogram submenu holds one item for objects and one for messages. The submenu is
        // enabled only if at least one of them is.
        Object histogramMenu = factory.createMenu(HISTOGRAM);
        factory.add(menu, histogramMenu);
            m = createMenuItem(factory, workspace, drillDown, 
                transformation, ObjectDataAdapter.type().pluralName(),
                View.HISTOGRAM,  ObjectDataAdapter.type());
            factory.add(histogramMenu, m);
            // Read right after creation, because createMenuItem disables any item it attaches no
            // action to.
            boolean aHistogramIsEnabled = factory.isEnabled(m);
            m = createMenuItem(factory, workspace, drillDown, 
                transformation, MessageDataAdapter.type().pluralName(),
                View.HISTOGRAM,  MessageDataAdapter.type());
            factory.add(histogramMenu, m);
            aHistogramIsEnabled = aHistogramIsEnabled || factory.isEnabled(m);
            factory.setEnabled(histogramMenu, aHistogramIsEnabled); 
            
        m = createMenuItem(factory, workspace, drillDown, transformation, 
                    EXECUTION, View.EXECUTION, ThreadDataAdapter.type());
        factory.add(menu, m);
        
        m = createMenuItem(factory, workspace, drillDown, transformation, 
                    EXECUTIONPATTERN, View.EXECUTION_PATTERN, 
                    InvocationDataAdapter.type());
        factory.add(menu, m);

        m = createMenuItem(factory, workspace, drillDown, transformation, 
                    CALLTREE, View.CALL_TREE, InvocationDataAdapter.type());
        factory.add(menu, m);
    
        m = createMenuItem(factory, workspace, drillDown, transformation, 
                    REFERENCEPATTERN, View.REFERENCE_PATTERN, 
                    ObjectDataAdapter.type());
        factory.add(menu, m);
        
        Object tableViewMenu = factory.createMenu(TABLEVIEW);
        factory.add(menu, tableViewMenu);
        // Adds one table item per adapter in the workspace schema, except invocation groups. The
        // workspace is dereferenced here in drill-down mode too, so it must be non-null in both
        // modes.
        for (Enumeration types = workspace.base().schema().adapters(); 
                                                   types.hasMoreElements(); ) {
            DataAdapter type = (DataAdapter) types.nextElement();
            if (type != InvocationGroupDataAdapter.type()) { 
                m = createMenuItem(factory, workspace, drillDown, 
                    transformation, type.pluralName(), View.TABLE,  
                    type);
                factory.add(tableViewMenu, m);
            }
        }
    }
    
    /**
     * Creates one item. It gets an OpenViewAdapter action if the view is allowed in the current
     * mode, and is disabled otherwise.
     */
    private static Object createMenuItem(MenuFactory factory, 
                                         Workspace workspace,
                                         boolean drillDown,
                                         Transformation transformation,
                                         String name, 
                                         int view,
                                         DataAdapter type) {
        Object menuItem = factory.createMenuItem(name);
        //Add an action or disable the item.
        //A cast might not be feasible depending on the selection.
        if (!drillDown && isVanillaOpenViewAllowed(view, type) ||
            drillDown && isOpenViewFromSelectedAllowed(view, type,
                                                       transformation)) {
            OpenViewAdapter action = new OpenViewAdapter(workspace, view, type,
                                                         drillDown, 
                                                         transformation);
            factory.addActionListener(menuItem, action);
        } else {
            factory.setEnabled(menuItem, false);
        }
        return menuItem; 
    }
    
    /**
     * Whether to enable an open view action based on the selection
     * (or on the transformation's result type).
     */
    public static boolean isOpenViewFromSelectedAllowed (int view,
                                                        DataAdapter type,
                                                        Transformation transformation) {
    
        //Disable if the selection forbids a specific view or a cast of a
        //  certain type.
        DataAdapter selectedType = 
            transformation != null ?
                transformation.resultType() :
                Torrerio.selectionModel().type();
        // Execution depends only on the selection: threads or invocations. Target type and
        // transformation do not matter. Histogram is refused when the selection is already
        // objects or messages.
        if (view == View.EXECUTION) {
            if (selectedType != ThreadDataAdapter.type() &&
                selectedType != InvocationDataAdapter.type()) return false;
            return true;
        } else if (view == View.HISTOGRAM &&
            (selectedType == ObjectDataAdapter.type() ||
             selectedType == MessageDataAdapter.type())) return false;
        // With no transformation, the selected type must be castable to the target type. With one,
        // the target must be exactly its result type.
        return transformation == null ?
            (Cast.isCastAllowed(selectedType, type)) :
            (type == transformation.resultType());
    }

    /**
     * Whether to enable an open view action: based on view and type.
     */
    public static boolean isVanillaOpenViewAllowed (int view, DataAdapter type) {
        
        //Disable if a specific view or a specific type is concerned
        if (type == InvocationGroupDataAdapter.type()) {
            // The view id is not consulted; only the invocation-group type is refused.
            return false;
        } else {
            return true;
        }
    }

}
