// Stand-in for the host platform's listener before the detail of a base data value opens.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent event);
}
