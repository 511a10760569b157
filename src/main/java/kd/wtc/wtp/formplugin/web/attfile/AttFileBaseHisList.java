/*
 * Lists history versions of attendance files, limited to usablestatus "0" and ordered by number,
 * then latest effective start, then latest modification.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 考勤档案历史档案数据，多版本展示
 */
public class AttFileBaseHisList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        qFilters.add(new QFilter("usablestatus", "=", "0"));
        event.setOrderBy("number asc,bsed desc,modifytime desc");
    }
}
