package torrerio.tree;

/**
 * <code>NodeVisitor</code> objects are used to visit nodes in a tree.
 */
public interface NodeVisitor {

    /**
     * Visits the specified <code>TreeNode</code>.  Whether <code>node</code>
     * must be an <code>Invocation</code> or any other type of
     * <code>TreeNode</code> object is determined by the implementor of
     * this interface.
     */
    void visit(TreeNode node);
}
