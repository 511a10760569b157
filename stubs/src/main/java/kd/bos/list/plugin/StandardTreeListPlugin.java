// Stand-in for the host platform's standard tree list plug-in base: a tree list whose plug-in builds its
// own tree (initializeTree), expands nodes (refreshNode) and filters the list by the clicked node
// (buildTreeListFilter).
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {

    @Override
    public void initializeTree(EventObject evt) {
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
    }
}
