/*
 * Before the list binds its data, shows the tips configured under the key wtp_attfiletimesche.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/*
*档案时间点调动列表插件
 */
public class AttFileTimeScheTipsPlugin extends AbstractListPlugin {

    @Override
    public void beforeBindData(EventObject obj) {
        super.beforeBindData(obj);
        WTCFormUtils.setTips(this.getView(), "wtp_attfiletimesche");
    }
}
