// Stand-in for the attendance platform's edit plug-in of a date range condition (without history),
// with its check of a date range condition.
package kd.wtc.wtbs.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class WTCDateRangeNohisEdit extends HRDataBaseEdit {
    /**
     * Checks the date range condition (values not required); on a fault shows the messages, cancels
     * the operation and returns false.
     */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, false);
        if (info.isSuccess()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("适用日期范围：", "WTCDateRangeNohisEdit_0", "wtc-wtbs-formplugin")
                + String.join(",", info.getMsgList()));
        args.setCancel(true);
        return false;
    }
}
