// Stand-in for the attendance platform's form helpers: prompt texts, field tips, detail views and entries
// filled from a multi-select lookup. The prompts of a page are rows of
// the in-memory entity "wtbs_prompt" (page, number, content); they are put on the controls that carry tips.
package kd.wtc.wtbs.formplugin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.Tips;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class WTCFormUtils {
    /** The pages, each with the control keys to read prompts for; an empty set means all of them. */
    public static Map<String, Set<String>> createControlMap(String[] pageNumbers) {
        Map<String, Set<String>> map = new HashMap<>();
        for (String page : pageNumbers) {
            map.put(page, new HashSet<>());
        }
        return map;
    }

    /** The prompt texts of the pages, by prompt number. */
    public static Map<String, String> getPromptMap(IFormView view, Map<String, Set<String>> controlMap, Object a,
                                                   Object b, Object c, Boolean enabled) {
        Map<String, String> prompts = new HashMap<>();
        for (Map.Entry<String, Set<String>> page : controlMap.entrySet()) {
            for (DynamicObject row : MemoryStore.query("wtbs_prompt",
                    Collections.singletonList(new QFilter("page", "=", page.getKey())), null)) {
                String number = row.getString("number");
                if (page.getValue().isEmpty() || page.getValue().contains(number)) {
                    prompts.put(number, row.getString("content"));
                }
            }
        }
        return prompts;
    }

    /** Puts each prompt on the control of the same key, when that control carries tips. */
    public static void setTips(IFormView view, Map<String, String> promptMap) {
        for (Map.Entry<String, String> e : promptMap.entrySet()) {
            Object control = view.getControl(e.getKey());
            if (control instanceof TipsSupport) {
                Tips tips = new Tips();
                tips.setType("text");
                tips.setContent(new LocaleString(e.getValue()));
                ((TipsSupport) control).addTips(tips);
            }
        }
    }

    public static void setAdvContainerTips(IFormView view, String key, Tips tips) {
        AdvContainer container = view.getControl(key);
        container.addTips(tips);
    }

    /** The prompt of the view's page for the field ("wtbs_prompt" row with that page and number), or null. */
    public static Tips getTips(IFormView view, String key) {
        for (DynamicObject row : MemoryStore.query("wtbs_prompt",
                java.util.Arrays.asList(new QFilter("page", "=", view.getEntityId()), new QFilter("number", "=", key)), null)) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setContent(new LocaleString(row.getString("content")));
            return tips;
        }
        return null;
    }

    /** Shows the message as an error tip beside each of the fields. */
    public static void showFieldTips(IFormView view, String message, String... keys) {
        java.util.List<FieldTip> tips = new java.util.ArrayList<>();
        for (String key : keys) {
            tips.add(fieldTip(key, false, message));
        }
        view.showFieldTips(tips);
    }

    /** Clears the tips beside the fields. */
    public static void hideFieldTips(IFormView view, String... keys) {
        for (String key : keys) {
            view.showFieldTip(fieldTip(key, true, ""));
        }
    }

    private static FieldTip fieldTip(String key, boolean success, String message) {
        FieldTip tip = new FieldTip();
        tip.setFieldKey(key);
        tip.setSuccess(success);
        tip.setTip(message);
        tip.setLevel(FieldTip.FieldTipsLevel.Error);
        tip.setTipsType(FieldTip.FieldTipsTypes.scope);
        return tip;
    }

    /**
     * Opens the multi-select lookup of the entry field's base data in place of adding a blank row: the values
     * already chosen in the entry are left out, the given filters apply; the rows come back under "addentry".
     */
    public static void showAddEntryF7ListFiltered(AbstractFormPlugin plugin, String fieldKey, List<QFilter> filters) {
        IFormView view = plugin.getView();
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(((FormView) view).getMeta().getRefEntity(fieldKey));
        lookup.setLookUp(true);
        lookup.setMultiSelect(true);
        lookup.getListFilterParameter().setOrderBy("id");
        lookup.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", getChosenIds(view, fieldKey)));
        if (filters != null) {
            lookup.getListFilterParameter().getQFilters().addAll(filters);
        }
        lookup.setCloseCallBack(new CloseCallBack(plugin, "addentry"));
        view.showForm(lookup);
    }

    /** The ids of the base data chosen in the field over the rows of its entry. */
    public static List<Long> getChosenIds(IFormView view, String fieldKey) {
        String entry = ((FormView) view).getMeta().getEntryOf(fieldKey);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            DynamicObject value = row.getDynamicObject(fieldKey);
            if (value != null) {
                ids.add(value.getLong("id"));
            }
        }
        return ids;
    }

    /** The lookup of showAddEntryF7ListFiltered closed: one new entry row a returned row, the field set on it. */
    public static void addEntryClosedCallBack(IFormView view, String fieldKey, ClosedCallBackEvent event) {
        if (!"addentry".equals(event.getActionId()) || !(event.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        String entry = ((FormView) view).getMeta().getEntryOf(fieldKey);
        for (ListSelectedRow selected : (ListSelectedRowCollection) event.getReturnData()) {
            int row = view.getModel().createNewEntryRow(entry);
            view.getModel().setValue(fieldKey, selected.getPrimaryKeyValue(), row);
        }
    }

    /** Opens the stored object of the form read-only. */
    public static void showDetailView(IFormView view, String formId, Object pk) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(OperationStatus.VIEW);
        view.showForm(param);
    }
}
