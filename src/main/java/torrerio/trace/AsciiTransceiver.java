/*
 * Turns a line-oriented ASCII trace into entity updates and delivered events. readPacket pulls one
 * line at a time through myReadline, picks a Generate* handler from the first character (and for
 * 'r' lines the second), and returns false only at end of input. The handlers share four
 * hashtables that map trace tokens to threads, classes, objects and messages, so objects named in
 * enter, new-object, rename and collection lines stay linked across the trace. They also share
 * thistime, which keeps delivered timestamps from going backwards.
 */
package torrerio.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;
import torrerio.event.Event;
import torrerio.event.GcEvent;
import torrerio.event.GenerationEvent;
import torrerio.event.LeaveEvent;
import torrerio.event.NewObjectEvent;
import torrerio.event.TraceProgressEvent;
import torrerio.event.UserEvent;
import torrerio.main.Torrerio;

/**
 * This Transceiver is the abstraction of an ASCII based transceiver.
 */ 
public class AsciiTransceiver extends Transceiver {

  private static final String LINENUMBER   = "\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\rline number: ";

  /**
   * Line most recently returned by myReadline; null once the input is exhausted.
   */
  private String _currentPacket;

  /**
   * Counts of enter and leave lines that parsed well enough to reach event creation.
   */
  private int         _nrenters;
  private int         _nrleaves;
  private long        _nrinstr;
  private InputStream _in;

  private PrintStream _controlStream;
  
  /**
   * Latest timestamp delivered so far; each handler raises a smaller parsed timestamp to this
   * value, so delivered times never decrease.
   */
  private int      thistime = 0;
  /**
   * Lookup tables keyed by the raw token text from the trace; the object table is re-keyed by
   * rename lines and shrunk by collection lines.
   */
  private Hashtable _allJObjects;
  private Hashtable _allJClasses;
  private Hashtable _allJThreads;
  private Hashtable _allJMessages;
  private byte      _endian;
  private int       _version;
  private int       _time;
  private int       _kiloCPUTicks;

  /**
   * A null stream is rejected at construction, so later reads can assume _in is set.
   */
  public AsciiTransceiver(String name,
                          InputStream in) throws Exception {
    super(name);
    if (in == null) {
      throw new Exception ("Must provide an InputStream.");
    }
    
    _in = in;
    _allJObjects  = new Hashtable();
    _allJClasses  = new Hashtable();
    _allJThreads  = new Hashtable();
    _allJMessages = new Hashtable();
  }
  
  /**
   * Handles "e thread depth time object class method" lines. Unknown threads, classes, objects and
   * messages are created on first sight, so an enter can be the first line to mention any of them.
   * For example, "e T1 3 500 42 Foo bar" with thistime 480 delivers an EnterEvent at 500, depth 3,
   * after a NewObjectEvent if object 42 was unknown. Any missing token or non-numeric depth or
   * time prints a message and drops the line without changing counters.
   */
  protected void GenerateEnterEvent (String l) {
    
    String threadtoken = null;
    String classtoken = null;
    String methodtoken = null;
    String objecttoken = null;
    String timetoken = null;
    int depth;
    int timestamp;

    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      // skip the e token
      strtok.nextToken();
      threadtoken = strtok.nextToken();
      depth = Integer.parseInt (strtok.nextToken());
      timetoken = strtok.nextToken();
      objecttoken = strtok.nextToken();
      classtoken = strtok.nextToken();
      methodtoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken);
   
      // Clamp: if the previous line was at 500 and this one says 480, the event is delivered at
      // 500.
      if (timestamp < thistime) { 
	timestamp = thistime;
      }
      thistime  = timestamp;
    } catch (NoSuchElementException e) {
      System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

    JMessage jmessage;
    JObject jobject;
    Event newobjectevent;
    Event enterevent;
    boolean newobj;

    _nrenters++;

    JThread jthread = (JThread) _allJThreads.get (threadtoken);

    if (jthread == null) {
      jthread = new JThread (threadtoken, null);
      _allJThreads.put (threadtoken, jthread);
    }    

    JClass jimplementor = (JClass) _allJClasses.get (classtoken);

    if (jimplementor == null) {
      jimplementor = new JClass (classtoken, 0);
      _allJClasses.put (classtoken, jimplementor);
    }

    newobj = false;
    jobject = (JObject) _allJObjects.get (objecttoken);

    if (jobject == null) {
      newobj = true;
      
      // A static initializer runs on the class itself, so the class's own object is registered
      // under this token instead of a fresh instance.
      if (methodtoken.equals ("<clinit>")) {
	jobject = jimplementor.getClassObject();
      } else {
	jobject = jimplementor.createJObject (-1, jthread);
      }
      _allJObjects.put (objecttoken, jobject);
    }

    jmessage = jimplementor.message (methodtoken);

    if (jmessage == null) {
      jmessage = jimplementor.addMessage(methodtoken, "");
    }

    if (newobj) {
      // creationTime and creatingThread are set before deliver, so anything handling the event
      // sees them already filled in.
      newobjectevent = new NewObjectEvent(timestamp, jobject, jimplementor);
      jobject.creationTime (timestamp);
      jobject.creatingThread (jthread);
      newobjectevent.deliver();
    }

    // An object entered from a thread other than the one recorded as its creator is flagged; the
    // check runs on every enter, not just the first.
    if (jthread != jobject.creatingThread()) {
      jobject.multipleThreads(true);
    }
    enterevent = new EnterEvent (timestamp, jthread, depth, jobject, jimplementor, jmessage);

    enterevent.deliver();
  }

  /**
   * Handles "g time object" (one object collected), "ggcs time" (collection start) and "ggce time"
   * (collection stop). Only the "g" form reads an object token, so the other two need just two
   * tokens. A "g" line naming an unknown object only advances thistime; a known one is reported to
   * its class, delivered as a GcEvent and dropped from the object table, so later lines using that
   * token create a new object.
   */
  protected void GenerateGCEvent(String l) {
    String objecttoken = null;
    String timetoken = null;
    String typetoken = null;
    int timestamp;
    
    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      //read the type token (g, ggcs or ggce)
      typetoken = strtok.nextToken();
      timetoken = strtok.nextToken();
      timestamp = (int)parseTimestamp(timetoken);
      
      if (timestamp < thistime) {
	timestamp = thistime;
      }
      thistime  = timestamp;
    
      if (typetoken.equals("g")) {
        objecttoken = strtok.nextToken();
      }
    } catch (NoSuchElementException e) {
      System.err.println ("AsciiTransceiver - incorrent g event for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

    JObject jobject;
    Event gcevent;
    JClass clas;

    if (typetoken.equals("g")) {
      jobject = (JObject) _allJObjects.get (objecttoken);
      if (jobject != null) {
	clas = jobject.instanceOf();
	if (clas != null) {
	  clas.objectCollected(jobject, timestamp);
	}
	gcevent = new GcEvent (timestamp, jobject);
	gcevent.deliver();
	_allJObjects.remove (objecttoken);
      }
    } else if (typetoken.equals("ggcs")) {
      // 1 marks the start, 2 the end of a collection
      gcevent = new GcEvent (timestamp, GcEvent.GCSTART);
      gcevent.deliver();

      } else if (typetoken.equals("ggce")) {
	gcevent = new GcEvent (timestamp, GcEvent.GCSTOP);
	gcevent.deliver();
  
    } 
    
  }
  


  /**
   * The trace header carries the expected event count as its eighth space-separated token. Any
   * parse failure is swallowed and leaves the count at 0, yet the START progress event is still
   * delivered, so a malformed header never stops reading.
   */
  protected void GenerateHeaderEvent (String l) {
    String token;
    int maxnrevents = 0;
    TraceProgressEvent traceprogressevent;
    
    try {
      StringTokenizer strtok = new StringTokenizer (l, " ");
      //go to the 8th fragment
      strtok.nextToken();
      strtok.nextToken();
      strtok.nextToken();
      strtok.nextToken();
      strtok.nextToken();
      strtok.nextToken();
      strtok.nextToken();
      
      token = strtok.nextToken();
      _nbEvents = maxnrevents = Integer.parseInt (token);
    } catch (Exception e) {
    }
    
    traceprogressevent = new TraceProgressEvent(TraceProgressEvent.START, maxnrevents);
    traceprogressevent.deliver();
  }

  /**
   * Handles "l thread depth time"; tokens after the time are ignored. A thread first seen on a
   * leave line is created here just as on an enter line.
   */
  protected void GenerateLeaveEvent (String l) {
    String threadtoken = null;
    String classtoken = null;
    String methodtoken = null;
    String objecttoken = null;
    String timetoken = null;
    Event leaveevent;
    int depth;
    int timestamp;

    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      strtok.nextToken();
      threadtoken = strtok.nextToken();
      depth = Integer.parseInt (strtok.nextToken());
      timetoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken);

      if (timestamp < thistime) { 
	timestamp = thistime;
      }
      thistime  = timestamp;
    } catch (NoSuchElementException e) {
      System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

    _nrleaves++;

    JThread jthread = (JThread) _allJThreads.get (threadtoken);

    if (jthread == null) {
      jthread = new JThread (threadtoken, null);
      _allJThreads.put (threadtoken, jthread);
    }    

    leaveevent = new LeaveEvent (timestamp, jthread, depth);

    leaveevent.deliver();
  }

  /**
   * Handles "c class size". The class's own object is announced with a NewObjectEvent at time 0
   * only when the class is first seen; the instance size is set every time, so a repeated line
   * overwrites the size of an existing class.
   */
  protected void GenerateNewClassEvent(String l) {
    String classtoken = null;
    String sizetoken = null;
    int instanceSize;
    JObject     classobj;
    JClass      clas;
    NewObjectEvent classcreation;

    try {
      StringTokenizer strtok = new StringTokenizer(l);
      strtok.countTokens();
      //skip c token
      strtok.nextToken();

      classtoken = strtok.nextToken();

      sizetoken  = strtok.nextToken();
      instanceSize = Integer.parseInt(sizetoken);
    } catch (Exception e) {
      System.err.println ("" + e.getMessage() + " for line: " + l);
      return;
    }
 
    try {
      // A failure here is only printed; processing of the line continues.
      Class.forName ("torrerio.entities.JClass");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    clas = (JClass) _allJClasses.get (classtoken);

    if (clas == null) {
      clas = new JClass (classtoken, 0);
      _allJClasses.put (classtoken, clas);
      classobj = clas.getClassObject();

      //deliver the creation of the jclass' class object
      classcreation = new NewObjectEvent (0, classobj, clas);
      classcreation.deliver();
    }
    clas.instanceSize(instanceSize);
  }
  
  /**
   * Handles "n object class ref..." and "nc object class", where "nc" marks the object as a
   * class's own object. New instances get creation time 0 and no creating thread. An object
   * already known with class JClass.unknown, such as a forward-reference placeholder, is attached
   * to the named class now. Every remaining token is a referenced object id; an unknown id gets a
   * placeholder JObject stored under that token so a later line can fill in its class. Any
   * exception, including a non-numeric reference, prints the error and abandons the rest of the
   * line; references added before it stay.
   */
  protected void GenerateNewObjectEvent (String l) {
    String classtoken = null;
    String objecttoken = null;
    String reftoken = null;
    String typetoken = null;
    JClass      jclass;
    NewObjectEvent newobjectevent;
    boolean isClassObject = false;
    JObject     classobj;
    JObject     jobject;
    JObject     ref;
    JObject     forwardref;
    int         refoid;
    
    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      typetoken = strtok.nextToken();
      objecttoken = strtok.nextToken();
      classtoken = strtok.nextToken();
      if (typetoken.equals("nc")) {
	isClassObject = true;
      }
      jclass = (JClass) _allJClasses.get (classtoken);
      if (jclass == null) {
	jclass = new JClass (classtoken, 0);
	_allJClasses.put (classtoken, jclass);
        classobj = jclass.getClassObject();
        //deliver the creation of the jclass' class object
        newobjectevent = new NewObjectEvent (0, classobj, jclass);
        newobjectevent.deliver();
      }
      jobject = (JObject) _allJObjects.get (objecttoken);
      if (jobject == null) { //we don't know this object yet
        if (isClassObject) {
          jobject = jclass.getClassObject();
          _allJObjects.put (objecttoken, jobject);
        } else {
          jobject = jclass.createJObject (-1, null);
          _allJObjects.put (objecttoken, jobject);
          jobject.creationTime (0);
          newobjectevent = new NewObjectEvent(0, jobject, jclass);
          newobjectevent.deliver();
        }
      } else if (jobject.instanceOf() == JClass.unknown) {
        //object type isn't known yet
		if (!isClassObject) {
          jobject.addToClass(jclass);
          newobjectevent = new NewObjectEvent(0, jobject, jclass);
          newobjectevent.deliver();
        } else {
          jclass.adoptClassObject(jobject);
		}
      }
      //deal with remaining tokens which should all be 'to' refs
      while (strtok.hasMoreTokens()) {
        reftoken = strtok.nextToken();
        ref = (JObject) _allJObjects.get (reftoken);
        // Parsed before the lookup, so even a known reference must be numeric.
        refoid = Integer.parseInt(reftoken);
        if (ref != null) {
          jobject.addRef(ref);
        } else { //forward reference - replace later
          forwardref = new JObject(refoid);
          _allJObjects.put(reftoken, forwardref);
          jobject.addRef(forwardref);
        }
      }
    } catch (Exception e) {
      System.err.println(e + l);
      return;
    }
  }

  /**
   * Handles "rg time low high": every known object whose key falls in the half-open range [low,
   * high) is collected. With low 100 and high 200, key 150 is collected and key 200 is not.
   */
  protected void GenerateRangeGCEvent(String l) {
    /* Assumes the ascii format is "rg timestamp lowbound hibound"
     * where the _allJObjects reference bounds are of type long
     * and also assumes that the jobjects are still in the _allJObjects
     * hashtable, by getting them out, calling GCevent.deliver(), and
     * then finally once the GCevents have been processed, removing all
     * the GC'd objects from the hashtable. */
    
    String objecttoken1 = null;
    String objecttoken2 = null;
    String timetoken    = null;

    long       objectlow   = 0;
    long       objecthigh  = 0;

    int timestamp;

    Enumeration allobjects;
    String objname;
    long   objaddress;
    JObject     object;
    JClass      clas;
    GcEvent     gcevent;
    Vector      buffer;
    int         bufsize;
    int         i;
    
    buffer = new Vector();

    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      //skip the rg token
      strtok.nextToken();
      timetoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken);

      if (timestamp < thistime) { 
	timestamp = thistime;
      }
      thistime  = timestamp;
      
      objecttoken1 = strtok.nextToken();

      objectlow = Long.parseLong(objecttoken1);

      objecttoken2 = strtok.nextToken();

      objecthigh = Long.parseLong(objecttoken2);
    } catch (NoSuchElementException e) {
      System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

    // Keys are gathered into a buffer first and removed in a second pass, so the table is not
    // changed while its key enumeration is running.
    allobjects = _allJObjects.keys();
    while (allobjects.hasMoreElements()) {
      objname = (String) allobjects.nextElement();
      objaddress = Long.parseLong(objname);
      if ((objaddress >= objectlow) &&
	  (objaddress < objecthigh)) {
	buffer.addElement(objname);
      }
    }

    bufsize = buffer.size();

    for (i = 0; i < bufsize; i++) {
      objname = (String) buffer.elementAt(i);
      object = (JObject) _allJObjects.get (objname);

      if (object != null) {
	clas = object.instanceOf();
	clas.objectCollected(object, timestamp);
	gcevent = new GcEvent (timestamp, object);
	gcevent.deliver();
	_allJObjects.remove (objname);
      }
    }
  }

  /**
   * Handles "r time old new": the object stored under old is moved to key new, replacing anything
   * already stored there. An unknown old key only advances thistime.
   */
  protected void GenerateRenameObjectEvent(String l) {
    String objecttoken1 = null;
    String objecttoken2 = null;
    String timetoken    = null;
    int timestamp;

    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      //skip the r token
      strtok.nextToken();

      timetoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken); 

      if (timestamp < thistime) { 
	timestamp = thistime;
      }
      thistime  = timestamp;


      objecttoken1 = strtok.nextToken();


      objecttoken2 = strtok.nextToken();

    } catch (NoSuchElementException e) {

      System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

   JObject o = (JObject)_allJObjects.get (objecttoken1);
   if (o != null) {
   	_allJObjects.remove (objecttoken1);
   	_allJObjects.put (objecttoken2, o);
	}

  }

  /**
   * Handles "rr time low high destination", shifting every key in [low, high) by destination minus
   * low.
   */
  protected void GenerateRenameRangeEvent(String l) {
    /* Assumes the ascii format is "rr timestamp lowbound hibound destination"
     * where the _allJObjects reference bounds are of type long.
     * Every known object in [lowbound, hibound) is re-keyed in the
     * _allJObjects hashtable by the offset destination - lowbound. */
    
    String objecttoken1 = null;
    String objecttoken2 = null;
    String objecttoken3    = null;
    String timetoken    = null;
    

    long       objectlow   = 0;
    long       objecthigh  = 0;

    long destination = 0;

    int timestamp;
    
    Enumeration allobjects;
    String objname, oldname, newname;
    long   objaddress;

    JObject     o;
    Vector      buffer;
    int         bufsize;
    int         i;
    
    buffer = new Vector();

    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      //skip the rr token
      strtok.nextToken();
      timetoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken); 

      if (timestamp < thistime) { 
    	timestamp = thistime;
      }
      thistime  = timestamp;
      
      objecttoken1 = strtok.nextToken();
      objectlow = Long.parseLong(objecttoken1);

      objecttoken2 = strtok.nextToken();
      objecthigh = Long.parseLong(objecttoken2);

      objecttoken3 = strtok.nextToken();
      destination = Long.parseLong(objecttoken3);


    } catch (NoSuchElementException e) {
      System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }

    
    allobjects = _allJObjects.keys();
    while (allobjects.hasMoreElements()) {
      objname = (String) allobjects.nextElement();
      objaddress = Long.parseLong(objname);
      if ((objaddress >= objectlow) &&
	  (objaddress < objecthigh)) {
		buffer.addElement(objname);
      }
    }

    bufsize = buffer.size();

    long delta = destination-objectlow;

    // All objects are removed before any is reinserted. With low 100, high 200 and destination
    // 150, delta is 50: key 120 becomes 170 and key 170 becomes 220. Reinserting in one pass could
    // store 120's object at 170 and then remove it as the old 170.
    Vector moved = new Vector();
    for (i = 0; i < bufsize; i++) {
      oldname = (String) buffer.elementAt(i);
      moved.addElement(_allJObjects.remove (oldname));
    }

    for (i = 0; i < bufsize; i++) {
      oldname = (String) buffer.elementAt(i);

      objaddress = Long.parseLong(oldname);
      newname = Long.toString(objaddress+delta);


      o = (JObject) moved.elementAt(i);

      if (o != null) {
	_allJObjects.put (newname, o);
      }
    }
  }
   
  /**
   * Handles "scvs time" and "scve time" as collection start and stop; any other line starting with
   * 's' only advances thistime.
   */
  protected void GenerateScavengeEvent(String l) {
    String typetoken = null;
    String timetoken = null;
    int timestamp;
    GcEvent scvevent;
    
    try {
      StringTokenizer strtok = new StringTokenizer(l, " ");
      //read the scvs or scve token
      typetoken = strtok.nextToken();
      timetoken = strtok.nextToken();

      timestamp = (int)parseTimestamp(timetoken);

      if (timestamp < thistime) {
	timestamp = thistime;
      }
      thistime  = timestamp;

    } catch (NoSuchElementException e) {
      System.err.println ("AsciiTransceiver - Incorrect scv{s,e} event: " + l);
      return;
    } catch (NumberFormatException e) {
      System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
      return;
    }
    if (typetoken.equals("scvs")) {
        scvevent = new GcEvent (timestamp, GcEvent.GCSTART);
        scvevent.deliver();
    } else if (typetoken.equals("scve")) {
        scvevent = new GcEvent (timestamp, GcEvent.GCSTOP);
        scvevent.deliver();
    }
  }
  
   /**
    * Handles "u time text". Lines shorter than two characters are dropped silently, and a line
    * with no text after the time prints a message and delivers nothing.
    */
   protected void GenerateUserEvent(String l) {
    if (l.length() < 2) {
      return;
    }
    String contenttoken = null;
    String timetoken    = null;
    int timestamp;
        
    UserEvent newuserevent;
    
    try {
        StringTokenizer strtok = new StringTokenizer(l, " ");
        //skip the 'u' token
        strtok.nextToken();
        timetoken = strtok.nextToken();

	timestamp = (int)parseTimestamp(timetoken);

	if (timestamp < thistime) {
	    timestamp = thistime;
	}
	thistime  = timestamp;

	
	// Switching the delimiter to newline returns the remainder of the line with its leading space,
	// which is why the comparison below includes that space.
	contenttoken = strtok.nextToken("\n");
    } catch (NoSuchElementException e) {
        System.err.println ("NoSuchElementException: " +  e.getMessage() + " for line: " + l);
        return;
    } catch (NumberFormatException e) {
        System.err.println ("NumberFormatException: " + e.getMessage() + " for line: " + l);
        return;
    }
    // The text "new generation" produces two GenerationEvents, one at the line's time and one at
    // 2147483647, the largest int value; any other text is delivered unchanged as a UserEvent.
    if (contenttoken != null && contenttoken.equals(" new generation")) {
        // used for the old/new generation analysis
        GenerationEvent event = new GenerationEvent (timestamp);
        event.deliver();
    	event = new GenerationEvent (2147483647L);
    	event.deliver();
    } else {
        newuserevent = new UserEvent (timestamp, contenttoken);
        newuserevent.deliver();
    }
  }

  
  /**
   * Reads one byte at a time and casts each byte to a char, so characters outside single-byte text
   * come through split. Carriage returns are dropped and a newline ends the line, so both "\r\n"
   * and "\n" endings give the same text. Because an IOException is treated as end of input, a read
   * failure also ends the trace.
   */
  private String myReadline() {
    int tmpChar = 0;
    StringBuffer tmpString = new StringBuffer(100);
    while (true) {
      try {
	tmpChar = _in.read();
      } catch (IOException e) {
	System.err.println("AsciiTransceiver.myReadline: can't read file");
	tmpChar = -1; // read as the end of input, as when a live stream is closed
      }
      switch (tmpChar) {
      // At end of input, text read since the last newline is returned first. Null is returned after
      // a stop progress event carrying the packet count.
      case -1: 
	{
	  if (tmpString.length() > 0) return tmpString.toString();
	  // signals end of file
	  TraceProgressEvent stoptraceevent = new TraceProgressEvent(TraceProgressEvent.END, _nrpackets);
	  stoptraceevent.deliver();
	  return null;
	}
      case '\r': break; // ignore carriage returns

      case '\n':  return tmpString.toString();

      default:
	tmpString.append ((char)tmpChar);
	break;
      }
    }
  }
  
  /**
   * Opens "data.ctl" in the working directory on first use with auto-flush on, then appends each
   * string as a line. If opening fails, false is returned and the field stays null, so the next
   * call tries to open the file again.
   */
  public boolean printControlStream(String s) {
    if (_controlStream == null) {
      try {
	_controlStream = new PrintStream(new FileOutputStream("data.ctl"), true);
      } catch (IOException e) {
	System.err.println("Could not open control stream data.ctl");
	return false;
      }
    }
    _controlStream.println(s);
    return true;
  }

  /**
   * Accepts and discards every message, always reporting success.
   */
  public boolean printLog(String s) {
    return true;
  }

  /**
   * Reads and dispatches one line; returns false only when myReadline signals end of input, and
   * true for every other line, including empty and unrecognised ones. The packet count includes
   * empty lines but not the end-of-input call.
   */
  protected boolean readPacket() {
    _currentPacket = myReadline();

    // Checked before the count is increased, so the CURRENT progress event and memory check run
    // when the count is 0, 1000, 2000 and so on, including on the call that hits end of input.
    if (_nrpackets % 1000 == 0) {
      TraceProgressEvent packetevent;
      packetevent = new TraceProgressEvent (TraceProgressEvent.CURRENT, _nrpackets);
      packetevent.deliver();
      // have a look at the amount of allocated memory
      Torrerio.checkMemory();
    }
    
    // End of input returns false; an empty line is counted and skipped.
    if (_currentPacket == null) {
      return false;
    }
    _nrpackets++;
    if (_currentPacket.length() < 1) {
      return true;
    }

    // Analyzing the trace line
    char first = _currentPacket.charAt(0);
   
    if (first == 'e') {
	    GenerateEnterEvent(_currentPacket);
    } else if (first == 'l') {
	    GenerateLeaveEvent(_currentPacket);
    } else if (first == 'g') {
	    GenerateGCEvent(_currentPacket);
    } else if (first == 'c') {
	    GenerateNewClassEvent(_currentPacket);
    } else if (first == 'n') {
	    GenerateNewObjectEvent(_currentPacket);
    } else if (first == 'r') {
      // The second character tells apart "r " (single rename), "rr" (range rename) and "rg" (range
      // collection); other 'r' lines are ignored without a message.
      if (_currentPacket.charAt(1) == ' ') {
        GenerateRenameObjectEvent(_currentPacket);
      } else if (_currentPacket.charAt(1) == 'r') {
        GenerateRenameRangeEvent(_currentPacket);
      } else if (_currentPacket.charAt(1) == 'g') {
        GenerateRangeGCEvent(_currentPacket);
      }
    } else if (first == 's') {
	    GenerateScavengeEvent(_currentPacket);
    } else if (first == 'u') {
      GenerateUserEvent (_currentPacket);
	} else if (first == 'h') {
		GenerateHeaderEvent (_currentPacket);
    } else {
       System.err.println ("unexpected line in ascii transceiver: " + _currentPacket);
    }
    return true;
  }

  /**
   * Besides parsing, keeps the trace-wide bounds in the inherited _maxTime and _minTime. Because
   * of the else, a value that raises the maximum is never compared with the minimum on the same
   * call.
   */
  long parseTimestamp(String timeToken) {
    long timestamp = Long.parseLong(timeToken);
	if (timestamp > _maxTime)
	    _maxTime = timestamp;
	else if (timestamp < _minTime)
	    _minTime = timestamp;
	return timestamp;
  }

  /**
   * The ASCII format makes no claim to burst chaining or real timestamps, so timestamps pass
   * through unconverted.
   */
  public boolean traceVersionSupportsBurstChaining() {
    return false;
  }

  public boolean traceVersionSupportsRealTimestamps() {
    return false;
  }

  public long traceVersionConvertToNanoseconds(long timestamp) {
    return timestamp;
  }

}
