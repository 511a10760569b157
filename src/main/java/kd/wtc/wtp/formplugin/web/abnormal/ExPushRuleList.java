/*
 * When a list row is clicked, stores the selected record's primary key in the page cache under
 * select_id so that other code on the page can read it.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;

/**
 * @Description 考勤制度-考勤异常提醒设置
 *
 */
public class ExPushRuleList extends HRCoreBaseList {

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);

        ListSelectedRowCollection allSelectedRows = getSelectedRows();
        Object[] selectedRows = allSelectedRows.getPrimaryKeyValues();
        List<Long> list = Arrays.stream(selectedRows).map(Long.class::cast).collect(Collectors.toList());
        // Only a single selected row updates the cache. With zero or several rows selected, the
        // earlier select_id value stays as it was.
        if(list.size() == 1){
            //设置阈值设置的cache信息
            getView().getPageCache().put("select_id", String.valueOf(list.get(0)));
        }
    }

}
