/*
 * Drives a trip plan edit form around its travel rule field "triprule". registerListener hooks
 * this class into that field's lookup so that no rule can be picked while the effective date
 * "bsed" is empty. afterBindData makes the rule mandatory when the form opens with option
 * "insertdata_his". propertyChanged turns the requirement on or off as "setruleway" changes.
 * beforeDoOperation blocks save-like operations that lack a manually chosen rule, and blocks any
 * operation whose rule fails the effective-date check.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.utils.AttPlanUtils;

public class TripPlanPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // Only the "triprule" lookup is registered, so beforeF7Select below handles that field
        // alone.
        BasedataEdit tripruleCtrl = this.getView().getControl("triprule");
        tripruleCtrl.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 添加方式为历史数据插入时出差规则必填
        String addVision = (String) this.getView().getFormShowParameter().getCustomParam("option");
        if (HRStringUtils.equals("insertdata_his", addVision)) {
            ((BasedataEdit) this.getView().getControl("triprule")).setMustInput(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // With an empty change set there is no new value to read at index 0, so nothing is done.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        // 看是不是规则方式字段变化
        if ("setruleway".equals(args.getProperty().getName())) {
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            // Any value other than "2", null included, counts as non-engine and makes "triprule"
            // mandatory.
            boolean isEngineSetWay = "2".equals(newValue);
            ((BasedataEdit) this.getView().getControl("triprule")).setMustInput(!isEngineSetWay);
            if (isEngineSetWay) {
                // In engine mode the field is cleared so an earlier manual choice is not kept with
                // the record.
                this.getModel().setValue("triprule",null);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only these operation keys get the missing-rule check; every other key skips straight to
        // the date check below.
        switch (operateKey) {
        case "save":
        case "submit":
        case "saveandnew":
        case "submitandaudit":
        case "confirmchange":
        case "confirmchangenoaudit":
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // 如果是规则方式是手动选择，但是规则是空的，提示“请按要求填写"出差规则"。”
            if (HRStringUtils.equals("1", dataEntity.getString("setruleway")) && dataEntity.get("triprule") == null){
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“出差规则”。",
                        "TripPlanPlugin_0"));
                args.setCancel(true);
                return;
            }
        }
        // Sits outside the switch, so it runs for every operation key that reaches this point, not
        // only the save-like ones.
        if (!AttPlanUtils.validateBesd(this.getModel().getDataEntity(), null, "triprule")) {
            this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("规则最早生效时间应早于或等于生效日期。",
                    "VacationPlanPlugin_2"));
            args.setCancel(true);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 生效日期为空时提示并取消选择
        if (this.getModel().getValue("bsed") == null) {
            this.getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            // Cancelling stops the lookup list from opening until "bsed" is filled.
            beforeF7SelectEvent.setCancel(true);
        }
    }
}
