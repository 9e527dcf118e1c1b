/*
 * Holds four independent switches for filtering invocations: include callees, include callers,
 * filter on the target object's class, and filter on the method's class. A new instance and
 * clear() both set every switch to false. copy() returns a separate instance with the same
 * switches, equals compares all four, and toString spells out the ones that are set.
 */
package torrerio.data;

public class FilterOptions {

  protected boolean _includeCallees;
  protected boolean _includeCallers;
  protected boolean _filterInvocationsBasedOnObjectClass;
  protected boolean _filterInvocationsBasedOnMethodClass;

public FilterOptions() {
  // The constructor goes through clear(), so a fresh instance and a cleared one start in the same
  // all-false state.
  clear();
}

public void clear() {
  _includeCallees = false;
  _includeCallers = false;
  _filterInvocationsBasedOnObjectClass = false;
  _filterInvocationsBasedOnMethodClass = false;
}

public FilterOptions copy() {
  // Builds a new instance and copies the four switches one by one, so later setter calls on either
  // object leave the other unchanged.
  FilterOptions o = new FilterOptions();
  o._includeCallees = _includeCallees;
  o._includeCallers = _includeCallers;
  o._filterInvocationsBasedOnObjectClass = _filterInvocationsBasedOnObjectClass;
  o._filterInvocationsBasedOnMethodClass = _filterInvocationsBasedOnMethodClass;
  return o;
}

public boolean equals(Object options) {
  // The argument is cast without a type check, and two options are equal exactly when all four
  // switches match.
  FilterOptions o = (FilterOptions)options;
  if (o._includeCallees == _includeCallees && o._includeCallers == _includeCallers
      && o._filterInvocationsBasedOnObjectClass == _filterInvocationsBasedOnObjectClass
      && o._filterInvocationsBasedOnMethodClass == _filterInvocationsBasedOnMethodClass) {
    return true;
  }
  else {
    return false;
  }
}

public boolean filterInvocationsBasedOnMethodClass() {
  return _filterInvocationsBasedOnMethodClass;
}

public boolean filterInvocationsBasedOnObjectClass() {
  return _filterInvocationsBasedOnObjectClass;
}

public boolean includeCallees() {
  return _includeCallees;
}

public boolean includeCallers() {
  return _includeCallers;
}

public void setFilterInvocationsBasedOnMethodClass(boolean filterInvocationsBasedOnMethodClass) {
  _filterInvocationsBasedOnMethodClass = filterInvocationsBasedOnMethodClass;
}

public void setFilterInvocationsBasedOnObjectClass(boolean filterInvocationsBasedOnObjectClass) {
  _filterInvocationsBasedOnObjectClass = filterInvocationsBasedOnObjectClass;
}

public void setIncludeCallees(boolean includeCallees) {
  _includeCallees = includeCallees;
}

public void setIncludeCallers(boolean includeCallers) {
  _includeCallers = includeCallers;
}

public String toString() {
  // Each set switch appends its phrase plus a trailing space, in a fixed order. With callers and
  // method-class filtering set, the result is "include callers filter invocations based on method
  // class "; with none set, it is the empty string.
  String s = "";
  if (_includeCallees) {s += "include callees ";}
  if (_includeCallers) {s += "include callers ";}
  if (_filterInvocationsBasedOnObjectClass) {s += "filter invocations based on object class ";}
  if (_filterInvocationsBasedOnMethodClass) {s += "filter invocations based on method class ";}
  return s;
}

}
