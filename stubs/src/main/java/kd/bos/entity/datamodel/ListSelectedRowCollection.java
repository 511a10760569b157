// Stand-in for the host platform's selected rows of a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    /** Entry rows are not selected in these lists: the row keys stand for them. */
    public Object[] getEntryPrimaryKeyValues() {
        return getPrimaryKeyValues();
    }

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
