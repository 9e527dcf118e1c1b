/*
 * Shows attribute values in a scrollable JList with the values held in _values selected. Without a
 * candidate list it shows just the current values, all selected; once setAll or populate supplies
 * candidates, all are listed and the current ones selected. apply copies the selection back into
 * _values.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

import torrerio.data.DataAdapter;

public class ValuesListEditor extends ValuesEditor {
	protected Vector _all = null;
	protected JList _list = new JList();

	public ValuesListEditor (DataAdapter adapter, int attributeIndex, Vector values) {
		super(adapter, attributeIndex, values);
		
		JScrollPane scrollPane = new JScrollPane(_list);
		scrollPane.setPreferredSize(new Dimension(180, 180));

		setState();
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	public void apply() {
		if (_values == null) {
			_values = new Vector();
		}
		// Cleared in place, so any holder of the same Vector sees the new selection.
		_values.removeAllElements();
		Object[] selectedValues = _list.getSelectedValues();
		for (int i=0; i<selectedValues.length; i++) {
			_values.addElement(selectedValues[i]);
		}
	}

	public void populate() { 
		// Candidates are the attribute's unique values across all of the adapter's data.
		setAll(adapter().all().uniqueValues(attribute())); 
	}

	public void setAll(Vector all) { 
		_all = all; 
		setState();
	}
	
	protected void setState() {
		if (_all == null) {
			if (_values == null) {
				return;
			}
			// JList keeps the Vector it is given, so the copy keeps later changes to _values out
			// of the list.
			_list.setListData((Vector) _values.clone());
			_list.addSelectionInterval(0, _values.size()-1);
		} else {
			_list.setListData((Vector) _all.clone());
			if (_values == null) {
				return;
			}
			for (Enumeration v = _values.elements();
				v.hasMoreElements();) {
				Object value = v.nextElement();
				// Values absent from _all stay unselected and are dropped by the next apply.
				int index = _all.indexOf(value);
				if (index >= 0) {
					_list.addSelectionInterval(index, index);
				}
			}
		}
	}

	public void setValues(Vector values) { 
		_values = values; 
		setState(); 
	}
	/**
	 * Returns a copy, so callers cannot alter _values through it; _values must be non-null.
	 */
	public Vector values() {
		Vector v = new Vector();
		for (int nAddedValues = 0, n = _values.size();
			nAddedValues < n; nAddedValues++) {
			v.addElement(_values.elementAt(nAddedValues));
		}
		return v;
	}
}
