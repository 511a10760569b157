// Stand-in for the host platform's tree list plug-in: it builds the tree's nodes and the list filter of
// the node a person clicks.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public void initializeTree(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
