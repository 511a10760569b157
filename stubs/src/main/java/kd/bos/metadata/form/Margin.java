// Stand-in for the host platform's margin of a control's style in form metadata.
package kd.bos.metadata.form;

public class Margin {
    private String bottom;

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
