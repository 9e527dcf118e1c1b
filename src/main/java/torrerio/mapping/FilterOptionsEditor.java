/*
 * Shows check boxes for a slice's invocation options. The boxes start from the slice's current
 * options when the panel is built, and their values are written back only when apply() is called,
 * so clear() and user clicks change nothing until then. The two class-based invocation filters are
 * kept mutually exclusive by stateChanged.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torrerio.data.Slice;

public class FilterOptionsEditor extends JPanel implements ChangeListener{
	protected Slice _slice;
	
	protected JCheckBox _includeCallers;
	protected JCheckBox _includeCallees;
	protected JCheckBox _filterObjectsBasedOnClass;
	protected JCheckBox _filterMethodsBasedOnClass;
	protected JCheckBox _filterInvocationsBasedOnObjectClass;
	protected JCheckBox _filterInvocationsBasedOnMethodClass;
	
	/**
	 * Check box labels and the panel title; the *_TOOLTIP strings below are shown on hover.
	 */
	protected static final String FILTER_INVOCATIONS ="Customize which method invocations are to be included in the slice";
	protected static final String INCLUDE_CALLEES = "Include callees";
	protected static final String INCLUDE_CALLERS = "Include callers";
	protected static final String FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS = "Include a method invocation based on its target object's class";
	protected static final String FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS = "Include a method invocation based on its method's class";
	
	protected static final String  INCLUDE_CALLEES_TOOLTIP =  "Add in all method invocations directly or indirectly called by invocations in the slice";
	protected static final String  INCLUDE_CALLERS_TOOLTIP =  "Add in all method invocations that directly or indirectly call the invocations in the slice";
	protected static final String  FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS_TOOLTIP =  "If the slice is based on classes (or packages), then include calls to objects of these classes";
	protected static final String  FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS_TOOLTIP =  "If the slice is based on classes (or packages), then include calls to methods implemented in these classes";

	
	/**
	 * The slice and its options must be available here, because createGUI reads their current
	 * values immediately.
	 */
	public FilterOptionsEditor(Slice slice) {
		_slice = slice;
		
		createGUI();
	}

	/**
	 * Copies the four check boxes built by createGUI into the slice's options; the two optional
	 * boxes are not written.
	 */
	public void apply() {
		_slice.options().setIncludeCallees(_includeCallees.isSelected());
		_slice.options().setIncludeCallers(_includeCallers.isSelected());
		_slice.options().setFilterInvocationsBasedOnObjectClass(_filterInvocationsBasedOnObjectClass.isSelected());
		_slice.options().setFilterInvocationsBasedOnMethodClass(_filterInvocationsBasedOnMethodClass.isSelected());
	}
	
	public void clear() {
		_includeCallers.setSelected(false);
		_includeCallees.setSelected(false);
		// These two check boxes are not created by createGUI()
		if (_filterObjectsBasedOnClass != null) {
			_filterObjectsBasedOnClass.setSelected(false);
		}
		if (_filterMethodsBasedOnClass != null) {
			_filterMethodsBasedOnClass.setSelected(false);
		}
		_filterInvocationsBasedOnObjectClass.setSelected(false);
		_filterInvocationsBasedOnMethodClass.setSelected(false);
	}

	public void createGUI() {
		setLayout(new BorderLayout());
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.Y_AXIS));
		add(optionsPanel,BorderLayout.CENTER);
		JPanel filterInvocationsPanel = new JPanel();
		// Zero rows and one column let the grid grow by one row for each added check box.
		filterInvocationsPanel.setLayout(new GridLayout(0,1));
		filterInvocationsPanel.setBorder(BorderFactory.createTitledBorder(FILTER_INVOCATIONS));
		optionsPanel.add(filterInvocationsPanel);

		_includeCallees = new JCheckBox(INCLUDE_CALLEES,_slice.options().includeCallees());
		_includeCallers = new JCheckBox(INCLUDE_CALLERS,_slice.options().includeCallers());
		filterInvocationsPanel.add(_includeCallees);
		filterInvocationsPanel.add(_includeCallers);
	

		_filterInvocationsBasedOnObjectClass = new JCheckBox(FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS,_slice.options().filterInvocationsBasedOnObjectClass());
		_filterInvocationsBasedOnMethodClass = new JCheckBox(FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS,_slice.options().filterInvocationsBasedOnMethodClass());
		// Only these two boxes get listeners, because they are the pair that must exclude each
		// other.
		_filterInvocationsBasedOnObjectClass.addChangeListener(this);
		_filterInvocationsBasedOnMethodClass.addChangeListener(this);
		
		filterInvocationsPanel.add(_filterInvocationsBasedOnObjectClass);
		filterInvocationsPanel.add(_filterInvocationsBasedOnMethodClass);
		
		_includeCallees.setToolTipText(INCLUDE_CALLEES_TOOLTIP);
		_includeCallers.setToolTipText(INCLUDE_CALLERS_TOOLTIP);
		_filterInvocationsBasedOnObjectClass.setToolTipText(FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS_TOOLTIP);
		_filterInvocationsBasedOnMethodClass.setToolTipText(FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS_TOOLTIP);
	}
	
	/**
	 * A ChangeEvent also fires on rollover and press, so the handler checks isSelected rather than
	 * assuming a toggle. Checking one box unchecks the other, which fires another event, but that
	 * box is then unselected so nothing more happens.
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source== _filterInvocationsBasedOnObjectClass) {
			if (_filterInvocationsBasedOnObjectClass.isSelected()){
				_filterInvocationsBasedOnMethodClass.setSelected(false);
			}
		}
		if (source== _filterInvocationsBasedOnMethodClass) {
			if (_filterInvocationsBasedOnMethodClass.isSelected()){
				_filterInvocationsBasedOnObjectClass.setSelected(false);
			}
		}
		
		
	}
}
