/*
 * A slice whose filter is one IN expression on a single attribute of one adapter, matching the
 * given set of values. createSliceFromValues builds the slice and then installs that filter. When
 * a FilterChangeEvent arrives, handle recomputes membership while holding _validationLock and then
 * announces a VALIDATED event.
 */
package torrerio.data;

import torrerio.event.FilterChangeEvent;

/**
 * A temporary slice based on some condition in another slice in the tree
 */

public class TemporarySlice extends Slice {
    public TemporarySlice(Slice parent) {
        super(parent);
    }

    public static TemporarySlice createSliceFromValues(Slice parent,
        DataAdapter adapter, int attribute, DataSet values) {
        TemporarySlice slice = new TemporarySlice(parent);
        slice.setFilterFromValues(adapter, attribute, values);
        return slice;
    }

    public void handle(FilterChangeEvent e) {
        validate();
    }

    public void setFilterFromValues(DataAdapter adapter, int attribute,
        DataSet values) {
        Query query = query(adapter);
        // Clearing first leaves this expression alone in the query; the null list operator also
        // truncates the list after it.
        query.clear();
        query.addExpression(attribute, Operator.IN, values, null, false, null);
        _options.setFilterInvocationsBasedOnObjectClass(false);
        _options.setFilterInvocationsBasedOnMethodClass(false);
        _options.setIncludeCallees(false);
        _options.setIncludeCallers(false);
        query.validate();

    }

    private void validate() {
        try {
            synchronized (_validationLock) {
                updateMembershipInfo();
            }
        }
        catch (QueryEvaluationException qee) {
            // The error is only printed, and the VALIDATED event below is still delivered.
            System.err.println(qee);
        }
        new FilterChangeEvent(this, FilterChangeEvent.VALIDATED).deliver();
    }
}
