/*
 * Handles button clicks on the upgrade notification that WtpBizHomePlugin sends, which names this
 * class as its click handler. The first switch acts on the clicked key: "detail" opens the upgrade
 * form as a modal dialog, "doNotUpgrade" asks the overtime data-source upgrade service to mark the
 * upgrade as not needed and writes an operation log, and "ignore" does nothing. The second switch
 * then dismisses the notification for the current user, found by the shared NOTIFICATION_ID, for
 * "detail" and "doNotUpgrade" only.
 */
package kd.wtc.wtp.formplugin.web.home;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.notification.AbstractNotificationClick;
import kd.bos.notification.events.ButtonClickEventArgs;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.wtc.wtbd.business.datasourceconf.OtDatasourceConfDataUpgradeService;
import kd.wtc.wtbd.common.enums.datasourceconf.DataSourceUpgradeResultEnum;
import kd.wtc.wtbs.business.log.WTCAppLogInfo;
import kd.wtc.wtbs.business.log.WTCAppOperationLog;
import kd.wtc.wtbs.common.util.Tuples;

public class UpgradePopupHandlePlugin extends AbstractNotificationClick {

    private static final String FORM_ID = "wtbd_otdataupgrade";

    private static final String OP_UNUPGRADE = "unupgrade";

    public void buttonClick(ButtonClickEventArgs e) {

        String key = e.getButtonKey();
        switch (key) {
            case "detail":

                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(FORM_ID);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCloseCallBack(new CloseCallBack());
                getFormView().showForm(parameter);
                break;
            case "doNotUpgrade":
                OtDatasourceConfDataUpgradeService upgradeService = new OtDatasourceConfDataUpgradeService();
                // The tuple's first item reports success; only on failure is the second item read
                // for the reason.
                Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> result = upgradeService.markUnNeedUpgrade();
                if (!result.item1) {
                    DataSourceUpgradeResultEnum item2 = result.item2;
                    // A user edit and a system upgrade share one message; failure reasons other
                    // than the three checked here show no message.
                    if (item2 == DataSourceUpgradeResultEnum.USER_HAS_MODIFY || item2 == DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE) {
                        getFormView().showErrorNotification(ResManager.loadKDString("操作失败,该数据源已被其他用户升级。", "UpgradePopupHandlePlugin_0", "wtc-wtp-formplugin", new Object[0]));
                    } else if (item2 == DataSourceUpgradeResultEnum.PERMISSION_ERROR) {
                        getFormView().showErrorNotification(ResManager.loadKDString("无权限操作，该操作绑定了加班方案的新增权限项。", "UpgradePopupHandlePlugin_1", "wtc-wtp-formplugin", new Object[0]));
                    }
                }
                // Built after the result check, so a refused attempt is logged as well as a
                // successful one.
                WTCAppLogInfo appLogInfo = new WTCAppLogInfo(ResManager.loadKDString("确认不升级操作", "UpgradePopupHandlePlugin_2", "wtc-wtp-formplugin", new Object[0]), "wtbd",
                        FORM_ID, OP_UNUPGRADE, RequestContext.get().getLoginIP());
                WTCAppOperationLog.addOperateLog(appLogInfo);
                break;
            case "ignore":
                break;
        }

        // "ignore" keeps the notification so it can be shown again later
        switch (key) {
            case "doNotUpgrade":
            case "detail":
                // The id must match the one WtpBizHomePlugin gave the notification, or this
                // dismissal targets a different notification.
                NotificationServiceHelper.sendIgnoreNotification(RequestContext.get().getUserId(), WtpBizHomePlugin.NOTIFICATION_ID);
                break;
        }
    }


}
