// Stand-in for the HR platform's org tree settings: the structure entity whose rows are the tree's nodes
// (id, name, parent, enable) and the org detail entity. The switches of the real one change nothing here.
package kd.hr.hbp.common.util.org.model;

import java.io.Serializable;

public class OrgTreeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String structEntity;
    private final String detailEntity;

    public OrgTreeModel(String structEntity, String detailEntity, Boolean first, Boolean second, boolean third) {
        this.structEntity = structEntity;
        this.detailEntity = detailEntity;
    }

    public String getStructEntity() {
        return structEntity;
    }

    public String getDetailEntity() {
        return detailEntity;
    }
}
