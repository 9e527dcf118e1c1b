/*
 * Walks a tree by queueing nodes, with subclasses choosing the visit order through addNode and
 * fetchNode; visitBefore runs before a node's children are queued and visitAfter runs after.
 */
package torrerio.tree;

import java.util.Vector;

public abstract class TreeTraverser {
    
    /**
     * Storage that addNode and fetchNode can use; traverseFrom never clears it between walks.
     */
    protected Vector _nodeQueue = new Vector();
    
    public void traverse(Tree tree) {
        traverseFrom(tree.getRoot());
    }
    
    public void traverseFrom(TreeNode startNode) {
        addNode(startNode);
        // The walk runs until fetchNode returns null.
        for(TreeNode nodeToVisit = fetchNode();
            nodeToVisit != null;
            nodeToVisit = fetchNode())
        {
            visitBefore(nodeToVisit);

            for(int i=0;i<nodeToVisit.numberOfChildren();i++) {
                TreeNode child = nodeToVisit.child(i);
                addNode(child);
            }
          
            visitAfter(nodeToVisit);
        }
    }
    
    public abstract void visitBefore(TreeNode node);
    public abstract void visitAfter(TreeNode node);
    public abstract void addNode(TreeNode node);
    public abstract TreeNode fetchNode();
	
	 /**
	  * Adapts a NodeVisitor to the depth-first post-order traverser by overriding its visit method
	  * to forward each node.
	  */
	 public static void traverseFrom(
		    TreeNode startNode,
			final NodeVisitor visitor) {
	            new DepthFirstPostOrderTreeTraverser() {
	                public void visit(TreeNode nodeToVisit) {
	                    visitor.visit(nodeToVisit);
	                }
	            }.traverseFrom(startNode);
	        }

}
