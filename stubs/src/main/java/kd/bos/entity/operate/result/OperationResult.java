// Stand-in for the host platform's result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    @Override
    public String toString() {
        return (success ? "success" : "failed") + (message == null ? "" : ": " + message)
                + (successPkIds.isEmpty() ? "" : " " + successPkIds);
    }

    private boolean showMessage = true;

    /** Whether the host shows the result's message. */
    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /** The errors and failed checks, in the order they were found. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Adds an error; the operation fails. */
    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }
}
