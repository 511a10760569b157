/*
 * Backs the quota scheme edit form, where the setruleway field decides whether a rule must be
 * chosen. The stored "srw" value is copied into setruleway on bind and copied back before each
 * operation. A value of "1" makes rule mandatory, and any other value clears it. Under way "1",
 * save and submit-style operations are also cancelled when QTAttItemFilterUtils.checkFirstBSED
 * reports an error for the single "rule" control entry. The rule picker's filtering is left to
 * ExCommonViewService.
 */
package kd.wtc.wtp.formplugin.web.quota.scheme;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.constants.QTSchemeConstants;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;

/**
 * 定额方案编辑插件
 */
public class QTSchemeEdit extends HRDataBaseEdit implements BeforeF7SelectListener, QTSchemeConstants {

    /**
     * Holds one entry, the "rule" field with its localized label, which is the list checkFirstBSED
     * checks.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr = new QTAttItemFilterUtils.QTControlInfo[1];


    static {
        String name1 = ResManager.loadKDString("定额规则", "QTSchemeEdit_1", "wtc-wtp-formplugin", new Object[0]);;
        ctrlArr[0] = new QTAttItemFilterUtils.QTControlInfo("rule", name1);
    }

    @Override
    public void beforeBindData(EventObject ee) {
        super.beforeBindData(ee);
        // "srw" is the stored value and setruleway is the field the user edits; this copy sets the
        // editable field before display.
        Object srw = getModel().getValue("srw");
        getModel().setValue("setruleway", srw);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        final DynamicObject dataEntity = getModel().getDataEntity();
        // 确定设置规则方式
        String setRuleWayVal = dataEntity.getString("srw");
        // 控制编辑状态的联动
        ruleAreaLinkage(setRuleWayVal, getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        final DynamicObject dataEntity = getModel().getDataEntity();
        String prop = evt.getProperty().getName();
        if (StringUtils.equalsAny(prop, new String[]{"setruleway"})) {
            // 确定设置规则方式
            String setRuleWayVal = dataEntity.getString("setruleway");
            // 控制编辑状态的联动
            ruleAreaLinkage(setRuleWayVal, getView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The value is copied back only when non-empty, so clearing setruleway leaves the stored
        // srw unchanged.
        String setRuleWayVal = (String) getModel().getValue("setruleway");
        if (StringUtils.isNotEmpty(setRuleWayVal)) {
            getModel().setValue("srw", setRuleWayVal);
        }
        // The rule checks apply only when the rule setting way is "1".
        if ("1".equals(setRuleWayVal)) {
            Object value = getModel().getValue("rule");
            if (Objects.isNull(value)) {
                getView().showTipNotification(ResManager.loadKDString("请按要求填写“定额规则”。", "QTSchemeEdit_2", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // The source is cast to FormOperate before any type check, so it must be one. A
            // SaveAndNew wrapper reports its original key, so a wrapped "submit" still matches the
            // switch below.
            Object source = args.getSource();
            String operateKey = ((FormOperate) source).getOperateKey();
            if (source instanceof SaveAndNew) {
                SaveAndNew opSource = (SaveAndNew) source;
                operateKey = opSource.getOriOperateKey();
            }
            final DynamicObject dataEntity = getModel().getDataEntity();

            switch (operateKey) {
                case "save":
                case "saveandnew":
                case "submit":
                case "submitandaudit":
                case "confirmchange":
                case "confirmchangenoaudit":
                    // A null message means the check passed; otherwise the operation is cancelled
                    // and the message is shown.
                    String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                    if (errMsg != null) {
                        args.setCancel(true);
                        getView().showErrorNotification(errMsg);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Any way other than "1", including null, makes rule optional and discards a rule already
     * chosen.
     */
    private void ruleAreaLinkage(String setRuleWayVal, IFormView view) {
        BasedataEdit ruleCtrl = (BasedataEdit) view.getControl("rule");
        if ("1".equals(setRuleWayVal)) {
            ruleCtrl.setMustInput(true);
        } else {
            ruleCtrl.setMustInput(false);
            getModel().setValue("rule", null);
        }
    }

    @Override
    public void registerListener(EventObject eve) {
        super.registerListener(eve);
        BasedataEdit basedataEdit = (BasedataEdit) getView().getControl("rule");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey, "rule")) {
            // Only picks for the "rule" field are passed on, even though this listener is
            // registered on that control alone.
            ExCommonViewService.checkBeSdBeforeF7Select(getView(), beforeF7SelectEvent);
        }
    }
}
