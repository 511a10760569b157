/*
 * List plugin that orders rows by newest creation, then newest modification, without calling the
 * inherited setFilter first.
 */
package kd.wtc.wtp.formplugin.web.quota.overdraw;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTOverdrawList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }

}
