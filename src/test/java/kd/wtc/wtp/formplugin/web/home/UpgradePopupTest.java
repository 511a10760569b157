/*
 * Exercises the upgrade prompt sent from the business home page. Opening the home page checks the
 * seeded data source's upgrade status and sends a notification with three buttons only while that
 * status is "0". A helper then instantiates the notification's click handler and fires each button
 * key against the home view. The tests check what each key shows, stores or reports.
 */
package kd.wtc.wtp.formplugin.web.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.events.ButtonClickEventArgs;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class UpgradePopupTest {

    /**
     * Seeds one data source, 1501, with the given upgrade status, then opens the home page in view
     * mode, which triggers the status check.
     */
    private static FormView openHome(String status) {
        HostTestSupport.seed("{\"wtbd_otdatasourceconf\": [{\"id\": 1501, \"upgradestatus\": \"" + status + "\"}]}");
        return HostTestSupport.openForm("wtp_bizhome", OperationStatus.VIEW, null);
    }

    /**
     * Creates the handler from the class name carried by the first sent notification, binds it to
     * the view, and fires a button click with the given key.
     */
    private static void click(FormView view, String key) {
        NotificationBody body = NotificationServiceHelper.getSent().get(0).getNotification();
        UpgradePopupHandlePlugin click = kd.bos.dataentity.TypesContainer.createInstance(body.getClickClassName());
        click.setFormView(view);
        click.buttonClick(new ButtonClickEventArgs(key));
    }

    @Test
    public void homeAsksOnlyWhileAnUpgradeWaits() {
        // Status "1" sends nothing. Only the second open, with status "0", produces the
        // notification.
        openHome("1");
        assertTrue(NotificationServiceHelper.getSent().isEmpty());
        openHome("0");
        NotificationBody body = NotificationServiceHelper.getSent().get(0).getNotification();
        assertEquals(WtpBizHomePlugin.NOTIFICATION_ID, body.getNotificationId());
        assertEquals(3, body.getButtons().size());
    }

    @Test
    public void notUpgradingMarksTheSourceOnceAndDetailOpensTheUpgradeForm() {
        FormView view = openHome("0");
        // "ignore" opens no form, and "detail" opens the upgrade form.
        click(view, "ignore");
        assertTrue(view.getShownForms().isEmpty());
        click(view, "detail");
        assertEquals("wtbd_otdataupgrade", view.getShownForms().get(0).getFormId());
        // The first "doNotUpgrade" sets the source's status to "3" silently. The second finds the
        // status already changed and reports the failure notice.
        click(view, "doNotUpgrade");
        assertEquals("3", MemoryStore.load("wtbd_otdatasourceconf", 1501L).getString("upgradestatus"));
        assertTrue(view.getNotifications().isEmpty());
        click(view, "doNotUpgrade");
        assertEquals("操作失败,该数据源已被其他用户升级。", view.getNotifications().get(0));
    }
}
