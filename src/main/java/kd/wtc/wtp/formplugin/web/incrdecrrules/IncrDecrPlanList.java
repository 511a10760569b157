/*
 * Sorts the plan list by modification time, newest first.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class IncrDecrPlanList extends HRCoreBaseBillList {
    @Override
    public void setFilter(SetFilterEvent evt) {
        evt.setOrderBy("modifytime desc");
    }
}
