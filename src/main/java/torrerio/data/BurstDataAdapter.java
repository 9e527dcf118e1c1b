package torrerio.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import torrerio.entities.Burst;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.main.Torrerio;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * A DataAdapter for bursts; maps attributes of burst to burst values.
 */
public class BurstDataAdapter extends AbstractDataAdapter {

  /**
   * Labels for burst menu items
   */
  static final String MARK_AS_BUGGY_MENUITEM =
      "Mark selected bursts as buggy";
  /**
   * buildMenu picks the singular or plural label and prompt from the selection count.
   */
  static final String NAME_BURST_MENUITEM_SINGULAR =
      "Name selected burst";
  static final String NAME_BURST_MENUITEM_PLURAL =
      "Name selected bursts";
  static final String NAME_BURST_QUERY_MESSAGE_SINGULAR =
      "What should I call the selected burst?";
  static final String NAME_BURST_QUERY_MESSAGE_PLURAL =
      "What should I call the selected bursts?";
  static final String EXECUTION_VIEW_FOR_BURST_MENUITEM =
          "Show me an execution view just of this burst";

  /**
   * Which burst a row pertains to, or alternatively, the burst data item itself.
   */
  public static final int THIS = 0;

  /**
   * Beginning-of-burst time.
   */
  public static final int BOB_TIME = 1;

  /**
   * End-of-burst time.
   */
  public static final int EOB_TIME = 2;

  /**
   * Duration (in clock ticks) of the burst.
   */
  public static final int TIME_INTERVAL = 3;

  /**
   * Duration (in number of call events) of the burst.
   */
  public static final int NUM_EVENTS = 4;

  /**
   * Number of calls.
   */
  public static final int NUMCALLS = 5;

  /**
   * Burst ID (Global)
   */
  public static final int BURST_ID = 6;

  /**
   * Cumulative time
   */
  public static final int ELAPSED_TIME = 7;

  /**
   * Base time
   */
  public static final int BASE_TIME = 8;

  /**
   * Whether it's a buggy case
   */
  public static final int IS_BUGGY_CASE = 9;

  /**
   * Burst name
   */
  public static final int NAME = 10;

  /**
   * Total number of attributes a burst has
   */
  private static final int _numAttributes = 11;

  /**
   * The singleton
   */
  protected static BurstDataAdapter _type = new BurstDataAdapter();

  /**
   * Constructor is private so you can't construct instances of this class;
   * instead use the _type field for all purposes.
   */
  private BurstDataAdapter() {
    // This registers Burst with this adapter and makes attribute THIS (0) the burst itself.
    super(_numAttributes, "torrerio.entities.Burst", THIS);

    // Each index must be distinct and below _numAttributes (11). Call order does not matter,
    // because each call writes only its own slot.
    defineColumn(THIS, "burst", "torrerio.entities.Burst");
    defineColumn(BURST_ID, "burst ID", "java.lang.Integer");
    defineColumn(BOB_TIME, "start time", "java.lang.Long");
    defineColumn(EOB_TIME, "end time", "java.lang.Long");
    defineColumn(TIME_INTERVAL, "time interval", "java.lang.Long");
    defineColumn(NUM_EVENTS, "invocation interval", "java.lang.Integer");
    defineColumn(IS_BUGGY_CASE, "buggy?", "java.lang.Boolean");
    defineColumn(NAME, "name", "java.lang.String");
    // These three are slice-dependent and are answered only by the three-argument getValueAt. The
    // two-argument form returns null for them.
    defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
    defineColumn(ELAPSED_TIME, "cumulative time", "java.lang.Long", null, true);
    defineColumn(BASE_TIME, "base time", "java.lang.Long", null, true);

    // THIS, IS_BUGGY_CASE and BASE_TIME are defined but not offered in tables.
    _viewableAttributes =
            new int[] {BURST_ID, BOB_TIME, EOB_TIME, NAME,
                    TIME_INTERVAL, NUM_EVENTS, NUMCALLS, ELAPSED_TIME};
    // Each default must also appear in _viewableAttributes above.
    _defaultAttributes =
            new int[] {BURST_ID, BOB_TIME, EOB_TIME, ELAPSED_TIME};
  }

  /*
   * @see torrerio.data.DataAdapter#all()
   */
  public DataSet all() {
    // The set is tagged with the singleton adapter.
    return new DataSet(type(), Burst.allVector());
  }

  /*
   * @see torrerio.data.DataAdapter#buildMenu(torrerio.ui.MenuFactory, torrerio.ui.Workspace, Object)
   */
  public void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {

    factory.addSeparator(menu);
    final String nameBurstMenuString;
    final String nameBurstMessageString;
    // The count is read when the menu is built, not when the item is chosen. Zero or several
    // selections both get the plural wording.
    if (Torrerio.selectionModel().numberOfSelections() == 1) {
      nameBurstMenuString = NAME_BURST_MENUITEM_SINGULAR;
      nameBurstMessageString = NAME_BURST_QUERY_MESSAGE_SINGULAR;
    } else {
      nameBurstMenuString = NAME_BURST_MENUITEM_PLURAL;
      nameBurstMessageString = NAME_BURST_QUERY_MESSAGE_PLURAL;
    }
    Object nameBurst = factory.createMenuItem (nameBurstMenuString);
    factory.add (menu, nameBurst);
    factory.addActionListener (nameBurst, new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        // Walks the whole selection and skips anything that is not a Burst.
        Enumeration selectedElements = Torrerio.selectionModel().elements();
        while (selectedElements.hasMoreElements()) {
          Object selectedObject = selectedElements.nextElement();
          if (selectedObject instanceof Burst) {
            final Burst selectedBurst = (Burst) selectedObject;
            // One dialog opens per selected burst, each with the same prompt. Cancelling yields
            // null, which leaves the burst's name as it was.
            String name = JOptionPane.showInputDialog (workspace,
                                                       nameBurstMessageString,
                                                       nameBurstMenuString,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (name != null) {
              selectedBurst.setName(name);
            }
            // A change event is delivered once per burst handled.
            new WorkspaceChangeEvent(workspace, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();
          }
        }
      }
    });
  }

  /*
   * @see torrerio.data.AbstractDataAdapter#getValueAt(torrerio.data.Data, int)
   */
  public Object getValueAt(Data row, int attribute) {
    // A row that is not a Burst throws ClassCastException.
    Burst b = (Burst) row;
    switch (attribute) {
      case THIS:
        return b;
      case BURST_ID:
        return new Integer (b.getId());
      case BOB_TIME:
        return new Long(b.getStartTime());
      case EOB_TIME:
        return new Long(b.getEndTime());
      case TIME_INTERVAL:
        return new Long(b.timeDuration());
      case NUM_EVENTS:
        return new Integer(b.eventDuration());
      case IS_BUGGY_CASE:
        return new Boolean (b.isBuggyCase());
      case NAME:
        return b.getName();
      // SLICE_DEPENDENT properties are not obtainable with this.
      default:
        return null;
    }
  }

  /*
   * @see torrerio.data.AbstractDataAdapter#getValueAt(torrerio.data.Data, int, torrerio.data.Slice)
   */
  public Object getValueAt(Data row, int attribute, Slice slice) throws QueryEvaluationException {
    // Only the slice-dependent attributes are answered here. Every other attribute returns null.
    Burst b = (Burst) row;
    switch (attribute) {
      case NUMCALLS:
        return new Integer (b.getNumInvocationsInSlice(slice));
      case ELAPSED_TIME:
        return new Long(b.getTimeOnStackInSlice(slice));
      case BASE_TIME:
        return new Long(b.getCpuTimeInSlice(slice));
      default:
        return null;
    }
  }

  /*
   * @see torrerio.data.DataAdapter#typeName()
   */
  public String typeName() {
    return "Burst";
  }

  /*
   * @see torrerio.data.DataAdapter#pluralName()
   */
  public String pluralName() {
    return "Bursts";
  }

  /**
   * Singleton access method
   */
  public static BurstDataAdapter type() {
    return _type;
  }

}
