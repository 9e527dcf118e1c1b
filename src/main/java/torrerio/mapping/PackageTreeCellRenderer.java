/*
 * Renders JTree rows whose DefaultMutableTreeNode holds a JPackage, a JClass or a JMessage,
 * showing packages and classes by short name and messages by toString. One label instance is
 * reconfigured and returned for every row, so each call resets border, colours and text; any other
 * user object gets empty text.
 */
package torrerio.mapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JPackage;

public class PackageTreeCellRenderer extends JLabel implements TreeCellRenderer {

	public PackageTreeCellRenderer() {
		super();
	}

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));	
     	
       	// Without opacity the JLabel would not paint its background, so selection would not show.
       	setOpaque(true);

		if (sel) {
           	setForeground(Color.white);
           	setBackground(Color.black);
       	} else {
           	setForeground(Color.black);
           	setBackground(tree.getBackground());
       	}

		String text = "";
		
       	// Any other node type fails this cast.
       	Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
		if (userObject instanceof JPackage) {
			JPackage jPackage = (JPackage) userObject;
			text = jPackage.shortName();
		} else if (userObject instanceof JClass) {
			JClass jClass = (JClass) userObject;
			text = jClass.shortName();
		} else if (userObject instanceof JMessage) {
			JMessage jMessage = (JMessage) userObject;
			text = jMessage.toString();
		}
		setText(text);

       	return this;
    }

}
