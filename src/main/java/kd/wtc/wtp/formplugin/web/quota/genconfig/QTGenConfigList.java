/*
 * Orders the list by newest creation time first, then by latest modification time.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTGenConfigList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }
}
