// Stand-in for the host platform's parameters of a list (or F7 lookup) to show.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private boolean mustInput;
    private Object[] selectedRows = new Object[0];
    private ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private long useOrgId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** The ids shown as already selected when the list opens. */
    /** The rows that the opener had chosen, shown again as selected. */
    /** A list opens in the platform's list form unless another is named. */
    public ListShowParameter() {
        setFormId("bos_list");
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public void setListSelectedRowCollection(ListSelectedRowCollection rows) {
        this.listSelectedRowCollection = rows;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** The lookup must return a row. */
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public long getUseOrgId() {
        return useOrgId;
    }

    /** The org whose base data the lookup lists. */
    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }


    @Override
    public String toString() {
        return super.toString() + (billFormId == null ? "" : " list=" + billFormId)
                + (listFilterParameter.getQFilters().isEmpty() ? "" : " filter=" + listFilterParameter.getQFilters());
    }
}
