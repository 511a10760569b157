// Stand-in for the host platform's notification as sent: the body and how long it shows.
package kd.bos.notification;

public class NotificationFormInfo {
    private NotificationBody notification;
    private int duration;

    public NotificationBody getNotification() {
        return notification;
    }

    public void setNotification(NotificationBody notification) {
        this.notification = notification;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
