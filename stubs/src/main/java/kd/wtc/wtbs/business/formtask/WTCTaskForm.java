// Stand-in for the attendance platform's description of a distributed task started from a form: its type,
// caption, progress options, close callback, click handler class and parameters.
package kd.wtc.wtbs.business.formtask;

import java.util.Map;

import kd.bos.form.CloseCallBack;

public class WTCTaskForm {
    private String type;
    private String caption;
    private boolean canStop;
    private boolean canBackground;
    private CloseCallBack closeCallBack;
    private String clickClassName;
    private Map<String, Object> customParams;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
