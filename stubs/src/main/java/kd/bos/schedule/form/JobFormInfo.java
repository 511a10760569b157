// Stand-in for the host platform's description of a background job started from a form: its parameters.
package kd.bos.schedule.form;

import java.util.Map;

public class JobFormInfo {
    private final Map<String, Object> params;

    public JobFormInfo(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
