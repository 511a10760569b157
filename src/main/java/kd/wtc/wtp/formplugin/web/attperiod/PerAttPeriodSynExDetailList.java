/*
 * Narrows the exception-detail list to rows whose attfileid.id equals the "attFile" show
 * parameter, but only when a "taskId" parameter was passed. Otherwise the list keeps its default
 * filter.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtp.common.constants.attperiod.PerAttPeriodConstants;

/**
 * <p> 期间同步异常数据明细 </p>
 */
public class PerAttPeriodSynExDetailList extends HRDataBaseList implements PerAttPeriodConstants {


    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        super.setFilter(filterEvent);
        Long taskId = (Long)getView().getFormShowParameter().getCustomParam("taskId");
        Long attFileId = (Long)  getView().getFormShowParameter().getCustomParam("attFile");
        if (taskId == null) {
            return;
        }
        QFilter qFilter = new QFilter("attfileid.id", "=", attFileId);
        filterEvent.addCustomQFilter(qFilter);
    }

}
