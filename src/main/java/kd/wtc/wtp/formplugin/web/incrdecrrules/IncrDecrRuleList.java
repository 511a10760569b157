/*
 * Lists increment/decrement rules, sorted by latest modification time first and then by number in
 * ascending order.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * <br>
 * 增减扣规则列表插件
 *
 */
public class IncrDecrRuleList extends HRCoreBaseBillList {


    @Override
    public void setFilter(SetFilterEvent evt) {
        evt.setOrderBy("modifytime desc,number asc");
    }
}
