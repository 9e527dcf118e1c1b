/*
 * Dialog asking which tracing options to apply to a selection of methods, which it answers through
 * AddFilterConfiguration. The constructor builds five checkboxes, whose two method labels use
 * singular or plural wording from the selected count, plus OK and Cancel buttons. OK passes the
 * dialog itself and the selection to the live configuration's addFiltersFromSelection, then
 * disposes the dialog. Cancel and the window close dispose it without adding anything.
 */
package torrerio.filters;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import torrerio.main.Torrerio;

public class AddFilterDialog extends JDialog implements AddFilterConfiguration {
	
	static final String TITLE_TEXT = "Configure tracing";
	
	static final String INTRO_TEXT = "Configure tracing";
	static final String METHODS_SINGULAR_LABEL = "this method";
	static final String METHODS_PLURAL_LABEL = "these methods";
	static final String TRIGGER_LABEL = "start with";
	static final String FILTER_LABEL = "restrict to";
	static final String ARGS_LABEL = "include argument values";
	static final String FIELDS_LABEL = "include field values";
	static final String RETURNS_LABEL = "include return values";
	static final String OK_LABEL = "Add/Update Filters";
	static final String CANCEL_LABEL = "Cancel";


	final JCheckBox _triggerOn;
	final JCheckBox _restrictTo;
	final JCheckBox _includeArgs;
	final JCheckBox _includeFields;
	final JCheckBox _includeReturns;


	/**
	 * selected is final so the anonymous OK listener can capture it; numSelected only picks the
	 * label wording and is not checked against the enumeration.
	 */
	public AddFilterDialog(Frame parent, final Enumeration selected, int numSelected) {
		super(parent, TITLE_TEXT);

		JPanel introPanel;
		introPanel = new JPanel();
		JLabel intro = new JLabel(INTRO_TEXT);
		introPanel.add(intro);

		// Exactly one selected method gives "this method"; any other count, zero included, gives
		// "these methods".
		String methodsString =
			(numSelected == 1) ? METHODS_SINGULAR_LABEL : METHODS_PLURAL_LABEL;
		_triggerOn = new JCheckBox(TRIGGER_LABEL + " " + methodsString);
		_restrictTo = new JCheckBox(FILTER_LABEL + " " + methodsString);
		_includeArgs = new JCheckBox(ARGS_LABEL);
		_includeFields = new JCheckBox(FIELDS_LABEL);
		_includeReturns = new JCheckBox(RETURNS_LABEL);
		JPanel checkboxPanel;
		checkboxPanel = new JPanel();
		// Five rows, one per checkbox added below; adding a checkbox needs the row count raised
		// too.
		checkboxPanel.setLayout(new GridLayout(5, 1));
		checkboxPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		checkboxPanel.add(_triggerOn);
		checkboxPanel.add(_restrictTo);
		checkboxPanel.add(_includeArgs);
		checkboxPanel.add(_includeFields);
		checkboxPanel.add(_includeReturns);

		JButton okButton = new JButton(OK_LABEL);
		JButton cancelButton = new JButton(CANCEL_LABEL);
		JPanel buttonPanel = new JPanel();
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the dialog as the AddFilterConfiguration holding the user's checkbox
				// choices.
				Torrerio.getLiveConfiguration().addFiltersFromSelection(AddFilterDialog.this, selected);
				// Disposal runs only after the filter call returns; if that call throws, the
				// dialog stays open.
				AddFilterDialog.this.dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddFilterDialog.this.dispose();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		Box all = Box.createVerticalBox();
		all.add(introPanel);
		all.add(checkboxPanel);
		all.add(buttonPanel);

		// Closing the window acts like Cancel: the dialog is disposed and no filters are added.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(all);
		// Sizes the dialog to its contents; nothing here makes it visible.
		pack();
	}
	/**
	 * Each getter reads the checkbox's current state rather than a saved copy.
	 */
	public boolean triggerOn() { return _triggerOn.isSelected(); }
	public boolean restrictTo() { return _restrictTo.isSelected(); }
	public boolean includeArgs() { return _includeArgs.isSelected(); }
	public boolean includeFields() { return _includeFields.isSelected(); }
	public boolean includeReturns() { return _includeReturns.isSelected(); }
}
