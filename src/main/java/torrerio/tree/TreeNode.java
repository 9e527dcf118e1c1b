/*
 * Describes a tree node with an ordered child list, addressable by index, and a settable link back
 * to its parent.
 */
package torrerio.tree;

import java.util.List;

public interface TreeNode {
    public List kids();
    public void add(TreeNode child);
    public void add(TreeNode child, int index);
    public void remove(TreeNode child);
    public int numberOfChildren();
    public TreeNode child(int i);
    public TreeNode parent();
    public void parent(TreeNode p);
}
