package torrerio.util;

/**
 * A table model interface that allows accessing a cell's number value
 * row-by-row and column-by-column.
 * @see torrerio.util
 */
public interface NumberAccessible
{
	public double getDoubleValueAt(int row, int column);
	public boolean isDoubleable(int column);
}
