/*
 * Customizes batch import of rows tied to attendance files. It forces batched processing with a
 * size read from a project parameter and locks two extra radio fields. Before saving, it fills
 * each row's organization from the matching current attendance file, and for some forms the date
 * range too. beforeSave first gathers the file numbers of the whole batch, queries those files
 * once and indexes them by number. It then walks the rows again and fills only the rows that found
 * a file.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.constants.AttFileConstants;

/**
 * @Description: 档案调动信息导入插件
 */
public class AttFileScheduleImportPlugin extends BatchImportPlugin {
    /**
     * 每批处理条数，默认1000
     */
    private static final int IMP_BATCH_SIZE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtp.attfile.schdule.batchImportSize", 1000);


    @Override
    public List<String> getDefaultLockUIs() {
        // The two radio field keys are appended after whatever the parent already locks, so the
        // parent's entries stay in the returned list.
        List<String> lockList = Lists.newArrayListWithExpectedSize(2);
        lockList.add("radiofield1");
        lockList.add("radiofield2");
        List<String> defaultLockUIs = super.getDefaultLockUIs();
        defaultLockUIs.addAll(lockList);
        return defaultLockUIs;
    }

    /**
     * 开启分批导入
     */
    protected boolean isForceBatch() {
        // Always true; getBatchImportSize below supplies the number of rows per batch.
        return true;
    }

    /**
     * 每批处理条数
     */
    protected int getBatchImportSize() {
        // The value comes from the static field, read once when the class loads from a project
        // parameter, with 1000 passed as the fallback.
        return IMP_BATCH_SIZE;
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        // Each row must carry attfileid as a JSON object with a number. The set drops repeated
        // numbers, so the query below asks for each file once per batch.
        Set<String> attFileNumberSet = billdatas.stream().map(
            importBillData -> String.valueOf(
                ((JSONObject)importBillData.getData().get("attfileid")).get("number")
            )
        ).collect(Collectors.toSet());
        // The query is limited to the collected numbers, current versions only, usable status "0"
        // or "-1", and only the listed fields, which include the org number used further down.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetFileNumber(attFileNumberSet);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        attFileQueryParam.setProperties("usablestatus, number, startdate, enddate, org.number");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // If two returned files share a number, the merge function keeps the first one instead of
        // letting toMap throw on the duplicate key.
        Map<String, DynamicObject> map =
            attFileDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (a, b) -> a));
        for (ImportBillData billdata : billdatas) {
            String number = String.valueOf(
                ((JSONObject)billdata.getData().get("attfileid")).get("number")
            );
            DynamicObject attFileDy = map.get(number);
            // Rows whose number matched no file are skipped and keep whatever org and dates they
            // came with.
            if (attFileDy != null) {
                JSONObject data = billdata.getData();
                // 考勤特有的导入页面，自动填充时间范围
                String billFormId = getBillFormId();
                // Only forms in TIME_HIS_PAGE_SET get bsed and bsled overwritten with the file's
                // start and end dates; other forms keep the imported values.
                if(AttFileConstants.TIME_HIS_PAGE_SET.contains(billFormId)){
                    data.put("bsed", attFileDy.getDate("startdate"));
                    data.put("bsled", attFileDy.getDate("enddate"));
                }
                // 自动填充档案所属组织
                Map<Object, Object> orgMap = Maps.newHashMapWithExpectedSize(16);
                // The org value is built as a small map naming the lookup property "number" and
                // the file's org number, replacing any org given in the row.
                orgMap.put("importprop", "number");
                orgMap.put("number", attFileDy.getString("org.number"));
                data.put("org", orgMap);
            }
        }
    }
}
