// Stand-in for the attendance platform's form helpers: prompt texts, save operations, adding entry rows
// from a multi-select lookup. The prompts of a page are rows of
// the in-memory entity "wtbs_prompt" (page, number, content); they are put on the controls that carry tips.
package kd.wtc.wtbs.formplugin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.Tips;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.formplugin.web.prompt.PromptCache;

public class WTCFormUtils {
    /** The pages, each with the control keys to read prompts for; an empty set means all of them. */
    public static Map<String, Set<String>> createControlMap(String[] pageNumbers) {
        Map<String, Set<String>> map = new HashMap<>();
        for (String page : pageNumbers) {
            map.put(page, new HashSet<>());
        }
        return map;
    }

    /** The prompt texts of the pages, by prompt number; they are kept in the view's prompt cache too. */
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
        for (Map.Entry<String, String> e : prompts.entrySet()) {
            PromptCache.put(view, e.getKey(), e.getValue());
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

    /** Whether the operation saves the data: save, submit and their variants, and the confirmed changes. */
    public static boolean isSave(BeforeDoOperationEventArgs args) {
        return isSave(((AbstractOperate) args.getSource()).getOperateKey());
    }

    public static boolean isSave(String operateKey) {
        return java.util.Arrays.asList("save", "submit", "saveandnew", "submitandaudit", "confirmchange",
                "confirmchangenoaudit").contains(operateKey);
    }

    /** The ids of the base data that the field holds in the rows of its entry (or the header), empty rows left out. */
    public static Long[] getChosenIds(IFormView view, String field) {
        String entry = ((FormView) view).getMeta().getEntryOf(field);
        java.util.List<DynamicObject> rows = entry == null
                ? Collections.singletonList(view.getModel().getDataEntity()) : view.getModel().getEntryEntity(entry);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject ref = row.getDynamicObject(field);
            if (ref != null) {
                ids.add(ref.getLong("id"));
            }
        }
        return ids.toArray(new Long[0]);
    }

    /**
     * The multi-select lookup of the entry field's base data, with the filter, the chosen rows marked,
     * and the close callback given (null: the plug-in's "addentry").
     */
    public static ListShowParameter getListShowParameterAddEntry(AbstractFormPlugin plugin, String field,
                                                                 ListFilterParameter filter, CloseCallBack closeCallBack) {
        IFormView view = plugin.getView();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(((FormView) view).getMeta().getRefEntity(field));
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        if (filter != null) {
            parameter.getListFilterParameter().getQFilters().addAll(filter.getQFilters());
        }
        parameter.setSelectedRows(getChosenIds(view, field));
        parameter.setCloseCallBack(closeCallBack == null ? new CloseCallBack(plugin, "addentry") : closeCallBack);
        return parameter;
    }

    /**
     * The rows picked in the "addentry" lookup go into the field's entry: empty rows are filled first,
     * then rows are added; base data already in the entry is not added twice.
     */
    public static void addEntryClosedCallBack(IFormView view, String field, ClosedCallBackEvent event) {
        if (!"addentry".equals(event.getActionId()) || !(event.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        String entry = ((FormView) view).getMeta().getEntryOf(field);
        java.util.List<Long> chosen = java.util.Arrays.asList(getChosenIds(view, field));
        for (ListSelectedRow selected : (ListSelectedRowCollection) event.getReturnData()) {
            Long id = DynamicObject.toLong(selected.getPrimaryKeyValue());
            if (chosen.contains(id)) {
                continue;
            }
            int row = -1;
            DynamicObjectCollection rows = view.getModel().getEntryEntity(entry);
            for (int i = 0; i < rows.size() && row < 0; i++) {
                row = rows.get(i).getDynamicObject(field) == null ? i : -1;
            }
            view.getModel().setValue(field, id, row < 0 ? view.getModel().createNewEntryRow(entry) : row);
        }
        view.updateView(entry);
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
