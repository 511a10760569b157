/*
 * Shared edit-form logic for attendance file change bills: toggles between view and edit state
 * around a mutex keyed by the file's sourcevid. "modify" checks data permission and discard
 * status, takes the lock and switches to edit. A successful "save" switches back to view and
 * invokes "refresh", whose handler releases the lock. So modify, save and refresh together form
 * one edit session.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * desc:考勤档案修改单的通用业务
 */
public class AttFileModifyBasePlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // When usablestatus is "-1", the baritemap toolbar item is hidden before data is bound.
        String usableStatus = getModel().getDataEntity().getString("usablestatus");
        if("-1".equals(usableStatus)){
            getView().setVisible(false, "baritemap");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Refresh returns to view state and releases the edit lock; because a save triggers
        // refresh, saving also unlocks.
        if ("refresh".equals(operateKey)) {
            // 更新界面态
            this.getView().setStatus(OperationStatus.VIEW);
            Object fVid = this.getView().getModel().getDataEntity().get("sourcevid");
            WTCMutexHelper.release("wtp_attfilemodify", "edit", String.valueOf(fVid));
        }
        if ("modify".equals(operateKey)) {
            // 判断权限
            long attFileId = this.getModel().getDataEntity().getLong("id");
            boolean noPermission = WTCPermUtils.noDataPermission(attFileId, "wtp_attfilebase", "wtam", this.getView(), null);
            if (noPermission) {
                return;
            }

            //校验考勤档案是否废弃
            String errTips = AttFileHelper.checkAttFileIsDiscard(this.getModel().getDataEntity().getLong("id"));
            if (HRStringUtils.isNotEmpty(errTips)) {
                this.getView().showErrorNotification(errTips);
                return;
            }

            // 增加执行变更锁
            Object fVid = this.getView().getModel().getDataEntity().get("sourcevid");
            final StringBuilder errMsg = new StringBuilder();
            // Edit state is entered only if the lock on sourcevid is acquired, so a second user on
            // the same file stays in view state.
            final boolean require = WTCBillViewUtils.requireMutex(String.valueOf(fVid), "wtp_attfilemodify", "edit", errMsg);
            if (require) {
                this.getView().setStatus(OperationStatus.EDIT);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only a successful save goes back to view and refreshes, and the refresh releases the
        // lock taken by modify.
        if (afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess() && "save".equals(operateKey)) {

            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }
}
