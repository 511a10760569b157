/*
 * Edits an attendance plan whose rule is either a base-data "attdencerule" or set by the rule
 * engine. "setruleway" switches between the two by showing or hiding the rule field, toggling
 * whether it is required, and clearing it. The rule picker is limited by the effective date
 * "bsed". A hyperlink in "attplanruleentry" opens the linked rule read-only in a new main tab.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.formplugin.web.attconfig.utils.AttConfigEditUtils;

/**
 * @description 考勤方案编辑页
 */
public class AttendPlanEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

    }
    /**
     * 出勤规则基础资料的F7监听
     */
    @Override
    public void registerListener(EventObject obj) {
        super.registerListener(obj);
        BasedataEdit basedataEdit =(BasedataEdit) getView().getControl("attdencerule");
        basedataEdit.addBeforeF7SelectListener(this);
        ((EntryGrid) getView().getControl("attplanruleentry")).addHyperClickListener(this);
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Opens the clicked row's "attdencerule" record with the "wtp_attendrule" form in
        // view-only status.
        if ("attdencerule".equals(event.getFieldName())) {
            Object id = getModel().getEntryEntity("attplanruleentry").get(event.getRowIndex())
                    .getDynamicObject("attdencerule").getPkValue();
            AttConfigEditUtils.showForm(getView(), "wtp_attendrule", id, ShowType.MainNewTabPage, OperationStatus.VIEW);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String name = args.getProperty().getName();
        // Events with an empty change set are ignored.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        /*
            考勤方案规则设置方式改变时，基础资料可见性和必录性变更，规则引擎设置方式隐藏且非必录
         */
        if ("setruleway".equals(name)) {
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            // Value "2" selects the rule-engine way. The base-data field is then hidden, made
            // optional and emptied; any other value shows it and makes it required again.
            boolean isEngineSetWay= HRStringUtils.equals("2", newValue);
            getView().setVisible(!isEngineSetWay,"attdencerule");
            ((FieldEdit)getView().getControl("attdencerule")).setMustInput(!isEngineSetWay);
            if(isEngineSetWay){
                getModel().setValue("attdencerule",null);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        Date besd = (Date) getModel().getValue("bsed");
        if (HRStringUtils.equals(name, "attdencerule")) {
            // Without "bsed" the picker is cancelled. Otherwise only rules whose first effective
            // date is on or before "bsed" are listed.
            if (besd == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "AttendPlanEdit_0", "wtc-wtp-formplugin"));
                event.setCancel(true);
            } else {
                //构建自定义过滤
                event.addCustomQFilter(new QFilter("firstbsed", "<=", besd));
            }
        }

    }
}
