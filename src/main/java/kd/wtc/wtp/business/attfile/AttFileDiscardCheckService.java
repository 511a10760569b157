package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案作废校验服务：每个档案（按BOID）的校验信息放入 resultMsgMap
 */
public final class AttFileDiscardCheckService {

    private static final AttFileDiscardCheckService INSTANCE = new AttFileDiscardCheckService();

    private AttFileDiscardCheckService() {
    }

    public static AttFileDiscardCheckService getInstance() {
        return INSTANCE;
    }

    /** A file that is discarded already (usable status -1) cannot be discarded again. */
    public void checkAttFileDiscard(List<DynamicObject> files, Map<Long, List<String>> resultMsgMap) {
        for (DynamicObject file : files) {
            if ("-1".equals(file.getString("usablestatus"))) {
                resultMsgMap.get(file.getLong("boid")).add(AttFileKDString.discardedAlready(file.getString("number")));
            }
        }
    }

    /**
     * For each file, the person's other usable current file that starts last (its boid), when there is
     * one; the user must hold the permission on that file's org, or the discard is refused.
     */
    public Map<Long, Long> checkAttFileLatestDiscardAuth(List<DynamicObject> files, Map<Long, List<String>> resultMsgMap) {
        Map<Long, Long> boToLastBoMap = new HashMap<>();
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtp", "wtp_attfilebase");
        for (DynamicObject file : files) {
            Optional<DynamicObject> last = otherFiles(file).stream().max(Comparator.comparing(dy -> dy.getDate("startdate")));
            if (!last.isPresent()) {
                continue;
            }
            if (!permOrgs.hasAllOrgPerm() && !permOrgs.getHasPermOrgs().contains(last.get().getLong("org.id"))) {
                resultMsgMap.get(file.getLong("boid")).add(AttFileKDString.discardNoPerm(last.get().getString("number")));
                continue;
            }
            boToLastBoMap.put(file.getLong("boid"), last.get().getLong("boid"));
        }
        return boToLastBoMap;
    }

    /** Only the person's latest file may be discarded: no other usable current file starts after it. */
    public void checkAttFileVersionAuth(List<DynamicObject> files, Map<Long, List<String>> resultMsgMap) {
        for (DynamicObject file : files) {
            DynamicObject current = currentVersion(file.getLong("boid"));
            if (current == null) {
                continue;
            }
            for (DynamicObject other : otherFiles(file)) {
                if (other.getDate("startdate").after(current.getDate("startdate"))) {
                    resultMsgMap.get(file.getLong("boid")).add(AttFileKDString.discardNotLatest(
                            file.getString("person.name"), other.getString("number")));
                    break;
                }
            }
        }
    }

    /**
     * When the person keeps another file, the top tips say that it becomes the latest, and the guide
     * tells to adjust its end date.
     */
    public void samePersonOtherBoProcessNew(Map<Long, Long> boToLastBoMap, Map<Long, DynamicObject> personAttFileMap,
                                            Map<Long, List<String>> resultMsgMap, Map<Long, List<String>> topTipsMsgMap) {
        for (Map.Entry<Long, Long> entry : boToLastBoMap.entrySet()) {
            DynamicObject file = personAttFileMap.get(entry.getKey());
            DynamicObject lastFile = currentVersion(entry.getValue());
            if (file == null || lastFile == null) {
                continue;
            }
            topTipsMsgMap.get(entry.getKey()).add(AttFileKDString.discardOtherFileTips(file.getString("person.name"),
                    lastFile.getString("number")));
            resultMsgMap.get(entry.getKey()).add(AttFileKDString.discardOtherFileGuide(lastFile.getString("number")));
        }
    }

    /** Opens the list of the business data of that type that refers to the files. */
    public void checkDataHyperLinkClick(String checkBusType, IFormView view, List<Long> boIdList) {
        FileCheckBusDataEnum type = FileCheckBusDataEnum.of(checkBusType);
        if (type == null) {
            return;
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId(type.getEntityNumber());
        list.getListFilterParameter().setFilter(new QFilter("attfileid", "in", boIdList));
        view.showForm(list);
    }

    private static DynamicObject currentVersion(long boid) {
        DynamicObject[] files = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,boid,number,startdate",
                new QFilter[]{new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        return files.length == 0 ? null : files[0];
    }

    /** The person's other usable current files (another boid). */
    private static List<DynamicObject> otherFiles(DynamicObject file) {
        DynamicObject[] others = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "id,boid,number,startdate,org.id", new QFilter[]{
                        new QFilter("person", "=", file.getLong("person.id")), new QFilter("boid", "!=", file.getLong("boid")),
                        new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("usablestatus", "=", "0")});
        return new ArrayList<>(Arrays.asList(others));
    }
}
