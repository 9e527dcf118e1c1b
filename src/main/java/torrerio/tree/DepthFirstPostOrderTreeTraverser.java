package torrerio.tree;

import java.util.Hashtable;

/**
 * visit() runs from visitAfter rather than visitBefore, which is what makes the order post-order.
 */
public abstract class DepthFirstPostOrderTreeTraverser extends DepthFirstTreeTraverser {
	/**
	 * Performs no action.
	 */
	public void visitBefore(TreeNode node) {
	}

	/**
	 * Calls visit().
	 */
	public void visitAfter(TreeNode node) {
		visit(node);
    }

	/**
	 * Returns a mapping from TreeNode objects to the order in which they would
	 * be visited by a post-order traversal.
	 *
	 * @param tree the tree to traverse
	 */
	static public Hashtable numberNodes(Tree tree) {
		Hashtable poNumbering = new Hashtable();
		TreeTraverser trav = new DepthFirstPostOrderTreeTraverser() {
			int nextNumber = 0;

			public void visit(TreeNode node) {
				// Numbers start at 0 and rise by one per visit, so the first node visited maps to
				// 0.
				poNumbering.put(node, new Integer(nextNumber++));
			}
		};

		trav.traverse(tree);
		return poNumbering;
    }

	/**
	 * Process one node in tree.
	 */
	abstract public void visit(TreeNode node);
}
