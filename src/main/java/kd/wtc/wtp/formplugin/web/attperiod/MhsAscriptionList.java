/*
 * Lists holiday-ascription records, ordered newest modification first and then newest creation.
 * When the page closes inside a parent view, it returns the grid's selected rows to that parent.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 功能描述: 节日归属列表
 */
public class MhsAscriptionList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        // This handler only sets the sort order and adds no filter.
        event.setOrderBy("modifytime desc,createtime desc");
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IFormView view = this.getView();

        IFormView parentView = view.getParentView();
        // A page opened without a parent has nowhere to return rows, so closing does nothing more.
        if(parentView==null){
          return;
        }
        BillList billList = (BillList)this.getControl("billlistap");
        view.returnDataToParent(billList.getSelectedRows());
        // The form action is sent after returnDataToParent so that the parent receives the
        // selected rows that were just stored.
        view.sendFormAction(parentView);
    }
}
