// Stand-in for the host platform's answer to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No, Abort, Retry, Ignore;

    public int getValue() {
        return ordinal();
    }
}
