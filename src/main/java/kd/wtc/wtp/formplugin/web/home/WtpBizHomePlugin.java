/*
 * Shows an upgrade notification on the home page after its data is bound, but only when the
 * overtime data-source upgrade service reports that an upgrade is needed. popup builds a
 * notification with three buttons and sends it to the current user alone. Clicks are routed by
 * class name to UpgradePopupHandlePlugin, which switches on the button keys set here and dismisses
 * the notification by this class's NOTIFICATION_ID.
 */
package kd.wtc.wtp.formplugin.web.home;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.notification.IconType;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.wtc.wtbd.business.datasourceconf.OtDatasourceConfDataUpgradeService;

public class WtpBizHomePlugin extends AbstractFormPlugin {

    /**
     * Shared with UpgradePopupHandlePlugin, which passes it when dismissing the notification; the
     * two uses must stay the same value.
     */
    public static final String NOTIFICATION_ID = "1711352312334";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OtDatasourceConfDataUpgradeService otDatasourceConfDataUpgradeService = new OtDatasourceConfDataUpgradeService();
        // Checked on every bind, so the notification is sent again each time the page binds while
        // an upgrade is still pending.
        if (otDatasourceConfDataUpgradeService.judeNeedUpgrade()){
               popup();
        }
    }

    private void popup(){
        NotificationBody notificationBody = new NotificationBody();
        notificationBody.setAppId("wtp");
        notificationBody.setTitle(ResManager.loadKDString("升级提示", "WtpBizHomePlugin_0", "wtc-wtp-formplugin", new Object[0]));
        notificationBody.setNotificationId(NOTIFICATION_ID);
        notificationBody.setContent(ResManager.loadKDString("加班数据源已更新，点击“查看详情”开始升级。", "WtpBizHomePlugin_1", "wtc-wtp-formplugin", new Object[0]));
        notificationBody.setIconType(IconType.Info.toString());
        // Each button key must equal a case label in UpgradePopupHandlePlugin.buttonClick; a key
        // with no matching case does nothing there and leaves the notification in place.
        NotificationBody.ButtonInfo detailButton = new NotificationBody.ButtonInfo();
        detailButton.setKey("detail");
        detailButton.setText(ResManager.loadKDString("查看详情", "WtpBizHomePlugin_2", "wtc-wtp-formplugin", new Object[0]));
        notificationBody.addButtonInfo(detailButton);
        NotificationBody.ButtonInfo detailButton1 = new NotificationBody.ButtonInfo();
        detailButton1.setKey("doNotUpgrade");
        detailButton1.setText(ResManager.loadKDString("不升级", "WtpBizHomePlugin_3", "wtc-wtp-formplugin", new Object[0]));
        notificationBody.addButtonInfo(detailButton1);
        NotificationBody.ButtonInfo detailButton2 = new NotificationBody.ButtonInfo();
        detailButton2.setKey("ignore");
        detailButton2.setText(ResManager.loadKDString("稍后提示", "WtpBizHomePlugin_4", "wtc-wtp-formplugin", new Object[0]));
        notificationBody.addButtonInfo(detailButton2);
        //配置点击事件响应
        notificationBody.setClickClassName("kd.wtc.wtp.formplugin.web.home.UpgradePopupHandlePlugin");

        NotificationFormInfo notificationFormInfo = new NotificationFormInfo();
        notificationFormInfo.setNotification(notificationBody);
        notificationFormInfo.setDuration(1000000);
        // The recipient list holds just this one user id, converted to a string as the service
        // call takes strings.
        Long userId = RequestContext.get().getCurrUserId();
        NotificationServiceHelper.sendNotification(Collections.singletonList(userId.toString()), notificationFormInfo);
    }

}
