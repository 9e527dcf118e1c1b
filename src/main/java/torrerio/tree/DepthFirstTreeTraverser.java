package torrerio.tree;

/**
 * This TreeTraverser subclass implementation evaluates the nodes in the
 * tree in a depth-first order.
 */
public abstract class DepthFirstTreeTraverser extends TreeTraverser {


    /**
     * Adds a node to be traversed.
     */
    public void addNode(TreeNode node) {
		// Nodes are inserted and fetched at the front, so the queue behaves as a stack and yields
		// depth-first order. Appending at the end instead would give breadth-first order.
		_nodeQueue.insertElementAt(node, 0);
    }

    /**
     * Fetches a node from the queue.
     */
    public TreeNode fetchNode() {
		// Null tells the caller there are no more nodes to traverse.
		if ( _nodeQueue.isEmpty() ) {
			return null;
		}
		TreeNode node = (TreeNode) _nodeQueue.firstElement();
		_nodeQueue.removeElementAt(0);
		return node;
    }


}
