/*
 * Chooses a display color for each invocation using one selected strategy, which is stored as an
 * index shared by the COLOR_BY_* constants and both name arrays. color() switches on that index.
 * Class, object and return-type modes hash a string through SpectrumColorMap, burst and numeric
 * return values are scaled into LinearColorMap, and the has-values and modified-fields modes use
 * fixed reds and grays. The checkbox menu built by makeColoringStrategiesMenu changes the index,
 * keeps the chosen box checked, and delivers an UpdateEvent so views redraw. appliesTo and
 * chooseColorToCompliment answer questions that depend on the current mode.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import torrerio.data.DataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.entities.Burst;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;
import torrerio.util.LinearColorMap;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.util.SpectrumColorMap;
import torrerio.values.Value;

public class InvocationColoringStrategy {
        
    /**
     * LIGHTGRAY marks an invocation with nothing to show for the mode (no values, a missing field
     * snapshot, a void return type), while the darker LESSLIGHTGRAY marks fields that were
     * captured but unchanged.
     */
    protected static final Color LIGHTGRAY = new Color(230,230,230);
    protected static final Color LESSLIGHTGRAY = new Color(180,180,180);
    
    /**
     * Both name arrays are indexed by the COLOR_BY_* constants, so their order must match them.
     * shortName() indexes this array, so a strategy of 6 or 7 throws
     * ArrayIndexOutOfBoundsException there.
     */
    static final String[] STRATEGY_NAMES_SHORT = {
        "by type",
        "by object",
        "by slice",
        "by burst",
        "by has values",  
        "by modified"
    };
    
    /**
     * The length of this array is numStrategies(), so it sets how many menu items are built. With
     * six entries, indices 6 and 7 get no menu item.
     */
    static final String[] STRATEGY_NAMES = {
        "by object's type",
        "by object",
        "by slice",
        "by burst",
        "RED when has values, GRAY if not",
        "RED when fields changed, GRAY if not"
        
    };
    static final int COLOR_BY_CLASS = 0;
    static final int COLOR_BY_OBJECT = 1;
    static final int COLOR_BY_SLICE = 2;
    static final int COLOR_BY_BURST = 3;
    static final int COLOR_BY_HAS_VALUES = 4;
    static final int COLOR_BY_MODIFIES_FIELDS = 5;
    static final int COLOR_BY_RETURN_TYPE = 6;
    static final int COLOR_BY_RETURN_VALUE = 7;

    static final int DEFAULT_OBJECT_COLOR_STRATEGY = COLOR_BY_CLASS;
    
    static final String DEFAULT_MENU_TITLE = "Color objects...";

    /**
     * The menu listeners write this package-private index, and color(), appliesTo, coloringBySlice
     * and shortName read it.
     */
    int _objectColoringStrategy = DEFAULT_OBJECT_COLOR_STRATEGY;
    
    /**
     * The class, object and burst modes answer true only for the object adapter, and every other
     * mode also accepts the message adapter. Both checks compare by reference against the type()
     * instances.
     */
    public boolean appliesTo (DataAdapter type) {
        switch (_objectColoringStrategy) {
            case COLOR_BY_CLASS: case COLOR_BY_OBJECT: case COLOR_BY_BURST:
                if (type == ObjectDataAdapter.type()) return true;
                return false;
            default: 
                if (type == ObjectDataAdapter.type() || 
                    type == MessageDataAdapter.type())
                    return true;
                return false;
        }
    }

    /**
     * In modified-fields mode red already means the fields changed, so a red previous choice is
     * swapped for blue. Any other mode or color is returned unchanged.
     */
    public Color chooseColorToCompliment (Color previousChoice) {
        if (_objectColoringStrategy == COLOR_BY_MODIFIES_FIELDS && previousChoice == Color.red) {
            return Color.blue;
        }
        else {
            return previousChoice;
        }
    }
        
    public Color color (Workspace workspace, Invocation inv) {
        switch (_objectColoringStrategy) {
            case COLOR_BY_CLASS:
                return colorByClass(inv);
            case COLOR_BY_OBJECT:
                return colorByObject(inv);
            case COLOR_BY_SLICE:
                return colorBySlice (workspace, inv);
            case COLOR_BY_BURST:
                // Burst id divided by the count of bursts so far gives a fraction: burst 3 of 12
                // maps to 0.25. The float casts keep that from truncating to 0. A count of 0
                // yields infinity or NaN instead of an exception.
                return LinearColorMap.color (
                    (float) inv.originatingBurst().getId() / 
                    (float) Burst.numBurstsSoFar());
            case COLOR_BY_HAS_VALUES: {
                    // The tree model is looked up by class name through Torrerio on every call, so
                    // it must already be registered there.
                    TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
                    if (treeModel.haveValuesForInvocation(inv))
                        return Color.red;
                    else 
                        return LIGHTGRAY;
                }
            case COLOR_BY_MODIFIES_FIELDS:
                Value fieldValuesAtEnter = inv.fieldValuesAtEnter();
                Value fieldValuesAtExit = inv.fieldValuesAtExit();
                // A missing snapshot on either side gives LIGHTGRAY, equal snapshots (by
                // Value.equals) give LESSLIGHTGRAY, and differing ones give red.
                if (fieldValuesAtEnter == null || fieldValuesAtExit == null)
                    return LIGHTGRAY;
                else if (fieldValuesAtEnter.equals(fieldValuesAtExit))
                    return LESSLIGHTGRAY;
                else
                    return Color.red;
            case COLOR_BY_RETURN_TYPE:
                // A void signature is light gray. Any other signature colors by the parsed
                // return-type name, and a signature that fails to parse is drawn black.
                if (SignatureParser.returnsVoid(inv.message().signature())) {
                    return LIGHTGRAY;
                }
                else {
                    try {
                        String returnType = SignatureParser.parseReturnType(inv.message().signature());
                        return SpectrumColorMap.color(returnType);
                    } catch (ParseException e) {
                        return Color.black;
                    }
                }
            case COLOR_BY_RETURN_VALUE: {
                    Value returnValue = inv.returnValue();
                    if (returnValue != null) {
                        if (returnValue.isNumeric()) {
                            Number numericValue = (Number) returnValue;
                            // Numeric values are scaled by 1/128, so a value of 64 maps to 0.5.
                            // Values outside 0 to 128 give fractions outside 0 to 1. The cast
                            // relies on numeric Values being Number instances.
                            return LinearColorMap.color(numericValue.floatValue()/128.0f);
                        }
                        else {
                            return SpectrumColorMap.color(returnValue.toString());
                        }
                    }
                    else {
                        // A null return value yields white in both branches, whatever the
                        // signature.
                        if (SignatureParser.returnsVoid(inv.message().signature())) {
                            return Color.white;
                        }
                        else {
                            return Color.white;
                        }
                    }                        
                }                           
            // Any other index prints diagnostics and then colors the same way colorByClass does.
            default: 
                System.err.println("FIXME, please define _objectColorStrategy"); 
                String clss = inv.object().instanceOf().toString();
                System.out.println("here");
                return SpectrumColorMap.color(clss);
        }       
    }
            
    public static Color colorByObject(Invocation inv) {
        return SpectrumColorMap.color(inv.object().fullName());
    }

    public static Color colorByClass(Invocation inv) {
        String clss = inv.object().instanceOf().toString();
        return SpectrumColorMap.color(clss);
    }

    public static Color colorBySlice(Workspace workspace, Invocation inv) {
        // Slice colors come from the workspace's filter mapping, so they change when that mapping
        // changes.
        return workspace.filterMapping().color(inv);
    }
        
    public boolean coloringBySlice() {
        if (_objectColoringStrategy == COLOR_BY_SLICE) return true;
        return false;
    }

    
    public Object makeColoringStrategiesMenu (MenuFactory factory) {        
        return makeColoringStrategiesMenu (factory, DEFAULT_MENU_TITLE);
    }
    
    public Object makeColoringStrategiesMenu (MenuFactory factory, String menuTitle) {
        Object m = factory.createMenu(menuTitle); 
        // The listeners capture this array so that each item can set the state of its siblings.
        Object[] menuItems = new Object[numStrategies()];
        for (int i = 0; i < numStrategies(); i++) {
            boolean isEnabled = i == _objectColoringStrategy;                
            Object colorBy = factory.createCheckboxMenuItem(STRATEGY_NAMES[i], isEnabled);
            menuItems[i] = colorBy;
            factory.add (m, colorBy);
            // Copying i into a final local gives each anonymous listener its own fixed index.
            final int currentI = i;
            factory.addItemListener (colorBy,
                new ItemListener() {
                    public void itemStateChanged (ItemEvent e) {
                        boolean enabled = factory.getCheckboxState(e.getSource());
                        // Checking an item adopts its index and unchecks every other item, so at
                        // most one box stays checked.
                        if (enabled) {
                            _objectColoringStrategy = currentI;
                            for (int j = 0; j < numStrategies(); j++) {
                                if (j != currentI) {
                                factory.setCheckboxState(menuItems[j], !enabled);
                                }
                            }
                        }
                        else {
                            // Unchecking the current item checks it again, so a click on the
                            // active strategy never leaves the menu with no checked box.
                            if (currentI == _objectColoringStrategy) {
                                factory.setCheckboxState(menuItems[currentI], true);
                            }
                            else {
                                System.err.println("just checking, but THIS SHOULDN't HAPPEN!!!");
                            }
                        }
                        // The event goes out after every change, including a re-check, so
                        // registered views recolor.
                        new UpdateEvent(InvocationColoringStrategy.this).deliver();
                    }
                }
            );
            
        }
        return m;
    }
    
    /**
     * The count comes from the long-name array, which sets both the menu size and the loop bounds
     * in the listeners.
     */
    public static int numStrategies() {
        return STRATEGY_NAMES.length;
    }

    public String shortName() {
        return STRATEGY_NAMES_SHORT[_objectColoringStrategy];
    }
}
