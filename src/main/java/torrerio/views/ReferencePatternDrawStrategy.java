package torrerio.views;

import java.awt.Button;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JArray;
import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.trace.Transceiver;
import torrerio.tree.ObjectEnumerator;
import torrerio.tree.ObjectEnumeratorData;
import torrerio.tree.SymObject;
import torrerio.ui.MenuFactory;
import torrerio.ui.View;
import torrerio.ui.Workspace;
import torrerio.util.SpectrumColorMap;

/** 
 * Views a pattern of object references.
 */
public class ReferencePatternDrawStrategy extends StdDrawStrategy implements
		ActionListener, GenerationHandler, ItemListener, KeyListener, SelectionHandler {

	static final boolean _NMMresearchyStuff = false;
	static final boolean _inTestingFeatures = Torrerio.advancedFeaturesEnabled();

	/** Color code the root types */
	Color JAVA_STACK_ROOT_COLOR = Color.green;
	Color JNI_LOCAL_ROOT_COLOR = Color.orange;
	Color JNI_GLOBAL_ROOT_COLOR = Color.red;
	Color THREAD_ROOT_COLOR = Color.blue;
	Color NATIVE_STACK_ROOT_COLOR = Color.gray;
	Color UNKNOWN_ROOT_COLOR = Color.black;
	Color MONITOR_ROOT_COLOR = Color.magenta;
	Color STICKY_CLASS_ROOT_COLOR = Color.yellow;

	public static final String ZOOM_IN = "+";
	public static final String ZOOM_OUT = "-";
	public static final String NEW_GEN = "New Generation";
	public static final String SELECTION = "Selected Items";
	public static final String SELECTION_NEW = "Selected Items in New Generation";
	public static final String ALL_NEW_CLASS_OBJECTS = "Class Objects in New Generation ";
	public static final String ALL_CLASS_OBJECTS = "All Class Objects";
	public static final String NON_JDK_OBJS = "Non-JDK and Non-Array Objects";
	public static final String NEW_NON_JDK_OBJS = "Non-JDK and Non-Array Objects in New Generation";
	public static final String NEW_GENERATION = "All Objects in New Generation";
	public static final String ROOTS = "Java and JNI Roots";
	public static final String EXPAND_OLD_CLASS = "Expand to Old and Class Objects";
	public static final String UNGROUPOBJECTS = Torrerio.advancedFeaturesEnabled() ? "Ungroup Objects Completely" : "Ungroup Objects";
	public static final String UNGROUP_OLD_VERSUS_NEW = "Ungroup Objects by Old versus New";
	public static final String REGROUPOBJECTS = "Regroup Objects";
	public static final String REGROUP_OLD_AND_NEW = "Regroup Old and New Objects";
	public static final String SELECT = "Select:";
	public static final String PRINT_REPORT = "Print Report to data.ctl";
	public static final String STARTWITH = "Start with";
	public static final String SORTMULT = "Sort by Number of References";

	static final String NEAR_TO_LEAKS = "Objects close to possible leak roots";
	static final String NEAR_TO_LEAKS_NONJDK = "Objects close to possible leak roots (non-JDK, non-root)";

	public static final String DIR_LEFT = "<<<";
	public static final String DIR_RIGHT = ">>>";

	// Zoom factor per key press
	protected static final double MAG_STEP = 2.0;

	// The mode in which the selection is done
	protected static final int NOSELECT = 0;
	protected static final int SELOBJ = 1;
	protected static final int SELCLASS = 2;
	protected static final int SELRANGE = 3;
	protected static final int SELNEWCLASSOBJS = 4;
	protected static final int SELROOTS = 5;
	protected static final int SELCLASSOBJS = 6;
	protected static final int SELNONJDKOBJS = 7;
	protected static final int SELNEWCLASS = 8;
	protected static final int SELNEWNONJDKOBJS = 9;
	protected static final int SELSELECTION = 10;
	protected static final int SELNEWSELECTION = 11;
	protected static final int NEAR_TO_LEAKS_MODE = 12;
	protected static final int NEAR_TO_LEAKS_NONJDK_MODE = 13;
	protected static final int FROM_DATASET_MODE = 14;

	// The max number of popup menu list items that may be listed
	protected static final int MAXPOPUPLEN = 10;

	static final int DEFAULT_MAX_DEPTH = 2;

	// Reciprocal edges are not detected; always false
	boolean reciprocalEdge(SymObject a, SymObject b) {
		return false;
	}

	private JObject _targetobj;
	private double _firstequalx = 0.0;
	private double _firstequaly = 0.0;
	private int _maxdepth = DEFAULT_MAX_DEPTH;
	private SymObject _viewroot;
	private SelectionModel _selectionmodel;
	private String _status = "";
	private String _title = "";

	// The direction of depth expansion (0 or 1), decides the arrow direction
	private int _direction = 0;

	// The current search mode
	private int _selectionmode = NOSELECT;

	// The currently selected object
	private SymObject _selobj = null;
	private SymObject _selectedPopupObj = null;

	// Should the sort be on number of references to an item [true] 
	// versus measured length [false]
	private boolean _sortMult = true;

	// Receives the printed report
	private Transceiver _transceiver;

	// Wether to draw details or only outline
	private boolean _hidedetails = true;

	// Background draw thread is stopped when this view is terminated
	private BgDrawingThread _bgDrawThread;
	private Object _toselection;
	private Object _toallobjects;
	private Object _tonewselection;
	private Object _tonewclassobjects;
	private Object _tonewgeneration;
	private Object _roots;
	private Object _tonewallobjects;

	static final byte FULL_TREE = 0;
	static final byte OLD_AND_CLASS_OBJECTS = 1;
	static final byte NEW_OBJECTS = 2;

	public static final boolean DEFAULT_SHOW_FINALIZERS = true;
	boolean _showFinalizers = DEFAULT_SHOW_FINALIZERS;

	public static final boolean DEFAULT_SPLIT_CLASS_OBJECTS_GLOBALLY = false;
	boolean _splitClassObjectsGlobally = DEFAULT_SPLIT_CLASS_OBJECTS_GLOBALLY;

	final MenuFactory _menuFactory;
	final View _view;

	boolean _known_suspectedLeakInterval = false;
	int _suspectedLeakInterval;
	Hashtable _suspectLeaks;
	/**
	 * These sentinels are compared by identity as markers in _suspectLeaks.
	 */
	static final Object POSSIBLE_LEAK = new Object();
	static final Object POSSIBLE_LEAK_POINTED_TO_BY_OLD = new Object();
	static final Color LEAK_COLOR  = Color.blue;
	private GenerationModel _gm;

	/**
	 * Creates a reference pattern draw strategy.
	 */
	public ReferencePatternDrawStrategy(View v, MenuFactory menuFactory, Workspace ws) {
		super(ws);
		initModels();
		SelectionEvent.register(this);
		// The background thread runs from construction; its redraws share _redrawMonitor with the
		// rebuild actions.
		_bgDrawThread = new BgDrawingThread(this, "BgDrawingThread_"+this);
		_bgDrawThread.start ();
		UpdateEvent.deliver(new UpdateEvent(this));
		_menuFactory = menuFactory;
		_view = v;
	}

	// AWT default implementation
	public void actionPerformed(ActionEvent event) {

		// New generation search
		if (event.getSource() instanceof Button) {

			String lbl = ((Button) event.getSource()).getLabel();
			if (lbl.equals(NEW_GEN)) {
				synchronized (_redrawMonitor) {
					_selectionmode = SELRANGE;
					_targetobj = null;
					searchRangePattern();
					expandAndDrawTree(true);
				}
			}
		} else if (_menuFactory.isMenuItem(event.getSource())) {
			String lbl = _menuFactory.getLabel(event.getSource());
			if (lbl.equals(SELECTION)) {
				synchronized (_redrawMonitor) {
					// Both selection entries use FROM_DATASET_MODE, not SELSELECTION. A later
					// rebuild then reuses the snapshot taken by rememberCurrentRoot rather than
					// whatever is selected by then.
					_selectionmode = FROM_DATASET_MODE;
					_targetobj = null;
					searchSelection(null, false);
					rememberCurrentRoot();
					expandAndDrawTree(true);
				}
			} else if (lbl.equals(SELECTION_NEW)) {
				synchronized (_redrawMonitor) {
					_selectionmode = FROM_DATASET_MODE;
					_targetobj = null;
					searchSelection(null, true);
					rememberCurrentRoot();
					expandAndDrawTree(true);
				}
			} else if (lbl.equals(NEW_GENERATION)) {
				startWithAllNewObjects();
			} else if (lbl.equals(ALL_NEW_CLASS_OBJECTS)) { 
				startWithAllNewClassObjects();
			} else if (lbl.equals(ROOTS)) {
				startWithRoots();
			} else if (lbl.equals(ALL_CLASS_OBJECTS)) {
				startWithAllClassObjects();
			} else if (lbl.equals(NON_JDK_OBJS)) {
				startWithNonJdkObjects();
			} else if (lbl.equals(NEAR_TO_LEAKS)) {
				startWithNearbyLeaks(false);
			} else if (lbl.equals(NEAR_TO_LEAKS_NONJDK)) {
				startWithNearbyLeaks(true);
			} else if (lbl.equals(NEW_NON_JDK_OBJS)) {
				startWithNewNonJdkObjects();
			} else if (lbl.equals(PRINT_REPORT)) {
				printReport (_viewroot, 0);
			} else if (lbl.startsWith("  ")) {
				if (_selectedPopupObj == null)
					return;
				int nractobj = _selectedPopupObj.numberOfActualObjects();
				for (int i = 0; i < nractobj && i < MAXPOPUPLEN; i++) {
					JObject o = _selectedPopupObj.actualObject(i);
					JClass cl = o.instanceOf();
					String strclass = "";
					if (cl != null)
						strclass = cl.shortName();
					if (lbl.startsWith(strclass + "." + o + " ", 4)) {
						_selectionmodel.select(o);
						break;
					}
				}
			} else if (lbl.equals(UNGROUPOBJECTS) || lbl.equals(UNGROUP_OLD_VERSUS_NEW)) {
				if (_selectedPopupObj == null)
					return;
				synchronized (_redrawMonitor) {
					SymObject parent = _selectedPopupObj.parentSymObject();
					JClass cl = _selectedPopupObj.instanceOf();
					if (parent != null && cl != null) {
						status("Ungrouping...");
						if (lbl.equals(UNGROUP_OLD_VERSUS_NEW))
							parent.ungroupByOldVersusNewest(cl);
						else
							parent.ungroup(cl);
						// After ungrouping, the parent is marked unsorted, so drawTree regroups
						// its children lazily. Only a parent without a class, such as the view
						// root, is regrouped by itself here.
						parent.unsort();
						if (parent.instanceOf() == null) {
							status("Sorting...");
							groupSelfByClass(parent);
						}
					}
					drawTree();
				}
			} else if (lbl.startsWith(REGROUPOBJECTS) || lbl.equals(REGROUP_OLD_AND_NEW)) {
				if (_selectedPopupObj == null)
					return;
				synchronized (_redrawMonitor) {
					SymObject parent = _selectedPopupObj.parentSymObject();
					JClass cl = _selectedPopupObj.instanceOf();
					if (parent != null && cl != null) {
						status("Regrouping...");
						if (lbl.equals(REGROUP_OLD_AND_NEW))
							parent.regroupByOldVersusNewest(cl);
						else
							parent.regroup(cl);
						parent.unsort();
						if (parent.instanceOf() == null) {
							status("Sorting...");
							groupSelfByClass(parent);
						}
					}
					drawTree();
				}
			}
		}
		// Focus returns to the view so that the zoom keys keep working after a menu action.
		requestFocus();
		UpdateEvent.deliver(new UpdateEvent(this));
	}

	/* Called by BgDrawingThread to redraw old tree 
	 */
	public void bgRedraw() {
		synchronized (_redrawMonitor) {
			JCanvas c = jcanvas();
			if (c == null) 
				return;
			status("Rendering tree...");
			c.clear();

			drawTreeDepthBorder();

			// draw the tree twice - first with details hidden...
			if (_viewroot != null) {
				// The tree is drawn twice. The first pass runs with details hidden: it lays out
				// positions and, when a leak interval is set, marks depth-1 nodes as
				// POSSIBLE_LEAK. The second pass draws everything. drawTree visits children before
				// their parent, so in that pass the deeper nodes upgrade their depth-1 ancestor to
				// POSSIBLE_LEAK_POINTED_TO_BY_OLD before the ancestor is labelled. Dropping the
				// first pass loses the leak labels.
				_hidedetails = true;
				// The grey column behind the legend is 7 * 32 - 12 = 212 pixels wide.
				c.fill3DRect(10, 30, 7 * cellWidth () - 12, height () - 30, Color.lightGray);
				// The root starts one cell left of 0, so its children land at x 96.
				// subtreeContains compensates for this offset.
				drawTree(_viewroot, 0, -cellWidth(), titleMargin());
				
				//...last with details shown
				_hidedetails = false;
				drawTree(_viewroot, 0, -cellWidth(), titleMargin());
			}

			drawLegend();
			Toolkit.getDefaultToolkit().sync();
			c.refresh();
			status("");
			return;
		}
	}

	/* Returns the height of a cell in this draw strategy
	 */
	protected int cellHeight() {
		return 32;
	}

	/* Returns the width of a cell in this draw strategy
	 */
	protected int cellWidth() {
		return 32;
	}

	protected void collapseAllNodes (SymObject o) {
		o.collapsed(true);
		int fanout = o.numberOfSymObjects();
		for (int i = 0; i < fanout; i++) {
			SymObject kid = o.symObject(i);
			collapseAllNodes(kid);
		}
	}
	protected int depth(SymObject o) {
		if (o == null)
			return 0;

		int maxdepth = 0;
		int fanout = o.numberOfSymObjects();
		if (!o.collapsed()) {
			for (int i = 0; i < fanout; i++) {
				SymObject kid = o.symObject(i);
				maxdepth = Math.max(depth(kid), maxdepth);
			}
		}
		// A collapsed node counts as one level.
		return maxdepth + 1;
	}

	/* Returns the present drawing mode.
	**/
	public int direction() {
		return _direction;
	}

	/* Sets the draw mode to dir and rebuilds the current view.
	 */
	public void direction(int dir) {
		synchronized (_redrawMonitor) {
			_direction = dir;

			switch (_selectionmode) {
				case SELRANGE:
					searchRangePattern(); break;
				case SELNEWCLASSOBJS:
					searchRangeClassPattern(); break;
				case SELROOTS:
					searchRootsPattern(); break;
				case SELCLASSOBJS:
					searchClassObjectsPattern(); break;
				case SELNONJDKOBJS:
					searchNonJDKObjectsPattern(); break;
				case SELNEWNONJDKOBJS:
					searchNewNonJDKObjectsPattern(); break;
				case SELSELECTION:
					searchSelection(null, false); break;
				case SELNEWSELECTION:
					searchSelection(null, true); break;
				case NEAR_TO_LEAKS_MODE:
					searchForNearbyLeaks(false, false); break;
				case NEAR_TO_LEAKS_NONJDK_MODE:
					searchForNearbyLeaks(false, true); break;
				case FROM_DATASET_MODE:
					searchDataSet(); break;
				default:
					// Modes without a search of their own keep their current root but are still
					// re-expanded below.
					System.err.println("ReferencepatterndrawStratey: direction () not implemented");
			}
			expandAndDrawTree(true);
		}
		UpdateEvent.deliver(new UpdateEvent(this));
	}

	/* Draws the legend of the reference tree onto the screen.
	 */
	protected void drawLegend() {
		JCanvas c = jcanvas();
		if (c == null)
			return;

		if (_viewroot != null) {
			int nract = _viewroot.numberOfActualObjects();
			// An empty root draws neither the summary nor the colour legend.
			if (nract < 1)
				return;

			// Draw "Legend" and summarize
			switch (_selectionmode) {
				case SELRANGE:
					c.drawString("All Objects in New Generation ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELNEWCLASSOBJS:
					c.drawString("Class Objects in New Generation  ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELROOTS:
					c.drawString("Roots ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELCLASSOBJS:
					c.drawString("All Class Objects ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELNONJDKOBJS:
					c.drawString("Non-JDK and Non-Array Objects ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELNEWNONJDKOBJS:
					c.drawString("Non-JDK and Non-Array Objects in New Generation ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELSELECTION:
					c.drawString("Selected Items ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case SELNEWSELECTION:
					c.drawString("Selected Items in New Generation ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case NEAR_TO_LEAKS_MODE:
					c.drawString(NEAR_TO_LEAKS+" ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case NEAR_TO_LEAKS_NONJDK_MODE:
					c.drawString(NEAR_TO_LEAKS_NONJDK+" ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				case FROM_DATASET_MODE:
					c.drawString("From previous selection ("+nract+" objs)", 16.0, 45.0, Color.black);
					break;
				default:
					c.drawString(" ("+nract+" objs)", 16.0, 45.0, Color.black);
			}

			// Draw the legend 
			drawRootTypeLegend(16,47);
		}
	}

	/* Draws the color legend of the root types onto the screen.
	 */
	void drawRootTypeLegend (int x1, int y1) {
		JCanvas c = jcanvas();
		if (c == null)
			return;

		// Legend ovals are 8 by 8 pixels. Each row is 12 pixels below the last, for eight rows.
		int ovalWidth = cellWidth() / 4;
		int ovalHeight = cellHeight() / 4;
		int xDistanceBetweenOvalAndString = ovalWidth + 4;
		int yDistanceBetweenOvals = ovalHeight + 4;
		int x2 = x1 + xDistanceBetweenOvalAndString;
		int y2 = y1 + ovalHeight;
		
		// draw the color legend
		c.fillOval(x1, y1, ovalWidth, ovalHeight, UNKNOWN_ROOT_COLOR);
		c.drawString("Unknown Root Source", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, MONITOR_ROOT_COLOR);
		c.drawString("Entered Monitors", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, STICKY_CLASS_ROOT_COLOR);
		c.drawString("System Classes", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, NATIVE_STACK_ROOT_COLOR);
		c.drawString("Native Stacks", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, JAVA_STACK_ROOT_COLOR);
		c.drawString("Java Stacks", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, THREAD_ROOT_COLOR);
		c.drawString("Thread Blocks", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, JNI_LOCAL_ROOT_COLOR);
		c.drawString("JNI Local", x2, y2, Color.black);
		y1 += yDistanceBetweenOvals; y2 += yDistanceBetweenOvals;
		c.fillOval(x1, y1, ovalWidth, ovalHeight, JNI_GLOBAL_ROOT_COLOR);
		c.drawString("JNI Global", x2, y2, Color.black);
	}

	void handleLeakDetectionForObject (SymObject o, double x, double y, int depth) {
		if (depth == 1) {
			if (_hidedetails) {
				// detail hidden pass
				if (Math.abs(_suspectedLeakInterval - o.numberOfActualObjects ()) < 3) {
					_suspectLeaks.put (o, POSSIBLE_LEAK);
				}
			} else {
				if (_suspectLeaks.get (o) == POSSIBLE_LEAK_POINTED_TO_BY_OLD) {
					JCanvas c = jcanvas();
					if (c == null)
						return;
					double canvasTop = c.visibleTop();
					if (y + cellHeight() < canvasTop)
						return;
					int yIntervalBetweenSymObjs = (cellHeight()*3)/8;
					c.drawString("leak? ---->", (x - cellWidth()*2), (y + yIntervalBetweenSymObjs), LEAK_COLOR);
				}
			}
		} else {
			SymObject leaky = recursivelyPointsToPossibleLeak (o);	// going "up" the tree 
			if (leaky != null) {
				_suspectLeaks.put (leaky, POSSIBLE_LEAK_POINTED_TO_BY_OLD);
			}
		}
	}

	/* Draws a single symbolic object into the tree drawing.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	protected void drawObject(SymObject o, double x, double y) {
		JCanvas c = jcanvas();
		if (c == null)
			return;

		double canvasTop = c.visibleTop();
		if (y + cellHeight() < canvasTop)
			return;

		{
			String shortname = "";
			Color col = Color.black;
			if (o.instanceOf() != null) {
				col = SpectrumColorMap.color(o.instanceOf().toString());
				shortname = o.instanceOf().shortName();
				
				// Names longer than 14 characters are cut to 13. A 20-character name shows its
				// first 13 characters.
				if (shortname.length() > 14)
					shortname = shortname.substring(0, (13));

				// Mark array classes with a leading [
				if (o.instanceOf() instanceof JArrayClass)
					if (shortname.charAt(0) != '[')
					shortname = "["+shortname;
			}
			String objstatus = "";
			int nract = o.numberOfActualObjects();
			int nroldrefs = numberOfOldObjects(o);
			int nrclassobj = numberOfClassObjects (o);
			if (numberOfUnregisteredObjects (o) > 0) {
				objstatus = " ?";
			}
			Color strcol = Color.black;
			// Old objects win over leak marking, and leak marking wins over finalizable chains.
			// Only the first matching colour applies.
			if (nroldrefs > 0) {
				strcol = Color.red;
			} else if (_known_suspectedLeakInterval &&
					_suspectLeaks.get (o) == POSSIBLE_LEAK_POINTED_TO_BY_OLD) {
				strcol = LEAK_COLOR; 
			} else if (showFinalizers() == false && o.isChainedFinalizable()) {
				strcol = Color.blue;
			}

			// Draw object selection indicator
			if (o.isSelected()) {
				// The yellow box behind a node shows that it is selected.
				c.fill3DRect(x + (3*cellWidth())/8, y - 4, cellWidth() * 3/4 + 10, cellHeight()+4, Color.yellow);
			}

			// Optionally draw root indicator
			Color rootIndicatorColor = o.getRootIndicatorColor (this);
			if (rootIndicatorColor != null) {
				c.fillOval(x + cellWidth() / 4, y, (3*cellWidth())/8, (3*cellHeight()) / 8, rootIndicatorColor);
			}

			// Draw object text
			if (c.yscale() >= 0.5) {
				o.parentSymObject();
					// Text is drawn only while the vertical scale is at least 0.5.
					String str = nract + " " + shortname;
					c.drawString(str, x + 11*cellWidth()/8, y + (cellHeight() / 4)+4 , strcol);
					if (nroldrefs > 0) {
						c.drawString("("+nroldrefs+" old)", x + 11*cellWidth()/8, y + (11 * cellHeight() / 16)+4, Color.red);
					}
			}

			// Draw a second box behind if there are several objects
			if (nract > 1) {
				// A second, offset box shows that the node groups several objects.
				c.fill3DRect(x + (3*cellWidth())/8 + 6, y, (3*cellWidth())/4, (3*cellHeight ()) / 4, col);
			}

			// Draw box representing class of object, a diamond for class objects
			if (nrclassobj > 0) {
				// A diamond marks a node holding at least one class object.
				c.fill3DDiamond(x + 2 + (3*cellWidth())/8, y + 4, (3*cellWidth())/4 , (3*cellHeight ()) / 4, col);
			}
			else {
				c.fill3DRect(x + 2 + (3*cellWidth())/8, y + 4, (3*cellWidth())/4 , (3*cellHeight ()) / 4, col);
			}

			// The expander is shown while children are not yet known (unsorted) or when there are
			// children.
			if ((!(o.sorted()))||(o.numberOfSymObjects() > 0)) {
				// Draw expander box
				c.drawRect(x, y + (3*cellHeight() / 16)+4, (3*cellWidth()/8) , (3*cellHeight ()) / 8, Color.black);
	
				// Draw horizontal separator
				c.drawLine(x + 2, y + (3*cellHeight() / 8)+4, x + (3*cellWidth() / 8)-2, y + (3*cellHeight ()) / 8 + 4, Color.black);
		
				// Draw '+' if there are hidden children
				if (o.collapsed()) {
					// The vertical stroke turns the '-' into a '+' for collapsed nodes.
					c.drawLine(x + (3 * cellWidth() / 16), y + (3 * cellHeight() / 16)+6, x + (3 * cellWidth() / 16), y + (9 * cellHeight() / 16)+2, Color.black);
				}
			}
		}
	}

	/* Expands the object tree up to the maximum depth and resets the drawing area.
	 */
	protected void drawTree() {
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Expanding reference tree...");
		}
		if (_viewroot != null) {
			expandTree(_viewroot, 0);
		}
		if (c != null) {
			status("");
			resetArea();
			endCursorFeedback(c);
		}
	}

	/* Draws a subtree into the canvas at the provided offset
	 * @param offx the x offset relative to the drawable area
	 * @param offy the y offset relative to the drawable area
	 */
	protected double drawTree(SymObject o, int depth, double offx, double offy) {

		JCanvas c = jcanvas();
		// A pending redraw (dirty flag) abandons this pass, and a missing canvas draws nothing.
		// Either way the height is 0.
		if (isDirty() || c == null || o == null)
			return 0.0;

		// Subtrees starting below the visible area are neither positioned nor drawn. Returning 0
		// lets the parent stop accumulating their height.
		if (offy > c.visibleBottom())
			// offscreen; not worth repeating
			return 0.0;

		// When finalizers are hidden, nodes in a finalizable chain are treated as collapsed.
		boolean collapsed = o.collapsed() || (( (showFinalizers() == false)
				&&(o.instanceOf() != null) && o.isChainedFinalizable ()));
		o.x = offx;
		o.y = offy;

		double incy = 0; // Accumulated depth of subtree (sub-)rooted at o

		// Only paint subtree if not collapsed
		if (!collapsed) {
			if (!o.sorted()) {
				groupChildrenByClass(o);
			}
			// Plot all children
			int fanout = o.numberOfSymObjects();
			for (int i = 0; i < fanout; i++) {
				SymObject kid = o.symObject(i);

				if ((showFinalizers() == false)
						&&(kid.isJavaLangRefFinalizer())) {
				} else {
					boolean recipEdge = reciprocalEdge (o,kid);
					// reciprocalEdge always returns false, so every child passes and
					// parentSymObject() is never called. That matters for nodes whose parent is
					// null.
					if ((recipEdge == false) || (o.parentSymObject ().matches (kid) == false)) {
						// Arrows are drawn only from nodes that have a class, so the grouping root
						// gets none.
						if (o.instanceOf() != null) {
							if (recipEdge) {
								c.drawDoubleArrow(offx + cellWidth()*9/8+6, offy + cellHeight()*3/8+4, offx + cellWidth()*4, offy + incy + cellHeight()*3/8+4, Color.black);
							} else if (_direction == 1) {
								// Direction 1 points the arrow from this node to the child.
								c.drawArrow(offx + cellWidth()*9/8+6, offy + cellHeight()*3/8+4, offx + cellWidth()*4, offy + incy + cellHeight()*3/8+4, Color.black);
							} else if (_direction == 0) {
								// Direction 0 points the arrow from the child back to this node.
								c.drawArrow(offx + cellWidth()*4, offy + incy + (cellHeight()*3)/8+4, offx + cellWidth()*9/8+6, offy + cellHeight() * 3/8+4, Color.black);
							}
						}
						// Each child is placed below the accumulated height of its earlier
						// siblings.
						incy += drawTree(kid, depth + 1, offx + cellWidth()*4, offy + incy);
					}
				}
			}
		}
		// A leaf, or a collapsed node, still takes one cell height (32 pixels).
		if (incy == 0.0) {
			incy = cellHeight();
		}

		// The view root is a grouping node and is never drawn itself. Its children appear 4 cells
		// to the right, at x = -32 + 128 = 96.
		if (o != _viewroot && !_hidedetails) {
			drawObject(o, offx, offy);
		}
		// The _suspectLeaks table exists only after setSuspectedLeakInterval has run, so this flag
		// must guard every use of the table.
		if (_known_suspectedLeakInterval) {
			handleLeakDetectionForObject (o, offx, offy, depth);
		}

		// Draw circular indicator
		if (!_hidedetails) {
			// The tree is searched from the root for every node drawn. A later duplicate gets
			// either a blue link to its first occurrence or a short up-arrow.
			SymObject firstequal = firstEqualSymObject(_viewroot, o);
			if (firstequal != null && firstequal != o) {
				if (o.circularVisible()) {
					// draw a circular link to the first symobj that matches this o.. 
					c.drawLine(offx + cellWidth()*3/16, offy + (3*cellHeight() / 16)+4, offx + cellWidth()*3/16, offy - cellHeight()/8 + 4, Color.blue);
					if (_direction == 1) {
						// The link target depends on arrow direction: the right of the first box
						// in mode 1, the left of it otherwise.
						c.drawArrow(offx + cellWidth()*3/16, offy - cellHeight()/8 + 4, firstequal.x + 11*cellWidth()/8, firstequal.y +3* cellWidth()/8+4, Color.blue);
					} else {
						c.drawArrow(offx + cellWidth()*3/16, offy - cellHeight()/8 + 4, firstequal.x - cellWidth()/4, firstequal.y +3* cellWidth()/8+4, Color.blue);
					}
				} else {
					// draw a short arrow indicating that this object appears earlier in the tree
					c.drawArrow(offx + cellWidth()*3/16, offy + (3*cellHeight() / 16)+4, offx + (3*cellWidth()/16) , offy - cellHeight()/8 + 4, Color.blue);
				}
			}
		}
		return incy;
	}

	/* Draws the tree depth border allowing resizing the tree.
	 */
	protected void drawTreeDepthBorder() {
		JCanvas c = jcanvas();
		if (c == null)
			return;

		// Each tree level is 4 cells wide. For _maxdepth 2 and 32-pixel cells, the border sits at
		// ((2+2)*4 - 1) * 32 = 480. The buttons are the boxes 35 to 5 pixels left of it and 5 to
		// 35 pixels right of it.
		double x = ((_maxdepth+2)*4 - 1) * cellWidth ();

		c.fill3DRect(x - 35, c.visibleTop(), 30, 20, Color.lightGray);
		c.fill3DRect(x + 5, c.visibleTop(), 30, 20, Color.lightGray);
		c.drawArrow(x - 12, c.visibleTop() + 10, x - 28, c.visibleTop() + 10, Color.black);
		c.drawArrow(x + 12, c.visibleTop() + 10, x + 28, c.visibleTop() + 10, Color.black);
		c.drawString("Depth", x + 35, c.visibleTop() + 10, Color.black);
	}
	/* Collapses the reference tree and expands it again up to _maxdepth.
	 * @param fulltree ignored; the full tree is always expanded
	 */
	protected void expandAndDrawTree(boolean fulltree) {
		// The argument is ignored; the full tree is always expanded to _maxdepth.
		expandAndDrawTree(FULL_TREE, true /* use max depth*/);
	}

	/* Collapses the reference tree and expands it again, either fully
	 * or sparsely towards old and class objects or new objects.
	 * @param drawType FULL_TREE, OLD_AND_CLASS_OBJECTS or NEW_OBJECTS
	 * @param useMaxDepth whether expansion stops at _maxdepth
	 */
	protected void expandAndDrawTree(byte drawType, boolean useMaxDepth) {
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Expanding reference tree...");
		}
		if (_viewroot != null) {
			// Everything is collapsed first so that nodes opened by an earlier, deeper expansion
			// do not survive.
			collapseAllNodes(_viewroot);
			if (drawType == FULL_TREE)
				expandTree(_viewroot, 0, useMaxDepth);
			else 
				expandSparseTree(_viewroot, 0, useMaxDepth, drawType);
		}
		if (c != null) {
			status("");
			resetArea();
			endCursorFeedback(c);
		}
	}
	
	protected boolean expandSparseTree(SymObject o, int depth, boolean useMaxDepth, byte drawType) {
		// Sparse expansion allows one level more than expandTree. Both callers, however, pass
		// useMaxDepth false.
		if (useMaxDepth && depth > _maxdepth+1) {
			return false;
		}
		o.collapsed(false);
		SymObject firstequal = firstEqualSymObject(_viewroot, o);
		// Repeated nodes stay collapsed and report no hit. This keeps cycles in the reference
		// graph from recursing forever.
		if (firstequal != null  && firstequal != o) {
			o.collapsed(true);
			return false;
		}
		boolean oldref = false;
		boolean newref = false;
		boolean classobj = false;
		int nract = o.numberOfActualObjects();
		for (int i = 0; i < nract; i++) {
			JObject act = o.actualObject(i);
			long creationtime = act.creationTime();
			// Objects created before maxOldTime count as old and those created after minNewTime
			// count as new. A creation time of 0 counts as neither.
			if (creationtime > 0 && creationtime < _gm.maxOldTime()) {
				oldref = true;
			}
			else if (creationtime > 0 &&
					creationtime > _gm.minNewTime()) {
				newref = true;
			}
			if (act.isClassObject()) {
				classobj = true;
			}
		}

		// stop at a node of the requested kind
		if (((drawType == OLD_AND_CLASS_OBJECTS && oldref) || 
				classobj ||
				(drawType == NEW_OBJECTS) && newref) &&
			depth > 3) {  // let it go at least this far
			// Reached only past depth 3. Any node holding a class object stops expansion whatever
			// the drawType, and the branch reports a hit.
			o.collapsed(true);
			return true;
		}
						
		// Children are grouped before use, because the child count is only valid once the node is
		// sorted.
		if (o.sorted() == false) {
			groupChildrenByClass(o);
		}
		boolean foundColNode = false;
		int fanout = o.numberOfSymObjects();
		for (int i = 0; i < fanout; i++) {
			SymObject kid = o.symObject(i);
			if (expandSparseTree(kid, depth + 1, useMaxDepth, drawType)) {
				foundColNode = true;
			}
		}
		if (foundColNode) {
			return true;
		}
		else {
			// only collapse if we are not at the start (depth > 0)
			if (depth > 0) {
				// Branches without a hit are folded away. The start node stays open even when
				// nothing was found.
				o.collapsed(true);
			}
			return false;
		}
	}
	
	public void expandToNewObjs() {
		expandAndDrawTree(NEW_OBJECTS, false);
	}
	public void expandToOldAndClassObjs() {
		expandAndDrawTree(OLD_AND_CLASS_OBJECTS, false);
	}
	protected void expandTree(SymObject o, int depth) {
		expandTree(o, depth, true /* use max depth */);
	}
	/* Recursively expands the tree
	 */
	protected void expandTree(SymObject o, int depth, boolean useMaxDepth) {
		// With _maxdepth 2, nodes at depths 0 to 2 are opened. Deeper nodes keep their collapsed
		// state.
		if (useMaxDepth && depth > _maxdepth) {
			return;
		}
		o.collapsed(false);
		SymObject firstequal = firstEqualSymObject(_viewroot, o);
		// A node already shown earlier in the tree stays collapsed, which stops endless expansion
		// of cycles.
		if (firstequal != null  && firstequal != o) {
			o.collapsed(true);
			return;
		}
		if (o.sorted() == false)
			groupChildrenByClass(o);

		int fanout = o.numberOfSymObjects();
		for (int i = 0; i < fanout; i++) {
			SymObject kid = o.symObject(i);
			expandTree(kid, depth + 1, useMaxDepth);
		}
	}

	/* Returns the first equal sym object in the symbolic graph reached from <code>root</code>.
	 * @return null if not found, otherwise a reference to the object
	 */
	protected SymObject firstEqualSymObject(SymObject root, SymObject target) {
		return SymObject.firstEqualSymObject(root, target);
	}
	
	/**	Returns the indicator color of the root type of obj, or null if it is no root
	 */
	public Color getRootIndicatorColor (JObject obj) {
		if (_gm.isJavaStackRoot(obj) != null) {
			return JAVA_STACK_ROOT_COLOR;
		} else if (_gm.isJNILocalRoot(obj) != null) {
			return JNI_LOCAL_ROOT_COLOR;
		} else if (_gm.isThreadRoot(obj) != null) {
			return THREAD_ROOT_COLOR;
		} else if (_gm.isNativeStackRoot(obj) != null) {
			return NATIVE_STACK_ROOT_COLOR;
		} else if (_gm.isUnknownRoot(obj)) {
			return UNKNOWN_ROOT_COLOR;
		} else if (_gm.isMonitorRoot(obj)) {
			return MONITOR_ROOT_COLOR;
		} else if (_gm.isStickyClassRoot(obj)) {
			return STICKY_CLASS_ROOT_COLOR;
		} else if (_gm.isJNIGlobalRoot(obj)) {
			return JNI_GLOBAL_ROOT_COLOR;			
		}
		return null;
	}

	/** Rearrange the symobject based on classes of the referents */
	void groupSelfByClass(SymObject o) {
		o.groupSelfByClass(_gm, splitClassObjectsGlobally());
	}
	void groupChildrenByClass(SymObject o) {
		o.groupChildrenByClass(_direction, _gm, splitClassObjectsGlobally());
	}

	/* @inheritDoc
	 */
	public void handle(GenerationEvent e) {
		// New-generation entries need at least two generations. The title is cleared, so the next
		// rebuild sets it again.
		_menuFactory.setEnabled(_tonewclassobjects, hasGenerationTimes());
		_menuFactory.setEnabled(_tonewgeneration, hasGenerationTimes());
		_menuFactory.setEnabled(_tonewallobjects, hasGenerationTimes());
		_title = "";
		new UpdateEvent(this).deliver();
	}

	/* Handles a selection event that changes the current selection.
	* @post if selection is non-empty, the selection items
	* are enabled in the options menu
	* else they are disabled
	*/
	public void handle(SelectionEvent e) {
		_menuFactory.setEnabled(_toselection, _selectionmodel.numberOfSelections() > 0);
		_menuFactory.setEnabled(_tonewselection, _selectionmodel.numberOfSelections() > 0 && hasGenerationTimes());
		redraw();
	}

	/** Returns true if there are generation times*/
	public boolean hasGenerationTimes() {
		// A single generation gives no old/new split.
		if (_gm.numberOfGenerations() > 1) return true;
		else return false;
	}

	/* Returns the height of the sub tree starting at the starting point.
	 */
	public double height() {
		// The total height adds one cell and the 80-pixel title margin to the tree height.
		return cellHeight() + height(_viewroot) + titleMargin();
	}

	/* Returns the height of the sub tree starting at the starting point.
	 */
	protected double height(SymObject o) {
		if (o == null)
			return 0.0;

		int incy = 0; // Accumulated depth of subtree (sub-)rooted at o
		if (!o.collapsed()) {
			if (!o.sorted()) {
				groupChildrenByClass(o);
			}
			int fanout = o.numberOfSymObjects();
			for (int i = 0; i < fanout; i++) {
				SymObject kid = o.symObject(i);
				incy += height(kid);
			}
		}

		if (incy == 0) {
			incy = cellHeight();
		}
		return incy;
	}

	// DataSet used to start search
	DataSet _startingDataSet = null;

	/* Rebuilds the view root from the remembered starting data set.
	*/
	void searchDataSet() {
		searchDataSet(_startingDataSet);
	}
	
	void searchDataSet(DataSet set) {

		JCanvas c = jcanvas();
		if (c == null)
			return;
		beginCursorFeedback(WAIT, c);
		status("Populating set...");

		// Get predicate and evaluate objects
		Slice workspaceBase = _workspace.base();
		ObjectEnumerator found = null;
		// When sorting by number of references, objects go straight into the group in enumeration
		// order. Otherwise they are collected and sorted first.
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}
		SymObject collsymobj = new SymObject(sortNumRefs());
		for (int i=0; i<set.getRowCount(); i++) {
			JObject curobj = (JObject)set.getObject(i);
			// Stored objects are filtered again by the current workspace predicate, so the rebuilt
			// set can shrink.
			if (workspaceBase.evaluate(curobj)) {
				if (!_sortMult) {
					found.add(curobj);
				} else {
					collsymobj.addActualObject(curobj);
				}
			}
		}
		_title = " - From previous selection ";
		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);
		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		resetArea();
		endCursorFeedback(c);
	}

	void rememberCurrentRoot () {
		// This snapshots the current root's objects, so that searchDataSet can rebuild the same
		// set when direction or sort order changes. A selection with no live objects leaves no
		// root, and then the empty set is remembered.
		_startingDataSet = new DataSet(ObjectDataAdapter.type(), 
				_viewroot == null ? new Vector().elements() : _viewroot.actualObjects());
	}

	/**
	 * Starts the view using the selected objects.
	 * 
	 * @param transformation an optional transformation that will be
	 * applied to selected items to turn them into objects. Must be null
	 * if the objects data set is already selected.
	 */
	public void initFromSelection(Transformation transformation) {
		_selectionmode = FROM_DATASET_MODE;
		searchSelection(transformation, false);
		rememberCurrentRoot();
		expandAndDrawTree(true);
	}

	private void initModels() {

		_selectionmodel = (SelectionModel)
				findModel("torrerio.models.SelectionModel");
		_transceiver = (Transceiver)
				findModel("torrerio.trace.Transceiver");
		_gm = (GenerationModel) findModel ("torrerio.models.GenerationModel");
	}

	/* @inheritDoc
	 */
	public boolean interestedIn(GenerationEvent e) {
		return true;
	}

	/* @inheritDoc
	 */
	public boolean interestedIn(SelectionEvent e) {
		// Only events from this view's own selection model are handled.
		if (e.model() == _selectionmodel) {
			return true;
		}
		return false;
	}

	/* @inheritDoc
	 */
	// AWT default implementation
	public void itemStateChanged(ItemEvent e) {
		if (_menuFactory.isCheckbox(e.getSource())) {
			_menuFactory.getLabel(e.getSource());
			redraw();
		}
		requestFocus();
	}

	/* Implementation of the keyPressed method in KeyListener for key bindings.
	* ',' '<' or keypad '/' <b>zoom out</b> vertically by a factor of 2,
	* '.' '>' or keypad '*' <b>zoom in</b> vertically by a factor of 2
	*/
	// AWT default implementation
	public void keyPressed(KeyEvent e) {

		super.keyPressed(e);

		JCanvas c = jcanvas();
		if (c == null)
			return;
		double x = c.normX(c.getSize().width / 2);
		if ((e.getKeyChar() == ',') || (e.getKeyChar() == '<') || (e.getKeyCode() == KeyEvent.VK_DIVIDE)) {
			// The x factor of 1.0 keeps zooming vertical only. The zoom is centred on the
			// horizontal middle and on the top edge.
			c.zoom(1.0, 1/MAG_STEP, x, c.normY(0));
		} else if ((e.getKeyChar() == '.') || (e.getKeyChar() == '>') || (e.getKeyCode() == KeyEvent.VK_MULTIPLY)) {
			c.zoom(1.0, MAG_STEP, x, c.normY(0));
		}
		requestFocus();
	}

	/* Shows the status of the symbolic object under the cursor,
	 * or clears the status if there is none.
	 * @param x the x coordinate in user coordinates
	 * @param y the y coordinate in user coordinates
	 */
	public void moved(double x, double y) {

		if (_viewroot == null)
			return;
		_selobj = null;
		// The hit test starts at x 0, matching the one-cell offset drawTree uses for the root.
		subtreeContains(_viewroot, 0, titleMargin(), x, y);
		if (_selobj != null) {
			int nract = _selobj.numberOfActualObjects();
			int nrbytes = 0;
			JClass c = _selobj.instanceOf();
			String classname = null;
			String strbytes = null;
			String strrefs = null;
			if (c != null) {
				for (int i = 0; i < nract; i++)
					nrbytes += _selobj.actualObject(i).size();
				strbytes = "(" + nrbytes + " bytes)";
				classname = c.toString();
				strrefs = "";
			} else {
				classname = "";
				strbytes = "";
				strrefs = "";
			}
			// The reference count is shown only for nodes below a class node, not for the
			// top-level groups under the root.
			if (_selobj.parentSymObject () != null)
				if (_selobj.parentSymObject ().instanceOf() != null)
					strrefs = ", num of refs: "+_selobj.numRefs();


			// The element count is shown only when the node holds exactly one object of an array
			// class.
			status(nract
					+ " "
					+ classname
					+ ((nract == 1) ? " object " : " objects ")
					+ ((nract == 1 && 
							(_selobj.instanceOf() instanceof JArrayClass))? 
									" with "+((JArray)_selobj.actualObject(0)).card()+" allocated elements " : "")
									+ strbytes + strrefs);
		} else {
			status("");
		}
		
	}
	/* Returns the number of class objects among the actual objects of o.
	 * @param o a SymObject in the tree
	 */
	protected int numberOfClassObjects (SymObject o) {
		int nract = o.numberOfActualObjects();
		int nrclassobj = 0;
		for (int i = 0; i < nract; i++) {
			JObject actualObject = o.actualObject(i);
			if (actualObject.isClassObject())
				nrclassobj++;
		}
		return nrclassobj;
	}
	/** Returns the number of old objects among the actual objects of o.
	 * @param o a SymObject in the tree
	 */
	protected int numberOfOldObjects(SymObject o) {
		int nract = o.numberOfActualObjects();
		int nroldrefs = 0;
		for (int i = 0; i < nract; i++) {
			JObject actualObject = o.actualObject(i);
			long creationtime = actualObject.creationTime();
			if (creationtime > 0 && creationtime < _gm.maxOldTime())
				nroldrefs++;
		}
		return nroldrefs;
	}
	protected int numberOfUnregisteredObjects(SymObject o) {
		int nract = o.numberOfActualObjects();
		int unreg = 0;
		for (int i = 0; i < nract; i++) {
			JObject actualObject = o.actualObject(i);
			long creationtime = actualObject.creationTime();
			if (creationtime == 0)
				unreg++;
		}
		return unreg;
	}
	/* Returns the view specific pulldown menu for the options menu of the view.
	 * @return a dropdown menu
	 */
	public Object optionsMenu() {
		Object m = _menuFactory.createMenu(STARTWITH);

		_toselection = _menuFactory.createMenuItem(SELECTION);
		_menuFactory.add(m, _toselection);
		_menuFactory.addActionListener(_toselection, this);
		_menuFactory.setEnabled(_toselection, _selectionmodel.numberOfSelections() > 0);

		_roots = _menuFactory.createMenuItem(ROOTS);
		_menuFactory.add(m, _roots);
		_menuFactory.addActionListener(_roots, this);

		_roots = _menuFactory.createMenuItem(ALL_CLASS_OBJECTS);
		_menuFactory.add(m, _roots);
		_menuFactory.addActionListener(_roots, this);

		_toallobjects = _menuFactory.createMenuItem(NON_JDK_OBJS);
		_menuFactory.add(m, _toallobjects);
		_menuFactory.addActionListener(_toallobjects, this);
		_menuFactory.addSeparator(m);

		_tonewselection = _menuFactory.createMenuItem(SELECTION_NEW);
		_menuFactory.add(m, _tonewselection);
		_menuFactory.addActionListener(_tonewselection, this);
		_menuFactory.setEnabled(_tonewselection, (_selectionmodel.numberOfSelections() > 0) && hasGenerationTimes());

		_tonewclassobjects = _menuFactory.createMenuItem(ALL_NEW_CLASS_OBJECTS);
		_menuFactory.add(m, _tonewclassobjects);
		_menuFactory.addActionListener(_tonewclassobjects, this);
		_menuFactory.setEnabled(_tonewclassobjects, hasGenerationTimes());

		_tonewallobjects = _menuFactory.createMenuItem(NEW_NON_JDK_OBJS);
		_menuFactory.add(m, _tonewallobjects);
		_menuFactory.addActionListener(_tonewallobjects, this);
		_menuFactory.setEnabled(_tonewallobjects, hasGenerationTimes());

		_tonewgeneration = _menuFactory.createMenuItem(NEW_GENERATION);
		_menuFactory.add(m, _tonewgeneration);
		_menuFactory.addActionListener(_tonewgeneration, this);
		_menuFactory.setEnabled(_tonewgeneration, hasGenerationTimes());

		if (_inTestingFeatures) {
			_menuFactory.addSeparator(m);
			Object nearLeaksItem = _menuFactory.createMenuItem(NEAR_TO_LEAKS);
			_menuFactory.add(m, nearLeaksItem);
			_menuFactory.addActionListener(nearLeaksItem, this);
			_menuFactory.setEnabled(nearLeaksItem, hasGenerationTimes());

			Object nearLeaksNonJdkItem = _menuFactory.createMenuItem(NEAR_TO_LEAKS_NONJDK);
			_menuFactory.add(m, nearLeaksNonJdkItem);
			_menuFactory.addActionListener(nearLeaksNonJdkItem, this);
			_menuFactory.setEnabled(nearLeaksNonJdkItem, hasGenerationTimes());
		}

		// Generations are heard once the items they enable exist: a live one may arrive while the
		// view is built.
		GenerationEvent.register(this);
		return m;
	}

	/* Shows up the popup menu with context dependent items at
	 * the position (x,y).
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	protected void popupOn (SymObject so, double x, double y) {
		JCanvas c = jcanvas();
		if (c == null)
			return;

		_selectedPopupObj = so;
		Object popup = _menuFactory.createPopupMenu();

		Object mi;

		int nractobj = so.numberOfActualObjects();
		boolean addseparator = false;
		SymObject parent = so.parentSymObject ();
		JClass thisclass = so.instanceOf();
		if (nractobj > 1) {
			mi = _menuFactory.createMenuItem(UNGROUPOBJECTS);
			_menuFactory.add(popup, mi);
			_menuFactory.addActionListener(mi, this);

			int nroldrefs = numberOfOldObjects(so);
			int nrnewrefs = nractobj - nroldrefs;
			// only show this option when there are old and new elements
			if (((thisclass != null) && parent.isUngroupedByOldVersusNewest (thisclass) == false) &&
				nroldrefs > 0 && nrnewrefs > 0 &&_inTestingFeatures) {
				mi = _menuFactory.createMenuItem(UNGROUP_OLD_VERSUS_NEW);
				_menuFactory.add(popup, mi);
				_menuFactory.addActionListener(mi, this);
			}

			addseparator = true;
		}
		if (parent != null && thisclass != null 
				&& parent.isUngrouped(thisclass)) {
			if (parent.isUngroupedByOldVersusNewest (thisclass)) {
				mi = _menuFactory.createMenuItem(REGROUP_OLD_AND_NEW);
			} else {
				mi = _menuFactory.createMenuItem(REGROUPOBJECTS);
			}
			_menuFactory.add(popup, mi);
			_menuFactory.addActionListener(mi, this);

			addseparator = true;
		}
		if (addseparator) {
			_menuFactory.addSeparator(popup);
		}

		mi = _menuFactory.createMenuItem(SELECT);
		_menuFactory.add (popup, mi);
		_menuFactory.addActionListener(mi, this);

		// At most MAXPOPUPLEN objects are listed. actionPerformed relies on the same limit when it
		// matches entries.
		for (int i = 0; i < nractobj && i < MAXPOPUPLEN; i++) {
			JObject o = so.actualObject(i);
			JClass cl = o.instanceOf();
			String strclass = "";
			if (cl != null)
				strclass = cl.shortName();
			
				String info = null;
				String origin = null;
				// This 4-character prefix is what actionPerformed skips when matching an entry. A
				// "*" marks objects that are already selected.
				String prefix = "    ";
				if (_selectionmodel.contains(o)) {
					prefix = "  * ";
				}
				if (o.creatingThread() == null) {
					origin = " reported at ";
				}
				else 
					origin = " created in "+o.creatingThread()+" at ";
				info = prefix+strclass+
						"."+o+origin+o.creationTime() + ", " +
						((o.isArrayObject()) ?
								((JArray) o).card()+" allocated elements ("+o.size()+" bytes)" :
									o.size() +" bytes");
				JThread thread = null;
				if ((thread = _gm.isJavaStackRoot(o)) != null) {
					info = info + ", on Java stack of thread " + thread;
				}
				else if ((thread = _gm.isJNILocalRoot(o)) != null) {
					info = info + ", on JNI stack of thread " + thread;
				}
				else if ((thread = _gm.isThreadRoot(o)) != null) {
					info = info + ", on thread block of thread " + thread;
				}
				else if ((thread = _gm.isNativeStackRoot(o)) != null) {
					info = info + ", on native stack of thread " + thread;
				} else if (_gm.isJNIGlobalRoot(o)) {
					info = info + ", JNI Global";
				} else if (_gm.isUnknownRoot(o)) {
					info = info + ", unknown root";
				} else if (_gm.isMonitorRoot(o)) {
					info = info + ", entered monitor";
				} else if (_gm.isStickyClassRoot(o)) {
					info = info + ", system class";
				}
				if (o.isClassObject()) {
					info = info + ", class object";
				}
				
				mi = _menuFactory.createMenuItem(info);
				_menuFactory.add(popup, mi);
				_menuFactory.addActionListener(mi, this);			
		}
		// This entry does not start with two spaces, so choosing it selects nothing.
		if (nractobj > MAXPOPUPLEN) {
			mi = _menuFactory.createMenuItem("(not all objects listed)");
			_menuFactory.add(popup, mi);
			_menuFactory.addActionListener(mi, this);
		}

		_menuFactory.addSeparator(popup);
		_menuFactory.buildSelectedMenu(_view, popup, workspace());
		_menuFactory.showPopupMenu(popup, c, c.denormX(x), c.denormY(y));
	}

	/* Prints a single symbolic object to the control stream. 
	 */
	protected void printObject (SymObject o, int depth) {
		// Indentation is one space per tree level.
		String space = "";
		for (int i = 0; i < depth; i++) {
			space = space+" ";
		}
		String name = "**** all objects ****";
		if (o.instanceOf() != null) {
			name = o.instanceOf().toString()+"."+o.instanceOf().toString();
		}
		int nract = o.numberOfActualObjects();
		int nroldrefs = numberOfOldObjects (o);
		int nrclassobj = numberOfClassObjects (o);

		String objstatus = "";
		SymObject firstequal = firstEqualSymObject(_viewroot, o);
		if (firstequal != null  && firstequal != o) {
			// Nodes that repeat an earlier one are reported with "(dupl)".
			objstatus = objstatus+" (dupl)";
		}
		_transceiver.printControlStream(space+name+" "+
				nract+" objects: "+nroldrefs+" old, "+
				nrclassobj+" classobjs, "+objstatus);
	}
	/* Prints a report of the current display to the control 
	 * stream, which simplifies error reporting.
	 */
	protected void printReport (SymObject o, int depth) {
		if (o == null)
			return;
		printObject(o, depth);
		boolean collapsed = o.collapsed();
		// Only print subtree if not collapsed
		if (!collapsed) {
			if (!o.sorted()) {
				groupChildrenByClass(o);
			}
			int fanout = o.numberOfSymObjects();
			for (int i = 0; i < fanout; i++) {
				SymObject kid = o.symObject(i);
				printReport(kid, depth + 1);
			}
		}
	}

	SymObject recursivelyPointsToPossibleLeak (SymObject o) {
		SymObject parent = o.parentSymObject();
		
		if (parent == null) {
			return null;
		}
		// The nearest ancestor marked POSSIBLE_LEAK is returned. Ancestors already upgraded are
		// passed over.
		if (_suspectLeaks.get (parent) == POSSIBLE_LEAK) {
			return parent;
		}
		return recursivelyPointsToPossibleLeak (parent);
	}

	/* @inheritDoc
	 */
	public void redraw() {
		setDirty();
	}
	/** Collects the live class objects in the workspace as the view root.
	 */
	protected void searchClassObjectsPattern() {
		JCanvas c = jcanvas();
		if (c == null)
			return;
		beginCursorFeedback(WAIT, c);
		status("Populating set...");

		// Get predicate and evaluate classes
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}
		Enumeration e = JClass.all();
		while (e.hasMoreElements()) {
			JClass curclass = (JClass)e.nextElement();
			JObject curobj = curclass.getClassObject();
			if (curobj == null) continue;
			// A collection time of 0 means the object has not been collected.
			if (curobj.collectionTime() == 0 && workspaceBase.evaluate(curobj)) {
				if (!_sortMult) {
					found.add(curobj);
				} else {
					collsymobj.addActualObject(curobj);
				}
			}
		}
		_title = " - All Class Objects ";
		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);

		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		resetArea();
		endCursorFeedback(c);
	}
	// Whether the object is an array or an instance of a sun/ or java/ class
	boolean sunOrJavaOrArray (JObject obj) {
		// This object form checks only slash-separated names and array objects. The class form
		// below also accepts dotted names and a leading '['.
		if (obj.instanceOf().name().startsWith("sun/") ||
				obj.instanceOf().name().startsWith("java/") ||
				obj.isArrayObject())
			return true;
		return false;
	}
	boolean sunOrJavaOrArray (JClass clas) {
		String classname = clas.toString();
		if (classname.startsWith("sun/") || classname.startsWith("sun.") ||
				classname.startsWith("java/") || classname.startsWith("java.") ||
				classname.startsWith("[")) {
			return true;
		}
		return false;
	}
	protected void searchNewNonJDKObjectsPattern() {
		// A minNewTime of 0 means no generation is defined. The view then shows no root.
		if (_gm.minNewTime() == 0) {
			_title = " - No Generation Defined";
			_viewroot = null;
			return;
		}
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Populating set...");
		}

		// Get predicate and evaluate classes
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}

		Enumeration allclasses = JClass.all();
		while (allclasses.hasMoreElements()) {
			JClass clas = (JClass) allclasses.nextElement();
			// JDK and array classes are skipped by name before any of their instances are visited.
			if (sunOrJavaOrArray (clas) == true) {
				; /* ignore them--only investigating app code */
			} else {
				// Do the date test too
				int nrobj = clas.numberOfInstances();
				for (int i = 0; i < nrobj; i++) {
					JObject curobj = clas.instance(i);
					if (curobj.collectionTime () == 0) {
						long creationtime = curobj.creationTime();
						// The new generation is the half-open range from minNewTime up to, but
						// excluding, maxNewTime.
						if (((_gm.minNewTime() <= creationtime) &&
								(creationtime < _gm.maxNewTime()) &&
								workspaceBase.evaluate(curobj))) {
							if (!_sortMult) {
								found.add(curobj);
							} else {
								collsymobj.addActualObject(curobj);
							}
						}
					}
				}
			}
		}
		_title = " - Non-JDK and Non-Array Objects in New Generation";
		// If not sorting by number of references, add the objects in sorted order

		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);

		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		if (c != null) {
			endCursorFeedback(c);
		}
	}
	protected void searchNonJDKObjectsPattern() {
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Populating set...");
		}

		// Get predicate and evaluate classes
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}

		Enumeration allclasses = JClass.all();
		while (allclasses.hasMoreElements()) {
			JClass clas = (JClass) allclasses.nextElement();
			if (sunOrJavaOrArray (clas) == true) {
				; /* ignore them--only investigating app code */
			} else {
				int nrobj = clas.numberOfInstances();
				for (int i = 0; i < nrobj; i++) {
					JObject curobj = clas.instance(i);
					if (curobj.collectionTime () == 0) {
						if (workspaceBase.evaluate(curobj)) {
							if (!_sortMult) {
								found.add(curobj);
							} else {
								collsymobj.addActualObject(curobj);
							}
						}
					}
				}
			}
		}
		_title = " - Non-JDK and Non-Array Objects";
		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = 
						((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);
		_viewroot = collsymobj;

		determineMaxDepthFromRootSize();
		if (c != null) {
			endCursorFeedback(c);
		}
	}
	protected void searchRangeClassPattern() {
		if (_gm.minNewTime() == 0) {
			_title = " - No Generation Defined";
			_viewroot = null;
			return;
		}
		JCanvas c = jcanvas();
		if (c == null)
			return;
		beginCursorFeedback(WAIT, c);
		status("Populating set...");

		// Get predicate and evaluate objects
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}
		Enumeration e = JObject.all();
		while (e.hasMoreElements()) {
			JObject curobj = (JObject)e.nextElement();
			if (curobj.collectionTime () == 0) {
				long creationtime = curobj.creationTime();
				if (curobj.isClassObject())
					if (((_gm.minNewTime() <= creationtime) &&
							(creationtime < _gm.maxNewTime()) &&
							workspaceBase.evaluate(curobj))) {
						if (!_sortMult) {
							found.add(curobj);
						} else {
							collsymobj.addActualObject(curobj);
						}
					}
			}
		}
		String end = " end ";
		// A maxNewTime of Long.MAX_VALUE means the range is open-ended; the title then shows " end
		// ".
		if (_gm.maxNewTime() < Long.MAX_VALUE)
			end = Long.toString(_gm.maxNewTime());
		_title = " - Class Objects in New Generation "+" ("+_gm.minNewTime()+" - "+end+")";
		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);

		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		resetArea();
		endCursorFeedback(c);
	}
	// Chooses a smaller expansion depth for large view roots
	void determineMaxDepthFromRootSize() {
		// While fixMaxDepth is set, for example during splitClassObjectsGlobally, the user's
		// current depth is kept.
		if (fixMaxDepth()) {
			return;
		}
		int numRootObjects = _viewroot.numberOfActualObjects();
		int numRootSymObjects = _viewroot.numberOfSymObjects();
		// Large roots get a shallower default expansion. For example, 6000 objects in 100 groups
		// gives depth 1; 20 000 objects or 600 groups gives depth 0.
		if (numRootObjects > 10000 || numRootSymObjects > 500) {
			_maxdepth = 0;
		} else if (numRootObjects > 5000 || numRootSymObjects > 250) {
			_maxdepth = 1;
		} else {
			_maxdepth = DEFAULT_MAX_DEPTH;
		}
	}
	/* Collects the live objects created in the new generation.
	*/
	protected void searchRangePattern() {
		if (_gm.minNewTime() == 0) {
			_title = " - No Generation Defined";
			_viewroot = null;
			return;
		}
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Populating set...");
		}

		// Get predicate and evaluate objects
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}
		Enumeration e = JObject.all();
		while (e.hasMoreElements()) {
			JObject curobj = (JObject)e.nextElement();
			if (curobj.collectionTime () == 0) {
				long creationtime = curobj.creationTime();
				if ((_gm.minNewTime() <= creationtime) &&
    					(creationtime < _gm.maxNewTime()) &&
    					workspaceBase.evaluate(curobj)) {
					if (!_sortMult) {
						found.add(curobj);
					} else {
						collsymobj.addActualObject(curobj);
					}
				}
			}
		}
		String end = " end ";
		if (_gm.maxNewTime() < Long.MAX_VALUE)
			end = Long.toString(_gm.maxNewTime());
		_title = " - All Objects in New Generation ("+_gm.minNewTime()+" - "+end+")";
		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = 
						((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);
		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		if (c != null) {
			endCursorFeedback(c);
		}
	}

	/** Collects the live root objects in the workspace as the view root.
	*/
	protected void searchRootsPattern() {

		JCanvas c = jcanvas();
		if (c == null)
			return;
		beginCursorFeedback(WAIT, c);
		status("Populating set...");
		// Get predicate and evaluate roots
		Slice workspaceBase = _workspace.base();
		ObjectEnumerator found = new ObjectEnumerator();
		Enumeration e = _gm.allRootObjects();
		while (e.hasMoreElements()) {
			JObject curobj = (JObject)e.nextElement(); 
			if (curobj.collectionTime() == 0 && 
					workspaceBase.evaluate(curobj)) {
				// One object can be a root in several ways. addUnique keeps it once.
				found.addUnique(curobj);
			}
		}

		// Roots always pass through the enumerator; it is sorted only when not sorting by number
		// of references.
		if (!_sortMult) {
			found.sort();
		}
		SymObject collsymobj = new SymObject(sortNumRefs());
		_title = " - Java and JNI Roots";
		while (found.hasMoreElements()) {
			JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
			collsymobj.addActualObject(obj);
		}

		groupSelfByClass(collsymobj);
		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		resetArea();
		endCursorFeedback(c);
	}

	void searchForNearbyLeaks (boolean parentOldExclusively, boolean ignoreJDK) {
		JCanvas c = jcanvas();
		if (c != null) {
			beginCursorFeedback(WAIT, c);
			status("Populating set...");
		}

		// Get predicate and evaluate objects
		Slice workspaceBase = _workspace.base();
		SymObject collsymobj = new SymObject(sortNumRefs());
		ObjectEnumerator found = null;
		if (!_sortMult) {
			found = new ObjectEnumerator();
		}
		Enumeration e = JObject.all();
		while (e.hasMoreElements()) {
			JObject curobj = (JObject)e.nextElement();
			if (workspaceBase.evaluate(curobj)) {
				// generation() equal to numberOfGenerations() - 1 means the object belongs to the
				// newest generation.
				if ((curobj.generation() == _gm.numberOfGenerations() - 1) && 
						curobj.isLive()) {
					if ((!ignoreJDK ||
							(!sunOrJavaOrArray (curobj) &&
								_gm.isJavaStackRoot(curobj) == null &&
								_gm.isJNILocalRoot(curobj) == null &&
								_gm.isJNIGlobalRoot(curobj) == false &&
								_gm.isUnknownRoot(curobj) == false &&
								_gm.isMonitorRoot(curobj) == false &&
								_gm.isStickyClassRoot(curobj) == false &&
								_gm.isThreadRoot(curobj)== null &&
								_gm.isNativeStackRoot(curobj)== null
							)
							)) {
						// look at the referring objects of the new object
						boolean poisonPill = false;
						boolean atLeastOneOld = false;
						boolean atLeastOneNew = false;
						// When parentOldExclusively is false, new referrers are skipped and the
						// first live old referrer ends the scan. When it is true, old referrers
						// are skipped and the first live new referrer ends it. With ignoreJDK, any
						// root referrer sets poisonPill and ends the scan.
						for (int i = 0; i < curobj.numReferands(); i++) {
							JObject parent = curobj.referand(i);
							if ((!ignoreJDK ||
									(_gm.isJavaStackRoot(parent) == null &&
									_gm.isJNILocalRoot(parent) == null &&
									_gm.isJNIGlobalRoot(parent) == false &&
									_gm.isUnknownRoot(parent) == false &&
									_gm.isMonitorRoot(parent) == false &&
									_gm.isStickyClassRoot(parent) == false &&
									_gm.isThreadRoot(parent)== null &&
									_gm.isNativeStackRoot(parent)== null))) {
								// Dead referrers and those outside the workspace fall through
								// without a break, so they neither count nor stop the scan.
								if (parent.isLive() && workspaceBase.evaluate(parent)) {
									if (parent.generation() == _gm.numberOfGenerations() - 1) {
										atLeastOneNew = true;
										if (parentOldExclusively == false) {
											continue;
										}
									}
									else {
										atLeastOneOld = true;
										if (parentOldExclusively == true) {
											continue;
										}
									}
									break;
								}
							} else {
								// referenced by a root
								poisonPill = true;
								break;
							}
						}
						boolean addMe = false;
						if (parentOldExclusively) {
							// With exclusive old parents, one new referrer already seen
							// disqualifies the object. Because the scan breaks on that new
							// referrer, earlier old ones still set atLeastOneOld, but
							// atLeastOneNew wins.
							addMe = (!atLeastOneNew && atLeastOneOld);
						} else {
							addMe = (atLeastOneOld);
						}
						if (!poisonPill && addMe) {
							if (!_sortMult) {
								found.add(curobj);
							} else {
								collsymobj.addActualObject(curobj);
							}
						}
					}
				}
			}
		}
		_title = " - " + (ignoreJDK ? NEAR_TO_LEAKS_NONJDK : NEAR_TO_LEAKS);

		// If not sorting by number of references, add the objects in sorted order
		if (!_sortMult) {
			found.sort();
			while (found.hasMoreElements()) {
				JObject obj = ((ObjectEnumeratorData)found.nextElement()).object();
				collsymobj.addActualObject(obj);
			}
		}

		// Initialize symobj representation
		groupSelfByClass(collsymobj);
		_viewroot = collsymobj;
		determineMaxDepthFromRootSize();

		if (c != null) { 
			endCursorFeedback(c);
		}
	}
	/** Removes the children of root that duplicate an earlier symbolic object.
	 */
	void pruneFirstEqual (SymObject root) {
		// Duplicates are collected first and removed afterwards, so removal does not shift the
		// indices being iterated.
		Vector removeMe = new Vector ();
		for (int i = 0; i < root.numberOfSymObjects(); i++) {
			SymObject kid = root.symObject(i);
			SymObject firstequal = firstEqualSymObject(root, kid);
			if (firstequal != null  && firstequal != kid) {
				removeMe.addElement (kid);
			}
		}
		Enumeration e = removeMe.elements();
		while (e.hasMoreElements())
			root.removeSymObject ((SymObject)e.nextElement());
	}

	/** Creates the grouped root of all selected objects that are live and
	 * in the current workspace, optionally only those of the new generation.
	 */
	public void searchSelection(Transformation transformation,
			boolean newGenerationOnly) {
		JCanvas c = jcanvas();
		if (c == null)
			return;
		status("Populating set...");
		beginCursorFeedback(WAIT, c);

		SymObject collsymobj = new SymObject(sortNumRefs());
		boolean foundSome = false; // may be false, for instance, in newGenerationOnly mode when none of it is new
		try {
			DataSet selectedObjects = _selectionmodel.castOrTransform(
					_workspace.base(), ObjectDataAdapter.type(), transformation);
			int numObjects = selectedObjects.getRowCount();
			// Iterate through the objects since we need to apply the
			// workspace's base predicate and check that the objects are
			// not collected

			Slice workspaceBase = _workspace.base();
			for (int i=0; i<numObjects; i++) {
				JObject obj = (JObject)selectedObjects.getObject(i);
				if (obj.collectionTime() == 0) {
					// Without the new-generation restriction, every live selected object is a
					// candidate.
					boolean addToSet = !newGenerationOnly;
					if (newGenerationOnly) {
						long creationtime = obj.creationTime();
						if ( (_gm.minNewTime() <= creationtime) &&
								(creationtime < _gm.maxNewTime())) {
							addToSet = true;
						}
					}
					if (addToSet && workspaceBase.evaluate(obj)) {
						collsymobj.addActualObject(obj);
						foundSome = true;
					}
				}
			}
		} catch (QueryEvaluationException qe) {
			// A failed query leaves foundSome false, so the view shows "No Objects Selected".
			System.err.println(qe);
		}
		String end = " end ";
		if (newGenerationOnly) {
			if (_gm.maxNewTime() < Long.MAX_VALUE)
				end = Long.toString(_gm.maxNewTime());
	
			_title = " - Selected Items in New Generation"+
					" ("+_gm.minNewTime()+" - "+end+")";
		} else {
			_title = " - Selected Items";
		}

		// An empty result clears the root, so drawing, legend and hit tests do nothing.
		if (foundSome == false) {
			_title = " - No Objects Selected";
			_viewroot = null;
		}
		else {
			// Initialize symobj representation
			groupSelfByClass(collsymobj);
			_viewroot = collsymobj;
			// The selection root starts expanded.
			_viewroot.collapsed(false);
		}
		resetArea();
		endCursorFeedback(c);
	}

	/**
	* Handles a selection-event.
	*/
	public void selected(double x, double y, boolean shiftdown,
			boolean controldown, boolean metadown) {

		JCanvas c = jcanvas();
		if (c == null)
			return;

		// Shift clicks are ignored entirely.
		if (shiftdown) {
			return;
		}
		if (y < (c.visibleTop() + 15)) {
			// borderx - cellWidth equals the x of the depth border drawn in drawTreeDepthBorder.
			// With _maxdepth 2 that is 512 - 32 = 480, so the left button spans x 445 to 475.
			double borderx = ((_maxdepth+2)*4) * cellWidth ();
			if (x > borderx - 35 - cellWidth()) {
				// Depth never drops below 0. At depth 0, a click on the left button falls through
				// to the object hit test below.
				if (x < borderx - 5 - cellWidth() && _maxdepth > 0) {
					_maxdepth--;
					expandAndDrawTree(true);
					return;
				} else if (x > borderx + 5 - cellWidth() && x < borderx + 35) {
					// The right button reacts to x between borderx + 5 - cellWidth and borderx +
					// 35, which is 485 to 547 at depth 2.
					_maxdepth++;
					expandAndDrawTree(true);
					return;
				}
			}
		}
		if (_viewroot == null)
			return;
		_selobj = null;
		subtreeContains(_viewroot, 0, titleMargin(), x, y);
		if (_selobj != null) {
			if (metadown == false) {
				// We check if user clicked on leftmost part of box or not
				// if not, it is a selection
				double offsetx = x - _selobj.x ;
				// The leftmost 3/8 of a cell (12 pixels) is the expander column. Clicks there
				// never change the selection.
				if (offsetx < (3*cellWidth())/8) {
					double offsety = y - _selobj.y ;
					// The top 10 pixels (3*32/16 + 4) toggle the circular-reference arrow. The
					// band up to 22 pixels matches the expander box and toggles collapse. Clicks
					// below that only reset the area.
					if (offsety <= (3*cellHeight())/16 + 4) {
						_selobj.circularVisible(!_selobj.circularVisible());
					} 
					else if (offsety < (9*cellHeight())/16 + 4) {
						_selobj.collapsed(!_selobj.collapsed());
					}
					resetArea();
				}
				else {
					// Clicking a group selects all of its actual objects. Holding control adjusts
					// the existing selection instead of replacing it.
					_selectionmodel.adjustSelection(new DataSet(
							ObjectDataAdapter.type(), _selobj.actualObjects()), controldown);
				}
			}
			else { // meta down
				popupOn(_selobj, x, y);
			}
		}
		else {
			if (metadown == false) {
				// A plain click on empty space clears the selection. A meta click there does
				// nothing.
				_selectionmodel.select(null);
			}
		}
	}

	public void setSuspectedLeakInterval (int interval) {
		// Setting an interval turns on leak marking and discards all earlier marks.
		_known_suspectedLeakInterval = true;
		_suspectedLeakInterval = interval;
		_suspectLeaks = new Hashtable ();
	}
	public boolean showFinalizers () { return _showFinalizers; }
	public void showFinalizers (boolean yon) { _showFinalizers = yon; }
		
	/* @inheritDoc
	 */
	public void shutdown() {

		SelectionEvent.unregister(this);
		GenerationEvent.unregister(this);
		// The background drawing thread is stopped here. The view owns it from construction until
		// shutdown.
		BgDrawingThread.forceStop (_bgDrawThread);
		_bgDrawThread = null;
	}

	public boolean sortNumRefs() {
		return _sortMult;
	}

	public void sortNumRefs(boolean val) {
		if (_sortMult != val) {
			_sortMult = val;
			if (_viewroot != null)
				direction(direction());
			expandAndDrawTree(true);
		}
	}
	public boolean splitClassObjectsGlobally() {
		return _splitClassObjectsGlobally;
	}

	public void splitClassObjectsGlobally(boolean yon) {
		if (yon != _splitClassObjectsGlobally) {
			// Changing the split rebuilds the roots through direction(). That would normally reset
			// _maxdepth from the root size.
			_splitClassObjectsGlobally = yon;
			// Keep the max depth while the view roots are regenerated
			fixMaxDepth(true);
			direction(_direction); // regenerate the view roots
			// The depth lock must be released only after direction() has regenerated the roots, or
			// the user's depth would be replaced.
			fixMaxDepth(false);
		}
	}

	boolean _fixMaxDepth = false;
	void fixMaxDepth (boolean yon) {
		_fixMaxDepth = yon;
	}
	boolean fixMaxDepth () {
		return _fixMaxDepth;
	}

	public void startWithAllClassObjects() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELCLASSOBJS;
			_targetobj = null;
			searchClassObjectsPattern();
			expandAndDrawTree(true);
		}
	}
	public void startWithAllNewClassObjects() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELNEWCLASSOBJS;
			_targetobj = null;
			searchRangeClassPattern();
			expandAndDrawTree(true);
		}
	}
	/* Puts up a pattern search for all objects that are within a
	 * generation.
	 */
	public void startWithAllNewObjects() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELRANGE;
			_targetobj = null;
			searchRangePattern();
			expandAndDrawTree(true);
		}
	}
	public void startWithAllNewObjects_expandOnlyLeakSuspects () {
		// This currently behaves exactly like startWithAllNewObjects.
		startWithAllNewObjects ();
	}
	public void startWithNewNonJdkObjects() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELNEWNONJDKOBJS;
			_targetobj = null;
			searchNewNonJDKObjectsPattern();
			expandAndDrawTree(true);
		}
	}
	public void startWithNearbyLeaks (boolean ignoreJDK) {
		synchronized (_redrawMonitor) {
			if (ignoreJDK) {
				_selectionmode = NEAR_TO_LEAKS_NONJDK_MODE;
			} else {
				_selectionmode = NEAR_TO_LEAKS_MODE;
			}
			_targetobj = null;
			searchForNearbyLeaks (false, ignoreJDK);
			expandAndDrawTree(true);
		}
	}
	public void startWithNonJdkObjects() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELNONJDKOBJS;
			_targetobj = null;
			searchNonJDKObjectsPattern();
			expandAndDrawTree(true);
		}
	}
	public void startWithRoots() {
		synchronized (_redrawMonitor) {
			_selectionmode = SELROOTS;
			_targetobj = null;
			searchRootsPattern();
			expandAndDrawTree(true);
		}
	}
	/* @inheritDoc
	 */
	public String status() {
		return _status;
	}

	/* @post a status event is posted if the status changed
	* @param s the status
	*/
	protected void status(String s) {
		// A status event is delivered only when the text actually changes.
		if (!_status.equals(s)) {
			_status = s;
			StatusEvent.deliver(new StatusEvent(this, _status));
		}
	}

	/* Checks whether (xs, ys) is near the symbolic tree 
	 * rooted at <code>o</code> whose position is given by (x, y).
	 * Sets _selobj to the hit object and returns the subtree height.
	 * @param x the window x coordinate
	 * @param y the window y coordinate
	 */
	protected double subtreeContains(SymObject o, double x, double y,
		double xs, double ys) {

		if (o != null && _selobj == null) {
			int fanout = o.numberOfSymObjects();
			int incy = 0;
			boolean collapsed = o.collapsed() || (((showFinalizers() == false)
				&&((o.instanceOf() != null) && o.isChainedFinalizable ())));

			if (!collapsed) {
				for (int i = 0; i < fanout; i++) {
					SymObject kid = o.symObject(i);
					
					if ((showFinalizers() == false)
						&&(kid.isJavaLangRefFinalizer())) {
					} else {
						boolean recipEdge = reciprocalEdge (o,kid);
						// reciprocalEdge always returns false, so the condition short-circuits and
						// parentSymObject(), which can be null, is never dereferenced.
						if ((recipEdge == false) || (o.parentSymObject ().matches (kid) == false)) {
							// and increment incy by the height of kid
							incy += subtreeContains(kid, x + cellWidth()*4,
									y + incy, xs, ys);
						}
					}
				}
			}
			if (incy == 0)
				incy = cellHeight();
			if (_selobj == null) {
				// The hit box starts at x - cellWidth, which cancels the -cellWidth offset that
				// drawTree uses for the root. A node drawn at drawn-x X is hit for xs from X to X
				// + 128 and for ys across its whole subtree height. Children are tested first, so
				// a child claims the shared edge at X + 128.
				if (((xs + cellWidth()) >= x) && ((xs + cellWidth()) <= x + 4*cellWidth())
						&& (ys >= y)
						&& (ys <= (y + incy))) {
					_selobj = o;
				}

			}
			return incy;
		}
		return 0.0;
	}

	/* @inheritDoc
	 */
	public String title() {
		return "Reference Pattern "+_title;
	}

	/* Returns the extra height the title requires. 
	 */
	protected int titleMargin() {
		return 80;
	}

	/* Returns the width of the subtree rooted at the starting point.
	 */
	public double width() {
		// Each level takes 4 cells, plus one more level. A depth of 3 gives 32 * 4 * 4 = 512
		// pixels.
		return cellWidth()*4*(depth(_viewroot)+1);
	}
}
