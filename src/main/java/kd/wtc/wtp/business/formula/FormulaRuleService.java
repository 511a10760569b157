package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 计算规则（公式方案）的 F7 范围：在生效日期有效、状态相符的核算方案、核算步骤与公式配置。
 */
public class FormulaRuleService {

    /** Account plans (wtp_accountplan) in force on the date, of the enable status. */
    public List<QFilter> getAccountPlanFilter(Date date, String enable) {
        return inForce(date, enable);
    }

    /** Account steps (wtp_accountsteps) in force on the date, of the enable status, of the plan when one is given. */
    public List<QFilter> getAccountStepF7Filter(Date date, Long accountPlanId, String enable) {
        List<QFilter> filters = inForce(date, enable);
        if (accountPlanId != null) {
            filters.add(new QFilter("accountplan.id", "=", accountPlanId));
        }
        return filters;
    }

    /** Formula configurations (wtp_formulaset) in force on the date, enabled. */
    public List<QFilter> getFormulaConfigFilter(Date date) {
        return inForce(date, "1");
    }

    private static List<QFilter> inForce(Date date, String enable) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("firstbsed", "<=", date));
        filters.add(new QFilter("bsled", ">=", date));
        filters.add(new QFilter("enable", "=", enable));
        return filters;
    }
}
