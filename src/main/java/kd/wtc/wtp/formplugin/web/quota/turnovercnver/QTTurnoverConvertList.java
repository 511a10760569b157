/*
 * Sorts the conversion rule list by creation time, then modification time, both descending, after
 * the base class sets its filter.
 */
package kd.wtc.wtp.formplugin.web.quota.turnovercnver;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTTurnoverConvertList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }
}
