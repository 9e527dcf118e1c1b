/*
 * Keeps a list of live-value filters, each keyed by a class name and a method name, plus a
 * permanent wildcard "*::*" entry, _universe, that is added first. The interactive add and remove
 * methods turn trace data (an invocation, a method, or every method of a class) into one name-only
 * template per method, then look the filter up, create it, or remove it. merge and remove keep a
 * rule: after each call, some filter has trigger true and some filter has include-method true;
 * when no other filter has a flag, _universe takes it back. Publishing first sends reset commands
 * to the event source, then publishes each filter; _universe is published through
 * publishAsUniverse.
 */
package torrerio.filters;

import java.util.Enumeration;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.trace.EventSource;
import torrerio.tree.StdInvocation;

public class LiveValueFilterSet extends FilterSet {
  /**
   * The wildcard entry for every class and method. remove ignores it, isCellEditable locks its
   * name, delay and action columns, and merge gives its trigger and include-method flags their own
   * rules.
   */
  LiveValueFilter _universe;  // ALWAYS first Filter
  
  public LiveValueFilterSet() {
    super(LiveValueFilter.getStaticSchema());
    setupUniverse();
  }
  
  /**
   * Relies on the superclass constructor to bring in other's entries. It does not call
   * setupUniverse, which would add a second wildcard entry; instead it finds the wildcard class
   * and method entry by lookup, so _universe points at this set's own entry. If lookup finds none,
   * _universe is null.
   */
  public LiveValueFilterSet(LiveValueFilterSet other) {
    super(LiveValueFilter.getStaticSchema(), other);
    LiveValueFilter template = new LiveValueFilter();
    template.setClassName(AbstractFilter.WILDCARD);
    template.setMethodName(AbstractFilter.WILDCARD);
    _universe = (LiveValueFilter)lookup(template);
  } //==================LiveValueFilterSet(LiveValueFilterSet)=====================
  /** @see FilterSet#interactiveRemoveEntryFromData
   */
  public void interactiveRemoveEntryFromData(Data data) {
    // Branches on the identity of the data's adapter; data with any other adapter falls through
    // every branch and nothing is removed.
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      StdInvocation inv = (StdInvocation)data;
      template.setClassName(inv.implementor().name());
      template.setMethodName(inv.message().name());
      LiveValueFilter filter = (LiveValueFilter)lookup(template);
      if (filter != null) {
        remove(filter);
      }
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      JMessage method = (JMessage)data;
      template.setClassName(method.implementor().name());
      template.setMethodName(method.name());
      LiveValueFilter filter = (LiveValueFilter)lookup(template);
      if (filter != null) {
        remove(filter);
      }
    } else if (data.adapter() == ClassDataAdapter.type()) {
      JClass clazz = (JClass)data;
      // One lookup per method of the class; methods with no filter are skipped. Removal goes
      // through remove(Filter), so the flags are rechecked and a remove event is broadcast for
      // each filter found.
      for (int i=0; i<clazz.numberOfMethods(); i++) {
        LiveValueFilter template = new LiveValueFilter();
        JMessage method = clazz.getMethod(i);
        template.setClassName(method.implementor().name());
        template.setMethodName(method.name());
        LiveValueFilter filter = (LiveValueFilter)lookup(template);
        if (filter != null) {
          remove(filter);
        }
      }
    } // end if (data.adapter
  } //==================(interactiveRemoveEntryFromData) =====================
  
  /** @see FilterSet#interactiveAddEntryFromData
   */
  public void interactiveAddEntryFromData(Data data, AddFilterConfiguration config) {
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      StdInvocation inv = (StdInvocation)data;
      template.setClassName(inv.implementor().name());
      template.setMethodName(inv.message().name());
      // lookupOrAdd returns the existing filter with these names, or a new one added to the set;
      // the config values are then written over it.
      LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
      filter.putPropertyValues(config);
      // merge runs for all five properties whatever their new values. Example: if config leaves
      // trigger false, merge still clears _universe's trigger and, because the value is false,
      // also forces thread-lock off. checkForUniverseFlags then finds no filter with trigger true
      // and sets _universe's trigger back on.
      merge(filter, LiveValueFilter.getTriggerProperty());
      merge(filter, LiveValueFilter.getIncludeMethodProperty());
      merge(filter, LiveValueFilter.getArgsProperty());
      merge(filter, LiveValueFilter.getFieldsProperty());
      merge(filter, LiveValueFilter.getReturnProperty());
      // Broadcasts come only after all five merges, so listeners see the values merge changed as
      // well, such as a thread-lock that was forced off.
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getTriggerProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getIncludeMethodProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getArgsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getFieldsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getReturnProperty());
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      JMessage method = (JMessage)data;
      template.setClassName(method.implementor().name());
      template.setMethodName(method.name());
      LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
      filter.putPropertyValues(config);
      merge(filter, LiveValueFilter.getTriggerProperty());
      merge(filter, LiveValueFilter.getIncludeMethodProperty());
      merge(filter, LiveValueFilter.getArgsProperty());
      merge(filter, LiveValueFilter.getFieldsProperty());
      merge(filter, LiveValueFilter.getReturnProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getTriggerProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getIncludeMethodProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getArgsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getFieldsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        filter, LiveValueFilter.getReturnProperty());
    } else if (data.adapter() == ClassDataAdapter.type()) {
      // Same steps as the single-method branch, repeated for each method. Each method gets its own
      // filter, its own five merges and its own five broadcasts.
      JClass clazz = (JClass)data;
      for (int i=0; i<clazz.numberOfMethods(); i++) {
        LiveValueFilter template = new LiveValueFilter();
        JMessage method = clazz.getMethod(i);
        template.setClassName(method.implementor().name());
        template.setMethodName(method.name());
        LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
        filter.putPropertyValues(config);
        merge(filter, LiveValueFilter.getTriggerProperty());
        merge(filter, LiveValueFilter.getIncludeMethodProperty());
        merge(filter, LiveValueFilter.getArgsProperty());
        merge(filter, LiveValueFilter.getFieldsProperty());
        merge(filter, LiveValueFilter.getReturnProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          filter, LiveValueFilter.getTriggerProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          filter, LiveValueFilter.getIncludeMethodProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          filter, LiveValueFilter.getArgsProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          filter, LiveValueFilter.getFieldsProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          filter, LiveValueFilter.getReturnProperty());
      }
    }
  } //==================(interactiveAddEntryFromData) =====================
  
  
  /**
   * Sets one boolean property to true and merges only that property. Unlike
   * interactiveAddEntryFromData, it applies no configuration and broadcasts no update.
   */
  void addEntryFromData(Data data, BooleanFilterProperty propertyToFilterOn) {
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      StdInvocation inv = (StdInvocation)data;
      template.setClassName(inv.implementor().name());
      template.setMethodName(inv.message().name());
      LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
      filter.putPropertyValue(propertyToFilterOn, Boolean.TRUE);
      merge(filter, propertyToFilterOn);
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter template = new LiveValueFilter();
      JMessage method = (JMessage)data;
      template.setClassName(method.implementor().name());
      template.setMethodName(method.name());
      LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
      filter.putPropertyValue(propertyToFilterOn, Boolean.TRUE);
      merge(filter, propertyToFilterOn);
    } else if (data.adapter() == ClassDataAdapter.type()) {
      JClass clazz = (JClass)data;
      for (int i=0; i<clazz.numberOfMethods(); i++) {
        LiveValueFilter template = new LiveValueFilter();
        JMessage method = clazz.getMethod(i);
        template.setClassName(method.implementor().name());
        template.setMethodName(method.name());
        LiveValueFilter filter = (LiveValueFilter)lookupOrAdd(template);
        filter.putPropertyValue(propertyToFilterOn, Boolean.TRUE);
        merge(filter, propertyToFilterOn);
      }
    }
  } //==================(addEntryFromData(Data,BooleanFilterProperty) ======================
  
  /**
   * Accepts exactly the three adapter types that the add and remove methods handle.
   */
  boolean canAddEntryFromType(DataAdapter type) {
    if (type == InvocationDataAdapter.type() ||
        type == MessageDataAdapter.type()    ||
        type == ClassDataAdapter.type()) {
        return true; 
    }
    return false;
  }
  
  /**
   * Two separate scans, one for trigger and one for include-method. The scans include _universe,
   * and a flag is only ever set to true here, never cleared. Example: after the only non-universe
   * filter with trigger true is removed, the first scan finds none, so _universe's trigger is set
   * to true.
   */
  void checkForUniverseFlags() {
    boolean universeNeedsTrigger = true;
    for (Enumeration e = filterElements(); e.hasMoreElements();) {
      LiveValueFilter filter = (LiveValueFilter)e.nextElement();
      if (filter.getBooleanPropertyValue(LiveValueFilter.getTriggerProperty())) {
        universeNeedsTrigger = false;
        break;
      }
    }
    if (universeNeedsTrigger) {
      _universe.putPropertyValue(LiveValueFilter.getTriggerProperty(), new Boolean(true));
    }
    
    boolean universeNeedsIncludeMethod = true;
    for (Enumeration e = filterElements(); e.hasMoreElements();) {
      LiveValueFilter filter = (LiveValueFilter)e.nextElement();
      if (filter.getBooleanPropertyValue(LiveValueFilter.getIncludeMethodProperty())) {
        universeNeedsIncludeMethod = false;
        break;
      }
    }
    if (universeNeedsIncludeMethod) {
      _universe.putPropertyValue(LiveValueFilter.getIncludeMethodProperty(), new Boolean(true));
    }
    
  } //==================(checkForUniverseFlags) =====================
  
  /**@see FilterSet#clear
   */
  public void clear(EventSource source) {
    // The filters in this set are cleared first, and then the reset commands go to the event
    // source.
    clear();
    clearVM(source);
  }
  
  void clearVM(EventSource source) {
    // Five reset commands are sent in this fixed order, one for each kind of setting the filters
    // publish.
    source.applyCommand("resettrigger");        
    source.applyCommand("resetfilters");        
    source.applyCommand("resetargvalues");        
    source.applyCommand("resetfieldvalues");        
    source.applyCommand("resetreturnvalue");         
  } //==================(clearVM) =====================
  
  /**@see FilterSet#clone
   */
  public Object clone() {
    // Uses the copy constructor, so the clone's _universe refers to an entry in the clone and not
    // in this set.
    return new LiveValueFilterSet(this);
  }
  
  /** Finds a LiveValueFilter that applies to template.
   *   Applicability is defined by isDefinedBy. Also excludes
   *   _universe from being returned for the trigger and
   *   include-method properties.
   *  @param template template to use
   *  @param prop the property the filter must return true for
   */
  public Filter findFirstApplicableFilter(LiveValueFilter template, BooleanFilterProperty prop) {
    LiveValueFilter filter;
    // Scans in set order and returns the first match, so earlier entries win. setupUniverse adds
    // _universe first, so for the args, fields and return properties it is returned ahead of more
    // specific entries when its flag is on and it is defined by the template.
    for (Enumeration e = filterElements(); e.hasMoreElements();) {
      filter = (LiveValueFilter)e.nextElement();
      // For trigger and include-method, a null result means no entry except _universe carries the
      // flag for this template.
      if ((filter == _universe) && 
          ((prop == LiveValueFilter.getTriggerProperty()) || (prop == LiveValueFilter.getIncludeMethodProperty()))) {
        continue;
      }  
      if (!filter.getBooleanPropertyValue(prop)) {
        continue;
      }
      if (filter.isDefinedBy(template)) {
        return filter;
      }
    }
    return null;
  } //==================(findFirstApplicableFilter) =====================
  
  /**@see FilterSet#getFilterOptions
   */
  BooleanFilterProperty [] getFilterOptions() {
    // The trigger property is not among the options; only these four are offered.
    return new BooleanFilterProperty [] {
        LiveValueFilter.getIncludeMethodProperty(),
        LiveValueFilter.getArgsProperty(),
        LiveValueFilter.getFieldsProperty(),
        LiveValueFilter.getReturnProperty()
    };
  } //==================(getFilterOptions) =====================
  
  /**@see FilterSet#isCellEditable
   */
  public boolean isCellEditable(int row, int column) {
    // Two layers of rules. First, _universe's name, trigger-delay and trigger-action columns are
    // locked. Then, for any filter whose trigger action is not TRACE_METHODS, the thread-lock,
    // args, fields and return columns are locked and every other column is editable, without
    // consulting the superclass. Example: for a non-universe filter whose action is not
    // TRACE_METHODS, the args column gives false and the class name column gives true.
    FilterProperty prop = _filterSchema.getProperty(column);
    Filter filter = get(row);
    if (filter == _universe) {  // "*::*"
      if ((prop == LiveValueFilter.getClassNameProperty())  ||
          (prop == LiveValueFilter.getMethodNameProperty()) || 
          (prop == LiveValueFilter.getTriggerDelayProperty()) ||
          (prop == LiveValueFilter.getTriggerActionProperty())) {
        return false;
      }
    }
    // _universe can be edited for some things ...
    if (!(filter.getPropertyValue(LiveValueFilter.getTriggerActionProperty()).equals(LiveValueFilter.TRACE_METHODS))) {
      if ((prop == LiveValueFilter.getThreadLockProperty()) ||
          (prop == LiveValueFilter.getArgsProperty()) ||
          (prop == LiveValueFilter.getFieldsProperty()) ||
          (prop == LiveValueFilter.getReturnProperty())) {
        return false;
      }  
    } else {  // "trace methods"
      // Only the TRACE_METHODS case defers to the superclass rules.
      return super.isCellEditable(row, column);
    }
    return true;
  } //==================(isCellEditable) =====================

  /**
   * Chooses names no entry uses yet. Example: if "classname"/"methodname" and
   * "classname1"/"methodname1" already exist, the loop stops at counter 2 and returns
   * "classname2"/"methodname2". The filter is returned without being added to the set.
   */
  protected Filter makeEmptyFilter() {
    int counter = 0;
    LiveValueFilter filter = new LiveValueFilter();
    filter.setClassName("classname");
    filter.setMethodName("methodname");
    while (lookup(filter) != null) {
      counter++;
      filter.setClassName("classname"+counter);
      filter.setMethodName("methodname"+counter);
    }    
    return filter;
  }
  
  /**@see FilterSet#merge
   */
  public void merge(Filter changedFilterArg, FilterProperty changedProperty) {
    // The adjustments below finish before the superclass merge runs, so it sees the final flag
    // values.
    LiveValueFilter changedFilter = (LiveValueFilter)changedFilterArg;
    // always need to adjust _universe
    if (changedFilter != _universe) {
      if ((changedProperty == LiveValueFilter.getTriggerProperty()) ||
          (changedProperty == LiveValueFilter.getIncludeMethodProperty())) {
        // deactivate _universe's corresponding boolean flag
        if (_universe.getBooleanPropertyValue(changedProperty)) {
          _universe.putPropertyValue(changedProperty, new Boolean(false));
        }
      } else if (changedProperty == LiveValueFilter.getThreadLockProperty()) {
        // Turning thread-lock on forces this filter's trigger on and takes the trigger from
        // _universe, even if _universe's flag is already off.
        if (changedFilter.getBooleanPropertyValue(changedProperty)) {
          // thread-lock implies trigger; take the trigger away from _universe
          changedFilter.putPropertyValue(LiveValueFilter.getTriggerProperty(), new Boolean(true));
          _universe.putPropertyValue(LiveValueFilter.getTriggerProperty(), new Boolean(false));
        }
      }
      // Runs after the block above, so a filter whose trigger is turned off always loses its
      // thread-lock as well.
      if (changedProperty == LiveValueFilter.getTriggerProperty()) {
        if (changedFilter.getBooleanPropertyValue(changedProperty) == false) {
          // force thread-lock to be off (disable)
          changedFilter.putPropertyValue(LiveValueFilter.getThreadLockProperty(), new Boolean(false));
        }
      }
    } else {
      // (changedFilter == _universe)
      if ((changedProperty == LiveValueFilter.getTriggerProperty()) ||
          (changedProperty == LiveValueFilter.getIncludeMethodProperty())) {
        // When _universe's trigger or include-method is turned on, every other filter loses that
        // flag, and turning on the trigger also clears their thread-lock. Turning either flag off
        // on _universe is undone at once, so the box can only go off when another filter takes the
        // flag.
        boolean yesOrNo = ((Boolean)_universe.getPropertyValue(changedProperty)).booleanValue();
        if (yesOrNo) {  // turn off all others
          LiveValueFilter filter;
          for (Enumeration e = filterElements(); e.hasMoreElements();) {
            filter = (LiveValueFilter)e.nextElement();
            // do NOT force _universe's value
            if (filter != _universe) {
              filter.putPropertyValue(changedProperty, new Boolean(false));
              // force thread-lock to be off as well
              if (changedProperty == LiveValueFilter.getTriggerProperty()) { 
                filter.putPropertyValue(LiveValueFilter.getThreadLockProperty(), new Boolean(false));
              }
            }
          }
        } else {  // if _universes's flag false then force it to be true
          _universe.putPropertyValue(changedProperty, new Boolean(true));  // Turn check box back on
        }
      } else if (changedProperty == LiveValueFilter.getThreadLockProperty()) {
        // _universe never keeps thread-lock on
        _universe.putPropertyValue(changedProperty, new Boolean(false));
      }
    }
    // Example: filter A turns trigger on, so _universe's trigger goes off and the check finds A.
    // If A later turns trigger off, A's thread-lock goes off, the check finds no filter with
    // trigger on, and _universe's trigger returns.
    checkForUniverseFlags();  // some filter must have each of the trigger and include-method flags true
    super.merge(changedFilter, changedProperty);
  } //==================(merge) =====================
  
  /**@see FilterSet#publish
   */
  protected void publish(Filter filter, EventSource source) {
    // _universe is published in its own wildcard form; every other filter goes through the
    // superclass.
    if (filter != _universe) {
      super.publish(filter, source);
    } else {
      _universe.publishAsUniverse(source);
    }
  } //==================publish(Filter)=====================
  
  /**@see FilterSet#publish
   */
  public void publish(EventSource source) {
    // Resets the event source first, so settings from earlier publishes do not linger beside the
    // ones sent now.
    clearVM(source);
    super.publish(source);
  }
  
  /** Remove method; note always keeps _universe around.
   * @param filterToRemove filter to remove
   */
  public void remove(Filter filterToRemove) {
    // A request to remove _universe is ignored silently, so the wildcard entry stays in the set.
    if (filterToRemove != _universe) {
      super.preRemove(filterToRemove);
      // The flags are rechecked between the two removal phases, so _universe can take back a
      // trigger or include-method flag that only the removed filter held.
      checkForUniverseFlags();
      super.postRemove(filterToRemove);
      LiveValueConfigurationEvent.broadcastFilterRemove(filterToRemove);
    }
  } //==================(remove) =====================
  
  /**@see FilterSet#remove
   */
  public void remove(Filter filter, EventSource source) {
    // After the removal, the whole set is republished, and that republish resets the event source
    // first.
    remove(filter);
    publish(source);
  } //==================remove(Filter,EventSource) =====================
  
  /** Setup the universe node, the ALWAYS ONLY FIRST FILTER.
   *  Yes, in some very deep way this could be generalized to any
   *  of the properties. 
   */
  void setupUniverse() {
    // The constructor calls this right after the superclass constructor, so _universe is the first
    // filter added. It starts with trigger and include-method on, so the flag rule holds before
    // any merge.
    _universe = new LiveValueFilter();
    _universe.setClassName(AbstractFilter.WILDCARD);
    _universe.setMethodName(AbstractFilter.WILDCARD);
    _universe.setIsTrigger(true);
    _universe.setIncludeMethod(true);
    add(_universe);
  } //==================(setupUniverse) =====================
  
  /** Return whether the column has special tooltips - class and method name
   * @param filter the filter containing the value for the property (unused)
   * @param property Current property to set the label
   * @return true if this property wants a special tooltip.
   */
  protected boolean specialToolTips(Filter filter, FilterProperty property) {
    // Only the class name and method name columns ask for their own tooltip text.
    if ((property == LiveValueFilter.getClassNameProperty()) ||
        (property == LiveValueFilter.getMethodNameProperty())) {
      return true;
    }
    return false;
  } //==================(specialToolTips) =====================
  
  /** Handle special cases for tooltips for properties class and method
   * @param filter the filter for this item
   * @param property the property to set the label for
   * @return special tooltip text.
   */
  protected String specialToolTipText(Filter filter, FilterProperty property) {
    // The _universe check comes first, so both of its name columns get the immutable text. For
    // other filters, any property except class name reaches the method-name text.
    if (filter == _universe) {
      return "This field is immutable. The \"*\" means wildcard -- match anything.";
    }
    if (property == LiveValueFilter.getClassNameProperty()) {
      return "Change to desired CLASS name; e.g. \"java/lang/*\". Remember: wildcard suffixes only.";
    }
    return "Change to desired METHOD name; e.g. \"doGet\". Remember: wildcard suffixes only.";
  } //==================(specialToolTipText) =====================
  
} //==================LiveValueFilterSet=====================
