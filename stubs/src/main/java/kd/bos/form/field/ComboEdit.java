// Stand-in for the host platform's drop-down field: its property holds the items of the form's
// metadata; the items it is set to show are recorded.
package kd.bos.form.field;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems;

    /** The field's property, with the items that the metadata gives it ("items": {value: name}). */
    public ComboProp getProperty() {
        Object prop = new MainEntityType(((FormView) getView()).getMeta()).getFields().get(getKey());
        return prop instanceof ComboProp ? (ComboProp) prop : new ComboProp(getKey(), null, new java.util.ArrayList<>());
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
        Host.log(getView().getFormShowParameter().getFormId(), "combo items " + getKey() + " = " + comboItems);
    }

    /** The items last set to show, or null. */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
