/*
 * Shows the configured tips for the wtp_attfilenontimesche list before its data is bound.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 非时序排班列表的提示信息
 */
public class AttFileNonTimeScheTipsPlugin extends AbstractListPlugin {

    @Override
    public void beforeBindData(EventObject obj) {
        super.beforeBindData(obj);
        String attFileNonTimeScheTips = "wtp_attfilenontimesche";
        WTCFormUtils.setTips(this.getView(), attFileNonTimeScheTips);
    }
}
