// Stand-in for the attendance platform's form helpers for prompt texts. The prompts of a page are rows of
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
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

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

    /** Opens the stored object of the form read-only. */
    public static void showDetailView(IFormView view, String formId, Object pk) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(OperationStatus.VIEW);
        view.showForm(param);
    }


    /** Puts the prompts of one page on the view's controls. */
    public static void setTips(IFormView view, String pageNumber) {
        setTips(view, getPromptMap(view, createControlMap(new String[]{pageNumber}), null, null, null, Boolean.TRUE));
    }
}
