/*
 * Hooks into the HR import framework to batch-update attendance file sub-table records through
 * entities whose ids end in _dg. Before validation and before the save or submit operation, it
 * maps the _dg identifiers back to the standard ones and resets base schedule dates. After
 * entities load, it drops batches of _dg entities that belong to non-time-historical sub-tables.
 * It also keeps only audited referenced base data, adjusts export header fields, hides template
 * selection and sets throughput limits from project parameters.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案子表批量修改导入插件类
 */
public class AttFileScheduleImportUpdatePlugin extends HRDataBaseList implements HRImportPlugin {
    private static final Log LOG = LogFactory.getLog(AttFileScheduleImportUpdatePlugin.class);

    // 项目参数key
    private static final String FILE_SCHEDULE_CALL_OP_STAND_EXPENSE = "file_schedule_callopstandexpense";
    private static final String FILE_SCHEDULE_CUS_VALIDATE_BATCH_SIZE = "file_schedule_cusvalidatebatchsize";
    private static final String FILE_SCHEDULE_ENABLE_SEQUENCE_INSTORE = "file_schedule_enablesequenceinstore";
    private static final String FILE_SCHEDULE_CUS_QUEUE_SIZ = "file_schedule_cus_queue_siz";

    @Override
    public void beforeValidate(BeforeValidateEventArgs beforeValidateEventArgs) {

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleImportUpdatePlugin.beforeValidate start ...");
        }

        // 重置operationKey，将_dg的标识给还原
        AttFileHelper.resetImportOpAndScheduleOrgID(beforeValidateEventArgs.getBillDatas());

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleImportUpdatePlugin.beforeValidate end ...");
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs beforeCallOperationEventArgs) {

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleImportUpdatePlugin.beforeCallOperation start ...");
        }

        // 重置_dg子表导入时的submit或save操作为标准版
        Map<String, String> submitOPs = beforeCallOperationEventArgs.getSubmitOPs();
        // The submit operation map is changed in place, and the framework uses it after this hook
        // returns.
        AttFileHelper.resetSubmitOPs(submitOPs, "_dg");

        // 重置子表导入保存数据基准考勤组的日期
        AttFileHelper.resetBaseScheduleDate(beforeCallOperationEventArgs.getDynamicObjects());

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleImportUpdatePlugin.beforeCallOperation end ...");
        }
    }

    /**
     * Decides per batch by the entity name of the batch's first object and removes whole batches;
     * null or empty batches are always kept. A batch is removed when its entity is the _dg entity
     * of a sub-table that is not time-historical, so for page id p with isTimeHis false, batches
     * of p_dg are removed.
     */
    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs afterLoadEntityEventArgs) {
        // 移除非时序子表对应的_dg实体数据
        Iterator<DynamicObject[]> iterator = afterLoadEntityEventArgs.getListDys().iterator();
        while (iterator.hasNext()) {
            DynamicObject[] dys = iterator.next();
            if (dys != null && dys.length > 0) {
                String mainEntityId = dys[0].getDataEntityType().getName();
                AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
                for (AttFileScheduleEnum value : values) {
                    if (value.isTimeHis()) {
                        continue;
                    }
                    if ((value.getPageId() + "_dg").equals(mainEntityId)){
                        // Removal goes through the iterator, so the list can shrink while it is
                        // being walked without a ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs afterQueryRefBdEventArgs) {
        // 过滤掉未审核的基础资料数据
        afterQueryRefBdEventArgs.setDatas(AttFileHelper.filterAuditedBaseData(afterQueryRefBdEventArgs.getDatas()));
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs beforeCreateHeaderColumnEventArgs) {

        List<ExportHeaderWriterFormat> headerWriterFormats = beforeCreateHeaderColumnEventArgs.getHeaderWriterFormats();
        // The header format list is changed in place for the _dg suffix before the header columns
        // are created.
        AttFileHelper.resetExportFields(headerWriterFormats, "_dg");
    }

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs afterCreateModelViewEventArgs) {
        // 关闭模板，导入导出界面界面导出配置按钮不可见
        afterCreateModelViewEventArgs.setEnableSelectModelView(false);
        afterCreateModelViewEventArgs.setEnableSelectModelItem(false);
    }

    /**
     * Each setting reads a project parameter with a default: 30000 for operation cost, true for
     * in-store sequencing, 1/2 for validation batch size and 1000 for queue size. A value is
     * applied only when it is usable.
     */
    @Override
    public void afterInitContext(AfterInitContextArgs afterInitContextArgs) {
        int callOpStandExpenseValue = WTCAppContextHelper.getProjectParams().getIntValue(FILE_SCHEDULE_CALL_OP_STAND_EXPENSE, 30000);
        // A configured 0 leaves the framework's own value in place. With nothing configured, the
        // 30000 default is applied.
        if (callOpStandExpenseValue != 0){
            afterInitContextArgs.setCallopStandExpense(callOpStandExpenseValue);
        }

        Boolean booleanEnableSequenceInStore = WTCAppContextHelper.getProjectParams().getBoolean(FILE_SCHEDULE_ENABLE_SEQUENCE_INSTORE, Boolean.TRUE);
        // A null flag from the project parameters leaves the framework's setting unchanged.
        if (booleanEnableSequenceInStore != null){
            afterInitContextArgs.setEnableSequenceInstore(booleanEnableSequenceInStore);
        }

        String stringCusValidateBatchSize = WTCAppContextHelper.getProjectParams().getString(FILE_SCHEDULE_CUS_VALIDATE_BATCH_SIZE, "1/2");
        // Empty strings for the batch size or the queue size leave the framework's settings
        // unchanged.
        if (WTCStringUtils.isNotEmpty(stringCusValidateBatchSize)){
            afterInitContextArgs.setCusValidateBatchSize(stringCusValidateBatchSize);
        }

        String stringCusQueueSize = WTCAppContextHelper.getProjectParams().getString(FILE_SCHEDULE_CUS_QUEUE_SIZ, "1000");
        if (WTCStringUtils.isNotEmpty(stringCusQueueSize)){
            afterInitContextArgs.setCusQueueSize(stringCusQueueSize);
        }
    }
}
