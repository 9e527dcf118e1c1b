/*
 * Builds a Swing row for editing one query Expression. It has an attribute combo listing the
 * adapter's column names after a blank entry, an operator combo whose choices depend on the chosen
 * column's class, and value widgets that depend on the chosen operator. Changing a selection
 * rebuilds the widgets to its right through itemStateChanged. apply copies the widgets into the
 * expression, creating one bound to the given query if none was passed, and setState pushes an
 * existing expression back into the widgets.
 */
package torrerio.mapping;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import torrerio.data.AbstractDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.Expression;
import torrerio.data.Operator;
import torrerio.data.Query;

public class ExpressionEditor extends JPanel implements ItemListener {
	DataAdapter _type;
	Expression _expression;
	JComboBox _attribute;
	JComboBox _operator;
	/**
	 * _value1 is a JTextField, ValuesEditor or QueryEditor, and _value2 is a JTextField used only
	 * for BETWEEN; either is null when the current operator needs no such widget.
	 */
	JComponent _value1;
	JComponent _value2;
	JLabel _betweenLabel;
	
	public ExpressionEditor(DataAdapter type,Expression expression) {
		_expression = expression;
		_type = type;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		initAttribute();
		initOperator();
		initValues();
	}
	
	/**
	 * Finds the adapter for the rows an object-valued column refers to, using the element class
	 * for a DATASET column, then reflectively calls the static type() method of the matching
	 * adapter class. Any failure is printed to standard error and null is returned.
	 */
	private DataAdapter adapter(int attribute) {
		DataAdapter type = null;
		Class columnClass = _type.getColumnClass(attribute);
	
		if (columnClass == Expression.DATASET) {
			columnClass = _type.getColumnElementClass(attribute);
		}
		try {
			type = (DataAdapter)AbstractDataAdapter.adapterClass(columnClass).getMethod("type",null).invoke(null,null);
		} 
		catch (Exception e) {
			System.err.println(e);
		}
		return type;
	}
	
	
	public void apply(Query context) throws QuerySpecificationException {
		// We apply a new set of changes to our expression, i.e. make it
		// reflect what the user selected. Not too much error checking
		// is done.
		
		if (_expression == null) {
			_expression = new Expression(context,_type);
		}
		// Combo index 0 is the blank entry, so index 1 maps to column 0 and a blank choice gives
		// -1, which clears the whole expression below.
		int attribute = _attribute.getSelectedIndex()-1;
		
		if (attribute >= 0) {
			_expression.setAttribute(attribute);
			Operator operator = (_operator == null) ? null : (Operator)_operator.getSelectedItem();
			_expression.setOperator(operator);
			Class attributeType = _type.getColumnClass(attribute);
			// IN is tested before the column type, so IN on an integer, long or string column
			// reads the ValuesEditor rather than a text field.
			if (operator == Operator.IN) {
				ValuesEditor editor = (ValuesEditor)_value1;
				editor.apply();
				Vector values = editor.values();
				_expression.setValue1((values == null || values.size() == 0) ? null : values);
			}
			else if (attributeType == Expression.INTEGER) {
				String value1String = ((JTextField)_value1).getText();
				// An empty field stores null; non-numeric text makes the Integer constructor throw
				// NumberFormatException after the attribute and operator are already set.
				_expression.setValue1((value1String.equals("")) ? null : new Integer(value1String));
				if (operator == Operator.BETWEEN) {
					String value2String = ((JTextField)_value2).getText();
					_expression.setValue2((value2String.equals("")) ? null : new Integer(value2String));
				}
			}
			else if (attributeType == Expression.LONG) {
				String value1String = ((JTextField)_value1).getText();
				_expression.setValue1((value1String.equals("")) ? null : new Long(value1String));
				if (operator == Operator.BETWEEN) {
					String value2String = ((JTextField)_value2).getText();
					_expression.setValue2((value2String.equals("")) ? null : new Long(((JTextField)_value2).getText()));
				}
			} 
			else if (attributeType == Expression.STRING) {
				String value1String = ((JTextField)_value1).getText();
				_expression.setValue1((value1String.equals("")) ? null : value1String);
			} 
			else if (operator == Operator.WHERE) {
				QueryEditor subqueryEditor = (QueryEditor)_value1;
				subqueryEditor.apply();
				Query subquery = subqueryEditor.query();
				subquery.setParent(context);
				_expression.setValue1(subquery);
			}
			else {
				_expression.setValue1(null);
			}
			
			// Only BETWEEN keeps a second value, so a leftover upper bound is cleared when the
			// operator changes.
			if (operator != Operator.BETWEEN) {
				_expression.setValue2(null);
			}
		}
		else {
			_expression.setAttribute(-1);
			_expression.setOperator(null);
			_expression.setValue1(null);
			_expression.setValue2(null);
		}
	}
	
	public Expression expression() {
		return _expression;
	}
	
	protected void initAttribute() {
		_attribute = new JComboBox();
		_attribute.addItem("");
		for (int i = 0; i < _type.getColumnCount(); i++) {
			_attribute.addItem(_type.getColumnName(i));
		}		
		_attribute.addItemListener(this);
		add(_attribute);
		revalidate();
	}
	
	/**
	 * Rebuilds the operator combo for the selected column. No column or a boolean column leaves
	 * _operator null, which initValues and apply read as no operator. Numeric columns get
	 * comparisons, BETWEEN and IN; strings get EQ, CONTAINS and IN; object-like columns get IN,
	 * WHERE and ISNULL; any other class gets an empty combo.
	 */
	protected void initOperator() {
		Class attributeClass = null;
		int attribute = _attribute.getSelectedIndex()-1;
		if (attribute >= 0) {
			attributeClass = _type.getColumnClass(attribute);
		}
		if (_operator != null) {
			remove(_operator);
		}
		if (attributeClass == null || attributeClass == Expression.BOOLEAN) {
			_operator = null;
		}
		else {
			_operator = new JComboBox();
			if (attributeClass == Expression.INTEGER || 
				attributeClass == Expression.LONG) {
				_operator.addItem(Operator.EQ);
				_operator.addItem(Operator.GT);
				_operator.addItem(Operator.LT);
				_operator.addItem(Operator.GE);
				_operator.addItem(Operator.LE);
				_operator.addItem(Operator.NE);
				_operator.addItem(Operator.BETWEEN);
				_operator.addItem(Operator.IN);
	 		}
			else if (attributeClass == Expression.STRING) {
				_operator.addItem(Operator.EQ);
				_operator.addItem(Operator.CONTAINS);
				_operator.addItem(Operator.IN);
			} 
			else if (attributeClass == Expression.JOBJECT ||
				     attributeClass == Expression.JCLASS  ||
					 attributeClass == Expression.JMESSAGE ||
					 attributeClass == Expression.JTHREAD ||
					 attributeClass == Expression.INVOCATION ||
					 attributeClass == Expression.JPACKAGE ||
					 attributeClass == Expression.DATASET ) {
				_operator.addItem(Operator.IN);
				_operator.addItem(Operator.WHERE);
				_operator.addItem(Operator.ISNULL);
			}
			add(_operator);
			// The listener is added after the items, so the automatic selection of the first item
			// does not trigger initValues from here.
			_operator.addItemListener(this);
		}
		revalidate();
	}
	
	/**
	 * Removes all previous value widgets, then builds new ones for the selected operator. For
	 * example, a LONG column with BETWEEN gets two text fields joined by an "and" label, while
	 * ISNULL on an object column adds no value widget.
	 */
	protected void initValues() {
		if (_value1 != null) {
			remove(_value1);
			_value1 = null;
		}
		if (_value2 != null) {
			remove(_value2);
			_value2 = null;
		}
		if (_betweenLabel != null) {
			remove(_betweenLabel);
			_betweenLabel = null;
		}
		if (_operator != null) {
			Operator operator = (Operator)_operator.getSelectedItem();
			Class attributeClass = null;
			int attribute = _attribute.getSelectedIndex()-1;
			if (attribute >= 0) {
				attributeClass = _type.getColumnClass(attribute);
			}
			
			if (attributeClass != null && 
			    attributeClass != Expression.BOOLEAN) {
				if ( (attributeClass != Expression.INTEGER &&
				      attributeClass != Expression.LONG && 
				      attributeClass != Expression.STRING) ||
		  	         operator == Operator.IN) {
					if (operator == Operator.IN) {
						_value1 = ValuesEditor.create(_type,attribute,null);
						add(_value1);
					}
					else if (operator == Operator.WHERE) {
						DataAdapter type = adapter(attribute);
						_value1 = new QueryEditor(type,null);
						_value1.setBorder(BorderFactory.createLineBorder(Color.black));
						add(_value1);
					}			  		      	     
				}
				else {
					_value1 = new JTextField(12);
					add(_value1);
					if (operator == Operator.BETWEEN) {
						_betweenLabel = new JLabel("and");
						add(_betweenLabel);
						_value2 = new JTextField(12);
						add(_value2);
					}
				}
			}
		}
		revalidate();
	}
	
	/**
	 * An attribute change rebuilds the operator list and then the values, because the value
	 * widgets depend on both; an operator change only rebuilds the values.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		
		if (source == _attribute) {
			initOperator();
			initValues();
		}
		else if (source == _operator) {
			initValues();
		}
		else if (source == _value1) {
		
		} 
	}
	
	public void setExpression(Expression expression) {
		_expression = expression;
	}

	/**
	 * Restores in dependency order: attribute, operator list, operator, value widgets, then their
	 * contents, because each widget is built from the selection before it.
	 */
	protected void setState() {
		if (_expression != null) {
			_attribute.setSelectedIndex(_expression.attribute()+1);
			initOperator();
			Operator op = _expression.operator();
			if (op != null) {
				_operator.setSelectedItem(_expression.operator());
				initValues();
				if (op == Operator.EQ || 
					op == Operator.GT ||
					op == Operator.LT ||
					op == Operator.NE ||
					op == Operator.LE || 
					op == Operator.GE ||
					op == Operator.BETWEEN ||
					op == Operator.CONTAINS) {
					((JTextField)_value1).setText((_expression.value1() == null) ? "" : _expression.value1().toString());
				}
				else if (op == Operator.IN) {
					if (_expression.value1() != null) {
						((ValuesEditor)_value1).setValues((Vector)_expression.value1());
					}
				}
				else if (op == Operator.WHERE) {
					((QueryEditor)_value1).setQuery((Query)_expression.value1());
				}
				// For nulloperator (isnull)
				// we have nothing more to do
				if (op == Operator.BETWEEN) {
					((JTextField)_value2).setText((_expression.value2() == null) ? "" : _expression.value2().toString());
				}
			}
		}	
	}
}
