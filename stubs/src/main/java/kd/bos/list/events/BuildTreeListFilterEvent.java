// Stand-in for the host platform's event in which a tree list builds the list filter of a clicked node.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final Object nodeId;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        filters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return filters;
    }
}
