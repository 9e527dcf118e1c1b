package torrerio.statistics;

import javax.swing.AbstractListModel;
import javax.swing.table.TableModel;

/** 
 *  List model exposing the values of a numeric table column as they are.
 */
class ColumnStatistics$2 extends AbstractListModel {
    private final TableModel m;
    private final int column;

    ColumnStatistics$2(TableModel m, int column) {
        this.m = m;
        this.column = column;
    }

    /**
     * The size follows the model's current row count on every call.
     */
    public int getSize () {
        return m.getRowCount();
    }
    /**
     * Returns the raw cell, which may be Boolean, JObject or a Number.
     */
    public Object getElementAt (int row) {
        return m.getValueAt(row, column);
    }
}
