/*
 * Backs the result dialog of an increase/decrease rule condition. Before binding, it fills the
 * model from custom parameters set by the opener: create org, the "new" flag, the trigger type and
 * prefilled result data. Trigger type "D" shows the period pair (priodresultrel, priodresultvalue)
 * and hides the ordinary pair and label. Edits to the period pair are mirrored into resultrel and
 * resultvalue, so those two fields hold the result in either mode. A lock on the rules dialog two
 * levels up makes the form read-only. The delete and copy operations hand an "op" map to the
 * parent and close the dialog.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;

/**
 * 增减维度的结果
 */
public class IncDecConfResultPlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants, BeforeF7SelectListener {
    // 加减项规则业务服务
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();
    private static final String CURDAYLABELAP = "curdaylabelap";
    private static final String PRIODRESULTVALUE = "priodresultvalue";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The org id arrives as a string and is parsed to a long, so a non-numeric value throws
        // NumberFormatException; an empty value leaves createorg untouched.
        String createOrg = (String) formShowParameter.getCustomParam("createorg");
        if (HRStringUtils.isNotEmpty(createOrg)) {
            getModel().setValue("createorg", Long.parseLong(createOrg));
        }
        // 新增不显示删除按钮
        String newJson = (String) getView().getFormShowParameter().getCustomParam("new");
        // Only the presence of "new" matters; its content is never read.
        if (newJson != null) {
            getView().setVisible(Boolean.FALSE, "delete");
        }
        String triggerType = (String) getView().getFormShowParameter().getCustomParam("triggertype");
        // Any trigger type other than "D" selects the ordinary result fields.
        boolean isPriod = HRStringUtils.equals("D", triggerType);
        getView().setVisible(isPriod, "priodresultrel", PRIODRESULTVALUE);
        getView().setVisible(!isPriod, "resultrel", "resultvalue", CURDAYLABELAP);

        // The prefilled data must be a fastjson JSONObject with keys resultitem, resultrel and
        // resultvalue; absent keys are set as null.
        JSONObject data = (JSONObject) getView().getFormShowParameter().getCustomParam("data");
        if (data != null) {
            IDataModel model = getModel();
            model.setValue("resultitem", data.get("resultitem"));
            model.setValue("resultrel", data.get("resultrel"));
            // In period mode the same stored relation and value are also written into the period
            // pair, because those are the only visible result fields then.
            if (isPriod) {
                model.setValue("priodresultrel", data.get("resultrel"));
                model.setValue("priodresultvalue", data.get("resultvalue"));
            }
            // resultvalue is filled in both modes, so the ordinary field keeps the stored value
            // even while it is hidden.
            model.setValue("resultvalue", data.get("resultvalue"));
        }
        /* 历史记录处理 */
        IFormView condView = getView().getParentView(); // 条件消息弹窗
        // If either ancestor view is missing, the lock check is skipped and the form stays
        // editable.
        if (condView != null) {
            IFormView confView = condView.getParentView(); // 加减项规则弹窗
            if (confView != null) {
                boolean lock = WTCHisService.isLock(confView);
                if (lock) {
                    getView().setVisible(Boolean.FALSE, "delete", "copy");
                    // The period pair is disabled together with the ordinary pair, so a locked
                    // rule cannot be edited in either mode.
                    getView().setEnable(Boolean.FALSE, new String[]{"resultitem", "resultrel", "priodresultrel", "resultvalue", "priodresultvalue"});
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        super.propertyChanged(ee);
        String key = ee.getProperty().getName();
        // Mirroring keeps resultrel and resultvalue current when only the period fields are shown;
        // for example, choosing a relation in priodresultrel writes the same value into resultrel.
        if (HRStringUtils.equals("priodresultrel", key)) {
            getModel().setValue("resultrel", getModel().getValue("priodresultrel"));
        } else if (HRStringUtils.equals(PRIODRESULTVALUE, key)) {
            getModel().setValue("resultvalue", getModel().getValue(PRIODRESULTVALUE));
        }
    }

    @Override
    public void registerListener(EventObject eventobject) {
        super.registerListener(eventobject);
        // Only resultitem gets the selection filter, and only when the form contains that control.
        BasedataEdit attItem = this.getView().getControl("resultitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeBindData(beforeF7SelectEvent);
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("resultitem", key)) {
            // The service receives the view so it can build the item filter from this form's
            // context.
            COMMON_SERVICE.beforeF7SelectOfResult(beforeF7SelectEvent, this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = getView().getParentView();
        // With no parent view there is nobody to receive a result, so operations end here.
        if (parentView == null) {
            return;
        }
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // The map sent back carries only "op"; the parent decides what a delete or copy means.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        switch (operateKey) {
            case "delete":
                resultMap.put("op", "delete");
                getView().returnDataToParent(resultMap);
                getView().close();
                break;
            case "copy":
                boolean check = COMMON_SERVICE.beforeCopy(getView(), "resultcache");
                // If the service rejects the copy for "resultcache", the dialog stays open and
                // nothing is returned.
                if (!check) {
                    return;
                }
                resultMap.put("op", "copy");
                getView().returnDataToParent(resultMap);
                getView().close();
                break;
            default:
                break;
        }
    }
}
