// Stand-in for the host platform's event before an operation runs: the plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The rows of the list that the operation works on. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedData() {
        return ((kd.bos.form.operate.FormOperate) getSource()).getListSelectedData();
    }
}
