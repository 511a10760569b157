/*
 * Keeps the plan's rule-way and rule-type fields in step, and controls the "rule" base-data field
 * against the plan's effective date "bsed". Before binding, the stored ruletype is copied into
 * setruleway. After binding, "rule" is made required unless the type is "2", and it is cleared
 * when the way is "2". Later changes to setruleway are written back into ruletype. A change to
 * bsed queries wtp_supplerule and clears "rule" when none of its versions qualify. The F7 picker
 * for "rule" stays closed until bsed is filled, and is then filtered on firstbsed.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * 补签方案表单插件
 *
 */
public class SupplePlanEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    //补签规则帮助类
    private static final HRBaseServiceHelper RULEHELPER = new HRBaseServiceHelper("wtp_supplerule");

    /**
     * Only the "rule" control is registered, so it is the only field whose picker reaches
     * beforeF7Select below.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit ruleEdit = this.getControl("rule");
        //给补签规则字段注册F7选择监听
        ruleEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        //设置补签方式与规则类型一致
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String ruleType = dataEntity.getString("ruletype");
        // The way field mirrors the stored type, so the form opens showing the way that matches
        // the saved rule type.
        this.getModel().setValue("setruleway", ruleType);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String ruleType = dataEntity.getString("ruletype");
        //设置补签规则是否必录
        setMustInput(ruleType);

        String setRuleWay = dataEntity.getString("setruleway");
        // Way "2" makes the rule optional, so any rule left over from before is dropped rather
        // than kept hidden in the data.
        if ("2".equals(setRuleWay)) {
            this.getModel().setValue("rule", null);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        //操作成功后，更新新增、编辑界面的视图
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().updateView("flexpanelap");
        }


    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Events without changes are ignored, so changeSet[0] below is always present.
        if (changeSet == null || changeSet.length <= 0) {
            return;
        }
        if ("setruleway".equals(propName)) {
            //监听补签方式，修改补签规则是否必录同时自动带出补签规则类型值
            String newValue = (String) changeSet[0].getNewValue();
            setMustInput(newValue);
            // Writing the way back into ruletype keeps both fields equal, so afterBindData and the
            // bsed branch read the same code.
            this.getModel().setValue("ruletype", newValue);
        } else if ("bsed".equals(propName)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String ruleType = dataEntity.getString("ruletype");
            //表单补签规则类型在监听到补签生效日期变更时，如果为表单补签规则，则不存在前端清值的时机
            if ("2".equals(ruleType)){
                return;
            }
            DynamicObject ruleDy = dataEntity.getDynamicObject("rule");
            if(ruleDy==null){
                return;
            }
            Date bsed = dataEntity.getDate("bsed");
            //根据补签方案中的补签规则（单据状态为生效或维护态）、补签生效日期判断补签规则是否存在当前生效日期的版本
            QFilter qFilter = new QFilter("datastatus", "in", Lists.newArrayList("0", "1"));
            qFilter.and(new QFilter("boid", "=", ruleDy.getLong("id")));
            qFilter.and(new QFilter("bsed", "<=", bsed));
            // Only whether any row comes back matters; the selected fields are never read.
            DynamicObject[] query = RULEHELPER.query(WTCStringUtils.joinOnComma("bsed","datastatus"), qFilter.toArray());
            //如果不存在当前生效日期下的版本数据
            if (query == null || query.length == 0) {
                //清空当前的补签规则字段数据
                getModel().setValue("rule", null);
            }

        }
    }

    /**
     * 控制补签规则字段是否必录
     *
     * @param ruleType 补签方式
     */
    private void setMustInput(String ruleType) {
        BasedataEdit ruleEdit = this.getControl("rule");
        // Any value other than "2", including null, makes the rule required.
        ruleEdit.setMustInput(!"2".equals(ruleType));

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        //补签规则
        if ("rule".equals(propName)) {
            Date bsed = getModel().getDataEntity().getDate("bsed");
            // The picker is cancelled with a tip, because the date filter below needs bsed.
            if (bsed == null) {//未填写生效日期时  弹出提示信息
                this.getView().showTipNotification(SuppleKDString.pleaseInputBsed());
                beforeF7SelectEvent.setCancel(true);//取消F7选择
            } else {//补签规则首次生效日期要小于等于方案的生效日期
                // Only rules whose first effective date is on or before the plan's date are
                // offered.
                QFilter qFilter = new QFilter("firstbsed", "<=", bsed);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }

        }
    }

}
