/*
 * Sets the list's default order to newest created first, with modification time breaking ties.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTCarryDownList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }

}
