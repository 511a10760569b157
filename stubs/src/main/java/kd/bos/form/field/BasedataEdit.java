// Stand-in for the host platform's base data (F7) field: it hands F7 events to its listeners.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> viewDetailListeners = new ArrayList<>();

    public String getFieldKey() {
        return getKey();
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        viewDetailListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        beforeF7SelectListeners.clear();
        afterF7SelectListeners.clear();
        viewDetailListeners.clear();
    }

    /**
     * Host side: a person opens the detail of the chosen value; unless a listener cancels, the
     * referred entity's form opens on it.
     */
    public void viewDetail(Object pkId) {
        BeforeF7ViewDetailEvent evt = new BeforeF7ViewDetailEvent(this, pkId);
        for (BeforeF7ViewDetailListener listener : viewDetailListeners) {
            listener.beforeF7ViewDetail(evt);
        }
        if (!evt.isCancel()) {
            kd.bos.form.FormShowParameter show = new kd.bos.form.FormShowParameter();
            show.setFormId(((FormView) getView()).getMeta().getRefEntity(getKey()));
            show.setPkId(pkId);
            show.setStatus(kd.bos.bill.OperationStatus.VIEW);
            getView().showForm(show);
        }
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    /** Clicking the field opens its F7 lookup. */
    @Override
    public void click() {
        ((FormView) getView()).openF7(getKey(), 0);
    }

    /** The field's property: the entity it refers to; its parent is the entry (or entity) holding it. */
    public BasedataProp getProperty() {
        FormView view = (FormView) getView();
        String entry = view.getMeta().getEntryOf(getKey());
        return new BasedataProp(getKey(), new DynamicObjectType(entry == null ? view.getMeta().getEntity() : entry),
                view.getMeta().getRefEntity(getKey()));
    }

    public void setF7BatchFill(boolean batchFill) {
    }

    /**
     * Opens the referred object (of the row "rowKey" for a field in an entry) read-only in the form of
     * its entity; nothing opens for an empty field.
     */
    public void viewDetail(Map<String, Object> request) {
        Object rowKey = request.get("rowKey");
        Object value = getModel().getValue(getKey(), rowKey == null ? 0 : ((Number) rowKey).intValue());
        if (!(value instanceof DynamicObject)) {
            return;
        }
        FormShowParameter param = new BaseShowParameter();
        param.setFormId(((FormView) getView()).getMeta().getRefEntity(getKey()));
        param.setPkId(((DynamicObject) value).getPkValue());
        param.setStatus(OperationStatus.VIEW);
        getView().showForm(param);
    }
}
