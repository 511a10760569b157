/*
 * List plugin for attendance periods. In lookup mode, setFilter limits rows to status "C" and
 * enable "1", and it always sorts by most recent modification. Before the "period-maintenance"
 * operation, it checks the user's permission. It then loads the first selected period and either
 * refuses when the period is disabled or opens it for editing in a main tab, reusing a page id
 * cached per record. For "delete", it sets an option listing entity ids whose references the
 * delete ignores.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.enums.DataEnable;
import kd.wtc.wtbs.common.enums.DataStatus;

public class AttPeriodList extends HRDataBaseList {
    /**
     * Shared helper for the "wtp_attperiod" entity, used to load the full record behind a selected
     * row.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attperiod");

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        if(listShowParameter.isLookUp()){
            List<QFilter> qFilters = setFilterEvent.getQFilters();
            QFilter qFilter = new QFilter("status", "=", "C");
            qFilter.and(new QFilter("enable", "=", "1"));
            qFilters.add(qFilter);
        }
        // The ordering applies in both lookup and normal mode.
        setFilterEvent.setOrderBy("modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();


        if ("period-maintenance".equals(key)){
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "wtp",
                        "wtp_attperiod", AttOperEnum.ATT_SCHEDULE_EDIT.permItemId);
            // Cancelling here stops the operation entirely, so no record is loaded and no form
            // opens.
            if (!hasPerm){
                this.getView().showErrorNotification(ResManager.loadKDString("无“考勤周期”的“修改”权限，请联系管理员。", "AttPeriodList_0", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            ListSelectedRowCollection listSelectedRows = args.getListSelectedData();
            // Only the first selected row is used; with no selection the operation goes ahead
            // without opening a form.
            if(listSelectedRows != null && listSelectedRows.size() > 0){
                ListSelectedRow listSelectedRow = listSelectedRows.get(0);
                DynamicObject dynamicObject = HELPER.loadSingle(listSelectedRow.getPrimaryKeyValue());
                String status = dynamicObject.getString("status");
                String enable = dynamicObject.getString("enable");
                // An enable value matching neither the DISABLED code nor the ENABLED code falls
                // through without a message or a cancel.
                if(DataEnable.DISABLED.getCode().equals(enable)){
                    this.getView().showTipNotification(ResManager.loadKDString("禁用的数据不允许维护期间数据。", "AttPeriodList_1", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                } else if(DataEnable.ENABLED.getCode().equals(enable)){
                    BillShowParameter showParameter = new BillShowParameter();
                    String pkId = listSelectedRow.getPrimaryKeyValue().toString();
                    // The page cache maps a record's primary key to a page id. The first open
                    // stores the id of the new show parameter, and later opens of the same record
                    // reuse it, so they target the same page.
                    String pageId = this.getView().getPageCache().get(pkId);
                    if (!HRStringUtils.isEmpty(pageId)){
                        showParameter.setPageId(pageId);
                    }else{
                        this.getView().getPageCache().put(pkId, showParameter.getPageId());
                    }
                    showParameter.setPkId(listSelectedRow.getPrimaryKeyValue());
                    showParameter.setFormId("wtp_attperiod");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setShowTitle(true);
                    String caption = ResManager.loadKDString("考勤周期", "AttPeriodList_2", "wtc-wtp-formplugin");
                    showParameter.setCaption(caption);
                    Map<String,Object> map = new HashMap<>(2);
                    // The bill status comes from the record's status through WTCHisService, while
                    // the operation status is always EDIT.
                    showParameter.setBillStatus(WTCHisService.transStatusToBillStaus(status));
                    showParameter.setStatus(OperationStatus.EDIT);
                    // Only audited periods get "isShowMaintenance"; for other statuses the map is
                    // never attached.
                    if (DataStatus.AUDIT.getCode().equals(status)){
                        map.put("isShowMaintenance", "true");
                        showParameter.setCustomParams(map);
                    }
                    this.getView().showForm(showParameter);
                }
            }
        }
        // This check runs separately from the maintenance branch above, so it applies to every
        // "delete" operation.
        if("delete".equals(key)){
            FormOperate formOperate =  (FormOperate)args.getSource();
            // The option value is a comma-separated list of two entity ids whose references the
            // delete ignores.
            formOperate.getOption().setVariableValue("ignorerefentityids", "wtp_attperiodentry,wtss_attperiodentryperson");
        }


    }
}
