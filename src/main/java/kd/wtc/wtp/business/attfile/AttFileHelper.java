package kd.wtc.wtp.business.attfile;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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

    /**
     * The business types (hbss_bussinessfield) of the person groups that attendance may use: those of
     * attendance management (number "WTC").
     */
    public static Set<Long> getAuthEmpGroupType() {
        Set<Long> types = new HashSet<>();
        for (DynamicObject type : new HRBaseServiceHelper("hbss_bussinessfield")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("number", "=", "WTC")})) {
            types.add(type.getLong("id"));
        }
        return types;
    }
}
