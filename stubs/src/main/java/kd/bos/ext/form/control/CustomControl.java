// Stand-in for the host platform's custom (client-drawn) control: the data sent to it is recorded, as the
// JSON that the client receives.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class CustomControl extends Control {
    private final List<Object> sent = new ArrayList<>();

    public void setData(Object data) {
        sent.add(data);
        Host.log(getView().getFormShowParameter().getFormId(), "data " + getKey() + " = "
                + JSON.toJSONString(data, SerializerFeature.WriteDateUseDateFormat));
    }

    /** Host side: the data sent to the control, oldest first. */
    public List<Object> getSent() {
        return sent;
    }
}
