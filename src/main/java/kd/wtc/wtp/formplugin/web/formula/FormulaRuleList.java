/*
 * List plugin for calculation rules whose filter hook only calls the base list behaviour.
 */
package kd.wtc.wtp.formplugin.web.formula;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @desc: 计算规则列表插件
 */
public class FormulaRuleList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
    }
}
