package kd.wtc.wtp.business.attfile;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

/**
 * 考勤档案帮助类
 */
public final class AttFileHelper {

    private AttFileHelper() {
    }

    /**
     * The filter of the attendance file F7 on the files' org: the orgs the user holds the permission on,
     * or none (null) when the user holds it on every org.
     */
    public static QFilter getAttFileF7OrgFilter(String appId, String entityNum) {
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNum);
        return permOrgs.hasAllOrgPerm() ? null : new QFilter("org", "in", permOrgs.getHasPermOrgs());
    }
}
