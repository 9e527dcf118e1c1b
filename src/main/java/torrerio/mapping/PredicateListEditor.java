/*
 * Swing panel editing a chain of boolean expressions, one row each: a "not" checkbox, an
 * ExpressionEditor and a combo choosing no operator, AND or OR to join the next row. Three
 * parallel Vectors share row indexes; initPredicates resizes them and rebuilds the panel, keeping
 * existing widgets and creating new ones for empty slots. Choosing AND or OR on the last row
 * appends a row; choosing no operator drops the rows after it. apply writes rows into the
 * PredicateList, creating one on the query if needed, and setState loads a list back into the
 * widgets.
 */
package torrerio.mapping;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import torrerio.data.DataAdapter;
import torrerio.data.Expression;
import torrerio.data.Operator;
import torrerio.data.PredicateList;
import torrerio.data.Query;

public class PredicateListEditor extends javax.swing.JPanel implements ActionListener {
	PredicateList _predicateList;
	DataAdapter _type;
	Vector _editors;				// of ExpressionEditor
	Vector _negations;				// of javax.swing.JCheckBox
	Vector _operators;				// of javax.swing.JComboBox

    
	public PredicateListEditor (DataAdapter type, PredicateList predicates) {
		super();
		_predicateList = predicates;
		_type = type;
		// There is always at least one row; widgets start blank until setState loads the list.
		initPredicates((_predicateList == null || _predicateList.size() == 0) ? 1 : _predicateList.size());
	}

	public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
        int index;
	    // Checkbox events also arrive here but are not in _operators, so they have no effect.
	    if ((index = _operators.indexOf(source)) != -1) {
			JComboBox operatorComboBox = (JComboBox) _operators.elementAt(index);
			Operator operator = (Operator) operatorComboBox.getSelectedItem();
	        if (operator == Operator.AND || operator == Operator.OR) {
				// Only the last row grows the chain: with 2 rows, picking AND at index 1 calls
				// initPredicates(3).
				if (index == _operators.size() - 1) {
		 			initPredicates(index + 2);
				}
			} else {
		        if (operator == Operator.NULLOPERATOR) {
					// Keeps rows 0 to index: with 3 rows, choosing no operator at index 0 leaves
					// 1, since Vector.setSize discards the rest.
					initPredicates(index + 1);				
				}
			}
		}
	}
	
    
	//
	// apply
	//
	// Applies the edited predicates to the query.
	//
	public void apply(Query query) 
	throws QuerySpecificationException {
		if (_predicateList == null) {
			_predicateList = new PredicateList(_type, query);
			query.setPredicate(_predicateList);
		}

		for (int i=0; i<_editors.size(); i++) {
			((ExpressionEditor) _editors.elementAt(i)).apply(query);
			Expression expression = ((ExpressionEditor) _editors.elementAt(i)).expression();
			// The last row joins nothing, so its operator is passed as null.
			Operator operator = (i < _editors.size() - 1) ?
			    (Operator) ((JComboBox) _operators.elementAt(i)).getSelectedItem() : null;
			boolean negation = ((JCheckBox) _negations.elementAt(i)).isSelected();
            
	        // a single expression without an attribute means there is no predicate
	        if (_editors.size() == 1 && expression.attribute() == -1 && _predicateList.size() == 0) {
	            // do nothing, since there's no predicate to show
	        } else {
            	_predicateList.update(i, expression, negation, operator);
	        }
		}
		
		// Drops predicates beyond the row count, from the end so the remaining indexes stay valid.
		for (int i=_predicateList.size()-1; i>=_editors.size(); i--) {
			_predicateList.remove(i);
		}
	}

	/**
	 * Discarding the Vectors forces fresh widgets, so the single row is blank instead of reusing
	 * the old first row.
	 */
	public void clear() {
		_editors = null;
		_operators = null;
        _negations = null;
		initPredicates(1);
	}

	protected void initPredicate(int i) {
		// Filled slots keep their widgets and state across a resize; setSize leaves new slots
		// null.
		if (_editors.elementAt(i) == null) {
			JComboBox operatorComboBox = new JComboBox();
			operatorComboBox.addItem(Operator.NULLOPERATOR);
			operatorComboBox.addItem(Operator.AND);
			operatorComboBox.addItem(Operator.OR);
			_operators.setElementAt(operatorComboBox, i);
			operatorComboBox.addActionListener(this);
            
			JCheckBox negationCheckBox = new JCheckBox("not");
			_negations.setElementAt(negationCheckBox, i);
			negationCheckBox.addActionListener(this);

			ExpressionEditor editor = new ExpressionEditor(_type, null);
			_editors.setElementAt(editor, i);
		}
	}

	public void initPredicates(int howManyEditors) {
		// Rebuilds from scratch, each row as a panel with checkbox and editor followed by a panel
		// with the operator combo.
		removeAll();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		if (_editors == null) {
			_editors = new Vector();
		}

		if (_negations == null) {
			_negations = new Vector();
		}
		
		if (_operators == null) {
			_operators = new Vector();
		}
		
		_editors.setSize(howManyEditors);
		_negations.setSize(howManyEditors);
		_operators.setSize(howManyEditors);
		
		for (int i = 0; i < howManyEditors; i++) {
			initPredicate(i);
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.add((JComponent) _negations.elementAt(i));
			panel.add((JComponent) _editors.elementAt(i));
	
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(panel);

			JPanel operatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			operatorPanel.add((JComponent) _operators.elementAt(i));
			operatorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(operatorPanel);
		}
		revalidate();
	}

	public PredicateList predicateList() { return _predicateList; }

	public void setState() {
		if (_predicateList != null) {
			for (int i=0; i<_predicateList.size(); i++) {
				((JCheckBox) _negations.elementAt(i)).setSelected(_predicateList.negation(i));
				// The last predicate has no operator to show.
				if (i < _predicateList.size() - 1) {
					((JComboBox) _operators.elementAt(i)).setSelectedItem(_predicateList.operator(i));
				}
				Expression expression = (Expression) _predicateList.predicate(i);
				if (expression != null) {
					ExpressionEditor editor = (ExpressionEditor) _editors.elementAt(i);
					// Assumes rows already sized to the list, as the constructor does; the editor
					// is replaced only when it holds a different expression object.
					if (editor.expression() != expression) {
						editor.setExpression(expression);
					}
					((ExpressionEditor) _editors.elementAt(i)).setState();
				}
			}
		}
	}	
}
