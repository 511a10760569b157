// Stand-in for the host platform's tree list plug-in base: a list with a tree beside it. The tree is the
// list entity's groups: each row that another row names as its "parent" is a node under its own parent;
// a node clicked lists the rows under it (buildTreeListFilter). The list view builds the tree
// (initializeTree) and expands nodes (refreshNode).
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.host.MemoryStore;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class AbstractTreeListPlugin extends AbstractListPlugin {
    /** The id of the tree's root, which stands for all rows. */
    private static final String ROOT_ID = "0";

    protected ITreeListView treeListView;

    @Override
    public void initialize() {
        treeListView = ((ListView) getView()).getTreeListView();
    }

    /** The tree of the list view: it stays with the page while the plug-in is created anew per request. */
    public TreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public void initializeTree(EventObject evt) {
        String entity = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        List<DynamicObject> rows = MemoryStore.query(entity, Collections.emptyList(), "id");
        Set<Long> groups = new HashSet<>();
        for (DynamicObject row : rows) {
            if (row.getDynamicObject("parent") != null) {
                groups.add(row.getLong("parent.id"));
            }
        }
        TreeNode root = new TreeNode(null, ROOT_ID, entity);
        root.setIsOpened(true);
        addGroups(root, rows, groups);
        getTreeModel().setRoot(root);
    }

    private static void addGroups(TreeNode node, List<DynamicObject> rows, Set<Long> groups) {
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject row : rows) {
            long parent = row.getDynamicObject("parent") == null ? 0L : row.getLong("parent.id");
            if (groups.contains(row.getLong("id")) && String.valueOf(parent).equals(node.getId())) {
                TreeNode child = new TreeNode(node.getId(), String.valueOf(row.getLong("id")), row.getString("name"));
                addGroups(child, rows, groups);
                children.add(child);
            }
        }
        if (!children.isEmpty()) {
            node.addChildren(children);
        }
    }

    public void refreshNode(RefreshNodeEvent evt) {
    }

    /** A group node lists the rows directly under it; the root lists all. */
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        Object nodeId = evt.getNodeId();
        if (nodeId != null && !ROOT_ID.equals(String.valueOf(nodeId))) {
            evt.addQFilter(new QFilter("parent.id", "=", Long.valueOf(String.valueOf(nodeId))));
        }
    }
}
