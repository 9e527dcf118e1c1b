package torrerio.statistics;

import javax.swing.AbstractListModel;
import javax.swing.table.TableModel;

import torrerio.util.ValueNumberMap;

/** 
 *  List model mapping each value of a non-numeric table column to a value number.
 */
class ColumnStatistics$3 extends AbstractListModel {
    /**
     * Each list model keeps its own map, so value numbers from two list models are not comparable.
     */
    ValueNumberMap _vn
                    = new ValueNumberMap();
    private final TableModel m;
    private final int column;

    ColumnStatistics$3(TableModel m, int column) {
        this.m = m;
        this.column = column;
    }

    public int getSize () {
        return m.getRowCount();
    }
    /**
     * The cell object, not its text, is handed to the map, and the result is boxed so it can be
     * read as a Number. An empty (null) cell stays null.
     */
    public Object getElementAt (int row) {
        Object value = m.getValueAt(row, column);
        return value == null ? null : new Integer(_vn.getValueNumber(value));
    }
}
