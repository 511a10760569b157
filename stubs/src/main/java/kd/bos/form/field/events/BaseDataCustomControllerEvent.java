// Stand-in for the host platform's event in which a base data controller adds filters to an F7 lookup.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent {
    private final ListShowParameter listShowParameter;
    private final List<QFilter> qfilters = new ArrayList<>();

    private Object source;

    public BaseDataCustomControllerEvent(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    /** The event of a lookup opened from a field (its edit control is the source). */
    public BaseDataCustomControllerEvent(ListShowParameter listShowParameter, Object source) {
        this.listShowParameter = listShowParameter;
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
