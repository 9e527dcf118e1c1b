/*
 * Adds a submenu to the given menu for each registered transformation that can transform the
 * current selection's type, and has OpenViewMenu fill each submenu with views for that
 * transformation.
 */
package torrerio.ui;

import java.util.Enumeration;

import torrerio.data.DataAdapter;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.tasks.TransformationRegistry;

/**
 * An optional menu with available transformations and their custom data views.
 */
public abstract class TransformationsMenu {


    /**
     * Build the menu
     */
    public static void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {
        // The type is read once, so every transformation is tested against the same type; submenus
        // follow the registry's enumeration order.
        DataAdapter selectionType = Torrerio.selectionModel().type();
        Object m = null;

        Enumeration transformations = TransformationRegistry.registry().elements();

        while (transformations.hasMoreElements()) {
            Transformation t = (Transformation) transformations.nextElement();

            if (t.canTransform(selectionType)) {
                m = factory.createMenu(t.name());
                factory.add(menu, m);
                OpenViewMenu.buildMenu(factory, workspace, m, true, t);
            }
        }
    }

}
