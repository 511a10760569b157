// Stand-in for the host platform's form status; its value matches the bill status of the same name.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
