/*
 * Post-processes each page the base list provider loads. It collects the fileboid ids on the page
 * and queries the attendance files for those ids under the user's file permission filter. Each
 * row's fileboid object then gets its name replaced with the queried name. Rows whose file is not
 * returned keep the name they were loaded with.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;

public class AttStateInfoListProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection dys = super.getData(start, limit);
        // A null or empty page is returned as is, so no file query runs.
        if (dys == null || dys.size() == 0) {
            return dys;
        }
        Set<Long> fileBoIds = dys.stream().map(dy->WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid")).collect(Collectors.toSet());
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam(false);
        queryParam.setqFilter(AttFileQueryHelper.getAttFileAuthQFilter());
        queryParam.setSetBoIds(fileBoIds);
        Page<DynamicObject> attFileDyPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 9999999);
        // When several file records share a boid, the first one returned supplies the name.
        Map<Long, DynamicObject> attFileNameMap = attFileDyPage.getListRecords().stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (a, b) -> a));

        for (DynamicObject dy:dys) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            // A zero id means the row has no file reference, so it is skipped.
            if (fileBoId != 0L) {
                DynamicObject fileBoDy = attFileNameMap.get(fileBoId);
                if (fileBoDy != null) {
                    // Only the loaded row object is changed; nothing is saved here.
                    dy.getDynamicObject("fileboid").set("name", fileBoDy.get("name"));
                }
            }
        }
        return dys;
    }

}
