/*
 * Fills the qtfirsteffectdate column of an attendance file export before the rows are written. It
 * gathers file numbers from the cells keyed "number", loads the current files with usable status
 * "0" or "-1", and maps each number to its attendance person id. One batch lookup then gets each
 * person's other info. The formatted first effect date is written into the row's qtfirsteffectdate
 * cell. Rows whose file, person or date is not found keep their exported value.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class AttFileExportPlugin implements HRExportPlugin {
    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        // Each row maps a column index to a cell map that holds the field "key" and its "val".
        List<Map<Integer, Map<String,Object>>> tplDataRows= args.getTplDataRows();
        //查询档案的person
        Set<String> attFileNumbers = tplDataRows.stream().flatMap(dataMap->dataMap.values().stream()
                .filter(map1->"number".equals(map1.get("key"))).map(map1->String.valueOf(map1.get("val")))).collect(Collectors.toSet());
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetFileNumber(attFileNumbers);
        queryParam.setBeCurrent(Boolean.TRUE);
        // Files with a usable status of "0" or "-1" are included.
        queryParam.setUsableStatus(Sets.newHashSet("0","-1"));
        queryParam.setProperties("attperson, number");
        List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        if(CollectionUtils.isNotEmpty(dys)){
            //将档案number与档案的人员进行关联
            Map<String, Long> fileNumberToAttPersonIdMap = dys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"), (a, b) -> a));
            // The list may hold the same person more than once when several files belong to one
            // person.
            List<Long> attPersonIds = dys.stream().filter(Objects::nonNull).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson")).collect(Collectors.toList());
            //查询人员的其它信息
            Map<Long, AttendPersonOtherInfo> otherInfoMap = AttendPersonServiceImpl.getInstance().batchQueryAttPersonOtherInfoByPersonIds(attPersonIds);
            // If no person has other info, no row is changed.
            if(otherInfoMap!=null && otherInfoMap.size()>0){
                //为qtfirsteffectdate列赋值
                for (Map<Integer, Map<String, Object>> tplDataRow : tplDataRows) {
                    //获取档案number
                    String number = tplDataRow.values().stream().filter(map1->"number".equals(map1.get("key"))).map(map1->String.valueOf(map1.get("val"))).findFirst().orElse(null);
                    Long attPersonId = fileNumberToAttPersonIdMap.get(number);
                    AttendPersonOtherInfo attendPersonOtherInfo = otherInfoMap.get(attPersonId);
                    if (attendPersonOtherInfo == null) {
                        continue;
                    }
                    for (Map.Entry<Integer, Map<String, Object>> next : tplDataRow.entrySet()) {
                        Map<String, Object> map = next.getValue();
                        if ("qtfirsteffectdate".equals(map.get("key"))) {
                            Date qtFirstEffectDate = attendPersonOtherInfo.getQtFirstEffectDate();
                            // A missing date leaves the cell as exported; a present one is written
                            // as a four-digit year, two-digit month and two-digit day joined by
                            // hyphens.
                            if (qtFirstEffectDate != null) {
                                map.put("val", HRDateTimeUtils.format(attendPersonOtherInfo.getQtFirstEffectDate(),"yyyy-MM-dd"));
                            }
                        }
                    }
                }

            }
        }

    }
}
