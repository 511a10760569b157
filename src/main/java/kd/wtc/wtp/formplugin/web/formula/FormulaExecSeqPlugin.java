/*
 * Popup plugin that runs in one of two modes, chosen by the custom parameter "formType". In "msg"
 * mode it shows a read-only message. In any other mode, "adjustSeq" by default, it asks for a
 * target sequence. On the "ensure" operation, adjust mode checks the number against the caller's
 * minSeq and maxSeq, then hands back the custom parameters plus "movetoseq" and closes. Every
 * other mode returns the parameters as they are.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc: 执行序号调整弹窗插件
 */
public class FormulaExecSeqPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // A missing formType is treated as "adjustSeq".
        String formType = (String) customParams.getOrDefault("formType", "adjustSeq");
        if (HRStringUtils.equals("msg", formType)) {
            this.getView().setVisible(false, "movetoseq");
            this.getView().setVisible(true, "msg");
            // The sequence field is hidden, and it is also made optional below so it cannot block
            // "ensure".
            getModel().setValue("msg", customParams.getOrDefault("msg",""));
            ((FieldEdit) this.getView().getControl("movetoseq")).setMustInput(false);
        } else {
            this.getView().setVisible(true, "movetoseq");
            this.getView().setVisible(false, "msg");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation source is cast to FormOperate to read its operate key.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        //执行序号
        if ("ensure".equals(operateKey)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            String formType = (String) customParams.getOrDefault("formType", "adjustSeq");
            if (HRStringUtils.equals("adjustSeq", formType)) {
                int moveToSeq = this.getModel().getDataEntity().getInt("movetoseq");
                // A missing bound defaults to 0. If both are missing, the range is [0,0] and only
                // 0 is accepted.
                int minSeq = (int) customParams.getOrDefault("minSeq", 0);
                int maxSeq = (int) customParams.getOrDefault("maxSeq", 0);
                // Both bounds are inclusive. With minSeq 1 and maxSeq 5, a value of 5 is returned,
                // while 6 shows "[1,5]" and the popup stays open.
                if (moveToSeq >= minSeq && moveToSeq <= maxSeq) {
                    // The value is written into the same custom parameters map that goes back to
                    // the parent, so the caller gets its own inputs plus movetoseq.
                    customParams.put("movetoseq", this.getModel().getDataEntity().getInt("movetoseq"));
                    this.getView().returnDataToParent(customParams);
                    this.getView().close();
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("数值范围[{0},{1}]", "FormulaExecSeqPlugin_0", "wtc-wtp-formplugin", new Object[]{minSeq, maxSeq}));
                }
            } else {
                // In message mode, "ensure" just confirms and hands back the original parameters.
                this.getView().returnDataToParent(customParams);
                this.getView().close();
            }

        }
    }
}
