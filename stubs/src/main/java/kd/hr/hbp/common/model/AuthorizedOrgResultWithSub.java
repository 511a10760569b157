// Stand-in for the HR platform's authorized admin orgs of a user (with or without their sub-orgs).
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {
    private final boolean hasAllOrgPerm;
    private final List<Long> orgIds;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<Long> orgIds) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.orgIds = new ArrayList<>(orgIds);
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }
}
