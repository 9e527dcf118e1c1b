/*
 * Defines a tree by a root node that can be read and replaced.
 */
package torrerio.tree;

public interface Tree {
    public TreeNode getRoot();
    public void setRoot(TreeNode root);
}
