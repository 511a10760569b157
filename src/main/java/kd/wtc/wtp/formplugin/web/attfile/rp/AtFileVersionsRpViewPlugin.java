/*
 * Fills an embedded panel with every version of one attendance file once the host form's data is
 * bound. It reads the file id passed by the opener and builds an in-container list of the version
 * entity filtered on that id. The list is then shown in the pageimplantpanel container.
 */
package kd.wtc.wtp.formplugin.web.attfile.rp;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.DataBaseEditService;

/**
 * 数据创建→考勤档案信息→查看人员最近考勤档案信息，点击查看考勤档案版本,弹出考勤档案版本弹框
 */
@Deprecated
public class AtFileVersionsRpViewPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The id arrives as a String custom parameter. Long.valueOf below throws if the id is null
        // or not numeric, so the opener must pass it.
        String attFileId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter("wtp_attfilebaseversion", null, ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("pageimplantpanel");
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Versions share the file's boid, so filtering on boid lists all versions of this one
        // file. The same id also goes to the list as the attfileid parameter.
        listFilterParameter.setFilter(new QFilter("boid","=",Long.valueOf(attFileId)));
        listShowParameter.setCustomParam("attfileid", Long.valueOf(attFileId));
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }
}
