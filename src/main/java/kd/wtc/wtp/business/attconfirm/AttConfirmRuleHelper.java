/*
 * Embeds a person filter page in an attendance confirm rule form to hold the rule's person range.
 * setPersonRange opens the child page, fills it with the conditions stored for the metadata number
 * and rule id, and caches the child page id under the caller's key. Both operation hooks read the
 * range back through that key. beforeDoOperation cancels a save or submit that has no condition
 * expressions, and afterDoOperation stores the range against the rule id once the operation
 * succeeds. So setPersonRange must run before either hook.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * 考勤确认规则（自动生成规则、消息推送规则）的人员范围：嵌入人员范围子页面，保存前校验，保存后按规则 id 记录
 */
public class AttConfirmRuleHelper {
    private static final AttConfirmRuleHelper INSTANCE = new AttConfirmRuleHelper();
    private static final String PERSON_FILTER_FORM = "wtbd_personfilter";
    private static final String PERSON_FILTER_CONFIG = "wtbd_perfilterconfig";
    private static final String CONDITION_KEY = "targetconditionap";
    private static final String CONTAINER_KEY = "flexperscope";
    /**
     * Only these operation keys are checked and stored by the two hooks; any other operation
     * passes through.
     */
    private static final List<String> SAVE_OPERATIONS = Arrays.asList("save", "submit", "submitandaudit");

    public static AttConfirmRuleHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 在人员范围容器中打开人员范围子页面，带出规则 id 已存的人员范围，子页面 id 记入页面缓存
     */
    public void setPersonRange(IFormView view, IDataModel model, IPageCache pageCache, String childPageIdKey,
                               String metaNumber, long id) {
        // The stored conditions are looked up by metadata number and rule id; with no stored row
        // the child page opens empty.
        DynamicObject config = new HRBaseServiceHelper(PERSON_FILTER_CONFIG).queryOne("conditions",
                new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", id)});
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PERSON_FILTER_FORM);
        // The child page opens in the same status as the rule form.
        parameter.setStatus(view.getFormShowParameter().getStatus());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(CONTAINER_KEY);
        view.showForm(parameter);
        // Both hooks find the child page only through this cached id.
        pageCache.put(childPageIdKey, parameter.getPageId());
        if (config != null) {
            TargetCondition condition = view.getView(parameter.getPageId()).getControl(CONDITION_KEY);
            condition.setValue(config.getString("conditions"));
        }
    }

    /**
     * 保存、提交前校验人员范围已填写
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args, IPageCache pageCache, IFormView view,
                                  String childPageIdKey) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (!SAVE_OPERATIONS.contains(operateKey)) {
            return;
        }
        String value = getCondition(pageCache, view, childPageIdKey);
        // An empty value counts as no condition; otherwise the JSON is parsed into a
        // RuleConditionInfo.
        RuleConditionInfo condition = HRStringUtils.isEmpty(value) ? null
                : WTCSerializationUtils.fromJsonString(value, RuleConditionInfo.class);
        // A null condition, or one with a null or empty expression list, counts as an unfilled
        // range.
        if (condition == null || condition.getConditionExpressList() == null
                || condition.getConditionExpressList().isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "AttConfirmRuleHelper_0",
                    "wtc-wtp-business"));
            args.setCancel(true);
        }
    }

    /**
     * 保存、提交成功后按规则 id 记录人员范围
     */
    public void afterDoOperation(AfterDoOperationEventArgs args, IPageCache pageCache, IFormView view,
                                 IDataModel model, String childPageIdKey) {
        // Stores only after a successful save or submit, so the id read from the data entity
        // belongs to the saved rule.
        if (!SAVE_OPERATIONS.contains(args.getOperateKey()) || args.getOperationResult() == null
                || !args.getOperationResult().isSuccess()) {
            return;
        }
        String value = getCondition(pageCache, view, childPageIdKey);
        // A null value, returned when the child view is not found, leaves the stored range as it
        // was.
        if (value != null) {
            PersonFilterServiceImpl.getInstance().updateConfig(view.getEntityId(), value,
                    model.getDataEntity().getLong("id"));
        }
    }

    private String getCondition(IPageCache pageCache, IFormView view, String childPageIdKey) {
        IFormView childView = view.getView(pageCache.get(childPageIdKey));
        // A cached page id that no longer resolves to a view yields null rather than an exception.
        if (childView == null) {
            return null;
        }
        TargetCondition condition = childView.getControl(CONDITION_KEY);
        return condition.getValue();
    }
}
