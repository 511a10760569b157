// Stand-in for the attendance platform's form helpers. The prompts of a page are rows of the in-memory
// entity "wtbs_prompt" (page, number, content); they are put on the controls that carry tips. The others
// tell save operations apart, mark empty fields, lock condition controls, open base data read-only and
// add the rows picked in an add-row lookup (given filters applied) to an entry.
package kd.wtc.wtbs.formplugin.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.form.plugin.AbstractFormPlugin;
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

    private static final List<String> SAVE_KEYS = Arrays.asList("save", "saveandnew", "submit", "submitandaudit",
            "confirmchange");

    /** True for the operations that save the data: save, save and new, submit, submit and audit, confirm change. */
    public static boolean isSave(String operateKey) {
        return SAVE_KEYS.contains(operateKey);
    }

    public static boolean isSave(BeforeDoOperationEventArgs args) {
        return isSave(((AbstractOperate) args.getSource()).getOperateKey());
    }

    /**
     * When the value lies outside min..max (each end included as the flags say), a tip names the field (by
     * its caption) and its range, and the field is cleared.
     */
    public static void showIllegalNumTipAndClean(IFormView view, String key, BigDecimal min, BigDecimal max,
                                                 boolean includeMin, boolean includeMax, BigDecimal value) {
        int low = value.compareTo(min);
        int high = value.compareTo(max);
        if ((includeMin ? low >= 0 : low > 0) && (includeMax ? high <= 0 : high < 0)) {
            return;
        }
        view.showTipNotification(String.format(ResManager.loadKDString("“%s”的取值范围为%s%s,%s%s。",
                "WTCFormUtils_0", "wtc-wtbs-formplugin"), ((FormView) view).getMeta().getCaption(key),
                includeMin ? "[" : "(", min.toPlainString(), max.toPlainString(), includeMax ? "]" : ")"));
        view.getModel().setValue(key, null);
    }

    /** Marks the fields as required and empty beside them. */
    public static void showFieldEmptyWarning(IFormView view, String... keys) {
        for (String key : keys) {
            FieldTip tip = new FieldTip();
            tip.setFieldKey(key);
            tip.setLevel(FieldTip.FieldTipsLevel.Error);
            tip.setTip("值不能为空。");
            view.showFieldTip(tip);
        }
    }

    /** A condition control is read-only ("view") on a locked page, else editable ("edit"). */
    public static void lockCondition(IFormView view, String key) {
        TargetCondition condition = view.getControl(key);
        condition.setPageState(WTCHisService.isLock(view) ? "view" : "edit");
    }

    /** The ids of the base data field across the rows of the entry (empty ones skipped). */
    public static List<Long> getChosenIds(IDataModel model, String entryKey, String fieldKey) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            DynamicObject value = row.getDynamicObject(fieldKey);
            if (value != null) {
                ids.add(value.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * The lookup that adds rows to the entry holding the base data field: several rows may be picked (those
     * in the entry marked), and they come back to the plug-in under "addentry".
     */
    public static ListShowParameter getListShowParameterAddEntry(IFormPlugin plugin, String fieldKey,
                                                                 ListFilterParameter filter, Map<String, Object> customParams) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_listf7");
        param.setBillFormId(((FormView) plugin.getView()).getMeta().getRefEntity(fieldKey));
        param.setLookUp(true);
        param.setMultiSelect(true);
        param.setSelectedRows(getChosenIds(plugin.getView(), fieldKey));
        param.setCloseCallBack(new CloseCallBack(plugin, "addentry"));
        if (filter != null) {
            param.getListFilterParameter().getQFilters().addAll(filter.getQFilters());
        }
        if (customParams != null) {
            param.setCustomParams(customParams);
        }
        return param;
    }

    /** The ids of the base data that the field holds in the rows of its entry (or the header), empty rows left out. */
    public static Long[] getChosenIds(IFormView view, String fieldKey) {
        String entryKey = ((FormView) view).getMeta().getEntryOf(fieldKey);
        if (entryKey != null) {
            return getChosenIds(view.getModel(), entryKey, fieldKey).toArray(new Long[0]);
        }
        DynamicObject value = view.getModel().getDataEntity().getDynamicObject(fieldKey);
        return value == null ? new Long[0] : new Long[]{value.getLong("id")};
    }

    /**
     * After the add-row lookup ("addentry") closes, the picked ids go into the field's entry: empty rows
     * are filled first, then rows are added; base data already in the entry is not added twice.
     */
    public static void addEntryClosedCallBack(IFormView view, String fieldKey, ClosedCallBackEvent event) {
        if (!"addentry".equals(event.getActionId()) || !(event.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        String entryKey = ((FormView) view).getMeta().getEntryOf(fieldKey);
        List<Long> chosen = getChosenIds(view.getModel(), entryKey, fieldKey);
        for (Object id : ((ListSelectedRowCollection) event.getReturnData()).getPrimaryKeyValues()) {
            if (chosen.contains(DynamicObject.toLong(id))) {
                continue;
            }
            int row = -1;
            List<DynamicObject> rows = view.getModel().getEntryEntity(entryKey);
            for (int i = 0; i < rows.size() && row < 0; i++) {
                row = rows.get(i).getDynamicObject(fieldKey) == null ? i : -1;
            }
            view.getModel().setValue(fieldKey, id, row < 0 ? view.getModel().createNewEntryRow(entryKey) : row);
        }
        view.updateView(entryKey);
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

    /** The add-row lookup of the entry field (see getListShowParameterAddEntry) with the given filters, opened. */
    public static void showAddEntryF7ListFiltered(AbstractFormPlugin plugin, String fieldKey, List<QFilter> filters) {
        ListFilterParameter filter = new ListFilterParameter();
        if (filters != null) {
            filter.getQFilters().addAll(filters);
        }
        plugin.getView().showForm(getListShowParameterAddEntry(plugin, fieldKey, filter, null));
    }

    /** Opens the stored object of the form read-only. */
    public static void showDetailView(IFormView view, String formId, Object pk) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(OperationStatus.VIEW);
        view.showForm(param);
    }

    /** Puts the prompts of the page (its "wtbs_prompt" rows) on the controls of the view. */
    public static void setTips(IFormView view, String pageNumber) {
        setTips(view, getPromptMap(view, createControlMap(new String[]{pageNumber}), null, null, null, Boolean.TRUE));
    }
}
