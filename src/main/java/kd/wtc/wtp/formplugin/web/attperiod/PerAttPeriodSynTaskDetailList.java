/*
 * Shows the detail rows of one period sync task and lets users split them by outcome. setFilter
 * limits rows to the "task" id passed in the show parameters and to a status set picked by the
 * "tabKey" parameter, then sorts them by person and file number. The list uses
 * PerAttPeriodSyncTaskDetailListProvider to load its rows. Exports take their file name from the
 * "exportName" parameter. A row click stores the selected primary keys in the parent view's page
 * cache.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtp.common.constants.attperiod.PerAttPeriodConstants;

public class PerAttPeriodSynTaskDetailList extends HRDataBaseList implements PerAttPeriodConstants {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // When no "task" id was passed, no filter or sort order is added, so the list keeps only
        // the base filter.
        Long tId = (Long)this.getView().getFormShowParameter().getCustomParam("task");
        String key = (String)this.getView().getFormShowParameter().getCustomParam("tabKey");
        if (tId == null) {
            return;
        }
        QFilter qFilter = new QFilter("taskid", "=", tId);
        Set<String> statusSet = new HashSet(2);
        statusSet.add(WTCTaskDetailStatus.SUCCESS.code);
        statusSet.add(WTCTaskDetailStatus.FAIL.code);
        // The run tab gets three codes (success, fail, accounting), which leaves out only
        // not-accounted rows.
        statusSet.add(WTCTaskDetailStatus.ACCOUNTING.code);
        // A tab key that matches none of the four names leaves only the task id condition in
        // place.
        if ("runtab".equals(key)) {
            qFilter.and("taskdetailstate", "in", statusSet);
        } else if ("successtab".equals(key)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.SUCCESS.code);
        } else if ("failtab".equals(key)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.FAIL.code);
        } else if ("noruntab".equals(key)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.NOT_ACCOUNT.code);
        }

        event.addCustomQFilter(qFilter);
        event.setOrderBy("attperson.number,attfile.number");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new PerAttPeriodSyncTaskDetailListProvider());
    }

    @Override
    public void beforeExportFile(BeforeExportFileEvent env) {
        super.beforeExportFile(env);
        env.setFileName((String)this.getView().getFormShowParameter().getCustomParam("exportName"));

    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        // Each primary key must be a Long, or Long.class::cast throws ClassCastException.
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        List<Long> ids = (List)Arrays.stream(rows).map(Long.class::cast).collect(Collectors.toList());
        // Any earlier "idset" value is overwritten with a JSON array of the selected ids, for
        // example [101,102], or [] when nothing is selected.
        this.getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(ids));
    }

}
