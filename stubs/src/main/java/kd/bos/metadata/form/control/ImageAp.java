// Stand-in for the host platform's image metadata: the image it shows.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    public void setImageKey(String imageKey) {
        props.put("imageKey", imageKey);
    }


    public void setRadius(String radius) {
        put("radius", radius);
    }
}
