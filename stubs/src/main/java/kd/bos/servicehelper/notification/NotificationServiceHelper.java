// Stand-in for the host platform's notification service: a sent notification is kept (the last one can
// be clicked, see HostExample, even after it was ignored, as from a page still open) and recorded; an
// ignored one is recorded.
package kd.bos.servicehelper.notification;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Host;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationFormInfo;

public final class NotificationServiceHelper {
    private static final List<NotificationFormInfo> SENT = new ArrayList<>();

    private NotificationServiceHelper() {
    }

    public static void sendNotification(List<String> userIds, NotificationFormInfo info) {
        SENT.add(info);
        NotificationBody body = info.getNotification();
        StringBuilder buttons = new StringBuilder();
        for (NotificationBody.ButtonInfo b : body.getButtons()) {
            buttons.append(buttons.length() == 0 ? "" : ", ").append(b.getKey()).append('=').append(b.getText());
        }
        Host.log("notification", "sent " + body.getNotificationId() + " to " + userIds + ": " + body.getTitle()
                + " / " + body.getContent() + " [" + buttons + "] click " + body.getClickClassName());
    }

    public static void sendIgnoreNotification(String userId, String notificationId) {
        Host.log("notification", "ignored " + notificationId + " for user " + userId);
    }

    /** The notifications sent, oldest first. */
    public static List<NotificationFormInfo> getSent() {
        return SENT;
    }

    public static void clear() {
        SENT.clear();
    }
}
