package torrerio.tree;

/**
 * Implements <code>Tree</code> in a simple way.
 */
public class DefaultTree implements Tree {


    /**
     * Returns the root of this tree.
     */
    public TreeNode getRoot() {
	// Null until setRoot has been called.
	return _root;
    }

    /**
     * Sets the root of this tree.
     */
    public void setRoot(TreeNode node) {
	_root = node;
    }


// PROTECTED REGION
    /**
     * The root node of this tree.
     */
    protected TreeNode _root = null;
// END PROTECTED REGION

}
