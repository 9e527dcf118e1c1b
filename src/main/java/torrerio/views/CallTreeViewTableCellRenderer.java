/*
 * Draws the value cells of the call tree table as one shared JLabel. Columns the view marks as
 * percent-of-total are shown through two percent formats. Long, Double and Float values use a
 * number format with up to four fraction digits, and anything else uses toString. Selected rows
 * are yellow and all others white.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import torrerio.util.TreeTableModelAdapter;

/**
 * Class CallTreeViewTableCellRenderer determines the look and feel of the trace
 * view of the call tree.
 * 
 */
public class CallTreeViewTableCellRenderer implements TableCellRenderer {
	/** Parent view. */
	final CallTreeView _callTreeView;

	/**
	 * One label is reused for every cell, so each call must set all the properties the cell
	 * depends on.
	 */
	final JLabel _label;

	/** Formatter for number values. */
	static final NumberFormat _numberFormat;
	/** Formatter for percent values. */
	static final NumberFormat _percentFormat_withFractions = NumberFormat
			.getPercentInstance();
	/**
	 * The percent instance scales by 100. With zero fraction digits, 0.01 prints as "1%".
	 */
	static final NumberFormat _percentFormat_noFractions;
	static {
		_percentFormat_withFractions.setMaximumFractionDigits(1);
		_percentFormat_withFractions.setMinimumFractionDigits(1);

		_percentFormat_noFractions = NumberFormat.getPercentInstance();
		_percentFormat_noFractions.setMaximumFractionDigits(0);
		_percentFormat_noFractions.setMinimumFractionDigits(0);

		_numberFormat = NumberFormat.getNumberInstance();
		_numberFormat.setMinimumFractionDigits(0);
        _numberFormat.setMaximumFractionDigits(4);
	}

	public CallTreeViewTableCellRenderer(CallTreeView callTreeView) {
		super();

		_callTreeView = callTreeView;

		_label = new JLabel();
		_label.setBorder(null);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
		int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
		boolean showPercent = _callTreeView.showPercentOfTotal(modelIndex);

		String text = "";
		if (value == null) {
			_label.setText("");
			_label.setIcon(null);
		} else {
			// Percent columns must hold Double, or the cast fails. Examples: 0.0 gives "0%"; 0.005
			// gives "<1%" because it is at most 0.01; 0.1234 gives "12.3%".
			if (showPercent) {
				double val = ((Double) value).doubleValue();
				if (val == 0.0)
					text = _percentFormat_noFractions.format(0);
				else if (val <= 0.01)
					text = new StringBuffer(_percentFormat_noFractions.format(
							0.01)).insert(0, '<').toString();
				else
					text = _percentFormat_withFractions.format(val);
			} else if (value instanceof Long) {
				// Each number is formatted with at most four fraction digits, so 3.14159 shows as
				// "3.1416" and 42 as "42".
				text = _numberFormat.format(((Long) value).longValue());
			} else if (value instanceof Double) {
				text = _numberFormat.format(((Double) value).doubleValue());
			} else if (value instanceof Float) {
				text = _numberFormat.format(((Float) value).doubleValue());
			} else {
				text = value.toString();
			}
		}

		// Every Number, percent or not, is right-aligned.
		if (value instanceof Number) {
			_label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		_label.setIcon(null);
		_label.setText(text);
		_label.setToolTipText(text);

		_label.setOpaque(true);
		_label.setBackground(isSelected ? Color.yellow : Color.white);
		_label.setForeground(Color.black);

		return _label;
	}
}
