/*
 * Renders a per-class histogram of traced objects: each row of the _classes table is one class and
 * each cell one of its instances, colored through the Mapping picked by the current color mode,
 * while the memory modes collapse a row into a single bar. A right click opens a popup menu and
 * stores its target in _popupClass or _popupObject. When an item is chosen, actionPerformed reads
 * that target and walks each thread's invocation tree from the TreeModel, or the object's
 * reference lists, collecting OLine entries in per-layer hashtables through addLine. drawOverlay
 * and contains compute the same cell-center geometry, one to draw those lines and one to hit-test
 * them, so the two must stay in step. Check-box items switch _colorMode or _lineColorMode, which
 * rebinds the display column and refreshes the mapping ranges. Selection and workspace events
 * trigger redraws, and breakpoint or print requests go out as text commands through the
 * Transceiver.
 */
package torrerio.views;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QuantitativeClassification;
import torrerio.entities.JArray;
import torrerio.entities.JClass;
import torrerio.entities.JConstructor;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.mapping.Mapping;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationEnumerator;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;
import torrerio.util.LineKey;
import torrerio.util.OLine;
import torrerio.util.UniqueSet;

/**
 * Draws, for each class, a row with its instances ({@link JObject}s), and
 * an overlay of lines between objects (calls, creations, references).
 */

public class ObjectDrawStrategy extends HistoDrawStrategy
                                implements SelectionHandler,
                                          WorkspaceChangeHandler
{
  /**
   * Menu labels double as command identifiers: itemStateChanged and actionPerformed compare the
   * clicked item's label with these strings, so editing a label's text changes which branch
   * handles that item.
   */
  public final static String ELAPSED_TIME = "Color by Base Time";

  public final static String TIME_ON_STACK = "Color by Cumulative Time";

  public final static String NUM_CALLS = "Color by Number of Calls";

  public final static String NUM_THREADS = "Color by Number of Threads";

  public final static String MEMORY_SIZE_LIVE = "Memory Size Active";

  public final static String MEMORY_SIZE_TOTAL = "Memory Size Total";

  public final static String COLOR_BY_QUERY = "Color by Slice";

  /**
   * Legend titles returned by mappingTitle for each mode; TITLE_TYPE is the title used when lines
   * are colored by type.
   */
  public final static String TITLE_ELAPSED_TIME = "Base Time";

  public final static String TITLE_TIME_ON_STACK = "Cumulative Time";

  public final static String TITLE_NUM_CALLS = "Number of Calls";

  public final static String TITLE_NUM_THREADS = "Number of Threads";

  public final static String TITLE_MEMORY_SIZE_LIVE = "Active Memory";

  public final static String TITLE_MEMORY_SIZE_TOTAL = "Total Memory";

  public final static String TITLE_TYPE = "";

  /**
   * Check-box labels for the line coloring mode, handled in itemStateChanged by setting
   * _lineColorMode and rebuilding the line mapping.
   */
  public final static String LINE_TYPE = "Color Lines by Type";

  public final static String LINE_NUM_CALLS = "Color Lines by Number of Calls";

  /**
   * Items of the object popup built by popupOn(JObject); actionPerformed matches each one and
   * applies it to _popupObject.
   */
  public final static String SELECT_OBJ_CALLERS = "Who Calls Object";

  public final static String SELECT_OBJ_CALLEES = "Object Calls Whom";

  public final static String SELECT_OBJ_CALLERS_TOP5 = "Who Calls Object (Top 5)";

  public final static String SELECT_OBJ_CALLEES_TOP5 = "Object Calls Whom (Top 5)";

  public final static String SELECT_OBJ_CREATORS = "Who Creates Object";

  public final static String SELECT_OBJ_CREATEES = "Object Creates Whom";

  public final static String SELECT_OBJ_REFERS = "Who Refers to Object";

  public final static String SELECT_OBJ_REFEES = "Object Refers to Whom";

  public final static String SELECT_OBJ_BREAK = "Set Breakpoint";

  public final static String SELECT_OBJ_PRINT = "Print Content";

  /**
   * Items of the class popup and the class-level commands; actionPerformed applies them to
   * _popupClass.
   */
  public final static String SELECT_CLASS_CALLERS = "Who Calls Objects";

  public final static String SELECT_CLASS_CALLEES = "Objects Call Whom";

  public final static String SELECT_CLASS_CREATORS = "Who Creates Objects";

  public final static String SELECT_CLASS_CREATEES = "Objects Create Whom";

  public final static String SELECT_CLASS_REFERS = "Who Refers to Objects";

  public final static String SELECT_CLASS_REFEES = "Objects Refer to Whom";

  public final static String SELECT_CLASS_BREAK = "Set Breakpoints";

  public final static String SELECT_CLASS_PRINT = "Print All Contents";

  protected final double MAG_STEP = 2.0;

  /**
   * Top of the color range in the two memory modes; Increase and Decrease Color Scale multiply or
   * divide it by 10, so from 1e6 one Increase gives 1e7.
   */
  protected double _col_scale_mem_max = 1e6;

  /**
   * Color mode codes stored in _colorMode and passed to mappingMin, mappingMax and mappingTitle;
   * TYPE and NCALLS are also reused as the two values of _lineColorMode.
   */
  private final static int NCPUTICKS = 0;

  private final static int NCALLS = 1;

  private final static int NTHREADS = 2;

  private final static int TIMEONSTACK = 3;

  private final static int MEMORYTOTAL = 4;

  private final static int MEMORYLIVE = 5;

  private final static int TYPE = 6;

  private final static int MAPPING = 7;

  private final static int CALLMODE = 0;

  private final static int REFMODE = 1;

  private final static int BREAKMODE = 2;

  private final static int PRINTMODE = 3;

  /**
   * Indices into the _lines vector, one hashtable per kind of relation, so a call line and a
   * reference line between the same two objects are kept as separate entries.
   */
  private final static int METHOD_LAYER = 0;

  private final static int REFS_LAYER = 1;

  private final static int CONSTRUCTOR_LAYER = 2;

  /**
   * Floor that recalibrateColors applies to every color scale maximum.
   */
  private final static double COLOR_SCALE_MIN = 0.01f;

  /**
   * Current color mode; drawing, hit-testing, status text and menu handling all branch on it, and
   * setColorMode is the path that also rebinds the display column and the mapping.
   */
  private int _colorMode=NCPUTICKS;

  /**
   * Line coloring mode, TYPE or NCALLS, read by lineColor and updateLineMapping.
   */
  private int _lineColorMode=TYPE;

  /**
   * Color-mode check boxes created by optionsMenu; they stay null until it runs, and resetItems
   * sets the state of all seven.
   */
  private CheckboxMenuItem _elapsedtime;
  private CheckboxMenuItem _timeonstack;
  private CheckboxMenuItem _numcalls;
  private CheckboxMenuItem _numthreads;
  private CheckboxMenuItem _memorysizelive;
  private CheckboxMenuItem _memorysizetotal;
  private CheckboxMenuItem _colorbyquery;
  private CheckboxMenuItem _linetype;
  private CheckboxMenuItem _linenumcalls;

  /**
   * Tree model looked up by initModels; while it is null, every call and creation query returns
   * without adding lines.
   */
  private TreeModel _treeModel;

  private Transceiver _transceiver;

  /**
   * Target stored by popupOn when the popup opens, read by actionPerformed once the user picks an
   * item.
   */
  private JClass _popupClass;

  private JObject _popupObject;

  /**
   * Background drawing thread started in the constructor and stopped in shutdown.
   */
  private BgDrawingThread _bgDrawThread;

  /**
   * Candidate mappings: updateObjectMapping and updateLineMapping copy one of these, or the
   * workspace filter mapping, into _objectMapping and _lineMapping according to the current modes.
   */
  protected Mapping _objectNumericMapping;
  protected Mapping _objectThreadsMapping;
  protected Mapping _lineTypeMapping;
  protected Mapping _lineNumericMapping;

  public
  ObjectDrawStrategy( Workspace workspace )
  {
    // The superclass receives the object data type. Mappings are built before the models are
    // looked up, and event registration and the thread start come after both, so handlers find
    // mappings and models already set.
    super( workspace, ObjectDataAdapter.type() );

    initMappings();

    initModels();

    SelectionEvent.register( this );

    WorkspaceChangeEvent.register( this );

    // The thread name includes toString(), so the threads of different strategy instances get
    // different names.
    _bgDrawThread = new BgDrawingThread(this,  "BgDrawingThread_"+toString());
    _bgDrawThread.start();
  }

  public void
  actionPerformed( ActionEvent e )
  {
    // redraw stays true for every label handled below; an unknown label or a source that is not a
    // MenuItem clears it, and the event then goes to the superclass.
    boolean redraw=true;
    JCanvas canvas = jcanvas();

    if ( e.getSource() instanceof MenuItem )
    {
      String label = ((MenuItem) e.getSource()).getLabel();

      if ( label.equals( "Pan to Selection" ) )
      {
        panToSelection();
      }
      else if ( label.equals( "Recalibrate Colors" ) )
      {
        // Recalibration and the scale changes need a canvas and do nothing without one.
        if ( canvas != null )
        {
          recalibrateColors();
        }
      }
      else if ( label.equals( "Increase Color Scale" ) )
      {
        if ( canvas != null )
        {
          // Only the scale of the current mode changes; in NTHREADS or MAPPING mode no scale
          // moves, but the mappings are still refreshed.
          if ( _colorMode == NCALLS )
          {
            _col_scale_calls_max *= 10.0;
          }
          else if ( _colorMode == MEMORYLIVE ||
                    _colorMode == MEMORYTOTAL )
          {
            _col_scale_mem_max *= 10.0;
          }
          else if ( _colorMode == NCPUTICKS ||
                    _colorMode == TIMEONSTACK )
          {
            _col_scale_time_max *= 10.0;
          }

          // The mappings copy the scale into their classification range, so the new maximum
          // reaches colors and legends only through these two calls.
          updateObjectMapping();
          updateLineMapping();
        }
      }
      else if ( label.equals( "Decrease Color Scale" ) )
      {
        if ( canvas != null )
        {
          if ( _colorMode == NCALLS )
          {
            _col_scale_calls_max /= 10.0;
          }
          else if ( _colorMode == MEMORYLIVE ||
                    _colorMode == MEMORYTOTAL )
          {
            _col_scale_mem_max /= 10.0;
          }
          else if ( _colorMode == NCPUTICKS ||
                    _colorMode == TIMEONSTACK )
          {
            _col_scale_time_max /= 10.0;
          }

          updateObjectMapping();
          updateLineMapping();
        }
      }
      else if ( label.equals( SELECT_OBJ_CALLERS ) )
      {
        // The wait cursor covers the query, which walks the invocation tree of every thread.
        beginCursorFeedback( WAIT, canvas );

        drawCaller( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_CALLEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCallee( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_CALLERS_TOP5 ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawTop5Callers( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_CALLEES_TOP5 ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawTop5Callees( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_CREATORS ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCreator( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_CREATEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCreatee( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_REFERS ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawRefer( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_REFEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawRefee( _popupObject );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_OBJ_BREAK ) )
      {
        // Breakpoint and print requests are sent as a text command: one letter, a space, then the
        // object's string form.
        _transceiver.printControlStream("b " + _popupObject);
      }
      else if ( label.equals( SELECT_OBJ_PRINT ) )
      {
        _transceiver.printControlStream( "p " + _popupObject );
      }
      else if ( label.equals( SELECT_CLASS_CALLERS ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCaller( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_CALLEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCallee( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_CREATORS ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCreator( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_CREATEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawCreatee( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_REFERS ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawRefer( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_REFEES ) )
      {
        beginCursorFeedback( WAIT, canvas );

        drawRefee( _popupClass );

        endCursorFeedback( canvas );
      }
      else if ( label.equals( SELECT_CLASS_BREAK ) )
      {
        // The class-level breakpoint and print commands send one command per instance and show no
        // wait cursor.
        setBreakpoints( _popupClass );
      }
      else if ( label.equals( SELECT_CLASS_PRINT ) )
      {
        printContents( _popupClass );
      }
      else redraw=false;
    }
    else redraw=false;

    // After a handled command, a redraw makes the newly added lines visible, and the UpdateEvent
    // tells other listeners that the view changed.
    if (redraw)
    {
      redraw();
      requestFocus();
      UpdateEvent.deliver( new UpdateEvent( this ) );
    }
    else super.actionPerformed(e);
  }

  /**
   * Short form that counts the relation once.
   */
  protected void
  addLine( JObject o1,
           JObject o2,
           Integer type,
           int     layer )
  {
    addLine( o1, o2, type, layer, 1 );
  }

  /**
   * Accumulates a relation in the layer's hashtable, keyed by the two objects and the type. The
   * first call creates the OLine with nrcalls as its value, and later calls add to it. For
   * example, if drawCallee already added a pair once and drawTop5Callees adds it with count 3,
   * _value becomes 4.
   */
  protected void
  addLine( JObject o1,
           JObject o2,
           Integer type,
           int     layer,
           int     nrcalls )
  {
    // The first line ever added creates the layer vector and shows the line legend.
    if ( _lines == null  )
    {
      _lines = new Vector();

      showLineLegend();
    }

    // setSize pads with nulls, so adding to layer 2 first leaves layers 0 and 1 null; contains and
    // drawOverlay skip null layers.
    if ( _lines.size() <= layer )
    {
      _lines.setSize( layer + 1 );
    }

    Hashtable hashtable = (Hashtable) _lines.elementAt( layer );

    if ( hashtable == null )
    {
      hashtable = new Hashtable();

      _lines.setElementAt( hashtable, layer );
    }

    OLine line = (OLine) hashtable.get( LineKey.key( o1,
                                                     o2,
                                                     type ) );

    // A missing entry starts at nrcalls rather than 1, so the top-five queries can insert a whole
    // count at once.
    if ( line == null )
    {
      line = new OLine( o1, o2, type );

      line._value = nrcalls;

      hashtable.put( new LineKey( o1, o2, type ), line );
    }
    else line._value += nrcalls;
  }

  /**
   * Color for a collapsed row: the display attribute total is divided by the instance count using
   * integer division, so a base time of 601 over 3 instances is colored as 200. Live memory mode
   * divides by live instances and every other mode by all instances. With no instances, or in
   * MAPPING or NTHREADS mode, where the display column holds the class itself, the scheme's
   * unknown color is used.
   */
  protected Color
  barColor( JClass clas,
            int    row )
  {
    Color res=Color.black;
    int ninst=0;
    if (_colorMode==MEMORYLIVE) ninst=clas.numberOfLiveInstances( _computationSlice );
    else ninst=clas.numberOfInstances( _computationSlice );

    if (ninst!=0 && _colorMode!=MAPPING && _colorMode!=NTHREADS)
      res=_objectMapping.color(((Number)_classes.getValueAt(row,DISPLAY_ATTRIBUTE)).longValue()/ninst);
    else
      res=_objectMapping.colorScheme().unknown();

    return res;
  }

  /**
   * Fixed row height; a y coordinate maps to row y / 16, so y = 40 falls in row 2.
   */
  protected double cellHeight( ) { return 16.0; }

  /**
   * In memory modes a cell is as wide as the class's instance size in bytes, and sizes of zero or
   * less count as 1; otherwise every cell is 8 wide. Hit-testing, panning, the status line and the
   * line geometry all depend on this width.
   */
  protected double
  cellWidth( JClass clas )
  {
    double res=8.0;

    if (_colorMode==MEMORYTOTAL || _colorMode==MEMORYLIVE)
    {
      int instsz=clas.instanceSize();
      if (instsz<=0) return 1.0;
      return (double)instsz;
    }

    return res;
  }

  /**
   * Prints a warning to standard error for every class whose instance size is exactly 1 and
   * returns false if any was found; the memory-mode switches call it but go on regardless.
   */
  protected boolean
  checkMemoryInformation()
  {
    boolean allok = true;

    Enumeration enu = JClass.all( );
    while( enu.hasMoreElements() )
    {
      JClass classobj = (JClass)enu.nextElement();
      if (classobj.instanceSize()==1)
      {
        allok=false;
        System.err.println( "Warning: missing size for class "
                            + classobj );
      }
    }

    return allok;
  }

  /**
   * Color for the class itself: the workspace mapping in MAPPING mode, black in NTHREADS mode,
   * otherwise the raw display attribute total, which, unlike barColor, is not divided per
   * instance.
   */
  protected Color
  classColor( JClass clas,
              int    row )
  {
    Color res=Color.black;

    if (_colorMode==MAPPING)
    {
      res=_objectMapping.color(clas);
    }
    else if (_colorMode==NTHREADS)
    {
      res=Color.black;
    }
    else
    {
      res=_objectMapping.color(((Number)_classes.getValueAt(row,DISPLAY_ATTRIBUTE)).longValue());
    }

    return res;
  }

  /**
   * Returns the first overlay line whose drawn shape lies under (x, y), or null. It walks the
   * layers in order and repeats drawOverlay's skips: a line is ignored when either endpoint's
   * class is not a row, or when the object is not in its row's instance set.
   */
  protected OLine
  contains(double x, double y){
    if ( _lines == null )
    {
      return null;
    }

    JCanvas canvas = jcanvas();

    if ( canvas == null )
    {
      return null;
    }

    double margin = leftMargin();

    for ( int i = 0; i < _lines.size(); i++ )
    {
      Hashtable layer = (Hashtable) _lines.elementAt(i);

      if ( layer != null )
      {
        Enumeration e = layer.elements();

        while ( e.hasMoreElements() )
        {
          OLine l = (OLine) e.nextElement();

          JClass c1 = l._o1.instanceOf();

          int row1 = _classes.indexOf( c1 );

          if ( row1 == -1 )
          {
            continue;
          }

          int index1 = instanceIndex( row1, l._o1 );

          if ( index1 == -1 )
          {
            continue;
          }

          JClass c2 = l._o2.instanceOf();

          int row2 = _classes.indexOf( c2 );

          if ( row2 == -1  )
          {
            continue;
          }

          int index2 = instanceIndex( row2, l._o2 );

          if ( index2 == -1 )
          {
            continue;
          }

          double width1 = cellWidth( c1 );

          double width2 = cellWidth( c2 );

          double height = cellHeight();

          lineColor( l );

          // Bounds of the loop drawn by drawLoop: from the loop's left x across three quarters of
          // a cell, and from the row top down to the row center plus 9/16 of a row, which is
          // row*16+17 for 16-high rows.
          if ( l._o1 == l._o2 )
          {
            // a self-call is drawn as a loop; hit-test its bounding box
            if ((margin +
                 width1 * ( index1 + 0.5f ) -
                 width1 / 8) <= x &&
                (row1 * height)<= y &&
                (margin +
                width1 * (index1 + 0.5f) -
                width1 / 8 +
                width1 * 3f / 4)>= x &&
                (row1 * height +
                 height / 2 +
                 height * 9f / 16)>=y )
            {
              return l;
            }
          }
          else
          {
            // Endpoints are the centers of the drawn cells. A cell starts at margin + index*w and
            // is 3/4 w wide, so its center is margin + w*(index+0.5) - w/8; with margin 2, w 8 and
            // index 2 this gives 21.
            double x1 = margin +
              width1 *
              ( index1 + 0.5f ) -
              width1 / 8;

            double y1 = row1 * height + height / 2;

            double x2 = margin +
              width2 *
              ( index2 + 0.5f ) -
              width2 / 8;

            double y2 = row2 * height + height / 2;

            // Worked example for the test below: for a segment from (0,0) to (10,0), deltax is 10
            // and deltay 0. A point at (5,3) gives deltadist 30, and 900 < 10*100 accepts it,
            // while (5,4) gives 1600 and misses. The tolerance is therefore a distance under about
            // 3.16, inside a bounding box widened by one unit.
            double deltax = x2 - x1;

            double deltay = y2 - y1;

            // Cross product of the segment direction with the vector to the point; its square
            // divided by the squared segment length is the squared distance from the point to the
            // line.
            double deltadist = deltax * ( y - y1 ) - deltay * ( x - x1 );

            // inside the segment's box and close to the line through it
            if (Math.min(x1, x2) -1 <= x &&
                Math.min(y1, y2) -1 <= y &&
                Math.max(x1, x2) +1 >= x &&
                Math.max(y1, y2) +1 >= y &&
                (deltadist * deltadist)< 10.0 * (deltax * deltax + deltay * deltay))
            {
              return l;
            }
          }
        }
      }
    }

    return null;
  }


  /**
   * Hands null to the selection model's select; selected and selectedFromNames call this after a
   * left click that hits nothing.
   */
  public void
  deselectAll()
  {
    _selectionModel.select( null );
  }

  /**
   * For each thread whose tree model has a root, enumerates the invocations that addByClass
   * collects for the class and adds one call line from each invocation's object to each callee's
   * object, so repeated calls between the same pair raise that line's count.
   */
  protected void
  drawCallee( JClass clas )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null ) return;

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {

      JThread thread = (JThread)threadenumeration.nextElement();

      // Threads without an invocation tree are skipped.
      Invocation inv = _treeModel.root( thread );
      if ( inv==null ) continue;
      InvocationEnumerator enu = new InvocationEnumerator();
      enu.addByClass( inv, clas );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        int nr = inv.numberOfCallees();

        for( int i=0; i<nr; i++ )
        {
          JObject o = inv.object();
          JObject c = inv.callee(i).object();
          addLine( o, c, Histogram.LINE_CALLS, METHOD_LAYER );
        }
      }
    }
  }

  /**
   * Like the class form, but only invocations on obj are enumerated, so every line starts at obj;
   * a callee that is obj itself produces a self line, drawn as a loop.
   */
  protected void
  drawCallee( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null )
    {
      return;
    }

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  )
      {
        continue;
      }

      InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        int nr = inv.numberOfCallees();

        for( int i=0; i<nr; i++ )
        {
          JObject c = inv.callee(i).object();
          addLine( obj, c, Histogram.LINE_CALLS, METHOD_LAYER );
        }
      }
    }
  }

  /**
   * For each invocation on the class, adds a call line from the caller's object to the invoked
   * object; invocations whose caller is null add nothing.
   */
  protected void
  drawCaller( JClass clas )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null )
    {
      return;
    }

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  )
      {
        continue;
      }

      InvocationEnumerator enu = new InvocationEnumerator();
      enu.addByClass( inv, clas );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        Invocation inv1 = inv.caller();

        if ( inv1 != null )
        {
          JObject o = inv.object();
          JObject c = inv1.object();
          addLine( c, o, Histogram.LINE_CALLS, METHOD_LAYER );
        }
      }
    }
  }

  /**
   * Like the class form, restricted to invocations on obj, so every line ends at obj.
   */
  protected void
  drawCaller( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null )
    {
      return;
    }

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  )
      {
        continue;
      }

      InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        Invocation inv1 = inv.caller();

        if ( inv1 != null )
        {
          JObject c = inv1.object();
          addLine( c, obj, Histogram.LINE_CALLS, METHOD_LAYER );
        }
      }
    }
  }

  /**
   * Draws one row: the class label, then either the visible instance cells or a single bar. The
   * bar is used in memory modes and whenever a cell would be one pixel wide or less. Rows outside
   * the visible vertical band return before anything is drawn.
   */
  protected void
  drawClass( JClass            clas,
             int               row,
             double            offx,
             double            offy,
             double            width,
             double            height )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null ) return;

    if ( !canvas.visible( canvas.visibleLeft(),
                          offy,
                          canvas.visibleWidth(),
                          offy + height ) )
    {
      return;
    }

    double margin = leftMargin();

    drawClassLabel( clas, row, offx, offy, width, height );

    int ninst=0;

    // In live memory mode the count is the number of live instances in the source slice; otherwise
    // it is the size of the row's instance set.
    if ( _colorMode == MEMORYLIVE )
    {
      ninst = clas.numberOfLiveInstances( _sourceSlice );
    }
    else
    {
      ninst = numElements( row );
    }

    DataSet insts = (DataSet)( _classes.getValueAt( row, ELEMENTS) );

    // Only the cells in the visible horizontal range are drawn, with one extra cell on each side.
    // With visibleLeft 100, visibleRight 300, margin 2, offx 0 and width 8, cells 11 through 37
    // are drawn, and the upper bound is cut down to the instance count.
    int lastInst = (int)((canvas.visibleRight()-margin-offx)/width)+1;

    if ( ninst < lastInst )
    {
      lastInst = ninst;
    }

    int firstInst = (int)((canvas.visibleLeft()-margin-offx)/width)-1;

    if ( firstInst < 0 )
    {
      firstInst = 0;
    }

    // xscale()*width is the cell width in pixels; at one pixel or less, the single bar replaces
    // the separate cells.
    if ( _colorMode!=MEMORYLIVE
      && _colorMode!=MEMORYTOTAL
      && canvas.xscale()*width>1.0)
    {

      for ( int j=firstInst; j < lastInst;j++ )
      {
        JObject obj = (JObject)( insts.getObject( j ) );

        drawObject( obj, margin + offx + j * width, offy, width, height );
      }
    }
    else
    {
      // Bar length: the class's total or live byte size in memory modes, otherwise the width of
      // the cells up to lastInst, which is already clipped to the visible right edge.
      double w = 0.0;
      switch(_colorMode)
      {
        case MEMORYTOTAL:
          w = clas.totalSize( _computationSlice );
          break;
        case MEMORYLIVE:
          w = clas.liveSize( _computationSlice );
          break;
        default:
          w = width * lastInst;
      }
      // The bar fills the middle three quarters of the row height, the same band as an object
      // cell.
      canvas.fillRect( margin + offx,
                       offy + height / 8.0,
                       w,
                       height * 3.0 / 4.0,
                       barColor(clas, row) );
    }
  }

  /**
   * Adds creation lines from objects of the class to each object they construct, taken from
   * callees whose message is a constructor. A constructor call on the same object is skipped, so
   * creation lines are never loops.
   */
  protected void
  drawCreatee( JClass clas )
  {
    JCanvas canvas = jcanvas();
    if ( _treeModel == null || canvas == null ) return;

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );
      if ( inv==null  ) continue;
      InvocationEnumerator enu = new InvocationEnumerator();
      enu.addByClass( inv, clas );

      while( enu.hasMoreElements())
      {
        inv = ( Invocation )enu.nextElement();

        int nr = inv.numberOfCallees();

        for( int i=0; i<nr; i++ )
        {
          Invocation cinv = inv.callee(i);
          if ( cinv.message() instanceof JConstructor )
          {
            JObject o = inv.object();
            JObject c = cinv.object();

            if ( c != o )
            {
              addLine( o, c, Histogram.LINE_CREATES, CONSTRUCTOR_LAYER );
            }
          }
        }
      }
    }
  }

  /**
   * Like the class form, restricted to invocations on obj, so every creation line starts at obj.
   */
  protected void
  drawCreatee( JObject obj )
  {

    JCanvas canvas = jcanvas();
    if ( _treeModel == null || canvas == null)
    {
      return;
    }

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );
      if ( inv==null  ) continue;
      InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        int nr = inv.numberOfCallees();

        for( int i=0; i<nr; i++ )
        {
          Invocation cinv = inv.callee(i);

          if ( cinv.message() instanceof JConstructor )
          {
            JObject c = cinv.object();

            if ( c != obj )
            {
              addLine( obj, c, Histogram.LINE_CREATES, CONSTRUCTOR_LAYER );
            }
          }
        }
      }
    }
  }

  /**
   * Looks at the constructor invocations on the class and adds a creation line from the caller's
   * object to the constructed object. Invocations with no caller, or whose caller is the same
   * object, are skipped.
   */
  protected void
  drawCreator( JClass clas )
  {

    JCanvas canvas = jcanvas();
    if (_treeModel == null || canvas == null) return;

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  ) continue;

      InvocationEnumerator enu = new InvocationEnumerator();

      enu.addByClass( inv, clas );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        if ( inv.message() instanceof JConstructor )
        {
          Invocation inv1 = inv.caller();

          if ( inv1 != null )
          {
            JObject o = inv.object();
            JObject c = inv1.object();

            if ( c != o )
            {
              addLine( c, o, Histogram.LINE_CREATES, CONSTRUCTOR_LAYER );
            }
          }
        }
      }
    }
  }

  /**
   * Like the class form, restricted to invocations on obj, so every creation line ends at obj.
   */
  protected void
  drawCreator( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null )
    {
      return;
    }

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  )
      {
        continue;
      }

      InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

      while( enu.hasMoreElements() )
      {
        inv = ( Invocation )enu.nextElement();

        if ( inv.message() instanceof JConstructor )
        {
          Invocation inv1 = inv.caller();

          if ( inv1 != null )
          {
            JObject c = inv1.object();

            if ( c != obj )
            {
              addLine( c, obj, Histogram.LINE_CREATES, CONSTRUCTOR_LAYER );
            }
          }
        }
      }
    }
  }

  /**
   * Draws one instance cell at (x, y): a diamond for class objects, a rectangle for other objects.
   * A rectangle is filled when the object's collection time is 0, and drawn as a colored outline
   * on white otherwise.
   */
  protected void
  drawObject( JObject obj,
              double  x,
              double  y,
              double  width,
              double  height )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null )
    {
      return;
    }

    // The highlight is drawn first and is larger than the cell, so it shows as a yellow frame
    // around the cell.
    if ( _selectionModel.contains( obj ) )
    {
      canvas.fill3DRect(x - 1, y - 2, width + 2, height + 2, Color.yellow );
    }

    // Each numeric mode maps a per-object metric taken over the computation slice; NTHREADS maps 2
    // for objects seen on several threads and 1 otherwise.
    Color ocol;

    if ( _colorMode  == NCALLS )
    {
      long nc = obj.numCalls( _computationSlice );

      ocol = _objectMapping.color( nc );
    }
    else if ( _colorMode == NCPUTICKS )
    {
      long ticks = obj.cpuTime( _computationSlice );

      ocol = _objectMapping.color( ticks );
    }
    else if ( _colorMode == TIMEONSTACK )
    {
      long ticks = obj.timeOnStack( _computationSlice );
      ocol = _objectMapping.color( ticks );
    }
    else if ( _colorMode == NTHREADS )
    {
      int nth = obj.multipleThreads() ? 2 : 1;
      ocol = _objectMapping.color( (long)nth );
    }
    else if ( _colorMode==MAPPING )
    {
      ocol=_objectMapping.color(obj);
    }
    else
    {
     // Any other mode falls back to white and marks the view dirty.
     ocol=Color.white;
      setDirty();
    }

    if ( obj.isClassObject() )
    {
      canvas.drawDiamond( x,
                          y + height / 8.0,
                          width * 3.0 / 4.0,
                          height * 3.0 / 4.0,
                          ocol,
                          obj.collectionTime() == 0 );
    }
    else
    {
      // A collection time of 0 is treated as not collected.
      if ( obj.collectionTime() == 0 )
      {
        canvas.fillRect( x,
                         y + height / 8.0,
                         width * 3.0 / 4.0,
                         height * 3.0 / 4.0,
                         ocol );
      }
      else
      {
        canvas.fillRect( x,
                         y + height / 8.0,
                         width * 3.0 / 4.0,
                         height * 3.0 / 4.0,
                         Color.white );
        canvas.drawRect( x,
                         y + height / 8.0,
                         width * 3.0 / 4.0,
                         height * 3.0 / 4.0,
                         ocol );
      }
    }
  }

  /**
   * Draws every accumulated line over the histogram. In memory modes, where rows are bars, nothing
   * is drawn. Endpoints are skipped for the same reasons, and computed with the same geometry, as
   * in contains.
   */
  protected void
  drawOverlay()
  {
    if ( _lines == null  )
    {
      return;
    }

    JCanvas canvas = jcanvas();

    if ( canvas == null  )
    {
      return;
    }

    if ( _colorMode == MEMORYLIVE ||
         _colorMode == MEMORYTOTAL )
    {
      return;
    }

    double margin = leftMargin();

    for ( int i = 0; i < _lines.size(); i++ )
    {
      Hashtable layer = (Hashtable) _lines.elementAt(i);

      if ( layer != null )
      {
        // A dirty view stops drawing before each non-empty layer, leaving the remaining layers
        // undrawn.
        if ( isDirty() )
        {
          return;
        }

        Enumeration e = layer.elements();

        while ( e.hasMoreElements()  )
        {
          OLine l = (OLine) e.nextElement();

          JClass c1 = l._o1.instanceOf();

          int row1 = _classes.indexOf( c1 );

          if ( row1  == -1  )
          {
            continue;
          }

          int index1 = instanceIndex( row1, l._o1 );

          if ( index1 == -1 )
          {
            continue;
          }

          JClass c2 = l._o2.instanceOf();

          int row2 = _classes.indexOf( c2 );

          if ( row2 == -1 )
          {
            continue;
          }

          int index2 = instanceIndex( row2, l._o2 );

          if ( index2 == -1  )
          {
            continue;
          }

          double width1 = cellWidth( c1 );

          double width2 = cellWidth( c2 );

          double height = cellHeight();

          // Self lines become loops and other lines become arrows from o1's cell center to o2's;
          // call lines also show their count in gray.
          Color color = lineColor( l );

          if ( l._o1 == l._o2 )
          {
              canvas.drawLoop( margin + width1 * ( index1 + 0.5f ) - width1 / 8,
                               row1 * height + height / 2,
                               width1 * 3f / 4,
                               height * 9f / 16,
                               color );

            if ( l._type == Histogram.LINE_CALLS  )
            {
              // For a loop, the count goes near the top-left of the cell.
              canvas.drawString( Integer.toString( l._value ),
                     margin + width1 * index1 + width1 / 16,
                     row1 * height + height / 8,
                     Color.gray );
            }
          }
          else
          {

              canvas.drawArrow( margin+width1*(index1+0.5f)-width1/8,
                   				row1*height+height/2,
                   				margin+width2*(index2+0.5f)-width2/8,
                   				row2*height+height/2,
                   				color );

              if ( l._type == Histogram.LINE_CALLS )
              {
                // The count goes at the arrow's midpoint; for centers at (21, 8) and (61, 40) it
                // is written at (41, 24).
                canvas.drawString( Integer.toString( l._value ),
                   ( margin+width1*(index1+0.5f)-width1/8 +
                     margin+width2*(index2+0.5f)-width2/8)/2,
                       (row1*height+height/2+
                       row2*height+height/2)/2,
                                   Color.gray );
              }
          }
        }
      }
    }
  }

  /**
   * Applies the object form to every instance of the class, counting with numberOfInstances()
   * without a slice.
   */
  protected void
  drawRefee( JClass clas )
  {
    for( int i=0; i<clas.numberOfInstances(); i++ )
    {
      drawRefee( clas.instance(i) );
    }
  }

  /**
   * Adds one refers-to line from obj to each object returned by ref(i).
   */
  protected void
  drawRefee( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if (canvas == null) return;

    int nrefs = obj.numRefs();

    for( int i=0; i<nrefs; i++ )
    {
      JObject o2 = obj.ref(i);
      addLine( obj, o2, Histogram.LINE_REFERS_TO, REFS_LAYER );
    }
  }

  /**
   * Applies the object form to every instance of the class.
   */
  protected void
  drawRefer( JClass clas )
  {
    for( int i=0; i<clas.numberOfInstances(); i++ ) {
      drawRefer( clas.instance(i) );
    }
  }

  /**
   * Adds one refers-to line from each object returned by referand(i) to obj, so these arrows end
   * at obj.
   */
  protected void
  drawRefer( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null  )
    {
      return;
    }

  	int nrrefands = obj.numReferands();

    for( int i=0; i<nrrefands; i++ )
    {
      JObject o2 = obj.referand(i);
      addLine( o2, obj, Histogram.LINE_REFERS_TO, REFS_LAYER );
    }
  }

  /**
   * Counts the callee objects of every invocation on obj, across all threads, in a UniqueSet.
   * After sort(), the first five entries are drawn with their counts as line values, so each line
   * is added once with its full count instead of once per call.
   */
  protected void
  drawTop5Callees( JObject obj )
  {
    JCanvas canvas = jcanvas();

    if ( _treeModel == null || canvas == null )
    {
      return;
    }

    UniqueSet set = new UniqueSet();

    Enumeration threadenumeration = JThread.all();

    while( threadenumeration.hasMoreElements() )
    {
      JThread thread = (JThread)threadenumeration.nextElement();

      Invocation inv = _treeModel.root( thread );

      if ( inv==null  )
      {
        continue;
      }

      InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

      while( enu.hasMoreElements()  )
      {
        inv = ( Invocation )enu.nextElement();

        int nr = inv.numberOfCallees();

        for( int i=0; i<nr; i++ )
        {
          JObject c = inv.callee(i).object();
      	  set.put( c );
      	}
      }
    }

    set.sort();

    // With fewer than five distinct callees all of them are drawn; with none, the loop does
    // nothing.
    int nr  = Math.min( set.size(), 5 );

    for ( int i = 0; i < nr; i++ )
    {
      addLine( obj, (JObject) set.elementAt(i), Histogram.LINE_CALLS,
               METHOD_LAYER, set.count( i ) );
    }
  }

  /**
   * Counts the caller objects of every invocation on obj across all threads, skipping null
   * callers. After sort(), the first five entries are drawn as call lines into obj, each with its
   * count.
   */
  protected void
  drawTop5Callers( JObject obj )
  {
      JCanvas canvas = jcanvas();

      if ( _treeModel == null || canvas == null )
      {
          return;
      }

      UniqueSet set = new UniqueSet();

      Enumeration threadenumeration = JThread.all();

      while( threadenumeration.hasMoreElements() )
      {
        JThread thread = (JThread)threadenumeration.nextElement();

        Invocation inv = _treeModel.root(thread);

        if ( inv==null  ) continue;

        InvocationEnumerator enu = new InvocationEnumerator( inv, obj );

        while( enu.hasMoreElements() )
        {
          inv = (Invocation)enu.nextElement();

          Invocation inv1 = inv.caller();

          if ( inv1 != null )
          {
            JObject c = inv1.object();

            set.put( c );
          }
        }
      }

      set.sort();

      int nr=Math.min(set.size(),5);

      for( int i=0; i<nr; i++ )
      {
        addLine( (JObject)set.elementAt(i), obj,  Histogram.LINE_CALLS,
                 METHOD_LAYER, set.count( i ) );
      }
  }

  /**
   * The redraw shows the new selection through drawObject's highlight.
   */
  @Override
  public void
  handle( SelectionEvent event )
  {
    redraw();
  }

  /**
   * The table is refreshed first so the redraw sees the workspace's current data.
   */
  @Override
  public void
  handle( WorkspaceChangeEvent event )
  {
    _classes.refresh();
    redraw();
  }

  /**
   * Rebuilds the class table with five columns: the class, its name, a sort column keyed by name,
   * the display attribute that drives colors (base time over the computation slice) and the
   * instance set from the source slice. Instances therefore come from one slice and their metrics
   * from another. Sorting is reset to the sort column alone.
   */
  protected void
  initColumns( )
  {
    _classes.removeAllColumns();

    _classes.insertColumn(CLASS, ClassDataAdapter.THIS, null, false, false );

    _classes.insertColumn(CLASS_NAME, ClassDataAdapter.NAME, null, false, false );

    _classes.insertColumn(SORT_ATTRIBUTE, ClassDataAdapter.NAME, null, false, false );

    _classes.insertColumn(DISPLAY_ATTRIBUTE, ClassDataAdapter.BASETIME, _computationSlice, false, false );

    _classes.insertColumn(ELEMENTS, ClassDataAdapter.OBJECTS, _sourceSlice, false, false );

    _classes.clearSortingColumns();

    _classes.addSortingColumn(SORT_ATTRIBUTE);
  }

  /**
   * Builds the four candidate mappings; each update call follows the mappings it selects from, so
   * the active mappings are set from built ones.
   */
  protected
  void initMappings( )
  {
    _objectNumericMapping = defaultObjectMethodMapping();
    _objectThreadsMapping = defaultThreadsMapping();
    updateObjectMapping();
    _lineTypeMapping = defaultLineMappingByType();
    _lineNumericMapping = defaultLineMappingByValue();
    updateLineMapping();
  }

  /**
   * Looks up the shared models by class name through findModel.
   */
  private void
  initModels()
  {
    // Obtain handles to other models
    //
    _transceiver = (Transceiver) findModel( "torrerio.trace.Transceiver" );

    _treeModel = (TreeModel) findModel( "torrerio.models.TreeModel" );

    _selectionModel = (SelectionModel)
      findModel( "torrerio.models.SelectionModel" );
  }

  /**
   * Returns the index-th object of the row's instance set, or null when the row has no set or the
   * index is past its end.
   */
  protected JObject
  instance( int dataRow, int index )
  {
    DataSet insts = (DataSet)_classes.getValueAt( dataRow, ELEMENTS );

    if (insts==null || index >= insts.getRowCount()) return null;

    return (JObject)insts.getObject( index );
  }

  /**
   * Position of inst in its row's instance set, or -1 when the row has no set; this position is
   * the cell index used by all the geometry.
   */
  protected int
  instanceIndex( int row, JObject inst )
  {
    DataSet instances = (DataSet)_classes.getValueAt( row, ELEMENTS );

    if ( instances == null  )
    {
      return -1;
    }

    return instances.indexOf( inst );
  }

  /**
   * Finds the row from the object's class first, and returns -1 when that class is not shown.
   */
  protected int
  instanceIndex( JObject inst )
  {
    JClass c = inst.instanceOf();

    int row = _classes.indexOf( c );

    if ( row==-1 )
    {
      return -1;
    }

    return instanceIndex( row, inst );
  }

  /**
   * Only events from this view's own selection model are accepted.
   */
  @Override
  public boolean
  interestedIn( SelectionEvent event )
  {
    if ( event.model() == _selectionModel )
    {
      return true;
    }

    return false;
  }

  /**
   * Only changes to this strategy's workspace are accepted.
   */
  @Override
  public boolean
  interestedIn( WorkspaceChangeEvent event )
  {
    if ( event.workspace() == workspace() )
    {
      return true;
    }

    return false;
  }

  /**
   * Each group of check boxes acts like radio buttons: the handler clears the group, re-checks the
   * clicked item and applies the new mode, while Short Names simply toggles. Every check-box
   * event, even one with an unknown label, ends by resetting the drawing area and delivering an
   * UpdateEvent.
   */
  public void
  itemStateChanged(ItemEvent e)
  {

    if ( e.getSource() instanceof CheckboxMenuItem )
    {
      CheckboxMenuItem cb = (CheckboxMenuItem) e.getSource();
      String label = cb.getLabel();

      if ( label.equals( ELAPSED_TIME )  )
      {
        resetItems();
        cb.setState( true );
        setColorMode( NCPUTICKS );
      }
      else if ( label.equals( TIME_ON_STACK ) )
      {
        resetItems();
        cb.setState( true );
        setColorMode( TIMEONSTACK );
      }
      else if ( label.equals( NUM_CALLS ) )
      {
        resetItems();
        cb.setState( true );
        setColorMode( NCALLS );
      }
      else if ( label.equals( NUM_THREADS ) )
      {
        resetItems();
        cb.setState( true );
        setColorMode( NTHREADS );
      }
      else if ( label.equals( MEMORY_SIZE_LIVE ) )
      {
        resetItems();
        cb.setState( true );
        // The memory modes first report classes with a size of 1; the mode switch happens either
        // way.
        checkMemoryInformation();
        setColorMode( MEMORYLIVE );
      }
      else if ( label.equals( MEMORY_SIZE_TOTAL ) )
      {
        resetItems();
        cb.setState( true );
        checkMemoryInformation();
        setColorMode( MEMORYTOTAL );
      }
      else if ( label.equals( COLOR_BY_QUERY ) )
      {
        resetItems();
        cb.setState( true );
        setColorMode( MAPPING );
      }
      else if ( label.equals( LINE_TYPE ) )
      {
        resetLineItems();
        cb.setState( true );
        // Changing the line mode rebuilds only the line mapping; the object color mode is left as
        // it is.
        _lineColorMode=TYPE;
        updateLineMapping();
      }
      else if ( label.equals( LINE_NUM_CALLS ) )
      {
        resetLineItems();
        cb.setState( true );
        _lineColorMode=NCALLS;
        updateLineMapping();
      }
      else if ( label.equals( "Short Names" ) )
      {
        _shortNames = cb.getState();
      }

      resetArea();
      requestFocus();
      UpdateEvent.deliver( new UpdateEvent( this ) );
    }
  }

  /**
   * Horizontal offset before the first cell, added in every x computation here.
   */
  protected double
  leftMargin()
  {
    return 2;
  }

  /**
   * Colors by type in TYPE mode and by the line's accumulated count in NCALLS mode; any other
   * value gives the unknown color.
   */
  protected Color
  lineColor( OLine l )
  {

    Color res=_lineMapping.colorScheme().unknown();

    if (_lineColorMode==TYPE)
    {
      res=_lineMapping.color(l._type);
    }
    else if (_lineColorMode==NCALLS)
    {
      res=_lineMapping.color((long)l._value);
    }

    return res;
  }

  /**
   * Installs the filtered classes as the class table's data set, then rebuilds the columns over it
   * and resets the area.
   */
  protected void
  loadClasses( DataSet dataset )
  {
    Vector classes = new Vector();

    int numClasses = dataset.getRowCount();

    for ( int i = 0; i < numClasses; i++ )
    {
      JClass clas = (JClass)dataset.getObject( i );

      String className = clas.toString();

      // Only classes with at least one instance and a non-empty string form get a row.
      if ( clas.numberOfInstances() > 0 && className.length() > 0 )
      {
        classes.addElement( clas );
      }
    }

    _classes.setDataSet( new DataSet( ClassDataAdapter.type(), classes ) );

    initColumns();

    resetArea();
  }

  /**
   * Top of the color range for a mode, truncated to long: 1e6 gives 1000000 and 2.5 gives 2. Modes
   * with no case, such as TYPE and MAPPING, give 0.
   */
  protected long
  mappingMax( int mode )
  {
    double maxval=0;
    switch (mode)
    {
      case NCPUTICKS:
      case TIMEONSTACK:
        maxval=_col_scale_time_max;
        break;
      case NCALLS:
        maxval=_col_scale_calls_max;
        break;
      case MEMORYLIVE:
      case MEMORYTOTAL:
        maxval=_col_scale_mem_max;
        break;
      case NTHREADS:
        maxval=2;
        break;
    }

    return (long)maxval;
  }

  /**
   * Bottom of the color range: 2 for threads and 1 for every other mode, including NCALLS, which
   * reaches the final return.
   */
  protected long
  mappingMin( int mode )
  {
    switch (mode)
    {
      case NTHREADS:
        return 2;
      case NCPUTICKS:
      case TIMEONSTACK:
      case MEMORYLIVE:
      case MEMORYTOTAL:
        return 1;
    }
    return 1;
  }

  /**
   * Legend title for a mode; MAPPING has no case and gives null.
   */
  protected String
  mappingTitle( int mode )
  {
    String title=null;

    switch (mode)
    {
      case NCPUTICKS:
        title=TITLE_ELAPSED_TIME;
        break;
      case TIMEONSTACK:
        title=TITLE_TIME_ON_STACK;
        break;
      case NCALLS:
        title=TITLE_NUM_CALLS;
        break;
      case NTHREADS:
        title=TITLE_NUM_THREADS;
        break;
      case MEMORYLIVE:
        title=TITLE_MEMORY_SIZE_LIVE;
        break;
      case MEMORYTOTAL:
        title=TITLE_MEMORY_SIZE_TOTAL;
        break;
      case TYPE:
        title=TITLE_TYPE;
        break;
    }

    return title;
  }

  /**
   * Sets the status line for the point under the cursor. If contains finds a line, the status
   * shows its relation (and, for calls, its count); otherwise it describes the instance cell under
   * the cursor. Memory modes, points left of the margin, rows outside the table and empty cells
   * all clear the status.
   */
  public void
  moved( double x,
         double y )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null ) return;

    double margin = leftMargin();

    // Row from y: y = 40 with 16-high rows gives row 2.
    int nclass = (int)( y / cellHeight() );

    if ( nclass >= 0
         && nclass < _classes.getRowCount()
         && _colorMode != MEMORYLIVE
         && _colorMode != MEMORYTOTAL )
    {
      JClass clas = clas( nclass );

      if ( x >= margin )
      {
        OLine l = contains( x, y );

        if ( l != null )
        {
          if ( l._type == Histogram.LINE_CALLS )
          {
            status( l._o1.instanceOf() + "." + l._o1 + " calls " +
                    l._o2.instanceOf() + "." + l._o2 + "  (" +
                    l._value + " X)" );
          }
          else if ( l._type == Histogram.LINE_CREATES )
          {
            status( l._o1.instanceOf() + "." + l._o1 + " creates " +
                    l._o2.instanceOf() + "." + l._o2 );
          }
          else if ( l._type == Histogram.LINE_REFERS_TO )
          {
            status( l._o1.instanceOf() + "." + l._o1 + " refers to " +
                    l._o2.instanceOf() + "." + l._o2 );
          }
          else
          {
            // A line of an unknown type leaves the status unchanged.
            return;
          }
        }
        else
        {
          // Cell from x: with margin 2 and width 8, x = 21 gives cell 2.
          int nobj = (int)( ( x - margin ) / cellWidth( clas ) );

          if ( nobj >= 0 && nobj < numElements( nclass) )
          {
            JObject obj = instance( nclass, nobj );

            String clobj = "";
            String collected = "";
            String origin = null;
            String bytes = "";

            if ( obj.isClassObject() )
            {
              clobj = " class object ";
            }

            if ( obj.collectionTime() > 0 )
            {
              collected = " (collected)";
            }

            // An object without a creating thread is labeled as reported rather than created.
            if ( obj.creatingThread() == null )
            {
              origin = ", reported";
            }
            else
            {
              origin = ", created in " +
                obj.creatingThread();
            }

            // Class objects show no byte size; arrays also add their element count.
            if ( !obj.isClassObject() )
            {
              bytes = ", bytes: " + obj.size();
            }

            if ( obj instanceof JArray )
            {
              bytes = bytes + ", " +
                ((JArray)obj).card() + " elems";
            }

            String implname;
            if ( _shortNames ) implname=clas.shortName( );
            else implname=clas.toString();

            status( clobj +
                implname + "." + obj + origin +
                " at " + obj.creationTime() + collected +
                ", base time: " + obj.cpuTime( _computationSlice) +
                ", cum time: " +
                obj.timeOnStack( _computationSlice) +
                ", # calls: " +
                obj.numCalls( _computationSlice) + bytes );
          }
          else status( "" );
        }
      }
      else status( "");
    }
    else status( "" );
  }

  /**
   * Status line for the names column: the class's live and total instance counts, times, calls and
   * live byte size, all over the computation slice; rows outside the table clear it.
   */
  public void
  movedOverNames( double x,
                  double y )
  {
    JCanvas canvas = namesCanvas();

    if ( canvas == null ) return;

    int nclass = (int)( y / cellHeight() );

    if ( nclass >= 0
         && nclass < _classes.getRowCount() )
    {
      JClass clas = clas(nclass);

      status( clas.toString() + " : " +
              clas.numberOfLiveInstances( _computationSlice ) + " live, " +
              clas.numberOfInstances( _computationSlice ) + " tot instances, " +
              "base time: " + clas.cpuTime( _computationSlice ) +
              ", cum time: " +
              clas.timeOnStack( _computationSlice ) +
              ", # calls: " +
              clas.numCalls( _computationSlice ) +
              ", bytes:" + clas.liveSize( _computationSlice ) );
    }
    else status( "" );
  }

  /**
   * Creates the seven color-mode check boxes, checking the one that matches _colorMode, and stores
   * them in the fields that resetItems later clears.
   */
  protected Menu
  optionsMenu()
  {
    Menu m = new Menu("Object Appearance");

    _elapsedtime = new CheckboxMenuItem( ELAPSED_TIME );
    if ( _colorMode==NCPUTICKS ) _elapsedtime.setState( true );
    addCheckboxMenuItem( m, _elapsedtime );

    _timeonstack = new CheckboxMenuItem( TIME_ON_STACK );
    if ( _colorMode==TIMEONSTACK ) _timeonstack.setState( true );
    addCheckboxMenuItem( m, _timeonstack );

    _numcalls = new CheckboxMenuItem( NUM_CALLS );
    if ( _colorMode==NCALLS ) _numcalls.setState( true );
    addCheckboxMenuItem( m, _numcalls );

    _numthreads = new CheckboxMenuItem( NUM_THREADS );
    if ( _colorMode==NTHREADS ) _numthreads.setState( true );
    addCheckboxMenuItem( m, _numthreads );

    _memorysizelive = new CheckboxMenuItem( MEMORY_SIZE_LIVE );
    if ( _colorMode==MEMORYLIVE ) _memorysizelive.setState( true );
    addCheckboxMenuItem( m, _memorysizelive );

    _memorysizetotal = new CheckboxMenuItem( MEMORY_SIZE_TOTAL );
    if ( _colorMode==MEMORYTOTAL ) _memorysizetotal.setState( true );
    addCheckboxMenuItem( m, _memorysizetotal );

    _colorbyquery = new CheckboxMenuItem( COLOR_BY_QUERY );
    if ( _colorMode==MAPPING ) _colorbyquery.setState( true );
    addCheckboxMenuItem( m, _colorbyquery );

    return m;
  }

  /**
   * Scrolls so the first selection sits at the center of the view. A selected class pans to its
   * first cell and an object to its own cell; nothing happens when the class is not a row or the
   * object is not in its row.
   */
  protected void
  panToSelection()
  {
    JCanvas canvas = jcanvas();

    Data sel = null;
    if (_selectionModel.numberOfSelections()>0)
      sel = _selectionModel.selection(0);

    if ( sel != null && canvas != null )
    {
      JClass clas = null;
      JObject obj = null;
      int index = -1;

      if ( sel instanceof JClass )
      {
        clas = (JClass)sel;

        index = 0;
      }
      else if ( sel instanceof JObject )
      {
        obj = (JObject)sel;
        clas =  obj.instanceOf();

        index = instanceIndex( obj );
      }
      else return;

      int row = _classes.indexOf(clas);
      if ( row == -1 || index == -1 ) return;


      double selx = leftMargin() + cellWidth( clas ) * ( index + 0.5f );
      double sely = row * cellHeight() + cellHeight() / 2;

      double width = canvas.visibleWidth();
      double height = canvas.visibleHeight();

      double left = canvas.visibleLeft();
      double top = canvas.visibleTop();

      // Offset in pixels between the visible center and the selection, scaled from canvas units:
      // with left 0, width 100, selx 150 and xscale 2, dispx is -200 and the canvas scrolls by
      // 200.
      int dispx = (int)Math.round( ( left + width / 2 - selx ) *
                                      canvas.xscale() );

      int dispy = (int)Math.round( ( top + height / 2 - sely ) *
                                      canvas.yscale() );

      canvas.scrollBy( -dispx, -dispy );
    }
  }

  /**
   * Stores the class and shows, on the names canvas at the click point, the caller, creator and
   * refer items, then the reverse-direction items, then the workspace's selection menu. The popup
   * is added to the canvas before show, because AWT shows a popup only from a component that holds
   * it.
   */
  protected void
  popupOn( JClass clas, double x, double y )
  {
    JCanvas canvas = namesCanvas();

    if (canvas==null) return;

    _popupClass = clas;

    PopupMenu menu = new PopupMenu();

    addMenuItem( menu, new MenuItem( SELECT_CLASS_CALLERS ) );

    addMenuItem( menu, new MenuItem( SELECT_CLASS_CREATORS ) );

    addMenuItem( menu, new MenuItem( SELECT_CLASS_REFERS ) );

    // AWT renders a menu item labeled "-" as a separator.
    addMenuItem( menu, new MenuItem( "-" ) );

    addMenuItem(menu, new MenuItem( SELECT_CLASS_CALLEES ) );

    addMenuItem(menu, new MenuItem( SELECT_CLASS_CREATEES ) );

    addMenuItem(menu, new MenuItem( SELECT_CLASS_REFEES ) );

    addMenuItem( menu, new MenuItem( "-" ) );

    AwtView.buildSelectedMenu(menu, workspace());

    canvas.add( menu );

    menu.show( canvas,canvas.denormX( x ), canvas.denormY( y ) );
  }

  /**
   * Same as the class popup, but on the main canvas; it stores the object and adds top-five
   * variants of the caller and callee items.
   */
  protected void
  popupOn( JObject obj, double x, double y )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null ) return;

    _popupObject = obj;

    PopupMenu menu = new PopupMenu();

    addMenuItem(menu, new MenuItem( SELECT_OBJ_CALLERS ) );

    addMenuItem( menu, new MenuItem( SELECT_OBJ_CALLERS_TOP5 ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_CREATORS ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_REFERS ) );

    addMenuItem(menu, new MenuItem( "-" ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_CALLEES ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_CALLEES_TOP5 ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_CREATEES ) );

    addMenuItem(menu, new MenuItem( SELECT_OBJ_REFEES ) );

    addMenuItem( menu, new MenuItem( "-" ) );

    AwtView.buildSelectedMenu( menu, workspace() );

    canvas.add( menu );

    menu.show( canvas, canvas.denormX( x ), canvas.denormY( y ) );
  }

  /**
   * Sends one print command per instance of the class.
   */
  protected void
  printContents( JClass clas )
  {

    for( int i = 0; i < clas.numberOfInstances(); i++ )
    {
      _transceiver.printControlStream( "p " + clas.instance(i) );
    }
  }

  /**
   * Sets the current mode's scale maximum to the largest value in the display column, then floors
   * all three maxima at 0.01, which keeps every maximum positive. NTHREADS and MAPPING hold the
   * class in that column and return at once.
   */
  protected void
  recalibrateColors( )
  {
    if ( _colorMode == NTHREADS || _colorMode == MAPPING )
      return;

    double max = _classes.statistics(DISPLAY_ATTRIBUTE).max();

    if ( _colorMode==NCALLS )
      _col_scale_calls_max=max;
    else if ( _colorMode==NCPUTICKS )
      _col_scale_time_max = max;
    else if ( _colorMode==TIMEONSTACK )
      _col_scale_time_max = max;
    else if ( _colorMode==MEMORYLIVE )
      _col_scale_mem_max = max;
    else if ( _colorMode==MEMORYTOTAL )
      _col_scale_mem_max = max;

    _col_scale_time_max = Math.max( _col_scale_time_max, COLOR_SCALE_MIN );
    _col_scale_calls_max = Math.max( _col_scale_calls_max, COLOR_SCALE_MIN );
    _col_scale_mem_max = Math.max( _col_scale_mem_max, COLOR_SCALE_MIN );

    updateObjectMapping();
    updateLineMapping();
  }

  /**
   * Clears every color-mode box before itemStateChanged re-checks the chosen one.
   */
  protected void
  resetItems( )
  {
    _elapsedtime.setState( false );
    _timeonstack.setState( false );
    _numcalls.setState( false );
    _numthreads.setState( false );
    _memorysizelive.setState( false );
    _memorysizetotal.setState( false );
    _colorbyquery.setState( false );
  }

  /**
   * Clears both line-mode boxes before itemStateChanged re-checks the chosen one.
   */
  protected void
  resetLineItems( )
  {
    _linetype.setState( false );
    _linenumcalls.setState( false );
  }

  /**
   * Click handler for the main canvas; shift-clicks are ignored. A hit on an instance cell either
   * opens the object popup on a right click, after updating the status line and except in memory
   * modes, or adjusts the selection, passing the control key through. A click that hits no
   * instance removes all lines on a right click and clears the selection otherwise.
   */
  public void
  selected( double x,
            double y,
            boolean shiftdown,
            boolean controldown,
            boolean rightbutton )
  {
    JCanvas canvas = jcanvas();

    if ( canvas == null ) return;

    if ( shiftdown )
    {
      return;
    }

    boolean deselected = true;

    int nclass = (int)( y / cellHeight() );

    double margin = leftMargin();

    if ( nclass >= 0 && nclass < _classes.getRowCount()  )
    {
      JClass clas = clas( nclass );

      if ( x >= margin )
      {
        // A cell past the row's last instance makes instance() return null, which counts as a
        // miss.
        int nobj = (int)( ( x - margin ) / cellWidth( clas ) );

        if ( nobj >= 0  )
        {
          JObject o = instance( nclass, nobj );

          if ( o != null  )
          {
            if ( rightbutton  )
            {
              if ( _colorMode != MEMORYLIVE &&
                   _colorMode != MEMORYTOTAL  )
              {
                moved( x, y );

                popupOn( o , x, y );
              }
            }
            else
            {
              _selectionModel.adjustSelection( o, controldown );
            }

            // A right click on an instance in a memory mode still counts as a hit, so it neither
            // opens a popup nor removes lines.
            deselected = false;
          }
        }
      }
    }

    if ( deselected  )
    {
      if (rightbutton)
      {
        removeAllLines();
      }
      else
      {
        deselectAll();
      }
    }
  }

  /**
   * Click handler for the names column: a right click on a class row opens the class popup (except
   * in memory modes), and a left click adjusts the class selection. A click below the last row
   * removes all lines on a right click and clears the selection otherwise.
   */
  public void
  selectedFromNames( double x,
                     double y,
                     boolean shiftdown,
                     boolean controldown,
                     boolean rightbutton )
  {
    JCanvas canvas = namesCanvas();

    if ( canvas == null )
    {
      return;
    }

    if ( shiftdown )
    {
      return;
    }

    boolean deselected = true;

    int nclass = (int)( y / cellHeight() );

    if ( nclass >= 0  && nclass < _classes.getRowCount() )
    {
      JClass clas = clas( nclass );

      if ( rightbutton  )
      {
        if ( _colorMode != MEMORYLIVE &&
             _colorMode != MEMORYTOTAL  )
        {
          movedOverNames( x, y );

          popupOn( clas , x, y );
        }
      }
      else
      {
        _selectionModel.adjustSelection( clas, controldown );
      }

      deselected = false;
    }

    if ( deselected  )
    {
      if (rightbutton)
      {
        removeAllLines();
      }
      else
      {
        deselectAll();
      }
    }
  }

  /**
   * Sends one breakpoint command per instance of the class.
   */
  protected void
  setBreakpoints( JClass clas )
  {
    for( int i = 0; i < clas.numberOfInstances(); i++ )
    {
      _transceiver.printControlStream( "b " + clas.instance(i) );
    }
  }

  /**
   * Stores the mode, points the display column at the matching class attribute over the
   * computation slice, refreshes the table and rebuilds the object mapping. NTHREADS and MAPPING
   * put the class itself in the column, which is why barColor, classColor, recalibrateColors and
   * sortColors handle those two modes separately.
   */
  protected void
  setColorMode( int colorMode )
  {
    _colorMode = colorMode;

    int attribute = ClassDataAdapter.THIS;

    switch( _colorMode )
    {
      case NCPUTICKS:
        attribute = ClassDataAdapter.BASETIME;
        break;
      case NCALLS:
        attribute = ClassDataAdapter.NUMCALLS;
        break;
      case NTHREADS:
        attribute = ClassDataAdapter.THIS;
        break;
      case TIMEONSTACK:
        attribute = ClassDataAdapter.ELAPSEDTIME;
        break;
      case MEMORYTOTAL:
        attribute = ClassDataAdapter.TOTALSIZE;
        break;
      case MEMORYLIVE:
        attribute = ClassDataAdapter.LIVESIZE;
        break;
      case MAPPING:
        attribute = ClassDataAdapter.THIS;
        break;
    }

    _classes.modifyColumn( DISPLAY_ATTRIBUTE, attribute, _computationSlice, false, false );

    _classes.refresh();

    updateObjectMapping();
  }

  /**
   * Undoes the constructor's registrations and stops the background thread, then clears the field.
   */
  public void
  shutdown()
  {
    SelectionEvent.unregister( this );

    WorkspaceChangeEvent.unregister( this );

    BgDrawingThread.forceStop( _bgDrawThread );
    _bgDrawThread = null;
  }

  /**
   * Sorts the rows by short or full class name, following _shortNames, passing true to
   * sortByColumn.
   */
  protected void
  sort()
  {
    _classes.modifyColumn( SORT_ATTRIBUTE, _shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME, null, false, false );

    _classes.sortByColumn( SORT_ATTRIBUTE, true );
  }

  /**
   * Copies the display attribute into the sort column and sorts with the flag false, the opposite
   * flag from sort; modes whose column holds the class return without sorting.
   */
  protected void
  sortColors( )
  {
    if ( _colorMode == NTHREADS || _colorMode==MAPPING ) return;

    _classes.modifyColumn( SORT_ATTRIBUTE, _classes.getColumn(DISPLAY_ATTRIBUTE).attribute(),
           _computationSlice, false, false );
    _classes.sortByColumn( SORT_ATTRIBUTE, false );
  }

  public String
  title()
  {
    return "Histogram of objects";
  }

  /**
   * Picks the type or numeric line mapping and sets its title; for a quantitative classification
   * it also sets the range from the line mode, then updates the legend if one exists. In NCALLS
   * line mode that range ends at the calls scale, so changing the scale in NCALLS object mode also
   * recolors lines colored by count.
   */
  protected void
  updateLineMapping()
  {
    if (_lineColorMode==TYPE) _lineMapping=_lineTypeMapping;
    else _lineMapping=_lineNumericMapping;

    _lineMapping.setTitle(mappingTitle(_lineColorMode));

    if (_lineMapping.classification() instanceof QuantitativeClassification)
    {
      QuantitativeClassification qc =
        (QuantitativeClassification)_lineMapping.classification();
      qc.setRange(mappingMin(_lineColorMode),
                  mappingMax(_lineColorMode));
    }

    if ( _lineLegend != null )
    {
      _lineLegend.updateLegend( _lineMapping );
    }
  }

  /**
   * Chooses the workspace filter mapping, the threads mapping or the numeric mapping according to
   * the mode. Title, range and legend are updated only for a quantitative classification, so any
   * other mapping keeps its own title and does not refresh the legend.
   */
  protected void
  updateObjectMapping()
  {
    if (_colorMode==MAPPING) _objectMapping = workspace().filterMapping();
    else if (_colorMode==NTHREADS) _objectMapping=_objectThreadsMapping;
    else _objectMapping=_objectNumericMapping;

    if (_objectMapping.classification() instanceof QuantitativeClassification)
    {
      _objectMapping.setTitle(mappingTitle(_colorMode));
      QuantitativeClassification qc =
        (QuantitativeClassification)_objectMapping.classification();
      qc.setRange(mappingMin(_colorMode),
                  mappingMax(_colorMode));

      if ( _objectLegend != null )
      {
        _objectLegend.updateLegend( _objectMapping );
      }
    }
  }

  /**
   * Content width: the widest row (instance count times cell width) plus the margin, which is
   * added only when a canvas exists; 50 instances at width 8 give 400, then 402.
   */
  public double
  width()
  {
    double width = 0;

    for ( int i = 0; i < classes().getRowCount(); i++ )
    {
      JClass clas = clas( i );

      width = Math.max( width, numElements( i ) * cellWidth( clas ) );
    }

    double margin = 0;

    JCanvas canvas = jcanvas();

    if ( canvas  != null )
    {
      margin = leftMargin();
    }

    return width + margin;
  }
}
