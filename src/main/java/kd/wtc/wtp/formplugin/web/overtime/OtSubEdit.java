/*
 * Drives the overtime deduction edit form, where the deduction type in subtype decides which
 * numeric fields are required and whether the entryentity time-slot rows are kept, created or
 * cleared. propertyChanged reacts to edits of the type, the selection, the times and the numbers.
 * It range-checks the numbers and validates each slot's start and end against the other slots
 * through OtSubService. Before an operation runs, beforeDoOperation fills empty numeric fields
 * with zero, requires both times of a single fixed-period slot, caps slots at ten and refuses to
 * delete every slot. Two instance flags, changeNum and changeBySys, are shared between handlers
 * and skip their checks while set.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.overtime.OtSubService;
import kd.wtc.wtp.business.overtime.WTPTipsEnum;

/**
 * 抵扣编辑页面插件
 */
public class OtSubEdit extends HRDataBaseEdit {

    /**
     * Operation keys on which a fixed-period slot must have both times. saveandnew and
     * confirmchange are not among them, though they still get the zero-fill in beforeDoOperation.
     */
    private static final Set<String> SAVE_MODIFY_OP = Sets.newHashSet("save", "submit", "submitandaudit");

    /**
     * Set just before handleSubTimeChange runs, so the -1 values that handler writes back into
     * starttime and endtime do not start it again.
     */
    private Boolean changeBySys = Boolean.FALSE;

    /**
     * While true, the range checks for satisfyhours, deducthours, fixtimes and destimes are
     * skipped. The type and selectsub handlers set it before clearing those fields, and each range
     * check sets it before running.
     */
    private boolean changeNum = false;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        AbstractOperate operate = (AbstractOperate) args.getSource();

        // 非查看状态下提交或审核时，将是否直接提交参数置为false
        if (Arrays.asList("submit", "audit").contains(operate.getOperateKey())
                && !(OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus()))) {
            operate.getOption().setVariableValue("param_is_submit_directly", "false");
        }

        // 基本按钮事件拦截：空的数值字段置为0
        if (Arrays.asList("submit","save","saveandnew","confirmchange").contains(operate.getOperateKey())){
            // Each null amount becomes 0 so the operation does not carry empty numerics; values
            // already entered, including 0, stay as they are.
            BigDecimal fixtimes = this.getModel().getDataEntity(true).getBigDecimal("fixtimes");
            BigDecimal destimes = this.getModel().getDataEntity(true).getBigDecimal("destimes");
            BigDecimal satisfyhours = this.getModel().getDataEntity(true).getBigDecimal("satisfyhours");
            BigDecimal deducthours = this.getModel().getDataEntity(true).getBigDecimal("deducthours");
            if (fixtimes == null){
                this.getModel().getDataEntity(true).set("fixtimes",0L);
            }
            if (destimes == null){
                this.getModel().getDataEntity(true).set("destimes",0L);
            }
            if (satisfyhours == null){
                this.getModel().getDataEntity(true).set("satisfyhours",0L);
            }
            if (deducthours == null){
                this.getModel().getDataEntity(true).set("deducthours",0L);
            }
        }


        // The entry checks run after the zero-fill. Either may cancel through args, and both run
        // even if the first already cancelled.
        checkSaveAndModifyEntry(args, operate);
        checkDeleteAndNewEntryRow(args, operate);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // An event without changes is ignored; otherwise only the first change's new value is
        // examined.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        Object val = args.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "subtype":
                handleDataByChangeSubType(args);
                break;
            case "selectsub":
                // changeNum is raised before destimes is cleared, so the clearing skips its range
                // check. destimes then becomes required only when selectsub is "1".
                changeNum = true;
                this.getModel().setValue("destimes", null);
                ((FieldEdit) getView().getControl("destimes")).setMustInput("1".equals(this.getModel().getValue("selectsub")));
                break;
            case "endtime":
            case "starttime":
                if (!changeBySys) {
                    changeBySys = Boolean.TRUE;
                    handleSubTimeChange(args);
                }
                break;
            case "satisfyhours":
            case "deducthours":
                if (val != null && !changeNum) {
                    changeNum = true;
                    // The value is converted through its string form and checked against 0 to 24,
                    // so an entry of 30 falls outside. fixtimes below uses 0 to 9999 and destimes
                    // 0 to 999.
                    WTCFormUtils.showIllegalNumTipAndClean(getView(), propertyName, new BigDecimal("0"),
                            new BigDecimal("24"), false, true, new BigDecimal(val + ""));
                }
                break;
            case "fixtimes":
                if (val != null && !changeNum) {
                    changeNum = true;
                    WTCFormUtils.showIllegalNumTipAndClean(getView(), propertyName, new BigDecimal("0"),
                            new BigDecimal("9999"), false, true, new BigDecimal(val + ""));
                }
                break;
            case "destimes":
                if (val != null && !changeNum) {
                    changeNum = true;
                    WTCFormUtils.showIllegalNumTipAndClean(getView(), propertyName, new BigDecimal("0"),
                            new BigDecimal("999"), false, true, new BigDecimal(val + ""));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Restores the required flags from the saved subtype when the form loads. D requires
        // satisfyhours and deducthours, and the rest-period type requires selectsub, plus destimes
        // when selectsub is "1". The fixed-duration type requires fixtimes.
        String subType = this.getModel().getDataEntity().getString("subtype");
        // 抵扣类型为D时必填
        if ("D".equals(subType)) {
            ((FieldEdit) getView().getControl("satisfyhours")).setMustInput(true);
            ((FieldEdit) getView().getControl("deducthours")).setMustInput(true);
        }
        ((FieldEdit) getView().getControl("selectsub")).setMustInput(WTPTipsEnum.DEDUCTION_RESTRERIOD.getType().equals(subType));
        ((FieldEdit) getView().getControl("fixtimes")).setMustInput(WTPTipsEnum.DEDUCTION_FIXED_DURATION.getType().equals(subType));
        ((FieldEdit) getView().getControl("destimes")).setMustInput(WTPTipsEnum.DEDUCTION_RESTRERIOD.getType().equals(subType) && "1".equals(this.getModel().getValue("selectsub")) );
        // 面板默认展开
        Container attPolicyFlex = this.getView().getControl("flexpanelap");
        attPolicyFlex.setCollapse(false);
    }

    /**
     * 根据抵扣类型设置满足时长、扣除时长是否必录
     *
     */
    private void dealFixTimesChange() {
        // Unlike afterBindData, this sets both flags to false for any type other than D, so
        // switching away from D drops the requirement.
        String subType = this.getModel().getDataEntity().getString("subtype");
        // 抵扣类型为D时必填
        ((FieldEdit) getView().getControl("satisfyhours")).setMustInput("D".equals(subType));
        ((FieldEdit) getView().getControl("deducthours")).setMustInput("D".equals(subType));
    }

    /**
     * 根据抵扣类型不同，展示至少单据体数量
     *
     * @param changedArgs 改变参数
     */
    private void handleDataByChangeSubType(PropertyChangedArgs changedArgs) {
        // Raised first, so the four fields cleared below skip their range checks.
        changeNum = true;
        // 单据体先删除
        cleanEntry();
        // 数值字段值置为空
        this.getModel().setValue("fixtimes", null);
        this.getModel().setValue("destimes", null);
        this.getModel().setValue("satisfyhours", null);
        this.getModel().setValue("deducthours",null);
        // 根据条件进行分录展示
        String type = (String) changedArgs.getChangeSet()[0].getNewValue();
        // Only the fixed-period type starts with one blank slot, which the save check later
        // requires to have both times.
        WTPTipsEnum enumByType = WTPTipsEnum.getEnumByType(type);
        if (enumByType == WTPTipsEnum.DEDUCTION_FIXED_PERIOD_TIME) {
            this.getModel().createNewEntryRow("entryentity");
        }
        ((FieldEdit) getView().getControl("selectsub")).setMustInput(WTPTipsEnum.DEDUCTION_RESTRERIOD.getType().equals(type));
        ((FieldEdit) getView().getControl("destimes")).setMustInput(WTPTipsEnum.DEDUCTION_RESTRERIOD.getType().equals(type) && "1".equals(this.getModel().getValue("selectsub")));
        ((FieldEdit) getView().getControl("fixtimes")).setMustInput(WTPTipsEnum.DEDUCTION_FIXED_DURATION.getType().equals(type));

        // Runs last, so satisfyhours and deducthours follow the subtype the model now holds.
        dealFixTimesChange();
    }

    /**
     * 切换抵扣类型时，清除单据体数据
     */
    private void cleanEntry() {
        // Reads subtype from the model: type E keeps its rows, and every other type has its rows
        // deleted when there are any.
        String type = this.getModel().getDataEntity().getString("subtype");
        if (!"E".equals(type) && !this.getModel().getEntryEntity("entryentity").isEmpty()) {
            this.getModel().deleteEntryData("entryentity");
        }
    }

    /**
     * 处理时间变更
     *
     * @param propertyChangedArgs
     */
    private void handleSubTimeChange(PropertyChangedArgs propertyChangedArgs) {
        // Validates the edited row, found by the row index of the first change, in two steps: the
        // end must not be before the start, then it must not overlap other rows. Either failure
        // writes -1 back to both times and shows a tip.
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
        int index = propertyChangedArgs.getChangeSet()[0].getRowIndex();
        // 1.首先校验开始时间和结束时间的大小关系，结束时间不能早于开始时间
        if (!OtSubService.checkEachEntryRowStartAndEndTime(collection, index)) {
            this.getView().showTipNotification(ResManager.loadKDString("结束时间不能早于开始时间。", "OtSubEdit_0",
                    "wtc-wtp-formplugin", new Object[0]));
            // Returns here, so the overlap check never runs on a row that was just reset.
            setOriValByIndex(index, "starttime", "endtime");
            return;
        }
        // 2.校验开始时间和结束时间不和当前其他时间段存在相交情况
        if (!OtSubService.checkNotRepeat(collection, index)) {
            setOriValByIndex(index, "starttime", "endtime");
            this.getView().showTipNotification(ResManager.loadKDString("与现有时间段重叠，请重新选择。", "OtSubEdit_1",
                    "wtc-wtp-formplugin", new Object[0]));
        }
    }

    /**
     * 清空相应的index中指定字段的值
     * @param index
     * @param keys
     */
    private void cleanEntryByIndex(int index, String... keys) {
        for (String key : keys) {
            this.getModel().setValue(key, null, index);
        }
    }

    /**
     * 恢复刚开始的值
     * @param index
     * @param keys
     */
    private void setOriValByIndex(int index,  String... keys) {
        // -1 marks a time as unset; checkSaveAndModifyEntry blocks saving a single slot that still
        // holds it.
        for (String key : keys) {
            this.getModel().setValue(key, -1, index);
        }
    }



    /**
     * 保存或修改单据之前，校验字段录入情况是否满足
     *
     * @param args
     * @param operate
     */
    private void checkSaveAndModifyEntry(BeforeDoOperationEventArgs args, AbstractOperate operate) {
        String opKey = operate.getOperateKey();
        if (SAVE_MODIFY_OP.contains(opKey)) {
            boolean passCheck = true;
            String tip = "";
            String type = (String) this.getModel().getValue("subtype");
            WTPTipsEnum enumByType = WTPTipsEnum.getEnumByType(type);
            if (enumByType == WTPTipsEnum.DEDUCTION_FIXED_PERIOD_TIME) {
                DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
                // Only a fixed-period form with exactly one slot is checked: that slot needs both
                // times, so a starttime of -1 cancels the save with a tip.
                if (entry.size() == 1 && (entry.get(0).getInt("starttime") == -1 ||
                        entry.get(0).getInt("endtime") == -1)) {
                    passCheck = false;
                    tip = ResManager.loadKDString("开始时间与结束时间不能为空。", "OtSubEdit_3",
                            "wtc-wtp-formplugin", new Object[0]);
                }
            }

            if (!passCheck) {
                this.getView().showTipNotification(tip);
                args.setCancel(true);
            }
        }
    }

    /**
     * 判断当前操作是否为删除或者新增分录，如果是，则根据相应的情况进行相应的操作
     *
     * @param args
     * @param operate
     */
    private void checkDeleteAndNewEntryRow(BeforeDoOperationEventArgs args, AbstractOperate operate) {
        String tip;
        String entryentity;
        // Routes new-row and delete-row operations to their limits; all other keys pass.
        switch (operate.getOperateKey()) {
            case "newentry":
                // 新增分录时，分录不能超过10行
                entryentity = "entryentity";
                tip = ResManager.loadKDString("最多只允许新增10条分录数据。", "OtSubEdit_5", "wtc-wtp-formplugin", new Object[0]);
                checkEntryRow(args, entryentity, tip);
                break;
            case "deleteentry":
                // 最少需要保留一条时段
                entryentity = "entryentity";
                checkDeleteRow(args, entryentity, ResManager.loadKDString("最少需要保留一条时段。", "OtSubEdit_7",
                        "wtc-wtp-formplugin", new Object[0]));
                break;
            default:
                break;
        }
    }

    /**
     * 分录校验
     *
     * @param args         操作参数
     * @param entryentity  单据体标识
     * @param tip          弹出提示
     */
    private void checkEntryRow(BeforeDoOperationEventArgs args, String entryentity, String tip) {
        DynamicObjectCollection fixTime = this.getModel().getEntryEntity(entryentity);
            // Cancels at exactly 10 rows, so the grid can grow from 9 to 10 but not to 11.
            if (fixTime.size() == 10) {
                this.getView().showTipNotification(tip);
                args.setCancel(true);
            }
    }

    /**
     * 删除行时的校验
     *
     * @param args         操作参数
     * @param entryEntity  单据体标识
     * @param tip          弹出提示
     */
    public void checkDeleteRow(BeforeDoOperationEventArgs args, String entryEntity, String tip) {
        DynamicObjectCollection fixTime = this.getModel().getEntryEntity(entryEntity);
        EntryGrid entryGrid = getView().getControl(entryEntity);
        int[] selectRows = entryGrid.getSelectRows();
            // Cancels when the selection covers every row, such as 3 of 3 selected. Selecting 2 of
            // 3 lets the delete go on and leaves at least one slot.
            if (fixTime.size() == selectRows.length) {
                this.getView().showTipNotification(tip);
                args.setCancel(true);
                return;
            }
    }

}
