/*
 * Stores the primary key of a single clicked list row in the list's page cache under
 * "select_rule_id". The generation rule edit form reads that key from its parent when it is opened
 * as a copy.
 */
package kd.wtc.wtp.formplugin.web.attconfirm;

import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 自动生成规则列表插件
 *
 */
public class AttConfirmGenerateRuleList extends HRDataBaseList {

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        // With zero or several rows selected, the value stored earlier is left unchanged.
        if (null != rows && rows.length == 1) {
            Long id = (Long) rows[0];
            this.getView().getPageCache().put("select_rule_id", String.valueOf(id));
        }
    }
}
