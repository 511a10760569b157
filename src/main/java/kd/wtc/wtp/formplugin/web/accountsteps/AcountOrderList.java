/*
 * Orders the list by creation time descending, then modification time descending, then number
 * ascending. The parent filter is applied first.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 核算核序列表
 */
public class AcountOrderList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        setFilterEvent.setOrderBy("createtime desc,modifytime desc,number asc");
    }
}
