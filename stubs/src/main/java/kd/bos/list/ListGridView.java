// Stand-in for the host platform's grid of a list; the pagination state is recorded.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class ListGridView extends Control {
    public void setPaginationHide(boolean hide) {
        Host.log(getView().getFormShowParameter().getFormId(), "pagination hidden " + getKey() + " = " + hide);
    }
}
