// Stand-in for the host platform's drop-down field: its property holds the items of the form's
// metadata ("options": [[value, caption], ...]); the items it is set to show are recorded.
package kd.bos.form.field;

import java.util.List;

import kd.bos.entity.property.ComboProp;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems;

    public ComboProp getProperty() {
        FormView view = (FormView) getView();
        return new ComboProp(getKey(), view.getModel().getDataEntity().getDataEntityType(),
                view.getMeta().getOptions(getKey()));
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
