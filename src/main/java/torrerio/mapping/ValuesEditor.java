package torrerio.mapping;

import java.util.Vector;

import javax.swing.JPanel;

import torrerio.data.DataAdapter;

/**
 * Edits the set of values of one attribute of a data type.
 */
public abstract class ValuesEditor extends JPanel {
	protected DataAdapter _adapter;
	protected int _attribute;
	protected Vector _values;

	/**
	 * Only stores its arguments: no data is read until a subclass is asked for it.
	 */
	public ValuesEditor (DataAdapter adapter, int attribute, Vector values) {
		_adapter = adapter;
		_attribute = attribute;
		_values = values;
	}

	public static ValuesEditor create(DataAdapter adapter, int attribute, Vector values) {
		return new ValuesListEditor(adapter, attribute, values);
	}

	public DataAdapter adapter() { return _adapter; }

	public int attribute() { return _attribute; }

	public abstract void apply();

	public abstract Vector values();

	public abstract void setValues(Vector values);
}
