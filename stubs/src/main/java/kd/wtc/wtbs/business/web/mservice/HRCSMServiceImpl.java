// Stand-in for the HR data rule service: the data rule of a base data property for a user. The one
// user has no data rule, so there is no filter (null). Also the privacy centre's side of anonymizing:
// the privacy relations of an app are rows of "hrcs_privacyrelation" (bizappid, datasubjectidtype, the
// rule "anonymousid" of "hrcs_anonymousrule" with handleclass and params, an entry "entityentry" of
// entity, personfield, personfieldtype, privacyfield); a subject reported done is a row of
// "hrcs_privacyexec".
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey,
                                        String permItemId, Object customParam) {
        return null;
    }

    /** The admin orgs the user may see (all of them). */
    public kd.hr.hbp.common.model.AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(long userId, String appId,
            String entityNum, String permItemId, String propKey) {
        return new kd.hr.hbp.common.model.AuthorizedOrgResultWithSub(true, java.util.Collections.emptyList());
    }

    /** The user's data rule on the entity's permission item, or null when none narrows it. */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                               java.util.Map<String, Object> params) {
        return null;
    }

    public DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType) {
        return MemoryStore.query("hrcs_privacyrelation", Arrays.asList(new QFilter("bizappid", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType)), null).toArray(new DynamicObject[0]);
    }

    /** Marks each subject's anonymizing done; returns the ids marked. */
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> ids,
                                                Date completedTime) {
        List<Object> done = new ArrayList<>();
        for (String id : ids) {
            DynamicObject row = MemoryStore.fromJson("hrcs_privacyexec", new com.alibaba.fastjson.JSONObject());
            row.set("bizappid", bizAppId);
            row.set("datasubjectidtype", dataSubjectIdType);
            row.set("datasubjectid", id);
            row.set("execstatus", "completed");
            row.set("completedtime", completedTime);
            MemoryStore.save(row);
            done.add(id);
        }
        kd.bos.host.Host.log("privacy", "completed " + done.size() + " subjects of " + bizAppId);
        return done.toArray();
    }
}
