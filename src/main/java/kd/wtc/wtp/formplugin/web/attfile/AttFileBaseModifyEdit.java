/*
 * Edits or adds a version of an attendance file, guarding each edit with a data mutex. On first
 * bind it copies the chosen version into the model and, when adding a version, clears the
 * assignment and date fields. Saving runs the modify checks and then shows a confirm dialog. Its
 * close callback re-invokes save with a "confirmresult" flag so the second pass skips the dialog.
 * Locks are taken in preOpenForm or on "modify", and released on "refresh" or in pageRelease.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.ConfirmDlgTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;

/**
 * 考勤档案修改编辑插件
 */
public class AttFileBaseModifyEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Page cache key whose value "false" marks that the first-bind copy already ran.
     */
    private static final String IS_FIRST = "isfirst";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String isFirst = getView().getPageCache().get(IS_FIRST);
        DynamicObject dataEntity = getModel().getDataEntity();
        //首次加载时，按attfileid将考勤档案数据复制到当前模型中，忽略历史版本字段
        if (!"false".equals(isFirst)) {
            getView().getPageCache().put(IS_FIRST, "false");
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Object attFileIdObj = customParams.get("attfileid");
            Object attFileBoIdObj = customParams.get("boid");
            // The copy runs only when both ids are given and differ; otherwise the model keeps
            // what was bound.
            if (attFileIdObj != null && attFileBoIdObj != null && !attFileIdObj.equals(attFileBoIdObj)) {
                DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile(null, attFileIdObj);
                HRDynamicObjectUtils.copy(dynamicObject, dataEntity, WTCHisServiceHelper.getHisIgnoreKeysSet());
            }
        }
        // Fills hrpiempposorgrel from empposorgrel when the first is empty and the second is set.
        if (dataEntity.getLong("empposorgrel.id") != 0 && dataEntity.get("hrpiempposorgrel") == null) {
                getModel().setValue("hrpiempposorgrel", dataEntity.getLong("empposorgrel.id"));
        }
        // Org stays read-only unless the record has none yet.
        getView().setEnable(Boolean.FALSE, "org");
        if (null == dataEntity.get("org")) {
            getView().setEnable(Boolean.TRUE, "org");
        }
        /**
         * 新增版本时，清空任职相关字段、生效日期、失效日期等，由用户重新填写
         */
        if ("addversion".equals(getView().getFormShowParameter().getCustomParams().get("optype"))) {
            IPageCache pageCache = getView().getPageCache();
            // The "addversion" page-cache mark makes the clearing run once; rebinding would
            // otherwise wipe user input.
            if (!HRStringUtils.isEmpty(pageCache.get("addversion"))) {
                return;
            }
            pageCache.put("addversion", "addversion");
            getModel().setValue("position", null);
            getModel().setValue("adminorg", null);
            getModel().setValue("managingscope", null);
            getModel().setValue("cmpemp", null);
            getModel().setValue("depemp", null);
            getModel().setValue("empposorgrel", null);
            getModel().setValue("affiliateadminorg", null);
            getModel().setValue("empgroup", null);
            getModel().setValue("dependency", null);
            getModel().setValue("dependencytype", null);
            getModel().setValue("atttag", null);
            getModel().setValue("workplace", null);
            getModel().setValue("bsed", null);
            getModel().setValue("bsled", null);
            getModel().setValue("sourcetype", null);
            getModel().setValue("description", null);
            // Clearing fields is not a user change, so the dirty flag is reset.
            getModel().setDataChanged(false);
        }
        WTCFormUtils.setTips(getView(), "wtp_attfilebase");
        // Reset again so setting tips and earlier setValue calls do not prompt on close.
        getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit empGroupEdit = (BasedataEdit) getView().getControl("empgroup");
        // The listener is added only when the form has an empgroup control.
        if (!HRObjectUtils.isEmpty(empGroupEdit)) {
            empGroupEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals("empgroup", name)) {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Limits the group picker to business fields in the types
            // AttFileHelper.getAuthEmpGroupType returns.
            QFilter qFilter = new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType());
            formShowParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("save", actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Only the "Yes" answer re-saves; the flag set here tells beforeDoOperation the user
            // already confirmed.
            if ("Yes".equals(returnData)) {
                getView().getFormShowParameter().setCustomParam("confirmresult", "confirmresult");
                getView().invokeOperation("save");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if ("save".equals(operateKey)) {
            DynamicObject dataEntity = getModel().getDataEntity();
            Date startDate = dataEntity.getDate("bsed");
            String startDateStr = null;
            if (startDate != null) {
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            }
            // Checks and confirmation run only when bsed is filled; without it, save proceeds
            // directly.
            if (HRStringUtils.isNotEmpty(startDateStr)) {
                Map<Integer, Set<String>> tipsSetMap = AttFileModifyCheckService.getInstance().checkModifyFile(Collections.singletonList(getModel().getDataEntity()));
                // Entries under key 1 block the save; each is shown and the operation is
                // cancelled.
                if (WTCCollections.isNotEmpty(tipsSetMap) && WTCCollections.isNotEmpty(tipsSetMap.get(1))) {
                    Set<String> strings = tipsSetMap.get(1);
                    args.setCancel(true);
                    for (String tips : strings) {
                        getView().showErrorNotification(tips);
                    }
                    return;
                }
                Object confirmResult = getView().getFormShowParameter().getCustomParam("confirmresult");
                // Second pass after confirmation: the flag is cleared so a later save asks again,
                // and the save goes ahead.
                if ("confirmresult".equals(confirmResult)) {
                    getView().getFormShowParameter().setCustomParam("confirmresult", null);
                    return;
                }
                Date endDate = dataEntity.getDate("bsled");
                String formatMsg;
                if (endDate != null) {
                    // When AttFileHelper.isStopAttendance is true for the entity, the save
                    // proceeds without a dialog.
                    if(AttFileHelper.isStopAttendance(getModel().getDataEntity())){
                        return;
                    }
                    String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
                    formatMsg = String.format(
                            ResManager.loadKDString("将插入从%1$s开始生效，至%2$s失效的数据，是否继续？", "AttFileBaseModifyEdit_2", "wtc-wtp-formplugin"), startDateStr, endDateStr);

                } else {
                    formatMsg = String.format(ResManager.loadKDString("因您未填写失效日期，将从%1$s开始生效，失效日期默认为2999-12-31。%2$s之后的原数据将被覆盖删除。确认继续？", "AttFileBaseModifyEdit_3", "wtc-wtp-formplugin"),
                            startDateStr,
                            startDateStr);
                }
                // The first save attempt is always cancelled here; only the dialog callback
                // resumes it.
                args.setCancel(true);
                FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtbs_confirmdlg", ShowType.Modal);
                formShowParameter.setCustomParam("message", formatMsg);
                formShowParameter.setCustomParam("confirmType", ConfirmDlgTypeEnum.OK_CANCEL.name());
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "save"));
                getView().showForm(formShowParameter);
            }
        } else if ("modify".equals(operateKey)) {
            // The lock key is sourcevid for the current version and the row id otherwise, so every
            // version of one file shares one lock.
            Object isCurrVersion = getView().getModel().getDataEntity().get("iscurrentversion");
            Object fId = getView().getModel().getDataEntity().get("id");
            if (Boolean.TRUE.equals(isCurrVersion)) {
                fId = getView().getModel().getDataEntity().get("sourcevid");
            }
            StringBuilder errMsg = new StringBuilder();
            boolean require = WTCBillViewUtils.requireMutex(String.valueOf(fId), "wtp_attfilemodify", "edit", errMsg);
            if (!require) {
                String opMsg = ResManager.loadKDString("编辑", "AttFileBaseModifyEdit_1", "wtc-wtp-formplugin");
                // The platform message contains the literal "edit", which is swapped for the
                // localized word.
                getView().showErrorNotification(errMsg.toString().replace("edit", opMsg));
                args.setCancel(true);
            }
            // Recorded so pageRelease can release the lock taken here.
            getView().getFormShowParameter().setCustomParam("mutex_file_id", String.valueOf(fId));
        } else if ("refresh".equals(operateKey)) {
            String formId = getView().getFormShowParameter().getFormId();
            Object isCurrVersion = getView().getModel().getDataEntity().get("iscurrentversion");
            Object fId = getView().getModel().getDataEntity().get("id");
            if (Boolean.TRUE.equals(isCurrVersion)) {
                fId = getView().getModel().getDataEntity().get("sourcevid");
            }
            // Released under this form's id, which differs from the "wtp_attfilemodify" key used
            // when locking.
            DataMutex.create().release(String.valueOf(fId), formId, "edit");
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        //保存成功后，在父页面提示保存结果及排班信息
        if (HRStringUtils.equals(operateKey, "save") && operationResult.isSuccess()) {
            // Messages longer than 10 characters are moved to the parent view, and sendFormAction
            // pushes them to its client.
            if (operationResult.getMessage() != null && operationResult.getMessage().length() > 10) {
                operationResult.setShowMessage(false);
                IFormView parentView = getView().getParentView();
                if (parentView != null) {
                    parentView.showTipNotification(operationResult.getMessage());
                    getView().sendFormAction(parentView);
                }
            }
            AbstractOperate source = (AbstractOperate) afterDoOperationEventArgs.getSource();
            // Schedule messages from the save option's "schedule_Msg" variable are shown only when
            // atttag is not LEAVE.
            if (null != source && null != source.getOption() && !AttendEnum.LEAVE.getId().equals(getModel().getDataEntity().getLong("atttag.id"))) {
                String errMsg = (String) source.getOption().getVariables().get("schedule_Msg");
                IFormView parentView = getView().getParentView();
                if (HRStringUtils.isNotEmpty(errMsg) && null != parentView) {
                    parentView.showTipNotification(errMsg);
                    getView().sendFormAction(parentView);
                }
            }
        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs eventArgs) {
        super.preOpenForm(eventArgs);
        Map<String, Object> customParams = ((BillShowParameter) eventArgs.getSource()).getCustomParams();
        String operation = (String) customParams.get("operation");
        // Locks the file before the page opens for modify or edit; if another user holds it,
        // opening is cancelled with the reason.
        if ("modify".equals(operation) || "edit".equals(operation)) {
            StringBuilder errMsg = new StringBuilder();
            Object pkId = customParams.get("attfileid");
            boolean require = WTCBillViewUtils.requireMutex(String.valueOf(pkId), "wtp_attfilemodify", "edit", errMsg);
            if (!require) {
                String opMsg = ResManager.loadKDString("编辑", "AttFileBaseModifyEdit_1", "wtc-wtp-formplugin");
                eventArgs.setCancel(true);
                eventArgs.setCancelMessage(errMsg.toString().replace("edit", opMsg));
            }
        }
    }

    @Override
    public void pageRelease(EventObject eventObject) {
        // Releases both locks this page may hold: the one from preOpenForm and the one from the
        // "modify" operation.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object operation = formShowParameter.getCustomParam("operation");
        Object pkId = formShowParameter.getCustomParam("attfileid");
        //释放编辑时的互斥锁
        if ("modify".equals(operation) || "edit".equals(operation)) {
            DataMutex.create().release(String.valueOf(pkId), "wtp_attfilemodify", "edit");
        }
        Object mutexFileId = formShowParameter.getCustomParam("mutex_file_id");
        //释放修改操作时的互斥锁
        if (mutexFileId != null) {
            DataMutex.create().release(String.valueOf(mutexFileId), "wtp_attfilemodify", "edit");
        }
    }

}
