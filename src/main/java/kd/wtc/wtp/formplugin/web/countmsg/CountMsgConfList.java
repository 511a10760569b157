/*
 * Bill list plugin that sorts rows by creation time and then modification time, newest first, and
 * shortens long message content in each displayed row.
 */
package kd.wtc.wtp.formplugin.web.countmsg;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class CountMsgConfList extends HRCoreBaseBillList {

    /**
     * 列表中消息内容显示的最大字符数量
     */
    private static final int MAX_STR_LENG = 200;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // The order is replaced after the parent's setFilter runs.
        event.setOrderBy("createtime desc,modifytime desc");
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        if (packageDataEvent.getRowData() != null) {
            String content = packageDataEvent.getRowData().getString("msg.content");
            // For example, 250 characters become the first 200 plus "...", 203 in all, while
            // exactly 200 characters stay unchanged.
            if (StringUtils.isNotBlank(content) && content.length() > MAX_STR_LENG) {
                content = content.substring(0, MAX_STR_LENG) + "...";
                packageDataEvent.getRowData().set("msg.content", content);
            }
        }
    }
}
