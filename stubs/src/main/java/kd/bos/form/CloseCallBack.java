// Stand-in for the host platform's close callback: which plug-in hears a child form close, under which id.
package kd.bos.form;

import java.io.Serializable;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack implements Serializable {
    private static final long serialVersionUID = 1L;

    private final transient Object plugin;
    private final String actionId;
    private String controlKey;

    /** A callback that no plug-in hears. */
    public CloseCallBack() {
        this(null, null);
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public Object getPlugin() {
        return plugin;
    }

    /** The key of the field whose F7 lookup the callback answers, if any. */
    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public String getActionId() {
        return actionId;
    }

    /** The plug-in is known by its class: the one that asked, or one created for a later request. */
    public boolean isFor(IFormPlugin candidate) {
        return candidate.getClass().getName().equals(plugin instanceof String ? plugin
                : plugin == null ? null : plugin.getClass().getName());
    }
}
