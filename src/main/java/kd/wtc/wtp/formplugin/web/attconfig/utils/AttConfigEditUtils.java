/*
 * Helpers for the custom attendance duration form: one opens another form with a given record id,
 * show type and status. saveAttCusTime is meant for a before-operation hook and cancels the
 * operation with a tip if no entry row has a blank or "0" calcmethod, or if any condition sub-page
 * lacks either attendance item. When both checks pass, it rebuilds the condition entry from the
 * sub-pages recorded in AttConfigPageCache, one row per sub-page, in the map's insertion order.
 */
package kd.wtc.wtp.formplugin.web.attconfig.utils;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.common.attend.AttConfigRes;

/**
 * 考勤配表单处理工具类
 */
public class AttConfigEditUtils {

    private AttConfigEditUtils() {
    }

    /**
     * Builds a BaseShowParameter from the arguments and asks view to show it; pkId selects the
     * record that the target form loads.
     */
    public static void showForm(IFormView view, String formId, Object pkId, ShowType showType,
                                OperationStatus status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setStatus(status);
        view.showForm(parameter);
    }

    /**
     * 保存考勤自定义时长
     *
     * @param view 表单视图
     * @param args 触发事件参数
     */
    public static void saveAttCusTime(IFormView view, BeforeDoOperationEventArgs args) {
        DynamicObjectCollection dyc = view.getModel().getEntryEntity("attcustimeattentity");
        // The save continues only if at least one row has a blank or "0" calcmethod, which the tip
        // treats as taking part in the sum. With an empty entry both noneMatch calls return true,
        // so the save is cancelled.
        if (dyc.stream().noneMatch(dy -> StringUtils.isBlank(dy.getString("calcmethod")))
                && dyc.stream().noneMatch(dy -> "0".equals(dy.getString("calcmethod")))) {
            // 至少一个参与加法计算
            args.setCancel(true);
            view.showTipNotification(AttConfigRes.AT_LEAST_ONE_PLUS.load());
            return;
        }
        if (ConditionPanelUtils.isAnyConditionEmpty(view)) {
            // 提示增加条件时不能为空
            args.setCancel(true);
            view.showTipNotification(AttConfigRes.COND_EMPTY.load());
            // 增加必填提示
            Map<String, String> conditionMap = AttConfigPageCache.get(view).getConditionMap();
            // The warning is set on both fields of every recorded sub-page, not only on the empty
            // ones.
            for (String pageId : conditionMap.keySet()) {
                IFormView condView = view.getView(pageId);
                WTCFormUtils.showFieldEmptyWarning(condView, new String[]{ConditionPanelUtils.KEY_EXISTATT, ConditionPanelUtils.KEY_NOCOUNTATT});
                // 主动触发前端刷新，防止取消保存后再点击保存不会触发必填的刷新问题
                view.sendFormAction(condView);
            }
            return;
        }
        Map<String, String> map = AttConfigPageCache.get(view).getConditionMap();
        // The entry is cleared and rebuilt on every save, so rows whose panels were deleted do not
        // survive in the saved data.
        view.getModel().deleteEntryData(ConditionPanelUtils.KEY_CONDENTITY);
        if (!map.isEmpty()) {
            // Rows are created in one batch and then filled by index in the map's insertion order.
            // For example, with two sub-pages the first one added fills row 0 and the second fills
            // row 1.
            view.getModel().batchCreateNewEntryRow(ConditionPanelUtils.KEY_CONDENTITY, map.size());
            int index = 0;
            for (String pageId : map.keySet()) {
                DynamicObject dataEntity = view.getView(pageId).getModel().getDataEntity();
                // isAnyConditionEmpty has already returned false at this point, so both items are
                // set on each sub-page and the dotted path reads a real id.
                long id1 = dataEntity.getLong(String.join(".", ConditionPanelUtils.KEY_EXISTATT, "id"));
                long id2 = dataEntity.getLong(String.join(".", ConditionPanelUtils.KEY_NOCOUNTATT, "id"));
                view.getModel().setValue(ConditionPanelUtils.KEY_EXISTATT, id1, index);
                view.getModel().setValue(ConditionPanelUtils.KEY_NOCOUNTATT, id2, index);
                index++;
            }
        }
    }
}
