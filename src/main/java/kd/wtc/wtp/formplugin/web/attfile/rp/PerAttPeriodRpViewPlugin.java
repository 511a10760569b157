/*
 * Embeds the per-person attendance period report in the pageimplantpanel container after data
 * binding. The person id from the opener's customvariables map is passed twice: as the personid
 * custom parameter and as an attperson filter item in the report's query parameters. This way the
 * report opens already narrowed to that one person.
 */
package kd.wtc.wtp.formplugin.web.attfile.rp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 服务交付平台→统计执行情况→查看人员考勤周期信息，弹出人员考勤周期信息弹框。
 */
@Deprecated
public class PerAttPeriodRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Map<String, Object> customVariablesMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("customvariables");
        // Unboxing to long throws if attperson.id is missing or is not a Long.
        long personId = (long) customVariablesMap.get("attperson.id");
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtp_perattperiodreport");
        reportShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        reportShowParameter.getOpenStyle().setTargetKey("pageimplantpanel");
        reportShowParameter.setCustomParam("personid",Long.valueOf(personId));
        FilterInfo filterInfo = new FilterInfo();
        // The person filter is placed in the ReportQueryParam given to the report, not only in a
        // custom parameter. This makes it part of the report's query parameters from the start.
        filterInfo.addFilterItem("attperson",Long.valueOf(personId));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        this.getView().showForm(reportShowParameter);
    }
}
