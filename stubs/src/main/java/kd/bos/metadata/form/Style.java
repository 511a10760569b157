// Stand-in for the host platform's style of a designed control.
package kd.bos.metadata.form;

public class Style {
    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    @Override
    public String toString() {
        return String.valueOf(margin);
    }
}
