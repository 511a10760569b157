// Stand-in for the host platform's image control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    public void setImageKey(String imageKey) {
        put("imageKey", imageKey);
    }

    public void setRadius(String radius) {
        put("radius", radius);
    }
}
