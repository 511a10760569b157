// Stand-in for the host platform's tree view control: it records the nodes added and focused, and hands
// a node click to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.Host;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }

    public void deleteAllNodes() {
        Host.log(getView().getFormShowParameter().getFormId(), "tree " + getKey() + " cleared");
    }

    public void addNode(TreeNode node) {
        Host.log(getView().getFormShowParameter().getFormId(), "tree " + getKey() + " node " + node);
    }

    public void focusNode(TreeNode node) {
        Host.log(getView().getFormShowParameter().getFormId(), "tree " + getKey() + " focus " + node.getId());
    }

    /** A node is clicked (by a person through the host, or by the code): the listeners hear of it. */
    public void treeNodeClick(String parentId, String nodeId) {
        for (TreeNodeClickListener listener : new ArrayList<>(listeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }
}
