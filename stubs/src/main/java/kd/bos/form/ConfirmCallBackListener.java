// Stand-in for the host platform's confirm callback: the plug-in that hears the answer, under which id.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** The plug-in that asked; the answer goes to the plug-in of its class in the request that hears it. */
    public IFormPlugin getPlugin() {
        return plugin;
    }
}
