package torrerio.tree;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ObjectDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.util.MyInteger;
import torrerio.views.ReferencePatternDrawStrategy;

/**
  A basic display tree nodes that represents
  an (actual) object or a subset of actual objects,
  all instances of the same class.<P>

  There are two strategies for populating
  SymObject trees:
  <OL>
  <LI> By class of referent, collapsed
  <LI> By class, with those with a difference in number of references
  sorted in.
  </OL>
*/

public class SymObject extends AbstractTreeNode {

	   /**
	    * Direction codes for the grouping, root-connectedness and overlap methods; any value other
	    * than REFERANDS is treated as REFEREES.
	    */
	   public static final int REFERANDS = 0;
	   public static final int REFEREES = 1;
	   
	   /*
	     Selection notification stuff
	   */
	   int _cachedSelectionAge = _selectionValidator.initialAge();
	   /**
	    * Cached answer of isSelected(), valid only while _cachedSelectionAge equals the
	    * validator's current age.
	    */
	   boolean _cachedIsSelected = false;
	   /**
	    * One shared validator, created when the class loads, so it registers for selection events
	    * once.
	    */
	   static final SelectionValidator _selectionValidator = new SelectionValidator();
	   
	    static class SelectionValidator implements SelectionHandler {

   
	        /**
	         * Advances by one on every selection event; a node recomputes its cached
	         * answer when its stored age differs from this one.
	         */
	        static int _selectionAge = 0;
	        /**
	         * Classes of the currently selected objects, used as a set (key and value are the same
	         * class); null when the selection does not hold objects.
	         */
	        static Hashtable _cachedSelectedClasses;
	        
	        /**
	          Listen for SelectionEvents and invalidate
	          the SymObject selection cache when one takes place.
	        */
	        public SelectionValidator() {
	            SelectionEvent.register(this);
	        }
	        
	        public boolean interestedIn(SelectionEvent e) {
	            return true;
	        }
	        
	        public void handle(SelectionEvent e) {
	            invalidateSelectionCache();
	        }
	        
	        /**
	         Return the selection age to be used in initialization
	         of SymObject caches.  This age does not match
	         the current selection age.
	        */
	        public synchronized int initialAge() {
	            // Behind the current age, so a node built before the next selection event
	            // recomputes on its first isSelected() call.
	            return _selectionAge - 1;
	        }
	        
	        synchronized void invalidateSelectionCache() {
	   
	            // bump selection age
	            _selectionAge = _selectionAge + 1;
	   
	            // this isn't ideal, but we need a quick
	            //  way to determine if a SymObject could
	            //  hold a selection.  This way we can
	            //  limit the number of actual
	            //  selection table queries.
	            SelectionModel sm = Torrerio.selectionModel();
	            // Only a selection of objects can overlap a SymObject; any other selection type
	            // makes every node unselected.
	            if (sm.type() == ObjectDataAdapter.type()) {
	               _cachedSelectedClasses = new Hashtable();
	                    Enumeration e = sm.elements();
	                    while (e.hasMoreElements()) {
	                        JObject o = (JObject)e.nextElement();
	                        _cachedSelectedClasses.put(o.instanceOf(), o.instanceOf());
	            }
	            } else {
	                _cachedSelectedClasses = null;
	            }
	        }
   
	        /**
	          Determine if any actual object within this SymObject
	          is on the selection model.
	        */
	        public synchronized boolean isSelected(SymObject o) {
	            if (o._cachedSelectionAge != _selectionAge) {
	   
	                if (_cachedSelectedClasses == null) {
	                    o._cachedIsSelected = false;
	                } else {
	                    // A node with a class is answered false without querying the model when no
	                    // selected object shares that class; a node with a null class (the session
	                    // root) always goes on to the full query.
	                    if (o.instanceOf()!= null &&
	                        _cachedSelectedClasses.get(o.instanceOf())
	                        == null) {
	                        o._cachedIsSelected = false;
	                    } else {
	                        SelectionModel sm = Torrerio.selectionModel();
	                        o._cachedIsSelected =
	                            sm.containsAny(
	                                ObjectDataAdapter.type(),
	                                o._actualObjects);
	                    }
	                }
	                // Store the age so later calls reuse the answer until the next selection
	                // event.
	                o._cachedSelectionAge = _selectionAge;
	            } // end EQ check
	            return o._cachedIsSelected;
	        }
	        
	    }
	    
	    /**
	      Return true if any of the objects 
	      represented by this SymObject are
	      on the selection model.
	    */
	    public boolean isSelected() {
	        return _selectionValidator.isSelected(this);
	    }
	    
	    
	    // cached root indicator color
	    boolean _cachedRootIndicatorColorIsValid = false;
	    Color _cachedRootIndicatorColor;
	    
	    // Root connectedness: whether this is a root, and
	    //  each actual object's contribution to the
	    //  root components that it appears in.
	    boolean _isRoot;
	    int _totalRootContribution;
	    int[] _eachRootContribution;

	    public Color getRootIndicatorColor(
	        ReferencePatternDrawStrategy s) {
	        // Computed once: the first non-null color from the actual objects in their stored
	        // order, or null if none has one. Nothing in this class clears the flag, so objects
	        // added later do not change the result.
	        if (!_cachedRootIndicatorColorIsValid) {
	            _cachedRootIndicatorColor = null;
	            _cachedRootIndicatorColorIsValid = true;
	            int nract = numberOfActualObjects();
	            for(int i=0;i<nract;i++) {
	                JObject actobj = actualObject(i);
	                _cachedRootIndicatorColor = 
	                    s.getRootIndicatorColor(actobj);
	                if (_cachedRootIndicatorColor != null) {
	                    // color found
	                    break;
	                }
	            }
	        }
	        return _cachedRootIndicatorColor;
	    }
	
	 
	 /**
	  * Depth-first, parent before children; children of collapsed nodes are not searched, though a
	  * collapsed node can still match itself. Returns null when nothing matches.
	  */
	 public static SymObject firstEqualSymObject(
		    SymObject root,
		    SymObject target) {
		    if (target.matches(root)) {
		        return root;
		    }
		    
		    if (root.collapsed()) return null;
		    
		    int fanout = root.numberOfSymObjects();
		    for(int i=0;i<fanout;i++) {
		        SymObject kid = root.symObject(i);
		        SymObject firstequal = firstEqualSymObject(kid, target);
		        if (firstequal != null)
		            return firstequal;
		    }
		    
		    return null;
		}
	  
	  
	  /**
	   * For nodes with a class, kept in ascending creationTime order by addActualObject; for the
	   * classless root, in insertion order.
	   */
	  private final Vector _actualObjects            = new Vector();
	  private final Vector  _ungroupedClasses        = new    Vector();
	  private final Hashtable _ungroupedClassesOldVersusNewest = new Hashtable();
	  private boolean       _sorted            = false;
	  private boolean       _collapsed         = true;
	  private boolean       _circularvisible   = false;
	  
	  /**
	   * Sum of the numrefs passed to addActualObject, so it counts reference multiplicity rather
	   * than distinct objects; it is the sort key for multiSort.
	   */
	  private int           _numrefs;
	  
	  private final JClass _class;
	  
	  /**
	   x (horizontal) location used during
	   layout.
	  */
	  public double x=0;
	  /**
	   y (vertical) location used during
	   layout.
	  */
	  public double y=0;
	  
	  
	  private boolean _multiSort                 = true;
	  /**
	   * Index and creation time of the last insertion, so a run of objects arriving in creation
	   * order does not rescan from index 0.
	   */
	  private int     _lastposition              = 0;
	  private long    _lasttime                  = 0;
	  
	  
	  /**
	   * @param c the class (type) of the 
	   * objects represented by this SymObject
	   * @param sortByMult whether the contained
	   * symbolic objects will be sorted by multiplicity
	   * count when this is sorted.
	   */
	  public SymObject(JClass c, boolean sortByMult) {
	    super();
	    _class = c;
	    _multiSort = sortByMult;
	  }
	  
	  /**
	   * Create a SymObject that does not represent
	   * any particular class, but can be used as the root
	   * for a session.
	   * @param sortByMult whether the contained
	   * symbolic objects will be sorted by multiplicity
	   * count when this is sorted.
	   */
	  public SymObject(boolean sortByMult) {
		super();
		_class = null;
		_multiSort = sortByMult;
	  }
	  
	  /**
	   * Return an actual object in this sub-tree by index.
	   * @param i the index, a number between 0 and
	   * one less that the number of actual objects in this
	   * sub-tree.
	   */
	  public JObject actualObject(int i) {
	    return (JObject)_actualObjects.elementAt(i);
	  }
	  
	  /**
	   * Return an enumeration of actual objects
	   * in this sub-tree.
	   */
	  public Enumeration actualObjects() {
	    return _actualObjects.elements();
	  }
	  
	  /**
	   * Add an actual object to this sub-tree.
	   * This will reflect the given object
	   * in the total counts and sorted order
	   * of this sub-tree.
	   */
	  public void addActualObject(JObject actualobj) {
	    addActualObject(actualobj, 1);
	  }
	  

	  /**
	   * Add an actual object to this sub-tree.
	   * This will reflect the given object
	   * in the total counts and sorted order
	   * of this sub-tree.
	   */
	  public void addActualObject(JObject actualobj, int numrefs) {
		// Counted before the duplicate check, so re-adding an object already present still raises
		// numRefs.
		_numrefs += numrefs;
		
		if (instanceOf() != null) {
			int num = numberOfActualObjects();
			long thistime = actualobj.creationTime();
			int startpos = 0;
			int i = 0;

			// Example: times 10, 20, 30 with 30 inserted last at index 2; adding 35 scans from 2
			// and lands at 3. An earlier time falls back to a scan from 0.
			if (thistime >= _lasttime)
				startpos = _lastposition;		

			// Stops at the first strictly later object, so objects with equal times keep arrival
			// order. Finding the identical object in the scanned range returns with the list
			// unchanged.
			for(i=startpos;i<num;i++) {
				if (actualObject(i) == actualobj)
					return;
				if (actualObject(i).creationTime() > thistime)
					break;
			}
	  
			_actualObjects.insertElementAt(actualobj, i);
			_lastposition = i;
			_lasttime=thistime;
		} else {
			// root has no classes, since it's a collection of classes
			_actualObjects.addElement(actualobj);
		}
	  }
	  
	  
	  public void addSymObject(SymObject o) {
	     add(o);
	  }
	  
	  public void addSymObject(SymObject o, int i) {
	     add(o, i);
	  }

	  
	  public boolean circularVisible() {
	   return _circularvisible;
	  }
	  
	  public void circularVisible(boolean v) {
	   _circularvisible=v;	  
	  }
	  
	  /**
	   * Return whether this sub-tree is currently collapsed.
	   * A collapsed sub-tree is one that is represented by
	   * one SymObject.  An expanded sub-tree is one that
	   * is represented by multiple SymObjects.  Normally,
	   * a sub-tree is in the collapsed state.
	   * @return boolean value indicating whether the tree is collapsed
	   */
	  public boolean collapsed() {
	    return _collapsed;
	  }
	  /**
	   * Set whether this sub-tree is currently collapsed.
	   * @param c whether the tree is collapsed
	   */
	  public void collapsed(boolean c) {
	    _collapsed = c;
	  }
	  
	  /**
	   * Factory method to create a SymObject to 
	   * represent the given actual object
	   * as a member of this SymObject.
	   * Intended for subclasses that add additional information.
	   * The default implementation creates an instance of
	   * SymObject whose class is the class of the given
	   * actual object.
	   */
	  protected SymObject createSymObject(JObject actobj) {
	    // Also attaches the new node as a child, so callers must not add it again.
	    SymObject so = new SymObject(actobj.instanceOf(), _multiSort);
	    addSymObject(so);
	    return so;
	  }
	
	  public void groupChildrenByClass(int direction) {
		groupChildrenByClass(direction, null, false);
	  }
	  
	  /**
	   Partition the immediate targets of this sub-tree
	   into smaller sub-trees (subsidiaries) by the class
	   of the targets.  The direction of this operator
	   can be one of REFERANDS or REFEREES for trees of 
	   that type.
	  */
	  public void groupChildrenByClass(int direction, GenerationModel gm, boolean splitOutClassObject) {
	    int count = _actualObjects.size();
	    ObjectEnumerator targets = new ObjectEnumerator();
	    
	    // for each actual object
	    int i;
	    for(i=0;i<numberOfActualObjects();i++) {
	        JObject actobj =  actualObject(i);
	      
	        // get each outgoing reference
	        if (direction == REFERANDS) {
	    		targets.addReferands(actobj);
	        } else {
	    		targets.addReferees(actobj);
	        }
	    }
	    
	    // With multiplicity sorting off, children keep the order in which classes first appear, so
	    // the targets are ordered first; otherwise multiSort reorders the children afterward.
	    if (!_multiSort)
	    	targets.sort();
	    
	    // add it
	    Hashtable hashOfClasses    = new Hashtable();
	    Hashtable hashOfClassesOld = hashOfClasses;
	    Hashtable hashOfClassesNewest = null;
	    for(Enumeration e=targets.elements();e.hasMoreElements();) {
	    	ObjectEnumeratorData d = (ObjectEnumeratorData) e.nextElement();
	    	JObject ref = d.object();
	    	int numrefs = d.multiplicity();
	    	
	        JClass refclass = ref.instanceOf();
	        SymObject symobj;
	        // Ungrouped classes, and class objects when splitOutClassObject is set, get one child
	        // per target instead of one per class.
	        if (_ungroupedClasses.contains(refclass)
	        || (splitOutClassObject && ref.isClassObject()))
	        {
	          // this class is marked to be ungrouped at this level
	          // so it gets a separate entry
	          symobj = createSymObject(ref);
	        } else {
	        	 hashOfClasses = hashOfClassesOld;
	        	 if (isUngroupedByOldVersusNewest(refclass)) {
	                 // Objects in the latest generation are grouped apart from older instances of
	                 // the same class, so such a class yields up to two children. gm must be
	                 // non-null whenever a class is marked this way; the one-argument overload
	                 // passes null.
	                 if (ref.generation() == gm.numberOfGenerations()-1) {
	                 	if (hashOfClassesNewest == null) {
	                 		hashOfClassesNewest = new Hashtable();
	                 	}
	                 	hashOfClasses = hashOfClassesNewest;
	                 } else
	                 	hashOfClasses      = hashOfClassesOld;
	        	 }
	          symobj = (SymObject) hashOfClasses.get(refclass);
	          if (symobj == null) {
	            // no such symbolic child present, so create one
	            symobj = createSymObject(ref);
	            hashOfClasses.put(refclass, symobj);
	          }
	        }
	        // Weight is the target's multiplicity, so a child's numRefs counts references, not
	        // distinct objects.
	        symobj.addActualObject(ref, numrefs);
	    }
	    if (_multiSort) {
	      multiSort();
	    }
	    // Marked sorted even when multiplicity sorting is off.
	    _sorted = true;
	  }
	  

	  
	  public void groupSelfByClass(GenerationModel gm) {
		  groupSelfByClass(gm, false);
	  }

	  /**
	   * Like groupChildrenByClass, but partitions this node's own actual objects, each with weight
	   * 1, instead of their targets.
	   */
	  public void groupSelfByClass(GenerationModel gm, boolean splitOutClassObject) {
	    Hashtable hashOfClasses    = new Hashtable();
	    Hashtable hashOfClassesOld = hashOfClasses;
	    Hashtable hashOfClassesNewest = null;
	    for(int i=0;i<numberOfActualObjects();i++) {
	    	JObject actobj = actualObject(i);
	    	JClass actobjclass = actobj.instanceOf();
	        SymObject symobj;
	        if (_ungroupedClasses.contains(actobjclass)
	          || (splitOutClassObject && actobj.isClassObject()))
	        {
	          symobj = createSymObject(actobj);
	        } else {
	        	 hashOfClasses = hashOfClassesOld;
	        	 if (isUngroupedByOldVersusNewest(actobjclass)) {
	                 if (actobj.generation() == gm.numberOfGenerations()-1) {
	                 	if (hashOfClassesNewest == null) {
	                 		hashOfClassesNewest = new Hashtable();
	                 	}
	                 	hashOfClasses = hashOfClassesNewest;
	                 } else
	                 	hashOfClasses      = hashOfClassesOld;
	        	 }
	          symobj = (SymObject) hashOfClasses.get(actobjclass);	
	          if (symobj == null) {
	            symobj = createSymObject(actobj);
	            hashOfClasses.put(actobjclass, symobj);
	          }
	        }
	        symobj.addActualObject(actobj, 1);
	    }
	    if (_multiSort) {
	      multiSort();
	    }
	    _sorted = true;
	  }
	  
	  /**
	   * Return the class (type) that the
	   * objects represented by this tree have in common.
	   * If this SymObject was created to represent
	   * a sub-tree whose objects may have different classes,
	   * null is returned.
	   * @return the class of the objects represented by
	   * this SymObject, or null if not necessarily homogeneous.
	   */
	  public JClass instanceOf() {
	    return _class;
	  }
	  
	  /**
	   Return whether all the actual objects referenced by
	   this collection are chained-finalizable.
	   @return true if and only if all of the actual objects
	     are chained-finalizable.
	   @see JObject#isChainedFinalizable()
	  */
	  public boolean isChainedFinalizable() {
	    for(int i=0;i<numberOfActualObjects();i++) {
	        JObject obj = actualObject(i);
	        if (!obj.isChainedFinalizable()) return false;
	    }
	    return true;
	  }
	  
	  /**
	   Return whether all the actual objects referenced by
	   this collection are immediately finalizable.
	   @return true if and only if all of the actual objects
	     are immediately finalizable.
	   @see JObject#isImmediatelyFinalizable()
	  */
	  public boolean isImmediatelyFinalizable() {
	    for(int i=0;i<numberOfActualObjects();i++) {
	        JObject obj = actualObject(i);
	        if (!obj.isImmediatelyFinalizable()) return false;
	    }
	    return true;
	  }
	  
	  /**
	   * True for a node with no actual objects, like the two finalizability checks above.
	   */
	  public boolean isJavaLangRefFinalizer() {
	      for(int i=0;i<numberOfActualObjects();i++) {
	        JObject obj = actualObject(i);
	        if (obj.instanceOf() != JClass.javaLangRefFinalizer()) return false;
	      }
	      return true;
	  }
	  
	  public boolean isUngroupedByOldVersusNewest(JClass clazz) {
		  if (_ungroupedClassesOldVersusNewest.get(clazz) != null)
			  return true;
		  return false;
	  }

	  public boolean isUngrouped(JClass clazz) {
	      if (!_ungroupedClasses.contains(clazz)
 	          && !isUngroupedByOldVersusNewest(clazz))
	        return false;
	      return true;
	  }
	 
	  protected boolean matches(JObject o) {
	  	if (_class == o.instanceOf())
	  		return true;
	  	else
	   		return false;
	  }
	  
	  /**
	   * True only for the same class and the same actual objects, compared by identity in stored
	   * order.
	   */
	  public boolean matches(SymObject o) {
	    // see if two symbolic objects refer to the same actual objects
	    if (o == null) return false;
	    if (instanceOf() != o.instanceOf()) 
	      return false;
	    int nract = numberOfActualObjects();
	    if (nract != o.numberOfActualObjects())
	      return false;
	    for(int i=0;i<nract;i++) {
	        if (actualObject(i) != o.actualObject(i))
	          return false;
	    }
	    return true;
	  }
	  
	  /**
	   * Sort the contained symbolic objects by how many actual objects
	   * they contain.
	   */
	  public void multiSort() {
	    // only really works after all of our sons and grandsons have
	    // been grouped by class
	    if (numberOfSymObjects() < 100)
	    	quickMultSort(0, numberOfSymObjects()-1);
	    else
	    	bucketSort();
	  }
	  
	  /**
	   * Return the number of actual heap objects that are
	   * represented by this sub-tree.
	   */
	  public int numberOfActualObjects() {
	    return _actualObjects.size();
	  }
	  
	  /**
	   * Return the number of symbolic subsidiaries
	   * of this symbolic object.  These define the edges
	   * leading to directly related objects.
	   * @return the number of immediately related (or un-related) objects
	   */
	  public int numberOfSymObjects() {
	    return numberOfChildren();
	  }
	  
	  public int numRefs() {
	    return _numrefs;
	  }
	  
	  /**
	   * Looks parentObj up by identity among the parent's actual objects and returns its
	   * contribution, or 0 if absent. The parent must already have run setAsRoot or
	   * determineRootConnectedness.
	   */
	  protected int parentRootContribution(JObject parentObj) {
	  	SymObject parentSym = (SymObject) parent();
	  	for(int i=0;i<parentSym.numberOfActualObjects();i++) {
	  		JObject other = parentSym.actualObject(i);
	  		if (other == parentObj) {
	  			return parentSym.getRootContribution(i);
	  		}
	  	}
	  	return 0;
	  }
	  
	  /**
	   * Every actual object of a root contributes 1, so the total equals the object count.
	   */
	  public int setAsRoot() {
	  	_isRoot = true;
	  	_eachRootContribution = new int[numberOfActualObjects()];
	  	for(int i=0;i<numberOfActualObjects();i++)
	  		_eachRootContribution[i] = 1;
	  	_totalRootContribution = numberOfActualObjects();
	  	return _totalRootContribution;
	  }
	  
	  public int getRootContribution(int i) {
	  	return _eachRootContribution[i];
	  }
	  public int getRootContribution() {
	  return _totalRootContribution;
	  }
	  
	  public int determineRootConnectedness(int direction) {
	  	
	  	// Computed only once; later calls return the cached total even for another direction.
	  	if (_eachRootContribution == null) {
	  		_isRoot = false;
	  		_eachRootContribution = new int[numberOfActualObjects()];
	  		
	  		int maxContribution = 0;
			for(int i=0;i<numberOfActualObjects();i++) {
			    int thisContribution = 0;
				JObject obj = actualObject(i);
				int numNext;
				if (direction == REFERANDS)
					numNext = obj.numRefs();
				else
					numNext = obj.numReferands();
				// Each object's contribution becomes the largest parent contribution among its
				// next hops, and thisContribution ends at the same value. Example: hops with
				// parent contributions 1, 3, 2 give 1, then 3, and 3 stays.
				for(int j=0;j<numNext;j++) {
				    JObject nextHop;
				    if (direction == REFERANDS)
				    	nextHop = obj.ref(j);
				    else
				    	nextHop = obj.referand(j);
					int parentRootContribution = parentRootContribution(nextHop);
					if (parentRootContribution > _eachRootContribution[i]) {
					    thisContribution = 
					        thisContribution - _eachRootContribution[i] 
					        + parentRootContribution;
					    _eachRootContribution[i] = parentRootContribution;
					}
				}
				maxContribution = Math.max(thisContribution,maxContribution);
			}
			// The total is the largest single contribution, not the sum; 0 when there are no
			// actual objects or no hop reaches the parent.
			_totalRootContribution = maxContribution;
	  	}
	  	return _totalRootContribution;
	  }
	  
	  /**
	   * Counts unpaired objects: for REFERANDS, this node's objects that nothing in other points
	   * to; for REFEREES, other's objects that nothing here points to. Example: 5 objects with 3
	   * pointed to gives 2.
	   */
	  public int nonoverlap(SymObject other, int direction) {
	   int num = 0;
	   int possible;
	   
	   if (direction == REFERANDS) {
	   		possible = numberOfActualObjects();
	   		for(int i=0;i<possible;i++) {
	   			if (other.pointsTo(actualObject(i)))
	   				num++;
	   		}
	   } else {
	   		// direction == REFEREES
	   		possible = other.numberOfActualObjects();
	   		for(int i=0;i<possible;i++) {
	   			if (pointsTo(other.actualObject(i)))
	   				num++;
	   		}
	   }

	   return possible - num;
	  }
	  
	  /**
	   * If this sub-tree has a parent, return it, otherwise null.
	   * @return the parent tree, or null
	   */
	  public SymObject parentSymObject() {
	    return (SymObject) parent();
	  }
	  
	  public boolean pointsTo(JObject other) {
	  	if (pointsTo_whichOne(other) != -1)
	  		return true;
	  	else
	  		return false;
	  }

	  /**
	   * Index of the first actual object that points to other, or -1.
	   */
	  public int pointsTo_whichOne(JObject other) {
	    for(int i=0;i<numberOfActualObjects();i++) {
	        JObject obj = actualObject(i);
	        if (obj.pointsTo(other)) {
	            return i;
	        }
	    }
	    return -1;
	  }
	  
	  final Hashtable _oneToOneCache = new Hashtable();
	  /**
	   * True when the sizes match and each of other's objects is pointed to by a distinct object
	   * here. Each is paired with the lowest-index object pointing to it; if that one is already
	   * taken, the answer is false.
	   */
	  public boolean oneToOne(SymObject other) {
	  	if (numberOfActualObjects() != other.numberOfActualObjects())
	  		return false;
	  		
	  	// Cached per other; nothing in this class clears the cache when actual objects change. The
	  	// size check above runs before the cache lookup.
	  	Boolean b = (Boolean) _oneToOneCache.get(other);
	  	if (b == null) {
	  		b = Boolean.TRUE;
	  		boolean[] owned = new boolean[numberOfActualObjects()];
	  		for(int i=0;i<other.numberOfActualObjects();i++) {
	  			int which = pointsTo_whichOne(other.actualObject(i));
	  			if (which == -1 || owned[which]) {
	  				b = Boolean.FALSE;
	  				break;	
	  			}
	  			owned[which]=true;
	  		}
	  		_oneToOneCache.put(other, b);
	  	}
	  	return b.booleanValue();
	  }
	  

	  /**
	   * Defined only for single-object nodes; any other size gives false.
	   */
	  public boolean pointsTo(SymObject other) {
	    return (numberOfActualObjects() == 1
	    	&& other.numberOfActualObjects() == 1
	            && actualObject(0).pointsTo(other.actualObject(0)));

	  }
	  
	  /**
	   * Groups children by numRefs and re-adds them in descending bucket order; children sharing a
	   * count keep their relative order.
	   */
	  void bucketSort() {
	    Hashtable buckets = new Hashtable();
	    Vector order = new Vector();
	  
	    MyInteger whichBucket = new MyInteger(0);
	    for(int i=0;i<numberOfSymObjects();i++) {
	      SymObject symo = symObject(i);
	      int whichBucketInt = symo.numRefs();
	      // The probe serves lookups only; a fresh key is stored because the probe changes on
	      // every iteration.
	      whichBucket.setValue(whichBucketInt);
	      Vector bucket = (Vector) buckets.get(whichBucket);
	      if (bucket == null) {
	    	  bucket = new Vector();
	          MyInteger newWhichBucket = new MyInteger(whichBucketInt);
	          buckets.put(newWhichBucket, bucket);
	          Enumeration e = order.elements();
	          int index = 0;
	          boolean foundIt = false;
	          while (e.hasMoreElements()) {
	        	  int thisBucketContains = ((MyInteger) e.nextElement()).intValue();
	        	  // Keeps order descending: the new count goes before the first bucket whose count
	        	  // is not larger.
	        	  if (whichBucketInt >= thisBucketContains) {
	        		  order.insertElementAt(newWhichBucket, index);
	        		  foundIt = true;
	        		  break;	
	        	  }
	        	  index++;
	          }
	          if (!foundIt)
	        	  order.addElement(newWhichBucket);
	      }
	      bucket.addElement(symo);
	    }
	    int index =0;
	    for(Enumeration e=order.elements();e.hasMoreElements();) {
	    	MyInteger thisBucketContains = (MyInteger) e.nextElement();
	        Vector thisBucketContents = (Vector) buckets.get(thisBucketContains);
	    	for(Enumeration e2=thisBucketContents.elements();e2.hasMoreElements();) {
	    		addSymObject((SymObject)e2.nextElement(), index++);
	    	}
	     } 
	   }
	  
	 /**
	  * Sorts children by descending numRefs, with the middle child moved to left as pivot. Not
	  * stable.
	  */
	 protected void quickMultSort(int left, int right) {
	    if (left >= right) return;
	    
	    if (left >= right) return;
	    int last = left;
	    quicksymswap(left, (left+right)/2);
	    for(int i=left+1;i<=right;i++) {
	      SymObject symo  = symObject(i);
	      SymObject symleft = symObject(left);
	      if (symo.numRefs() > symleft.numRefs()) {
	        last++;
	        quicksymswap(last, i);
	      }
	    }
	    quicksymswap(left, last);
	    
	    quickMultSort(left, last-1);
	    quickMultSort(last+1, right);
	  }
	  
	 protected void quicksymswap(int i, int j) {
	    SymObject so = symObject(i);
	    addSymObject(symObject(j), i);
	    addSymObject(so,j);
	  }
	  
	public void regroupByOldVersusNewest(JClass clazz) {
		_ungroupedClassesOldVersusNewest.remove(clazz);
	}

	/**
	 * Affects only later grouping; children already built stay as they are.
	 */
	public void regroup(JClass clazz) {
		if (_ungroupedClasses.contains(clazz))
			_ungroupedClasses.removeElement(clazz);
	}


	  
	  public void removeSymObject(SymObject o) {
	     remove(o);
	  }
	  
	  public void setSortNumRefs(boolean val) {
	    _multiSort       = val;
	    // Drops all children; the caller must regroup to rebuild them under the new setting.
	    unsort();
	  }
	  
	  /**
	   * Return whether this tree has been sorted.
	   */
	  public boolean sorted() {
	     return _sorted;	  
	  }
	  
	  /**
	   * Return the SymObject belonging to this
	   * sub-tree at index i.  The index can be
	   * any number from 0 to one less than the
	   * number of SymObjects in this sub-tree.
	   * @return the i-th SymObject in this sub-tree
	  */
	public SymObject symObject(int i) {
  		return (SymObject)  child(i);	
	}
	  
	 public String toString() {
		return new StringBuffer("SymObj ").append(instanceOf()).append(", act:")
		.append(_actualObjects.size()).append(", sym:")
		.append(numberOfSymObjects()).toString();
	 }
	  
	  public void ungroup(JClass clazz) {
		if(!_ungroupedClasses.contains(clazz))
			_ungroupedClasses.addElement(clazz);
	  }
	  
      public void ungroupByOldVersusNewest(JClass clazz) {
      	// Used as a set: key and value are the same class.
      	this._ungroupedClassesOldVersusNewest.put(clazz,clazz);
      }


	  
	  /**
	   * Set this symbolic object to be unsorted.
	   */
	  public void unsort() {
	  	while (numberOfSymObjects() > 0) removeSymObject(symObject(0));
	    _sorted = false;
	  }
	}
