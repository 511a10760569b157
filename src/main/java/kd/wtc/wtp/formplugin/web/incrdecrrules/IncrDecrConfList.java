/*
 * Sorts the list by most recently modified first, ties by number ascending.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class IncrDecrConfList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        evt.setOrderBy("modifytime desc,number asc");
    }

}
