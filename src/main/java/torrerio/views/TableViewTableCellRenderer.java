/*
 * Renders each data cell of the table view by filling one of two reused components, a top-aligned
 * JLabel or a line-wrapping JTextArea, and returning it. Color values become a full-width bar in
 * that color. Other values are formatted as plain numbers or as percentages; when the column
 * description asks for bars, a shared BarIcon is sized to the cell and scaled from 0 to 1 for
 * percentages or to the column maximum otherwise. Slice coloring, the base-slice marker, the
 * tooltip and the selection background are then applied to whichever component was chosen, and
 * that component keeps these settings until a later call changes them.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.text.FieldPosition;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import torrerio.data.DataTable;
import torrerio.data.DataTableColumn;
import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.statistics.Statistic;
import torrerio.ui.BarIcon;
import torrerio.ui.ColorIcon;
import torrerio.values.ColorJObjectValue;

/**
 * The cell renderer class for the table view.
 */
public class TableViewTableCellRenderer implements TableCellRenderer {
    final TableView _tableView;      // a back pointer to the owner table view
    JLabel _label;                   // used to render regular cells
    JTextArea _textArea;             // used to render regular cells
    final BarIcon _bar;              // used to render bars
    /**
     * Both formats are static, so every renderer instance shares them and they are configured once
     * in the static block below.
     */
    static final NumberFormat _numberFormat;
    static final NumberFormat _percentFormat;
    static final Color _defaultBarColor = new Color(128, 128, 255);// When slice colors not used, this color will be used to render bars

    static {
        _percentFormat = NumberFormat.getPercentInstance();
        // Exactly one fraction digit is always shown: 0.2564 formats as 25.6% and 0.5 as 50.0% in
        // an English locale.
        _percentFormat.setMaximumFractionDigits(1);    // Default: display one digit after the comma
        _percentFormat.setMinimumFractionDigits(1);
        _numberFormat = NumberFormat.getNumberInstance();
        _numberFormat.setMinimumFractionDigits(0);
        // Between zero and four fraction digits: 2.0 shows as 2, 2.5 as 2.5, and 3.14159265 is
        // rounded to 3.1416.
        _numberFormat.setMaximumFractionDigits(4);
    }

    public TableViewTableCellRenderer(TableView tableView) {
        _tableView = tableView;

        _label = new JLabel();
        _label.setBorder(null);
        _label.setVerticalAlignment(SwingConstants.TOP);
        _textArea = new JTextArea();
        _textArea.setFont(_label.getFont());
        _textArea.setLineWrap(true);

        _bar = new BarIcon(_defaultBarColor, Color.white);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        JComponent cell = _label;    // The component to display; defaults to _label
        DataTable model = (DataTable) table.getModel();
        int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();    // getModelIndex returns the index of the column in the Model
        DataTableColumn dataColumn = model.getColumn(modelIndex);
        boolean showPercent = dataColumn.percentOfBase() || dataColumn.percentOfTotal();    // values are shown as percentages

        TableViewColumnDescription colDescr = _tableView.column(modelIndex);
        int attribute = colDescr.attribute();

        String text = "";
        // A null cell still returns _label, blanked here, and still gets the empty tooltip and the
        // background color below.
        if (value == null) {
            _label.setText("");
            _label.setIcon(null);

        } else if (value instanceof ColorJObjectValue) {
            // draw a full bar in the value's color
            Color color = ((ColorJObjectValue) value).color();
            // Passing false excludes intercell spacing, so the bar is sized to the cell's inner
            // area.
            Rectangle cellRect = table.getCellRect(row, column, false);
            double minimum = 0;
            double maximum = 100;
            // The bar value equals the maximum (100 of 0..100), so the bar is always drawn full
            // length in the value's color.
            _bar.setValues(cellRect.height, cellRect.width, minimum, maximum, maximum);
            _bar.setColor(color);
            _label.setText("");
            _label.setIcon(_bar);

            // The label itself shows no text; the color value's string only ends up in the
            // tooltip.
            text = value.toString();

        } else {
            if (showPercent) {
                // Any value in a percent column is cast to Number. Percentages are fractions, so
                // 0.125 shows as 12.5%.
                text = _percentFormat.format(((Number) value).doubleValue());
            } else if (value instanceof Number) {
                // The Object overload of format accepts any Number subclass; an Integer 12345
                // becomes 12,345 in an English locale.
                text = _numberFormat.format(value, new StringBuffer(), new FieldPosition(0)).toString();
            } else {
                text = value.toString();
            }
            // The bar path also casts the value to Number when it sets the bar's length.
            if (colDescr.showBar()) {
                Rectangle cellRect = table.getCellRect(row, column, false);
                double minimum, maximum;
                if (showPercent) {
                    // Percentages are fractions (1.0 is 100%), as the percent format reads them.
                    minimum = 0;
                    maximum = 1;
                } else {
                    Statistic statistics = model.statistics(modelIndex);
                    minimum = 0;
                    // Plain values are scaled from 0 up to the largest value the model's
                    // statistics report for this column.
                    maximum = statistics.max();
                }
                _bar.setValues(cellRect.height, cellRect.width, minimum, maximum, ((Number) value).doubleValue());
                if (colDescr.colorBySlice()) {
                    // getDataIndex maps the table row to its data set index, so the bar takes the
                    // filter-mapping color of the object behind this row.
                    _bar.setColor(_tableView.workspace().filterMapping().color(model.getDataSet().getObject(model.getDataIndex(row))));
                } else {
                    _bar.setColor(_defaultBarColor);
                }
                // Only the bar is shown in the cell; the formatted text remains available as the
                // tooltip.
                _label.setText("");
                _label.setIcon(_bar);
            } else {    // No bar needs to be drawn
                if (value instanceof Number || value instanceof Burst || value instanceof Statistic) {
                    _label.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                // Slices and numbers fit on one line in the label; any other value goes to the
                // text area, which wraps long text over several lines.
                if (value instanceof Slice || value instanceof Number) {
                    _label.setIcon(null);
                    _label.setText(text);
                    cell = _label;
                } else {
                    _textArea.setText(text);
                    cell = _textArea;
                }
                // With slice coloring, the text takes the color of the row's object in the filter
                // mapping, the same color the bar path uses.
                if (colDescr.colorBySlice()) {
                    cell.setForeground(_tableView.workspace().filterMapping().color(model.getDataSet().getObject(model.getDataIndex(row))));
                } else {
                    cell.setForeground(Color.black);
                }
            }

            if (value instanceof Slice) {
                _label.setIcon(ColorIcon.createColorIcon(_tableView.workspace().color((Slice) value), _label));
                // The base slice is recognized by identity and its name is prefixed, so a base
                // slice named All reads "[Base]  All".
                if (value == _tableView.workspace().base()) {
                    _label.setText(new StringBuffer("[Base]  ").append(text).toString());
                }
            }
        }

        cell.setToolTipText(text);    // equal to _label.setToolTipText(text), when "cell = _label".
        // Without opacity the component would not paint its background, and the selection color
        // would not show.
        cell.setOpaque(true);
        cell.setBackground(isSelected ? Color.yellow : Color.white);

        return cell;    //Return the result
    }

}
