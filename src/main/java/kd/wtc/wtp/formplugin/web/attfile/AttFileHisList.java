package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Iterator;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * @类名: 档案模型配置历史通用列表，用于解决历史记录时间控件过滤条件问题
 */

public class AttFileHisList extends HRDataBaseList {

    /**
     * Replaces the list's date conditions with one built on bsed and bsled. The helper may remove
     * filters through the iterator, and joins each rebuilt condition to the ones before; the
     * result is added once the loop is over, since the iterator must not be used after the list
     * changes.
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters=setFilterEvent.getQFilters();
        //按bsed、bsled重新生成时间过滤条件
        Iterator<QFilter> iterator = qFilters.iterator();
        QFilter dateQFilter=null;
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            if (qFilter != null) {
                dateQFilter = AttFileHelper.resetDateQFilter("bsed", "bsled", iterator, dateQFilter, qFilter);
            }
        }
        if (dateQFilter != null){
            qFilters.add(dateQFilter);
        }
    }


}
