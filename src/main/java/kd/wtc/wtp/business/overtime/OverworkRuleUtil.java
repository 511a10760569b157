package kd.wtc.wtp.business.overtime;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtType;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * 加班规则、加班计算规则及其补偿方式页面共用的处理。
 */
public final class OverworkRuleUtil {

    private static final String BUNDLE = "wtc-wtp-business";

    /** The four attendance item fields that a preset overtime type fills by default. */
    private static final List<String> MAPPED_ITEMS = Arrays.asList("originalprj", "originalcalprj", "subprj", "resultprj");

    /** The attendance items that each preset overtime type uses by default, in the order above. */
    private static final Map<Long, Long[]> OT_TYPE_ITEMS = new HashMap<>(4);

    /** The fields that every compensation mode must hold. */
    private static final Set<String> MUST_INPUT = new LinkedHashSet<>(Arrays.asList("originalprj", "originalconf", "resultprj"));

    static {
        OT_TYPE_ITEMS.put(PreDataOtType.PD_1010_S, new Long[]{1101L, 1102L, 1103L, 1104L});
        OT_TYPE_ITEMS.put(PreDataOtType.PD_1020_S, new Long[]{1201L, 1202L, 1203L, 1204L});
        OT_TYPE_ITEMS.put(PreDataOtType.PD_1030_S, new Long[]{1301L, 1302L, 1303L, 1304L});
    }

    private OverworkRuleUtil() {
    }

    /** Registers the listener on the F7 of each of the fields that the view has. */
    public static void listenF7(Set<String> fields, IFormView view, BeforeF7SelectListener listener) {
        for (String field : fields) {
            Control control = view.getControl(field);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(listener);
            }
        }
    }

    /**
     * For a lookup of one of the fields: only the data that has taken effect by the view's effective
     * date ("bsed") is offered.
     */
    public static void setFilter(Set<String> fields, IFormView view, BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        Date bsed = (Date) view.getModel().getValue("bsed");
        if (fields.contains(key) && bsed != null) {
            event.addCustomQFilter(new QFilter("firstbsed", "<=", bsed));
        }
    }

    /** The name of a compensation mode field as a person reads it. */
    public static String getMutiLangInfo(String key) {
        switch (key) {
            case "otcompenmode":
                return ResManager.loadKDString("补偿方式", "OverworkRuleUtil_0", BUNDLE);
            case "originalprj":
                return ResManager.loadKDString("原始项目", "OverworkRuleUtil_1", BUNDLE);
            case "originalconf":
                return ResManager.loadKDString("折算系数", "OverworkRuleUtil_2", BUNDLE);
            case "originalcalprj":
                return ResManager.loadKDString("折算后项目", "OverworkRuleUtil_3", BUNDLE);
            case "overtimesub":
                return ResManager.loadKDString("加班抵扣", "OverworkRuleUtil_4", BUNDLE);
            case "subprj":
                return ResManager.loadKDString("抵扣后项目", "OverworkRuleUtil_5", BUNDLE);
            case "bfroundingrule":
                return ResManager.loadKDString("取整规则", "OverworkRuleUtil_6", BUNDLE);
            case "resultprj":
                return ResManager.loadKDString("结果项目", "OverworkRuleUtil_7", BUNDLE);
            default:
                return key;
        }
    }

    /** The default attendance item of each mapped field for a preset overtime type; empty for others. */
    public static Map<String, Long> getOtTypeMapping(Long otTypeId) {
        Long[] items = OT_TYPE_ITEMS.get(otTypeId);
        if (items == null) {
            return Collections.emptyMap();
        }
        Map<String, Long> mapping = new HashMap<>(4);
        for (int i = 0; i < MAPPED_ITEMS.size(); i++) {
            mapping.put(MAPPED_ITEMS.get(i), items[i]);
        }
        return mapping;
    }

    /** Fills the mapped fields of the view with the type's default items (empty for a type without). */
    public static void setDefaultVal(IFormView view, Long otTypeId) {
        Map<String, Long> mapping = getOtTypeMapping(otTypeId);
        for (String field : MAPPED_ITEMS) {
            view.getModel().setValue(field, mapping.get(field));
        }
    }

    /** Shows a compensation mode's values in the fields of a model. */
    public static void synChildInfoToView(IDataModel model, ChildInfo childInfo) {
        model.setValue("otcompenmode", childInfo.getoTCompenMode());
        model.setValue("originalprj", childInfo.getOriginalPrj());
        model.setValue("originalconf", childInfo.getOriginalConf());
        model.setValue("originalcalprj", childInfo.getOriginalCalPrj());
        model.setValue("overtimesub", childInfo.getOverTimeSub());
        model.setValue("subprj", childInfo.getSubPrj());
        model.setValue("bfroundingrule", childInfo.getBfRoundingRule());
        model.setValue("resultprj", childInfo.getResultPrj());
    }

    /** Takes the values of a view's compensation mode fields into the compensation mode. */
    public static void synViewValToChildInfo(IFormView view, ChildInfo childInfo) {
        IDataModel model = view.getModel();
        childInfo.setoTCompenMode(id(model, "otcompenmode"));
        childInfo.setOriginalPrj(id(model, "originalprj"));
        childInfo.setOriginalConf((BigDecimal) model.getValue("originalconf"));
        childInfo.setOriginalCalPrj(id(model, "originalcalprj"));
        childInfo.setOverTimeSub(id(model, "overtimesub"));
        childInfo.setSubPrj(id(model, "subprj"));
        childInfo.setBfRoundingRule(id(model, "bfroundingrule"));
        childInfo.setResultPrj(id(model, "resultprj"));
    }

    private static Long id(IDataModel model, String key) {
        DynamicObject value = (DynamicObject) model.getValue(key);
        return value == null ? null : value.getLong("id");
    }

    /**
     * False, with a tip on the view naming the first empty field after the title, when a field that
     * every compensation mode must hold, or one of the extra fields, is empty.
     */
    public static boolean vailMustInputAttItem(String title, IFormView view, Set<String> extraMustInput) {
        Set<String> fields = new LinkedHashSet<>(extraMustInput);
        fields.addAll(MUST_INPUT);
        for (String field : fields) {
            if (view.getModel().getValue(field) == null) {
                view.showTipNotification(title + String.format(ResManager.loadKDString("请按要求填写“%s”。",
                        "OverworkRuleUtil_8", BUNDLE), getMutiLangInfo(field)));
                return false;
            }
        }
        return true;
    }

    /** True when the overtime plan uses a time cut (timecut) rather than the old scenes. */
    public static boolean isNewTimeCut(IFormView view) {
        return view.getModel().getDataEntity().getDynamicObject("timecut") != null;
    }

    /** True when the plan shows the time cut field: it uses one, or holds no old scene. */
    public static boolean otPlanDisPlay(IFormView view) {
        String otScene = view.getModel().getDataEntity().getString("otscene");
        return isNewTimeCut(view) || otScene == null || otScene.trim().isEmpty();
    }
}
