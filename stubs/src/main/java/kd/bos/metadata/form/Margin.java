// Stand-in for the host platform's margins of a control's layout.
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
