/*
 * Shows a notice that the user's query permission for a named report has changed. The report name
 * comes from the opener's tipslabelap parameter and is put into the label with the same key.
 */
package kd.wtc.wtp.formplugin.web.attfile.rp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/***
 * 考勤档案-无权限默认页面
 */
public class AttFileNoPermDefaultPagePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject eventObject) {
        Label control = (Label) this.getView().getControl("tipslabelap");
        String reportName = (String) this.getView().getFormShowParameter().getCustomParam("tipslabelap");
        // The text changes only when the label exists and a name was passed; otherwise the label
        // keeps its designed text. The name fills the %1$s slot of the localized message.
        if (control != null && HRStringUtils.isNotEmpty(reportName)) {
            control.setText(String.format(ResManager.loadKDString("对不起，您的\"%1$s\"查询权限已发生变更，无法进行查看，请重新打开页面。", "AttFileNoPermDefaultPagePlugin_0", "wtc-wtp-formplugin", new Object[0]), reportName));
        }
    }
}
