// Stand-in for the host platform's tree list plug-in base: a list with a tree beside it. The list view
// builds the tree (initializeTree), expands nodes (refreshNode) and filters the list by the clicked node
// (buildTreeListFilter).
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;
    private final TreeModel treeModel = new TreeModel();

    @Override
    public void initialize() {
        treeListView = ((ListView) getView()).getTreeListView();
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public void initializeTree(EventObject evt) {
    }

    public void refreshNode(RefreshNodeEvent evt) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
    }
}
