/*
 * Stores the primary key of a single clicked list row in the list's page cache under
 * "rule_push_childpageid". The push rule edit form reads that key from its parent as the source id
 * when it is opened as a copy.
 */
package kd.wtc.wtp.formplugin.web.attconfirm;

import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 消息推送规则列表插件
 *
 */
public class AttConfirmPushRuleList extends HRDataBaseList {

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        // With zero or several rows selected, the value stored earlier stays in the cache.
        if (null != rows && rows.length == 1) {
            Long id = (Long) rows[0];
            this.getView().getPageCache().put("rule_push_childpageid", String.valueOf(id));
        }
    }
}
