/*
 * Builds a non-modal dialog with a name field, one tab per data type that has a query in the
 * slice, and an options tab. Each tab's PredicateListEditor works on a copy of the slice's
 * predicates. _adapters and _editors are parallel vectors, so index i in both refers to one tab.
 * OK runs apply, which writes every editor back into the slice's query for the same index, then
 * the options and the name. The dialog then closes and announces the change with a
 * FilterChangeEvent.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import torrerio.data.DataAdapter;
import torrerio.data.PredicateList;
import torrerio.data.Query;
import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;

/**
 * Dialog that edits a slice's definition: its name, its query for each data type and its options.
 */
public class SliceEditor extends JDialog implements ActionListener {
	protected Slice _slice;
	protected JTextField _name;
	protected Vector _adapters;				// of DataAdapter
	protected Vector _editors;				// of PredicateListEditor, one per entry of _adapters
	protected FilterOptionsEditor _optionsEditor;
	protected JButton _okButton;
	protected JButton _clearButton;
	protected JButton _cancelButton;
	static final String TITLE = "Edit Slice Definition";
	static final String NAME = "Name:";
	static final String OPTIONS = "Options";
	static final String OK = "OK";
	static final String CLEAR = "Clear";
	static final String CANCEL = "Cancel";

	/**
	 * Non-modal: the constructor shows the dialog and returns. The slice changes only on OK.
	 */
	public SliceEditor(Frame owner, Slice slice) {
		// false makes the dialog non-modal.
		super(owner, TITLE, false);
		_slice = slice;
		// Closing the window disposes it like Cancel and leaves the slice unchanged.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel(NAME));
		_name = new JTextField(_slice.name(), 24);
		namePanel.add(_name);
		contentPane.add(namePanel, BorderLayout.NORTH);

		// One tab per data type of the schema, in schema order, then the options.
		JTabbedPane tabs = new JTabbedPane();
		_adapters = new Vector();
		_editors = new Vector();
		Enumeration adapters = _slice.schema().adapters();
		while (adapters.hasMoreElements()) {
			DataAdapter adapter = (DataAdapter) adapters.nextElement();
			Query query = _slice.query(adapter);
			// The schema also lists types the slice keeps no query for. Those get no tab.
			if (query != null) {
				// The editor works on a copy, so the slice keeps its definition until an OK succeeds.
				PredicateListEditor editor = new PredicateListEditor(adapter, (PredicateList) query.predicate().copy());
				editor.setState();
				_adapters.addElement(adapter);
				_editors.addElement(editor);
				// The editor sits at the top so its rows keep their height.
				JPanel editorPanel = new JPanel(new BorderLayout());
				editorPanel.add(editor, BorderLayout.NORTH);
				tabs.addTab(adapter.pluralName(), new JScrollPane(editorPanel));
			}
		}
		_optionsEditor = new FilterOptionsEditor(_slice);
		tabs.addTab(OPTIONS, _optionsEditor);
		contentPane.add(tabs, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		_okButton = new JButton(OK);
		_clearButton = new JButton(CLEAR);
		_cancelButton = new JButton(CANCEL);
		buttonPanel.add(_okButton);
		buttonPanel.add(_clearButton);
		buttonPanel.add(_cancelButton);
		_okButton.addActionListener(this);
		_clearButton.addActionListener(this);
		_cancelButton.addActionListener(this);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Fixed size of 640 by 400 pixels, centred on the owner.
		setSize(640, 400);
		setLocationRelativeTo(owner);
		// Shown last, after every component is in place.
		setVisible(true);
	}

	/**
	 * OK applies the edits and announces the modified slice, which revalidates it; a query the
	 * editors reject, or a value that is not a number, keeps the dialog open. Clear only empties
	 * the editors.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == _okButton) {
			try {
				apply();
			} catch (QuerySpecificationException | NumberFormatException qse) {
				JOptionPane.showMessageDialog(this, qse.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
				// Returning here keeps the dialog open so the user can correct the entry.
				return;
			}
			// The dialog is disposed before the event is delivered.
			dispose();
			new FilterChangeEvent(_slice, FilterChangeEvent.MODIFIED).deliver();
		} else if (source == _clearButton) {
			for (int i = 0; i < _editors.size(); i++) {
				((PredicateListEditor) _editors.elementAt(i)).clear();
			}
			// The name field and the slice are left untouched.
			_optionsEditor.clear();
		} else if (source == _cancelButton) {
			dispose();
		}
	}

	/**
	 * Writes the edited queries, options and name into the slice.
	 */
	protected void apply() throws QuerySpecificationException {
		// If any editor throws, the method stops before the predicates, options and name are
		// written.
		for (int i = 0; i < _editors.size(); i++) {
			((PredicateListEditor) _editors.elementAt(i)).apply(_slice.query((DataAdapter) _adapters.elementAt(i)));
		}
		// A separate loop, so predicate lists are set only after every editor has applied without
		// an exception.
		for (int i = 0; i < _editors.size(); i++) {
			Query query = _slice.query((DataAdapter) _adapters.elementAt(i));
			query.setPredicate(((PredicateListEditor) _editors.elementAt(i)).predicateList());
			// Without this the query keeps its old validity and may ignore the new predicates.
			query.validate();
		}
		// The options and the name are written last, once all the queries are updated.
		_optionsEditor.apply();
		_slice.setName(_name.getText());
	}
}
