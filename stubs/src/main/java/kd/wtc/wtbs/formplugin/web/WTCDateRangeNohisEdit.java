// Stand-in for the attendance platform's date range edit base: its check that a date range condition is
// given and complete.
package kd.wtc.wtbs.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class WTCDateRangeNohisEdit {
    /** False, with a tip and the operation cancelled, when the condition is empty or incomplete. */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        String tip = ResManager.loadKDString("日期范围：", "WTCDateRangeNohisEdit_0", "wtc-wtbs-formplugin");
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            view.showTipNotification(tip + ResManager.loadKDString("请设置日期范围。", "WTCDateRangeNohisEdit_1",
                    "wtc-wtbs-formplugin"));
            args.setCancel(true);
            return false;
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        if (!info.isSuccess()) {
            view.showTipNotification(tip + String.join(",", info.getMsgList()));
            args.setCancel(true);
            return false;
        }
        return true;
    }
}
