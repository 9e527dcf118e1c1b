/*
 * Holds a view and a slice given at construction, and on every action event passes that slice to
 * the view's setDataSetFromSlice.
 */
package torrerio.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.Slice;
import torrerio.ui.View;

/**
 * Set a View's data set from a slice.
 */

public class SourceSliceSelectedAdapter implements ActionListener {
    protected View _view;
    protected Slice _slice;

    public SourceSliceSelectedAdapter(View view, Slice slice) {
	_view = view;
	_slice = slice;
    }
    public void actionPerformed(ActionEvent e) {
	_view.setDataSetFromSlice(_slice);
    }
}
