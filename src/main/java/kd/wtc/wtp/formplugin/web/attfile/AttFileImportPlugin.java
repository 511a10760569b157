/*
 * Imports attendance files in forced batches, whose size comes from the project parameter
 * kd.wtc.wtp.attfile.batchImportSize and defaults to 1000. Before each save, it drops rows with no
 * person and rows whose person number already appeared earlier in the same list, logging an error
 * against the row's start index. It also adds two radio fields to the UI keys that the base import
 * locks.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.newhismodel.impt.HisBatchImportPlugin;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @描述 考勤档案导入插件
 */
public class AttFileImportPlugin extends HisBatchImportPlugin {

    /**
     * 每次保存批次大小
     */
    private static final int IMP_BATCH_SIZE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtp.attfile.batchImportSize", 1000);

    /**
     * 档案模型配置的锁定UI算法
     */
    @Override
    public List<String> getDefaultLockUIs() {
        List<String> lockList = Lists.newArrayListWithExpectedSize(2);
        lockList.add("radiofield1");
        lockList.add("radiofield2");
        // The two radio fields are appended to the list the parent returns, and that same list is
        // returned.
        List<String> defaultLockUIs = super.getDefaultLockUIs();
        defaultLockUIs.addAll(lockList);
        return defaultLockUIs;
    }

    /**
     * 在保存前过滤人员为空及人员重复的数据
     * @param billdatas 将导入数据转换成单据数据后的billdata集合
     * @param logger 用于接收错误日志，并提示给用户
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        //过滤重复数据
        if (CollectionUtils.isEmpty(billdatas)){
            return;
        }
        // Tracks person numbers seen only within the billdatas of this call.
        Set<String> numberSets = Sets.newHashSetWithExpectedSize(billdatas.size());
        Iterator<ImportBillData> iterator = billdatas.iterator();
        while (iterator.hasNext()){
            ImportBillData billData = iterator.next();
            JSONObject person = billData.getData().getJSONObject("person");
            if(person == null)
            {
                // 人员不能为空。
                log(billData.getStartRowIndex(), ResManager.loadKDString("人员不能为空。", "AttFileImportPlugin_0", "wtc-wtp-formplugin", new Object[0]), logger);
                // Rows are removed through the iterator, so the list can shrink while it is being
                // looped over without a ConcurrentModificationException.
                iterator.remove();
                continue;
            }
            // 获得编号
            String number = person.getString("number");
            // A row with an empty person number is kept and is not checked for duplicates.
            if(HRStringUtils.isNotEmpty(number)){
                // The first row with a number is kept and later ones are dropped; for example,
                // numbers A, B, A keep the first two rows and log an error on the third.
                if(numberSets.contains(number))
                {
                    // 新增导入人员不能重复。
                    log(billData.getStartRowIndex(), ResManager.loadKDString("新增导入人员不能重复。", "AttFileImportPlugin_1", "wtc-wtp-formplugin", new Object[0]), logger);
                    // 从集合中删除。
                    iterator.remove();
                }
                else{
                    // 将number加入到集合。
                    numberSets.add(number);
                }
            }
        }
    }

    /**
     * 日志记录处理，同一行已有日志时追加到该行的日志列表
     */
    private void log(int rowIndex, String errorMsg, ImportLogger logger) {
        Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();
        // A row that already has log entries gets the message appended to its existing list, which
        // is then stored back into the cache; otherwise the message goes through logger.log.
        if (logCache.get(rowIndex) != null) {
            logCache.get(rowIndex).add(new ImportLogger.ImportLog(errorMsg));
            logger.setLogCache(logCache);
        }else {
            logger.log(rowIndex, errorMsg);
        }
    }

    /**
     * 强制分批导入
     */
    @Override
    protected boolean isForceBatch(){
        // Batching is always on, so getBatchImportSize decides how many bills are saved together.
        return true;
    }

    /**
     * 每批导入的单据数量
     */
    @Override
    protected int getBatchImportSize() {
        return IMP_BATCH_SIZE;
    }
}
