/*
 * Edit form plugin for one attendance state info record. After binding, it shows the history
 * button. When a "personid" parameter is present, it clears the accounting, lock and storage dates
 * that fall before the file's "firstbsed" date. It also shows the exception panel with its date
 * range when the record is flagged, and hides the edit button when the file is discarded. The
 * "donothing_edit" operation opens the form for editing, "donothing" opens the change history list
 * for the same file, and a successful save puts the form back into view status.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttStateInfoKDString;

public class AttStateInfoPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The history button is shown whether or not a person id was passed.
        getView().setVisible(Boolean.TRUE, new String[]{"bar_viewhis"});
        Long personId = (Long)this.getView().getFormShowParameter().getCustomParam("personid");
        // Without a person id, the date clearing, the exception panel and the discard check are
        // all skipped.
        if (personId == null){
            return;
        }
        long attFileBoid = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "fileboid");
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties(AttFileQueryParam.baseProperties);
        queryParam.setBoId(attFileBoid);
        IAttFileQueryService service = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> dynamicObjects = service.queryAttFiles(queryParam);
        // The first returned file's "firstbsed" date is used; when no file comes back, the date is
        // null and no date field is cleared.
        Date date = CollectionUtils.isEmpty(dynamicObjects) ? null : dynamicObjects.get(0).getDate("firstbsed");
        if (date != null){
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date accountDate = dataEntity.getDate("accountto");
            // before() is strict, so a date equal to "firstbsed" is kept, while a date even one
            // day earlier is cleared from the model.
            if (accountDate != null && accountDate.before(date)) {
                getModel().setValue("accountto", null);
            }
            Date lockDate = dataEntity.getDate("lockto");
            if (lockDate != null && lockDate.before(date)) {
                getModel().setValue("lockto", null);
            }
            Date storageDate = dataEntity.getDate("storageto");
            if (storageDate != null && storageDate.before(date)) {
                getModel().setValue("storageto", null);
            }
        }

        HRBaseServiceHelper wtpServiceHelper = new HRBaseServiceHelper("wtp_attstateinfo");
        // The flag and date range come from the stored record for this file, not from the form's
        // model.
        DynamicObject attStateInfoObject = wtpServiceHelper.loadDynamicObject(new QFilter("fileboid","=",attFileBoid));
        boolean isInfoExc = attStateInfoObject.getBoolean("isinfoexc");
        if (isInfoExc) {
            Date excStartDate = attStateInfoObject.getDate("excstartdate");
            Date excEndDate = attStateInfoObject.getDate("excenddate");
            // Both dates are formatted with the system time zone and the user's date format, then
            // filled into the message in start, end order.
            String excStartDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(excStartDate);
            String excEndDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(excEndDate);
            String errMsg = AttStateInfoKDString.getErrMsg(new Object[]{excStartDateStr, excEndDateStr});
            ((Label) this.getControl("errmsg")).setText(errMsg);
        }
        // Visibility follows the flag on every bind, so the panel is hidden again when the flag is
        // false.
        getView().setVisible(isInfoExc, new String[]{"excinfo"});

        String discardResultStr = AttFileHelper.checkAttFileIsDiscard(attFileBoid);
        // A non-empty result string marks the file as discarded, and the only effect is that the
        // edit button is hidden.
        if(HRStringUtils.isNotEmpty(discardResultStr)){
            getView().setVisible(Boolean.FALSE, new String[]{"bar_edit"});
        }

    }
    

	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate) args.getSource()).getOperateKey();
        // The operation itself carries no logic; the plugin enables "allowreaccounttime", shows
        // the save and close buttons and switches the form to edit status.
        if ("donothing_edit".equals(key)) {
            getView().setEnable(Boolean.TRUE, new String[]{"allowreaccounttime"});
            getView().setVisible(Boolean.TRUE, new String[]{"bar_close1","bar_save1"});
            getView().setStatus(OperationStatus.EDIT);
        }else if ("donothing".equals(key)){
            // Opens the "wtp_attinfoconfhis" list in a new main tab, filtered to this record's
            // file and allowing multiple selection.
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "fileboid");
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId("wtp_attinfoconfhis");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setShowTitle(false);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(new QFilter("fileboid", "=", fileBoId));
            listShowParameter.setListFilterParameter(listFilterParameter);
            listShowParameter.setMultiSelect(true);
            getView().showForm(listShowParameter);
        }
	}

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // When there is no operation result, the status is left unchanged; the form returns to
        // view status only after a successful "save", with the key compared case-insensitively.
        if (afterDoOperationEventArgs.getOperationResult() != null) {
            if (afterDoOperationEventArgs.getOperationResult().isSuccess() && "save".equalsIgnoreCase(key)) {
                getView().setStatus(OperationStatus.VIEW);
            }
        }
    }
}
