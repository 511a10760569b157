/*
 * Validates the by-period generation range of an attendance confirm rule, returning a localized
 * error text, or an empty string when the range passes.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmScopeEnum;

/**
 * 考勤确认规则的校验
 */
public class AttConfirmCheckServiceImpl {
    private static final AttConfirmCheckServiceImpl INSTANCE = new AttConfirmCheckServiceImpl();
    private static final int MAX_DAY = 31;

    public static AttConfirmCheckServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 按期间生成的范围：开始、结束的月份与日须填写，日在 1 到 31 之间，且开始不晚于结束
     *
     * @return 错误信息，通过时为空
     */
    public String checkGenRuleScopeDate(DynamicObject rule) {
        String startMonth = rule.getString("startmonth");
        String endMonth = rule.getString("endmonth");
        int startDay = rule.getInt("startdays");
        int endDay = rule.getInt("enddays");
        if (HRStringUtils.isEmpty(startMonth) || HRStringUtils.isEmpty(endMonth) || startDay < 1 || endDay < 1
                || startDay > MAX_DAY || endDay > MAX_DAY) {
            return ResManager.loadKDString("请填写按期间确认的开始日期和结束日期，日须在1到31之间。",
                    "AttConfirmCheckServiceImpl_0", "wtc-wtp-business");
        }
        // Each date becomes month order times 100 plus day, so a last-month start always precedes
        // a later-month end: last month day 25 gives 25, and any other month day 5 gives 105, so
        // 25 > 105 is false and the range passes.
        if (monthOrder(startMonth) * 100 + startDay > monthOrder(endMonth) * 100 + endDay) {
            return ResManager.loadKDString("按期间确认的开始日期不能晚于结束日期。", "AttConfirmCheckServiceImpl_1",
                    "wtc-wtp-business");
        }
        return "";
    }

    /**
     * Only the last-month code maps to 0; every other value, including an unknown one, maps to 1.
     */
    private static int monthOrder(String month) {
        return AttConfirmScopeEnum.LAST_MOUTH.getCode().equals(month) ? 0 : 1;
    }
}
