/*
 * Shows the latest attendance state record of one attendance file in an embedded panel. After data
 * binding it reads the file boid and the person id from the opener's customvariables map. It then
 * asks the wtp IAttStateInfoService for state info keyed by file boid. The matching record opens
 * read-only in the pageimplantpanel container. If the service returns no entry for the file, no
 * form is opened and the panel stays empty.
 */
package kd.wtc.wtp.formplugin.web.attfile.rp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 组织人事数据初始化→查看人员考勤档案时，查看最新的考勤状态信息，弹出考勤状态信息弹框。
 */
public class AttFileAttStateInfoRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * 人员id自定义参数key
     */
    private static final String PERSONID = "personid";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Map<String, Object> customVariablesMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("customvariables");
        // Both casts unbox map values, so the boid and attperson.id keys must be present and hold
        // Long values. A missing key throws NullPointerException and a value of another type
        // throws ClassCastException.
        long fileBoId = (long) customVariablesMap.get("boid");
        long personId = (long) customVariablesMap.get("attperson.id");
        Map<Long, Map<String, Object>> wtteInfoMap = (Map<Long, Map<String, Object>>) WTCServiceHelper.invokeBizService(
                "wtc", "wtp", "IAttStateInfoService", "queryAttStateInfoByFileBoId", new Object[]{Lists.newArrayList(Long.valueOf(fileBoId))});
        // The result map is keyed by file boid, and fileBoId is autoboxed to Long to match those
        // keys. A null entry means the file has no state record, and the method ends without
        // opening anything.
        Map<String, Object> stringObjectMap = wtteInfoMap.get(fileBoId);
        if (stringObjectMap == null){
            return;
        }
        // 打开考勤状态信息 查看信息弹框
        BillShowParameter personTitleParam = new BillShowParameter();
        personTitleParam.getOpenStyle().setShowType(ShowType.InContainer);
        personTitleParam.setStatus(OperationStatus.VIEW);
        // 放进容器
        personTitleParam.getOpenStyle().setTargetKey("pageimplantpanel");
        personTitleParam.setFormId("wtp_attstateinfo");
        Object attStateInfoId = stringObjectMap.get("id");
        // The record's id becomes the bill's primary key. The person id travels with the bill
        // under the personid parameter.
        personTitleParam.setPkId(attStateInfoId);
        personTitleParam.setCustomParam(PERSONID, personId);
        this.getView().showForm(personTitleParam);
    }
}
