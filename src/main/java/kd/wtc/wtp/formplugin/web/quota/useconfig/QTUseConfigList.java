/*
 * Sorts the usage configuration list by creation time and modification time descending, then by
 * number ascending.
 */
package kd.wtc.wtp.formplugin.web.quota.useconfig;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTUseConfigList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.setOrderBy("createtime desc,modifytime desc,number");
    }

}
