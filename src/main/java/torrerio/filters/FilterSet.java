/*
 * Table model over an ordered vector of filters: each row is a filter and each column is a
 * property of the FilterSchema. Subclasses supply new filters and add entries from selected Data.
 * add, remove and putPropertyValue change _filters and fire the matching table events; add also
 * broadcasts the new filter. Removal is split into preRemove, which drops the filter, and
 * postRemove, which fires the event. publish pushes each filter to an EventSource in set order.
 * createTablePanel builds a Swing view and buttons that work on this same model.
 */
package torrerio.filters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;
import torrerio.trace.EventSource;

/**
 * Ordered set of filters shown as a table: one row per filter, one column per schema property.
 */
public abstract class FilterSet extends AbstractTableModel {
	static final String ADD_LABEL = "Add";
	static final String REMOVE_LABEL = "Remove";
	static final String ADD_FROM_SELECTION_LABEL = "Add selection...";
	static final String ADD_WITH_OPTION_LABEL = "Add selection with:";

	protected final FilterSchema _filterSchema;
	/**
	 * Insertion order is row order, so a row index is a position in this vector.
	 */
	final Vector _filters = new Vector();


	public FilterSet(FilterSchema schema) {
		super();
		_filterSchema = schema;
	}
	/**
	 * Copies other's filters in order. Each copy is a new filter holding other's values, so later
	 * changes to other do not show in this set. The values are copied with putDefaultPropertyValue,
	 * which broadcasts no update.
	 */
	public FilterSet(FilterSchema schema, FilterSet other) {
		this(schema);
		for (Enumeration e = other.filterElements(); e.hasMoreElements();) {
			Filter filter = (Filter)e.nextElement();
			// The copy comes from this set's makeEmptyFilter, so it has this subclass's filter
			// type.
			AbstractFilter copy = (AbstractFilter)makeEmptyFilter();
			// The properties come from this set's schema and are read from the other set's filters
			// by those properties.
			for (int i = 0; i < _filterSchema.numProperties(); i++) {
				FilterProperty prop = _filterSchema.getProperty(i);
				copy.putDefaultPropertyValue(prop, filter.getPropertyValue(prop));
			}
			_filters.addElement(copy);
		}
	}

	//  Hooks for subclasses...
	protected abstract Filter makeEmptyFilter();
	public abstract void interactiveAddEntryFromData(Data data, AddFilterConfiguration config);
	public abstract void interactiveRemoveEntryFromData(Data data);
	/**
	 * Called once per selected element by the option buttons, with the option property to set.
	 */
	abstract void addEntryFromData(Data data, BooleanFilterProperty propertyToFilterOn);
	abstract boolean canAddEntryFromType(DataAdapter type);
	/**
	 * The boolean properties offered as one-click buttons for adding the selection.
	 */
	abstract BooleanFilterProperty [] getFilterOptions();
	public abstract Object clone();
	protected boolean specialToolTips(Filter filter, FilterProperty property) {
		return false;
	}
	protected String specialToolTipText(Filter filter, FilterProperty property) {
		return null;
	}

	//  The set...
	public void add(Filter filter) {
		_filters.addElement(filter);
		// The table hears of the new last row before listeners of the broadcast react.
		fireTableRowsInserted(_filters.size() - 1, _filters.size() - 1);
		LiveValueConfigurationEvent.broadcastFilterAdd(filter);
	}
	/**
	 * Removes every filter through remove(Filter), so a subclass that keeps some filter keeps it
	 * here too.
	 */
	public void clear() {
		// The loop runs over a clone because remove shrinks _filters; indexing the live vector
		// would skip every other filter.
		Vector all = (Vector)_filters.clone();
		for (int i = 0; i < all.size(); i++) {
			remove((Filter)all.elementAt(i));
		}
	}
	public void clear(EventSource source) {
		clear();
		// Publishing afterwards sends whatever filters remain to source.
		publish(source);
	}
	public Enumeration filterElements() {
		return _filters.elements();
	}
	public Filter get(int row) {
		return (Filter)_filters.elementAt(row);
	}
	/**
	 * Equality is AbstractFilter's: the index properties (for live filters class, method and
	 * action) must match.
	 */
	public Filter lookup(Filter template) {
		for (Enumeration e = filterElements(); e.hasMoreElements();) {
			Filter filter = (Filter)e.nextElement();
			// Answers the first equal filter in set order, not the template.
			if (filter.equals(template)) {
				return filter;
			}
		}
		return null;
	}
	/**
	 * When nothing matches, template itself is added and returned.
	 */
	public Filter lookupOrAdd(Filter template) {
		Filter filter = lookup(template);
		if (filter == null) {
			add(template);
			// The template object itself is stored, so the caller's later changes to it change the
			// filter in the set.
			filter = template;
		}
		return filter;
	}
	/**
	 * Called after changedProperty of changedFilter was changed. A change may touch other filters
	 * as well, so every row is redrawn.
	 */
	public void merge(Filter changedFilter, FilterProperty changedProperty) {
		// An empty set fires nothing.
		if (_filters.size() > 0) {
			fireTableRowsUpdated(0, _filters.size() - 1);
		}
	}
	public int numFiltersWithProperty(BooleanFilterProperty property) {
		int count = 0;
		for (Enumeration e = filterElements(); e.hasMoreElements();) {
			// A null or non-Boolean value counts as not set.
			if (Boolean.TRUE.equals(((Filter)e.nextElement()).getPropertyValue(property))) {
				count++;
			}
		}
		return count;
	}
	protected void publish(Filter filter, EventSource source) {
		filter.publish(source);
	}
	/**
	 * Filters are published in set order.
	 */
	public void publish(EventSource source) {
		for (Enumeration e = filterElements(); e.hasMoreElements();) {
			publish((Filter)e.nextElement(), source);
		}
	}
	/**
	 * Does not merge; callers merge when they are done changing the filter.
	 */
	public void putPropertyValue(Filter filter, FilterProperty property, Object value) {
		filter.putPropertyValue(property, value);
		// A filter that isn't in the set is still changed, but row is -1, so no event is fired.
		int row = _filters.indexOf(filter);
		for (int column = 0; (row >= 0) && (column < _filterSchema.numProperties()); column++) {
			// Every column that holds the property gets a cell event.
			if (_filterSchema.getProperty(column).equals(property)) {
				fireTableCellUpdated(row, column);
			}
		}
	}
	public void remove(Filter filter) {
		// The filter leaves the vector before postRemove fires its event, so the table already
		// sees the new row count.
		preRemove(filter);
		postRemove(filter);
	}
	public void remove(Filter filter, EventSource source) {
		remove(filter);
		publish(source);
	}
	/**
	 * filter may be a template: the stored filter itself is removed if present, otherwise the
	 * first stored filter equal to it.
	 */
	protected void preRemove(Filter filter) {
		int row = -1;
		for (int i = 0; i < _filters.size(); i++) {
			// A stored filter that is the same object wins even when an earlier one equals it. For
			// example, with [A, B] and A equal to B, removing B removes index 1.
			if (_filters.elementAt(i) == filter) {
				row = i;
				break;
			}
			if ((row < 0) && get(i).equals(filter)) {
				row = i;
			}
		}
		if (row >= 0) {
			_filters.removeElementAt(row);
		}
	}
	protected void postRemove(Filter filter) {
		// A whole-table event is fired because the removed row's index is not passed on.
		fireTableDataChanged();
	}

	//  Table model...
	public Class getColumnClass(int column) {
		return _filterSchema.getProperty(column).getClazz();
	}
	public int getColumnCount() {
		return _filterSchema.numProperties();
	}
	public String getColumnName(int column) {
		return _filterSchema.getProperty(column).getName();
	}
	public int getRowCount() {
		return _filters.size();
	}
	public Object getValueAt(int row, int column) {
		return get(row).getPropertyValue(_filterSchema.getProperty(column));
	}
	public boolean isCellEditable(int row, int column) {
		// Editability depends only on the column, so it is the same for every row.
		return _filterSchema.isEditable(_filterSchema.getProperty(column));
	}
	/**
	 * An edit in the table is merged into the set, then announced as an interactive update.
	 */
	public void setValueAt(Object value, int row, int column) {
		Filter filter = get(row);
		FilterProperty property = _filterSchema.getProperty(column);
		// The value is stored, merged and then broadcast, so listeners see the merged state.
		putPropertyValue(filter, property, value);
		merge(filter, property);
		LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(filter, property);
	}

	//  User interface...
	/**
	 * The table of filters with buttons to add an empty filter, remove the selected rows, and add
	 * filters for the current selection, either through AddFilterDialog or with one of the
	 * getFilterOptions properties set.
	 */
	public JComponent createTablePanel() {
		final JTable table = new JTable(this) {
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				if ((row < 0) || (column < 0)) {
					return null;
				}
				Filter filter = get(row);
				// The view column is converted to the model index because columns can be dragged
				// into a new order. The row is used as is, since this table sets no row sorter.
				FilterProperty property = _filterSchema.getProperty(convertColumnIndexToModel(column));
				if (specialToolTips(filter, property)) {
					return specialToolTipText(filter, property);
				}
				return property.getDescription();
			}
		};
		// The loop runs at creation, when view and model column indices still match.
		for (int column = 0; column < _filterSchema.numProperties(); column++) {
			FilterProperty property = _filterSchema.getProperty(column);
			if (property instanceof MultiValueFilterProperty) {
				table.getColumnModel().getColumn(column).setCellEditor(
					new DefaultCellEditor(new JComboBox((MultiValueFilterProperty)property)));
			}
		}

		JPanel buttonPanel = new JPanel();
		JButton addButton = new JButton(ADD_LABEL);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add(makeEmptyFilter());
			}
		});
		buttonPanel.add(addButton);
		JButton removeButton = new JButton(REMOVE_LABEL);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The filters are collected first because removing by row number would shift the
				// later rows.
				int [] rows = table.getSelectedRows();
				Filter [] selected = new Filter[rows.length];
				for (int i = 0; i < rows.length; i++) {
					selected[i] = get(rows[i]);
				}
				for (int i = 0; i < selected.length; i++) {
					remove(selected[i]);
				}
			}
		});
		buttonPanel.add(removeButton);
		final JButton addFromSelectionButton = new JButton(ADD_FROM_SELECTION_LABEL);
		addFromSelectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectionModel selection = Torrerio.selectionModel();
				// The button does nothing when this set can't take filters of the selection's
				// type.
				if (canAddEntryFromType(selection.type())) {
					// The dialog's owner is the frame that contains the button.
					new AddFilterDialog(JOptionPane.getFrameForComponent(addFromSelectionButton),
						selection.elements(), selection.numberOfSelections()).show();
				}
			}
		});
		buttonPanel.add(addFromSelectionButton);
		buttonPanel.add(new JLabel(ADD_WITH_OPTION_LABEL));
		BooleanFilterProperty [] options = getFilterOptions();
		for (int i = 0; i < options.length; i++) {
			// A final copy is needed so each button's listener keeps its own option.
			final BooleanFilterProperty option = options[i];
			JButton optionButton = new JButton(option.getName());
			optionButton.setToolTipText(option.getDescription());
			optionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectionModel selection = Torrerio.selectionModel();
					if (canAddEntryFromType(selection.type())) {
						// Each selected element is added through the subclass with that option
						// set.
						for (Enumeration s = selection.elements(); s.hasMoreElements();) {
							addEntryFromData((Data)s.nextElement(), option);
						}
					}
				}
			});
			buttonPanel.add(optionButton);
		}

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		return panel;
	}
}
