// Stand-in for the host platform's designed vector (icon) control.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {
    public VectorAp() {
        super("vector");
    }
}
