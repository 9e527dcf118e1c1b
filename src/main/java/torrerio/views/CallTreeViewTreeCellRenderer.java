/*
 * Draws the left tree of the call tree view. Each node's InvocationGroup supplies its short or
 * full name, following the view's setting, and always its full name as the tooltip. A colour icon
 * is added when the group's discriminant is a Slice, a JMessage or a JClass.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import torrerio.data.Data;
import torrerio.data.DataTree;
import torrerio.data.DataTreeNode;
import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.tree.InvocationGroup;
import torrerio.ui.ColorIcon;
import torrerio.util.SpectrumColorMap;

/**
 * Class CallTreeViewTreeCellRenderer determines the look and feel of the left
 * tree view of the call tree.
 * 
 */
public class CallTreeViewTreeCellRenderer extends DefaultTreeCellRenderer {
	/** Parent view. */
	protected CallTreeView _callTreeView;

	protected boolean _showPercent;

	protected NumberFormat _format;

	public CallTreeViewTreeCellRenderer(CallTreeView callTreeView) {
		super();
		_callTreeView = callTreeView;

		// The "#0.0%" pattern prints 0.256 as "25.6%".
		_format = new DecimalFormat("#0.0%");
	}

    /* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(
	 * javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, 
	 * boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Without opaque the background set below would not be painted.
		setOpaque(true);

		if (selected) {
			setForeground(Color.black);
			setBackground(Color.yellow);
		} else {
			setForeground(Color.black);
			setBackground(tree.getBackground());
		}

		DataTree model = (DataTree) tree.getModel();
		DataTreeNode node = (DataTreeNode) value;
		// Assumes every node's data is an InvocationGroup; other data throws ClassCastException.
		InvocationGroup data = (InvocationGroup) node.getData();

		String name = _callTreeView.showShortNames() ? data.name() : data
				.fullname();
		setText(name);

		String toolTipText = data.fullname();
		setToolTipText(toolTipText);

		// A slice takes its colour from the workspace. A message is coloured by its implementor's
		// string, and a class by its own string, through SpectrumColorMap, so equal strings always
		// get equal colours. Any other discriminant, or null, gets no icon.
		Data discriminant = data.discriminant();
		Color color = null;
		if (discriminant != null) {
			if (discriminant instanceof Slice) {
				// Data item is a slice.
				Slice slice = (Slice) discriminant;
				color = _callTreeView.workspace().color(slice);
			} else if (discriminant instanceof JMessage) {
				color = SpectrumColorMap.color(((JMessage) discriminant)
						.implementor().toString());
			} else if (discriminant instanceof JClass) {
				color = SpectrumColorMap.color(discriminant.toString());
			}
		}

		if (color != null) {
			ColorIcon icon = ColorIcon.createColorIcon(color, tree);
			setIcon(icon);
			// The open icon is set too, so an expanded node keeps the same colour swatch.
			setOpenIcon(icon);
		} else
			setIcon(null);

		return this;
	}
}
