// Stand-in for the host platform's field shown by a list column.
package kd.bos.entity.datamodel;

public class ListField {
    private final String listFieldKey;

    public ListField(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }
}
