package torrerio.mapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import torrerio.data.DataAdapter;

/**
 * Renderer for classification editor.
 **/
public class ClassificationTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
    protected ClassificationEditor _editor;

    /**
     * Creates a new ClassificationTreeCellRenderer.
     */
    public ClassificationTreeCellRenderer(ClassificationEditor editor) {
        _editor = editor;
    }

    /**
     * Return a Component that renders the given object.
     * @param	tree			instance of JTree
     * @param	value			the tree node to render
     * @param	selected		true if the specified node is selected
     * @param	expanded		true if the node is expanded
     * @param	leaf			true if the node is a leaf
     * @param	row				the row being rendered
     * @param	hasFocus		true if this node has the input focus
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Set up border and colors
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        // The label is made opaque so the background set below is painted, black for a selected
        // row.
        setOpaque(true);
        if (selected) {
            setForeground(Color.white);
            setBackground(Color.black);
        } else {
            setForeground(Color.black);
            setBackground(tree.getBackground());
        }
        // Set up JLabel
        String text = "";
        Object node = ((DefaultMutableTreeNode) value).getUserObject();
        if (node instanceof DataAdapter) {
            text = ((DataAdapter) node).pluralName();
        } else if (node instanceof ValuesEditor) {
            ValuesEditor editor = (ValuesEditor) node;
            // An attribute node shows its column name as given by its adapter.
            text = editor.adapter().getColumnName(editor.attribute());
        }
        setText(text);
        return this;
    }
}
