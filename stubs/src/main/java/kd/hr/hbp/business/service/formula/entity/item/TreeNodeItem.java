// Stand-in for the HR formula service's tree node item: an item (or function) of the formula editor's
// trees, with its parent.
package kd.hr.hbp.business.service.formula.entity.item;

import java.io.Serializable;

public class TreeNodeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String parentId;
    private String name;

    public TreeNodeItem() {
    }

    public TreeNodeItem(String id, String parentId, String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
