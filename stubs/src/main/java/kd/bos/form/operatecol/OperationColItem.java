// Stand-in for the host platform's item of a list's operation column.
package kd.bos.form.operatecol;

public class OperationColItem {
    private final String operationKey;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getOperationKey() {
        return operationKey;
    }

    @Override
    public String toString() {
        return operationKey;
    }
}
