/*
 * Runs an edit, cancel and save cycle for the qtfirsteffectdate field, plus a history view. The
 * form opens read-only. Edit re-checks permission, caches the current date as text in the page
 * cache, and unlocks the field. Cancel locks the field again and restores the cached date. Save
 * sends the date through AttendPersonUpdateServiceImpl.updateOtherInfo and locks the field only on
 * success. View history opens a list filtered by person in a new tab.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonUpdateServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class AttendPersonOtherInfoEdit extends HRDynamicFormBasePlugin {

    /**
     * These keys must match the toolbar item keys dispatched in itemClick.
     */
    private static final String BAR_OTHERINFO_SAVE = "bar_otherinfo_save";
    private static final String BAR_OTHERINFO_CANCLE = "bar_otherinfo_cancle";
    private static final String BAR_OTHERINFO_EDIT = "bar_otherinfo_edit";
    private static final String BAR_OTHERINFO_VIEWHIS = "bar_otherinfo_viewhis";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getControl("tbmain_otherinfo");
        // Without this registration, itemClick is never called for the tbmain_otherinfo items.
        toolbar.addItemClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {

        super.beforeBindData(evt);
        String appId = getView().getFormShowParameter().getAppId();
        // The form always starts locked, with only Edit showing.
        resetEnableAndVisible(false);
        // This permission item gates editing; the history branch checks a different item for
        // viewing.
        boolean hasOtherInfoPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                "wtp_attperotherinfo", "4715a0df000000ac");
        if (!hasOtherInfoPerm){
            this.getView().setVisible(Boolean.FALSE, "bar_otherinfo_cancle", "bar_otherinfo_save","bar_otherinfo_edit");
        }
        
        String usableStatus = getPageCache().get("usablestatus");
        // A cached usable status of "-1" hides Edit; if nothing was cached, the value is null and
        // Edit stays visible.
        if ("-1".equals(usableStatus)){
            this.getView().setVisible(Boolean.FALSE, "bar_otherinfo_edit");
        }

    }



    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        switch (itemKey){
            case BAR_OTHERINFO_SAVE:

                saveAttPerOtherInfoData();

                break;
            case BAR_OTHERINFO_CANCLE: {

                resetEnableAndVisible(false);
                // The cached text was written by the Edit branch, which is the only way Save and
                // Cancel become visible.
                Date date = WTCDateUtils.str2Date(getPageCache().get("qtfirsteffectdate"), "yyyy-MM-dd");
                getModel().setValue("qtfirsteffectdate", date);

                break;
            }
            case BAR_OTHERINFO_EDIT: {

                // Permission is checked again at click time, not only at bind.
                boolean hasOtherInfoPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(),
                        "wtp_attperotherinfo", "4715a0df000000ac");
                if (!hasOtherInfoPerm){
                    String tips = ResManager.loadKDString("没有“修改”权限，需要联系管理员。",
                            "AttendPersonOtherInfoEdit_1", "wtc-wtp-formplugin", new Object[0]);
                    getView().showErrorNotification(tips);
                    return;
                }
                
                //修改前先缓存原值，取消时恢复
                getPageCache().put("qtfirsteffectdate", WTCDateUtils.date2Str(
                        getModel().getDataEntity().getDate("qtfirsteffectdate"),
                        "yyyy-MM-dd"));
                
                resetEnableAndVisible(true);

                break;
            }
            case BAR_OTHERINFO_VIEWHIS: {
                boolean hasOtherInfoViewPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(),
                        "wtp_attperotherinfo", "47150e89000000ac");
                if (!hasOtherInfoViewPerm){
                    String tips = ResManager.loadKDString("没有“人员其他信息”的“查询”权限，请联系管理员。",
                            "AttendPersonOtherInfoEdit_0", "wtc-wtp-formplugin", new Object[0]);
                    getView().showErrorNotification(tips);
                    return;
                }
                
                genShowAttPerOtherInfoPage();

                break;
            }
            default: break;
        }
    }



    private void saveAttPerOtherInfoData(){
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
        // Only this one field is sent to the update service.
        Object QTFirstEffectDate = getModel().getValue("qtfirsteffectdate");
        fieldMap.put("qtfirsteffectdate", QTFirstEffectDate);

        HashMap<Long, Map<String, Object>> personOtherInfoMap = new HashMap<>();
        Long personId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attendperson");
        // The update takes a map keyed by person id; here it holds a single entry for the form's
        // person.
        personOtherInfoMap.put(personId, fieldMap);
        OperationResult operationResult = AttendPersonUpdateServiceImpl.getInstance()
                .updateOtherInfo(personOtherInfoMap, null);
        // On failure, only the first error or validation message is shown, and the form stays
        // editable so the user can correct the value.
        if (!operationResult.isSuccess()){
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(allErrorOrValidateInfo) && allErrorOrValidateInfo.size() > 0) {
                getView().showErrorNotification(allErrorOrValidateInfo.get(0).getMessage());
            }
        }else{
            // On success, the field is locked again; the cached value is not refreshed, but Cancel
            // is hidden until the next Edit.
            resetEnableAndVisible(false);
            getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "AttendPersonOtherInfoEdit_2", "wtc-wtp-formplugin", new Object[0]));
        }

    }

    private void genShowAttPerOtherInfoPage(){
        Long personId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attendperson");

        ListShowParameter listShowParameter = new ListShowParameter();
        // The generic list form displays wtp_attperotherinfohis rows filtered to the current
        // person.
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("wtp_attperotherinfohis");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setShowTitle(false);

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(new QFilter("person", "=", personId));
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setMultiSelect(Boolean.TRUE);

        getView().showForm(listShowParameter);
    }

    /**
     * Passing true unlocks the date, shows Save and Cancel, and hides Edit; passing false does the
     * reverse.
     */
    private void resetEnableAndVisible(boolean isView){
        this.getView().setEnable(isView,
                "qtfirsteffectdate");

        this.getView().setVisible(isView,"bar_otherinfo_cancle", "bar_otherinfo_save");
        this.getView().setVisible(!isView,"bar_otherinfo_edit");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Only a successful operation whose key equals "save", ignoring case, switches the view to
        // VIEW status.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            if ("save".equalsIgnoreCase(key)){
                getView().setStatus(OperationStatus.VIEW);
            }
        }
    }
}
