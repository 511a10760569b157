// Stand-in for the host platform's tree model of a tree list: its root and the focused node.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeModel {
    private TreeNode root;
    private String currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public String getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }
}
