// Stand-in for the host platform's notification: its texts, buttons and the class that handles a click.
package kd.bos.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationBody {
    private String appId;
    private String title;
    private String notificationId;
    private String content;
    private String iconType;
    private String clickClassName;
    private final List<ButtonInfo> buttons = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public void addButtonInfo(ButtonInfo button) {
        buttons.add(button);
    }

    public static class ButtonInfo {
        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
