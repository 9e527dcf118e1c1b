/*
 * Shows a set of selected invocations as one merged call-pattern tree on a canvas, with time
 * running downward and call depth running to the right. searchPattern gathers invocations from the
 * selection model, possibly through a Transformation, and folds them into a single SymInvocation
 * root. bgRedraw walks that tree twice through drawTree, and push and flushDrawArray buffer one
 * pending cell per depth in parallel arrays. Mouse moves report names and times through status.
 * Clicks select messages, cycle the shown pattern or open a popup, and keys zoom. Selection events
 * only mark the view dirty, and a background drawing thread is started with the strategy in the
 * constructor and stopped in shutdown.
 */
package torrerio.views;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.models.GcModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationEnumerator;
import torrerio.tree.StdInvocation;
import torrerio.tree.SymInvocation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;
import torrerio.util.SpectrumColorMap;
import torrerio.util.StringSortedVector;

public class SummaryPatternDrawStrategy extends StdDrawStrategy 
                              implements ActionListener, ItemListener, 
                                         KeyListener,SelectionHandler{
    /**
     * These labels double as command strings: actionPerformed and itemStateChanged compare the
     * source control's label against them, so changing a text changes which control reaches which
     * branch.
     */
    public static final String ZOOM_IN = "+";
    public static final String ZOOM_OUT = "-"; 
    public static final String AVERAGE_TIME = "Average Time";
    public static final String SEARCH = "Update";
    public static final String NONPROPZOOM = "Stretch while Zooming";
    public static final String PREVIOUS = "Previous";
    public static final String NEXT = "Next";
    public static final String SHORT_NAMES = "Short Names";
    public static final String SELECT_INVOCATIONS = "Select the Invocations in this Pattern";
    public static final String ADD_INVOCATIONS = "Add Invocations in this Pattern to the Current Selection";

	/**
	 * Zoom factor per key press: '.' zooms by 2.0 and ',' by 1/2.0.
	 */
	protected final double MAG_STEP = 2.0;
    /**
     * Number of depth slots in the draw buffer; drawTree draws invocations at depth MAXINV or
     * deeper at once instead of queueing them.
     */
    protected static final int MAXINV = 256;
    /**
     * Number of time labels per visible height, and also the column granularity used by treeWidth
     * and width.
     */
    protected static final int NRLABELS=10;
	/**
	 * Indexed by tree depth, this array and _x, _y, _w, _h hold the one cell waiting to be drawn
	 * at each depth.
	 */
	private SymInvocation[] _drawArray=new SymInvocation[MAXINV];
	private double[] _x=new double[MAXINV];
	private double[] _y=new double[MAXINV];
	private double[] _w=new double[MAXINV];
	private double[] _h=new double[MAXINV];
    /**
     * Base time-to-canvas scale, which is divided by _normfactor to give timescale.
     */
    private final double preftimescale=1.0;
    private final int PREF_TREE_WIDTH = 1000;
    private JObject _obj=null;
    private JMessage _msg=null;
	private SymInvocation _viewroot;
	private InvocationEnumerator _found;
	private int _treewidth;
    private long _maxtime=0;
    /**
     * Always preftimescale/_normfactor; for example, averaging over 4 invocations gives 0.25.
     */
    private double timescale = 1.0;
	private TreeModel _treemodel;
	private GcModel _gcmodel;
    private SelectionModel _selectionmodel;
    /**
     * bgRedraw sets this to true for the first pass and false for the second; drawTree and
     * drawInvocation read it.
     */
    private boolean _hidedetails = true;
    private StringSortedVector _threads=new StringSortedVector();
    private boolean _collectedempty=false;
    private long _creationtimefrom=0;
    private String _status = "";
    private String _title = "";
    private int _normfactor=1; // normalization factor (1 or number of 
                                      // total invocations, depending on setting)
    private boolean _averageTime = false;
    private BgDrawingThread _bgDrawThread;
    /**
     * The visible bounds are cached at the start of bgRedraw so that drawTree can cull without
     * asking the canvas at every node.
     */
    private double _canvasVisibleBottom;
    private double _canvasVisibleTop;
    private double _canvasVisibleLeft;
    private double _canvasVisibleRight;
    private boolean _shortnames = true;
    /**
     * Set by popupOn and read by the menu branches of actionPerformed, which dereference it.
     */
    private SymInvocation _popupInv = null;
    
      public SummaryPatternDrawStrategy(Workspace workspace, 
                            Transformation transformation){
        super(workspace);
        setNonPropZoom(true);
        // Must come before searchPattern, which reads _selectionmodel.
        initModels();
        SelectionEvent.register(this);
   		// The thread name includes this.toString(), so each strategy instance gets a distinct
   		// thread name.
   		_bgDrawThread = new BgDrawingThread(this, new StringBuffer("BgDrawingThread_").append(this.toString()).toString());
        _bgDrawThread.start();
        searchPattern(transformation);
    }

	/**
	 * Only the SEARCH button and the two popup items act, and any other source returns without
	 * requesting focus. The menu branches take the actual invocations of _popupInv, or, when it
	 * shows a single pattern, only those of that pattern.
	 */
	public void actionPerformed(ActionEvent e){
        if(e.getSource() instanceof Button){
			String cur=((Button)e.getSource()).getLabel();
            if(!cur.equals(SEARCH)){
				return;
			} 
            searchPattern(null);
        
        } else if (e.getSource() instanceof MenuItem) {
            String cmd = ((MenuItem)e.getSource()).getLabel();
            if(cmd.equals(SELECT_INVOCATIONS)){
                int rendermode=_popupInv.renderMode();
                Enumeration invocs = null;
                // A negative render mode means the merged node is shown; otherwise it indexes the
                // sorted pattern being displayed.
                if(rendermode<0){
                    invocs=_popupInv.actualInvocations();
                } else {
                    invocs=_popupInv.sortedSymbolInvocation(rendermode).actualInvocations();
                }
                torrerio.main.Torrerio.selectionModel().setSelection(
                        new DataSet(torrerio.data.InvocationDataAdapter.type(), invocs));
            } else if(cmd.equals(ADD_INVOCATIONS)){
                int rendermode=_popupInv.renderMode();
                Enumeration invocs = null;
                if(rendermode<0){
                    invocs=_popupInv.actualInvocations();
                } else {
                    invocs=_popupInv.sortedSymbolInvocation(rendermode).actualInvocations();
                }
                torrerio.main.Torrerio.selectionModel().addSelection(
                        new DataSet(torrerio.data.InvocationDataAdapter.type(), invocs));
            } else return;
        } else {
            return;
        }

        requestFocus();
    }

    /**
     * The canvas is cleared before the null-root check, so a view with no invocations ends up
     * blank.
     */
    public void bgRedraw(){
        JCanvas c = jcanvas();
        if(c==null) return;

        c.clear();
        
        // tree view:
        if(_viewroot==null){
            return;
        }
        _canvasVisibleBottom = c.visibleBottom();
        _canvasVisibleTop    = c.visibleTop();
        _canvasVisibleLeft   = c.visibleLeft();
        _canvasVisibleRight  = c.visibleRight();
        
        // First pass with details hidden, then a second pass with details shown.
        _hidedetails = true;
        initDrawArray();
        // Tree:
        drawTree(_viewroot, 0, 0, titleMargin() - (int)(_viewroot.start()*timescale));
        // Draws the last cell still pending at each depth after the walk.
        flushDrawArray();

        _hidedetails = false;
        initDrawArray();
        drawTree(_viewroot, 0, 0, titleMargin() - (int)(_viewroot.start()*timescale));
        flushDrawArray();

        drawTimeMarks(0, 0);
        Toolkit.getDefaultToolkit().sync();
        c.refresh();
    }

    /**
     * A depth column is four cells wide, so 80 units with this value.
     */
    protected int cellHeight(){
       return 20;
    }

    protected int cellWidth() {
       return 20;
    }

    /**
     * In pattern mode the outline spans the full toth, and the fill covers only the chosen
     * pattern. For example, with totinv starting at 100 and a pattern running from 130 to 160 at
     * timescale 1, ysub is y+30 and h is 30.
     */
    void drawInvocation (SymInvocation totinv, double x, double y, double w,
            double toth, boolean showString) {

        JCanvas c = jcanvas();
        if(c == null) return;

        int rendermode = totinv.renderMode();
        double h, ysub;
        Invocation inv;

        double xscale=c.xscale();
        double yscale=c.yscale();
        // Font size converted from pixels to canvas units.
        double fontheight=c.getFont().getSize()/yscale;
        ysub = y;
        if (rendermode < 0) {
            inv = totinv;
            h = toth;
        } else {
            inv = totinv.sortedSymbolInvocation(rendermode);
            h = (inv.end()-inv.start()) * timescale;
            ysub+= (inv.start() - totinv.start()) * timescale;
        }

        // print info:
        int nrpages = totinv.numberOfSortedSymbolInvocations();

        // The counter box appears only when details are shown, the cell is taller than 10 pixels
        // and there is more than one pattern. It reads nrpages-rendermode, so render mode 0
        // displays as "n/n".
        if(!_hidedetails && toth*yscale>10 && nrpages>1){
            c.fill3DRect(x, y+fontheight, cellWidth()*5/2, fontheight*3.0/2, Color.lightGray);
            if (rendermode >= 0) {
                c.drawString(new StringBuffer(String.valueOf(nrpages - rendermode))
                        .append("/").append(nrpages).toString(), x+2, y+2*fontheight, Color.blue);
            } else {
                c.drawString(new StringBuffer(String.valueOf(nrpages))
                        .append(" patterns").toString(), x+2, y+2*fontheight, Color.blue);
            }
        }
        String fullname, msg;
        Color colmsg;

        // text on invocation:
        if (_shortnames) {
        fullname = inv.message().name();
        } else {
        fullname = inv.message().toString();
        }
        msg = fullname;
        colmsg = Color.black;
        // Constructor invocations get red text and a red bar line.
        if (inv.message() instanceof torrerio.entities.JConstructor){
            colmsg = Color.red;
        }
		String clss=inv.implementor().toString();
        // The colour is derived from the implementor's string, so every invocation on the same
        // implementor shares a colour.
        Color col = SpectrumColorMap.color(clss);
        if(showString && xscale>0.5 && !_hidedetails) {
            // The label is cut to about one character per 5 pixels: 80 units at xscale 1 allows 16
            // characters.
            int maxchars = (int)(w*xscale/5.0);
            if (msg.length() > maxchars) msg=msg.substring(0, maxchars);
            c.drawString(msg, x, y+fontheight, colmsg);
        }
        // Above 20 pixels wide the left three quarters carry a line and the right quarter carries
        // the bar; narrower cells use the right three quarters for the bar.
        if(xscale*w>20){
            c.drawLine(x, y, x+3*w/4, y, colmsg);
            if (rendermode < 0) {
                c.fill3DRect(x+3*w/4, y, w/4, h, col);
            } else {
                c.drawRect(x+3*w/4, y, w/4, toth, col);
                c.fillRect(x+3*w/4, ysub, w/4, h, col);
            }
        } else {    // invocation too small to tell apart left from right:
            c.drawRect(x+w/4, y, w*3/4, toth, col);
            c.fillRect(x+w/4, ysub, w*3/4, h, col);
        }
    }


    /**
     * Mark values are divided by _normfactor, so with average time turned on they show time per
     * invocation.
     */
    protected void drawTimeMarks(int offx, int offy){
        JCanvas c=jcanvas();
        if(isDirty() || c==null) return;

        // Keeps the labels 50 pixels in from the right edge, converted to canvas units.
        double margin = 50.0/c.xscale();
        double rightvis=c.visibleRight();
        long toptime = (long)((c.visibleTop()-titleMargin())/timescale/_normfactor);
        long heighttime = (long)(c.visibleHeight()/timescale/_normfactor);
        long interval = heighttime/NRLABELS;
        double x=rightvis-margin;
        double fontheight=c.getFont().getSize()/c.yscale();

        // niceinterval is half the power of ten above the raw interval. For example, an interval
        // of 37 gives 10^2/2 = 50, and a toptime of 120 then gives a first mark at 50*(120/50+1) =
        // 150. Twice NRLABELS marks are drawn from there.
        if(interval>1){
            long niceinterval = (long)(Math.pow(10.0, (int)(Math.log(interval)/Math.log(10.0))+1l))/2l;
            long newtoptime=niceinterval*(toptime/niceinterval+1);
            for(int i=0; i<NRLABELS*2; i++){
                long timemark = newtoptime+i*niceinterval;
                double y = timemark*timescale*_normfactor+titleMargin();
                // The white strip behind each label keeps it readable over the tree.
                c.fillRect(offx+x, offy+y-fontheight, 500, fontheight, Color.white);
                c.drawString(Long.toString(timemark), offx+x, offy+y, Color.gray);
            }
        }
        c.drawString("(time)", offx+x, c.visibleTop()+fontheight, Color.blue);
    }


    /**
     * The walk is depth-first: children are drawn or queued before this node is pushed into its
     * own depth slot. Subtrees outside the cached vertical bounds are skipped.
     */
    protected void drawTree(SymInvocation inv, int depth, double offx, double offy){
        JCanvas canvas=jcanvas();
        if(isDirty() || canvas==null || inv==null){
            return;
        }

        long start = inv.start();
        long end = inv.end();

        // incomplete invocation at end:
        if(end<0){
            end=start;
        }

        if(offy+start*timescale>_canvasVisibleBottom ||
           offy+end*timescale<_canvasVisibleTop){
            return;
        }
        double height = (end-start)*timescale;

        if(_hidedetails && canvas.yscale()*height<10){
            return;
        }

		SymInvocation tempinv = inv;

        // Expanding first makes renderMode and the callee list reflect the patterns; in pattern
        // mode the children come from the chosen pattern.
        inv.expandUnsortedPatterns();
        if(inv.renderMode()>=0) {
            tempinv = inv.sortedSymbolInvocation(inv.renderMode());
        }

		// highlight on top of everything:
		if(_selectionmodel.contains(inv.message()) ||
            _selectionmodel.containsAny(new DataSet(InvocationDataAdapter.type(),
                tempinv.actualInvocations()))){
            double fontheight = canvas.getFont().getSize()/canvas.yscale();
			canvas.fill3DRect(offx+4*depth*cellWidth(), offy+start*timescale, 
				 treeWidth()-(4*depth+2)*cellWidth(), Math.max(height, fontheight), Color.yellow);
		}

        // Recursion stops once the next column would start past the visible right edge.
        if (offx+((depth+1)*cellWidth()*4)<_canvasVisibleRight) {
            int fanout = tempinv.numberOfCallees();
            for (int i=0; i<fanout; i++){
                SymInvocation kid = (SymInvocation)tempinv.callee(i);
                drawTree(kid, depth+1, offx, offy);
            }
        }

		// Cells at depths below MAXINV are queued; deeper ones are drawn at once with their label.
		if(depth<MAXINV){
			push(depth, inv, offx+depth*cellWidth()*4, offy+start*timescale, cellWidth()*4, height);
        } else {
			drawInvocation (inv, offx+depth*cellWidth()*4, offy+start*timescale, cellWidth()*4, height, true);
		}
	}

	/**
	 * Pending cells are drawn in depth order and always with their label.
	 */
	protected void flushDrawArray(){
		for(int i=0; i<MAXINV; i++){
			if(_drawArray[i]!=null){
				drawInvocation(_drawArray[i], _x[i], _y[i], _w[i], _h[i], true);
			}
		}
	}

    /**
     * Every delivered event triggers a redraw; interestedIn lets through only events from this
     * view's selection model.
     */
    public void handle(SelectionEvent e){
        redraw();
    }

	/**
	 * Scaled duration of the root plus the title margin and one cell, or just the margin and cell
	 * when there is no root.
	 */
	public double height(){
		if(_viewroot!=null){
			return (_viewroot.end()-_viewroot.start())*timescale + titleMargin()+cellWidth();
		}
		return titleMargin()+cellWidth();
	}

	/**
	 * Clearing keeps one pass from flushing cells left over from the previous pass.
	 */
	protected void initDrawArray(){
		for(int i=0; i<MAXINV; i++){
			_drawArray[i]=null;
			_x[i]=_y[i]=_w[i]=_h[i]=0;
		}
	}

    /**
     * Both models are found by class name and cast, so a model of another type fails here with
     * ClassCastException.
     */
    private void initModels(){
        _treemodel=(TreeModel)findModel("torrerio.models.TreeModel");
        _selectionmodel=(SelectionModel) findModel("torrerio.models.SelectionModel");
	}

    public boolean interestedIn(SelectionEvent e){
        // See if the events come from the selection model.
        if(e.model()==_selectionmodel) return true;
        else return false;
    }
    
    /**
     * True only when something is selected and the selection can be cast to invocations.
     */
    public boolean isSearchable(){
        
        // Give context information. Calls that can be searched for will
        // return true.
        if(_selectionmodel.numberOfSelections()>0 && 
                Cast.isCastAllowed(_selectionmodel.type(), 
                    torrerio.data.InvocationDataAdapter.type())){
            return true;
        }
        else{
            return false;
        }
    }

	/**
	 * Average time divides all times by the number of collected invocations: with 8 invocations,
	 * timescale becomes 1/8. resetArea is called because height depends on timescale. The
	 * NONPROPZOOM branch returns without redrawing.
	 */
	public void itemStateChanged(ItemEvent e){
        if(e.getSource() instanceof CheckboxMenuItem){
			CheckboxMenuItem cb= (CheckboxMenuItem)e.getSource();
            String label=cb.getLabel();
            if(label.equals(AVERAGE_TIME)){
                _averageTime=cb.getState();
                if(_averageTime){
                    _normfactor = _found.size();
                } else{
                    _normfactor=1;
				}
                timescale = preftimescale*1.0/_normfactor;
                resetArea();
            } else if(label.equals(SHORT_NAMES)){
                _shortnames=cb.getState();
                redraw();
            } else if(label.equals (NONPROPZOOM)) {
                setNonPropZoom((cb.getState()));
                return;
            } else return;
            redraw();
        }
	}

    /**
     * Control only records the modifier state. Home fits the view, and the zoom keys zoom about
     * the canvas centre converted to canvas units.
     */
    public void keyPressed(KeyEvent e){
        JCanvas canvas=jcanvas();
        if(canvas==null) return;

        if(e.getKeyCode()==KeyEvent.VK_CONTROL){
            _controlDown=true;
        } else if(e.getKeyCode()==KeyEvent.VK_HOME){
            canvas.zoomToFill(1, 1000);
        } else {
            double x=canvas.normX(canvas.getSize().width/2);
            double y=canvas.normY(canvas.getSize().height/2);
            if(e.getKeyChar()==',' || e.getKeyChar()=='<' || e.getKeyCode()==KeyEvent.VK_DIVIDE){
                canvas.zoom(1, 1/MAG_STEP, x, y);
            } else if(e.getKeyChar()=='.' || e.getKeyChar()=='>' || e.getKeyCode()==KeyEvent.VK_MULTIPLY){
                canvas.zoom(1, MAG_STEP, x, y);
            }
        }
    }

	/**
	 * Depth of the root tree, or 0 when there is none.
	 */
	protected int maxDepth() {
		if(_viewroot!=null){
			return _viewroot.depth();
		}
		return 0;
	}

	/**
	 * y is shifted by the root's scaled start to undo the offset applied in bgRedraw before the
	 * hit test.
	 */
	public void moved(double x, double y){
		if(_viewroot==null){
			return;
		}
        SymInvocation selinv = subtreeContains(_viewroot, x, y+(int)(_viewroot.start()*timescale), 0);

        if(selinv!=null){
            // For a node in pattern mode the time and count come from the shown pattern, not from
            // the merged node; the time shown is divided by _normfactor.
            long cumulativeTime=0;
            int nractinv=0;

            int rendermode = selinv.renderMode();
            if(rendermode<0){
                cumulativeTime=selinv.end()-selinv.start();
                nractinv=selinv.numberOfActualInvocations();
            } else {
                SymInvocation sipat = selinv.sortedSymbolInvocation(rendermode);
                cumulativeTime=sipat.end()-sipat.start();
                nractinv=sipat.numberOfActualInvocations();
            }
            String implname, msgname;
            if (_shortnames) {
            implname = selinv.implementor().shortName();
            msgname = selinv.message().name();
            } else {
            implname = selinv.implementor().toString();
            msgname = selinv.message().toString();
            }

            status(new StringBuffer(String.valueOf(implname))
                        .append(".")
                        .append(msgname)
                        .append(" , cum time: ")
                        .append(cumulativeTime/_normfactor)
                        .append(", ").append(nractinv).append("X")
                        .toString());
        } else {
            // Empty space shows the time under the cursor: y=210, a margin of 10, timescale 1 and
            // _normfactor 1 give "time: 200".
            long tm=(long)((y-titleMargin())/timescale/_normfactor);
            status(new StringBuffer("time: ").append(tm).toString());
        }
    }


	/**
	 * Returns an empty menu, so this view adds no options.
	 */
	public Menu optionsMenu(){
		Menu m=new Menu("");
		return m;
	}

    /**
     * _popupInv is stored for actionPerformed. Add is enabled only when the global selection
     * already holds invocations. The "-" item is the AWT separator, followed by the workspace's
     * items for the current selection.
     */
    protected void popupOn(SymInvocation inv, double x, double y) {
        JCanvas canvas = jcanvas();
        if(canvas==null) return;
        _popupInv = inv;
        PopupMenu popup=new PopupMenu();
        MenuItem selectInvocations=new MenuItem(SELECT_INVOCATIONS);
        selectInvocations.setEnabled(inv!=null);
        addMenuItem(popup, selectInvocations);
        MenuItem addInvocations=new MenuItem(ADD_INVOCATIONS);
        addInvocations.setEnabled((torrerio.main.Torrerio.selectionModel().type()==InvocationDataAdapter.type()));
        addMenuItem(popup, addInvocations);
        addMenuItem(popup, new MenuItem("-"));
        AwtView.buildSelectedMenu(popup, workspace());
        canvas.add(popup);
        popup.show(canvas, canvas.denormX(x), canvas.denormY(y));
    }

	/**
	 * When slot i is occupied, its previous cell is drawn now, labelled only if the gap to the new
	 * cell's top is more than 8 pixels. If the new cell ends less than 1 pixel below the old top,
	 * the old cell is replaced without being drawn. For example, an old y of 100, a new y of 104
	 * and yscale 1 draw the old cell without a label.
	 */
	protected void push(int i, SymInvocation inv, double x, double y, double w, double h){

        JCanvas canvas = jcanvas();
        if(i>=MAXINV || canvas == null) {
			return;
		}
		if(_drawArray[i]!=null){   // draw this now:
            double yscale=canvas.yscale();
            double spaceforstring = (y-_y[i])*yscale;
            double spaceforinvoc = (y+h-_y[i])*yscale;
            if(spaceforinvoc<1){
                return; // don't print if rectangle size <1pixel high
            }
			drawInvocation(_drawArray[i], _x[i], _y[i], _w[i], _h[i], spaceforstring>8);
		}
		_drawArray[i]=inv;
		_x[i]=x;
		_y[i]=y;
		_w[i]=w;
		_h[i]=h;
	}

	/**
	 * Only marks the view dirty; the drawing itself happens elsewhere.
	 */
	public void redraw(){
		setDirty();
	}

    /**
     * The message is kept only for the title, and only when exactly one message is selected and no
     * transformation is given.
     */
    protected void searchPattern(Transformation transformation){
        // Remember the message if exactly one message is selected:
        if((_selectionmodel.type()==MessageDataAdapter.type()) &&
           (_selectionmodel.numberOfSelections()==1) &&
           (transformation == null)){
            _msg=(JMessage)_selectionmodel.selection(0);
        }
        else {
            _msg = null;
        }

        _found = new InvocationEnumerator();

        // Collect all the invocations that we can find.
        try {
            // A query failure is printed and leaves _found empty, which leads to the "No
            // invocations selected" branch.
            DataSet selectedInvocations = torrerio.main.Torrerio.selectionModel().castOrTransform(
                _workspace.base(),
                torrerio.data.InvocationDataAdapter.type(),
                transformation);
            int numInvocations = selectedInvocations.getRowCount();
            for (int i=0; i<numInvocations; i++) {
                // Every row must be a StdInvocation, or the cast throws.
                _found.add((StdInvocation)(selectedInvocations.getObject(i)));
            }
        } catch (torrerio.data.QueryEvaluationException qee) {
            System.err.println(qee);
        }

        if(_found!=null && _found.hasMoreElements()){
            if (_msg != null) {
                _title = new StringBuffer()
                    .append(_msg.implementor()).append(".")
                    .append(_msg).append(" : ")
                    .append(_found.size()).append(" occurrences").toString();
            } else {
                _title = new StringBuffer(String.valueOf(_found.size()))
                    .append(" invocations").toString();
            }
            if(_averageTime){
                _normfactor = _found.size();
            } else{
                _normfactor=1;
            }
            timescale = preftimescale*1.0/_normfactor;
            
            // The first invocation seeds the merged node and is also added as an actual
            // invocation, and every other one is then added to it.
            Invocation inv = (Invocation)_found.nextElement();
            SymInvocation collsyminv = new SymInvocation(inv);
            collsyminv.addActualInvocation(inv);

            while (_found.hasMoreElements()){
                Invocation in = (Invocation)_found.nextElement();
                collsyminv.addActualInvocation (in);
            }
            _viewroot = collsyminv;

            _viewroot.expandUnsortedPatterns();

            resetArea();

            JCanvas canvas = jcanvas();
            // Without a canvas this returns before the UpdateEvent is delivered.
            if(canvas==null) return;

            canvas.zoomToFill(1, 1000);

        } else {
            _title = "No invocations selected";
            _viewroot = null;
            this.redraw();
        }
        UpdateEvent.deliver(new UpdateEvent(this));
    }

	/**
	 * Shift clicks are ignored and meta clicks open the popup.
	 */
	public void selected(double x, double y, boolean shiftdown, 
                            boolean controldown, boolean metadown ){
		if(_viewroot==null){
			return;
		}
        if (shiftdown) {
            return;
        }

        SymInvocation selinv = subtreeContains(_viewroot, x, y+(int)(_viewroot.start()*timescale), 0);

        if(selinv!=null){
            if(metadown){
                popupOn(selinv, x, y);
                resetArea();
            } else {

                JCanvas c = jcanvas();
                if(c==null) return;
                
                double start=selinv.start()*timescale+titleMargin()-(int)(_viewroot.start()*timescale);
                double fontheight=c.getFont().getSize()/c.yscale();
                // The click's offset within its 80-unit column. The test below matches the counter
                // box drawn by drawInvocation: 2.5 cells wide, starting one font height below the
                // cell top and 1.5 font heights tall.
                double selx=x%(4*cellWidth());

                // click on the pattern counter box switches to the next pattern
                if(selinv.numberOfSortedSymbolInvocations()>1 &&
                    y>=start+fontheight && y<=start+fontheight*5/2 &&
                    selx<cellWidth()*5/2){

                    selinv.nextRenderMode();
                    resetArea();

                } else {
                    // Control extends the selection rather than replacing it.
                    _selectionmodel.adjustSelection(selinv.message(), controldown);
                }
            }
        } else {     // clicked on empty space
            if(!metadown){
                _selectionmodel.select(null);
            }
        }
    }

	/**
	 * Unregistering comes before stopping the thread, so no selection event can arrive during
	 * shutdown.
	 */
	public void shutdown(){
        SelectionEvent.unregister(this);
        // force the background drawing thread to stop
   		BgDrawingThread.forceStop(_bgDrawThread);
   		_bgDrawThread = null;
	}

	public String status(){
		return _status;
	}

	/**
	 * The event is sent only when the text changes, so moving within one cell sends nothing.
	 */
	protected void status(String s){
        if(!_status.equals(s)){
            _status=s;
            StatusEvent.deliver(new StatusEvent(this, _status));
        }
	}

	/**
	 * The target column is xs/80; for example, xs=170 gives column 2. Callees are scanned in
	 * order: one starting below ys ends the search with null, one ending above ys is skipped, and
	 * an open end (-1) counts as containing ys. Callers must add the root's scaled start to ys.
	 */
	protected SymInvocation subtreeContains(SymInvocation topinv, double xs, double ys, 
						  						int d){
		if(topinv==null){
			return null;
		}
		SymInvocation inv = topinv;
		int rmode = topinv.renderMode();
        if(rmode>=0) {
            inv = topinv.sortedSymbolInvocation(rmode);
        }

        int depth=(int)(xs/cellWidth()/4.0);

		if (d==depth){
			return topinv;
		} else if (d>depth){
			return null;
		}
		int fanout=inv.numberOfCallees();
		for(int i=0; i<fanout; i++){
			SymInvocation calleeinv = (SymInvocation)inv.callee(i);
            if(ys<calleeinv.start()*timescale+titleMargin()){
                return null;
            }
            if(calleeinv.end()!=-1 &&
                calleeinv.end()*timescale+titleMargin()<ys){
                continue;
            }
            return subtreeContains(calleeinv, xs, ys, d+1);
		}
		return null;
	}

	public String title(){
		return new StringBuffer("Execution Pattern: ").append(_title).toString();
	}
 
	/**
	 * Vertical space above the root, also used to convert between y and time.
	 */
	protected int titleMargin(){
		return 10;
	}

	/**
	 * Rounds the depth down to a multiple of NRLABELS and adds NRLABELS columns: a maximum depth
	 * of 23 gives (10+20)*80 = 2400.
	 */
	protected int treeWidth() {
		return (NRLABELS+(maxDepth()/NRLABELS)*NRLABELS)*cellWidth()*4;
	}
 
	/**
	 * Uses the same formula as treeWidth.
	 */
	public double width (){
		return  (NRLABELS + (maxDepth()/NRLABELS)*NRLABELS)*cellWidth()*4;
	}
}
