package torrerio.views;

import torrerio.data.DataAdapter;

/**
 * The description of a table column. Contains a
 * reference to the data adapter and the attribute to display,
 * and a set of boolean flags which will determine how to display
 * the column.
 */
public class TableViewColumnDescription {
    protected DataAdapter _adapter;              // the data adapter containing the column info
    protected int _attribute;                    // the attribute being displayed
    protected boolean _showPercentOfBase;        // Should we show % of base slice values?
    protected boolean _showPercentOfTotal;       // Should we show % of totals?
    protected boolean _showBar;                  // Should we show the value as a bar inside the cell?
    protected boolean _colorBySlice;             // Should we use slice color in the cells?


    /**
     * Constructs a column description.
     */
    public TableViewColumnDescription(DataAdapter adapter, int attribute, boolean showBar,
                                      boolean showPercentOfBase, boolean showPercentOfTotal,
                                      boolean colorBySlice) {
        // All four flags are booleans, so swapping arguments still compiles. Note that showBar
        // comes first here, unlike the field declaration order.
        _adapter = adapter;
        _attribute = attribute;
        _showBar = showBar;
        _showPercentOfBase = showPercentOfBase;
        _showPercentOfTotal = showPercentOfTotal;
        _colorBySlice = colorBySlice;
    }

    /**
     * Returns the data adapter to which this column belongs.
     */
    public DataAdapter adapter() {
        return _adapter;
    }

    /**
     * Returns the attribute being displayed in this column.
     */
    public int attribute() {
        return _attribute;
    }

    /**
     * Clones the column description instance.
     */
    public Object clone() {
        // Builds a new instance through the constructor rather than super.clone. The copy shares
        // the same adapter reference, and changing its flags or attribute leaves the original
        // untouched.
        return new TableViewColumnDescription(_adapter, _attribute, _showBar, _showPercentOfBase, _showPercentOfTotal, _colorBySlice);
    }

    /**
     * Returns true if cells should be colored by slice.
     */
    public boolean colorBySlice() {
        return _colorBySlice;
    }

    /**
     * Sets the attribute to be displayed in this column.
     */
    public void setAttribute(int attribute) {
        // No range check is done. The value is passed as given to whatever later looks it up in
        // the adapter.
        _attribute = attribute;
    }

    /**
     * Turns slice coloring on or off.
     */
    public void setColorBySlice(boolean colorBySlice) {
        _colorBySlice = colorBySlice;
    }

    /**
     * Turns bar drawing on or off.
     */
    public void setShowBar(boolean showBar) {
        _showBar = showBar;
    }

    /**
     * Turns percent of base values drawing on or off.
     */
    public void setShowPercentOfBase(boolean showPercentOfBase) {
        _showPercentOfBase = showPercentOfBase;
    }

    /**
     * Turns percent of total drawing on or off.
     */
    public void setShowPercentOfTotal(boolean showPercentOfTotal) {
        _showPercentOfTotal = showPercentOfTotal;
    }

    /**
     * Returns true if we should draw the numeric value as a bar
     * inside the cell.
     */
    public boolean showBar() {
        return _showBar;
    }

    /**
     * Returns true if we should show column data as the percentage of
     * base values.
     */
    public boolean showPercentOfBase() {
        return _showPercentOfBase;
    }

    /**
     * Returns true if we should show column data as the percentage of
     * total.
     */
    public boolean showPercentOfTotal() {
        return _showPercentOfTotal;
    }

}
