// Stand-in for the host platform's side a floating form opens on.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
