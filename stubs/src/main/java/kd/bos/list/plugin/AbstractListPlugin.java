// Stand-in for the host platform's list plug-in base: the list events on top of the form events.
package kd.bos.list.plugin;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements kd.bos.list.events.ListRowClickListener {
    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void setEnableCustomSum(EnableCustomSumEvent args) {
    }

    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }

    /** Before the list opens a row's bill form. */
    public void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) {
    }

    /** Reads the list's rows again. */
    public void reload() {
        ((kd.bos.list.IListView) getView()).refresh();
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
    }

    public void beforeExportFile(kd.bos.form.events.BeforeExportFileEvent e) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    public Object getFocusRowPkId() {
        return ((ListView) getView()).getFocusRowPkId();
    }

    public List<Long> getSelectedMainOrgIds() {
        return ((ListView) getView()).getSelectedMainOrgIds();
    }

    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }

    /** Every row the list shows. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (kd.bos.dataentity.entity.DynamicObject row : ((ListView) getView()).getRows()) {
            all.add(new kd.bos.entity.datamodel.ListSelectedRow(row.getPkValue()));
        }
        return all;
    }
}
