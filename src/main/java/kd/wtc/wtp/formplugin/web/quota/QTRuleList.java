/*
 * Lists quota rule records, newest created first, then most recently modified.
 */
package kd.wtc.wtp.formplugin.web.quota;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTRuleList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }

}
