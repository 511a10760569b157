// Stand-in for the attendance platform's service that updates a person's other information
// ("wtp_attperotherinfo", one row a person) and keeps each state in its history ("wtp_attperotherinfohis").
// The quota first effective date must be given.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class AttendPersonUpdateServiceImpl {
    private static final AttendPersonUpdateServiceImpl INSTANCE = new AttendPersonUpdateServiceImpl();
    private static final String ENTITY = "wtp_attperotherinfo";

    public static AttendPersonUpdateServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Person id to the fields to set. */
    public OperationResult updateOtherInfo(Map<Long, Map<String, Object>> personOtherInfo, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Map.Entry<Long, Map<String, Object>> e : personOtherInfo.entrySet()) {
            if (e.getValue().get("qtfirsteffectdate") == null) {
                result.addErrorInfo(new OperateErrorInfo("请填写“定额首次生效日期”。"));
                continue;
            }
            DynamicObject person = MemoryStore.load("wtp_attendperson", e.getKey());
            if (person == null) {
                result.addErrorInfo(new OperateErrorInfo("考勤人员不存在。"));
                continue;
            }
            List<DynamicObject> rows = MemoryStore.query(ENTITY,
                    Collections.singletonList(new QFilter("person", "=", e.getKey())), "id");
            DynamicObject row = rows.isEmpty() ? new DynamicObject(new DynamicObjectType(ENTITY)) : rows.get(0);
            row.set("person", person);
            e.getValue().forEach(row::set);
            result.getSuccessPkIds().add(MemoryStore.save(row));
            DynamicObject his = new DynamicObject(new DynamicObjectType(ENTITY + "his"));
            his.set("person", person);
            his.set("sourceid", row.getPkValue());
            his.set("modifytime", new Date());
            e.getValue().forEach(his::set);
            MemoryStore.save(his);
        }
        return result;
    }
}
