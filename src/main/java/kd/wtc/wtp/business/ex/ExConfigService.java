package kd.wtc.wtp.business.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 异常配置：异常属性的类别、子页面与分录回调标识、规则展示文本及明细校验
 */
public final class ExConfigService {

    private static final String EDIT_ACTION = "editconfiguredetail";

    private static final String SHIFT_ACTION = "exshiftset";

    private static final String ABS_ACTION = "exabs";

    private static final String ENTRY = "entryentity";

    /**
     * The end value that the detail dialog stores for "no maximum".
     */
    private static final int NO_MAX = 86401;

    private ExConfigService() {
    }

    /**
     * The id of the form's exception attribute, or 0 when none is chosen.
     */
    public static long getExAttributeId(IDataModel model) {
        DynamicObject exAttribute = model.getDataEntity().getDynamicObject("exattribute");
        return exAttribute == null ? 0L : exAttribute.getLong("id");
    }

    /**
     * True when the exception attribute belongs to category A.
     */
    public static boolean isCategoryA(long exAttributeId) {
        return isCategory(exAttributeId, "A");
    }

    /**
     * True when the exception attribute belongs to category B.
     */
    public static boolean isCategoryB(long exAttributeId) {
        return isCategory(exAttributeId, "B");
    }

    /**
     * True when the exception attribute belongs to category C.
     */
    public static boolean isCategoryC(long exAttributeId) {
        return isCategory(exAttributeId, "C");
    }

    private static boolean isCategory(long exAttributeId, String category) {
        return new HRBaseServiceHelper("wtbd_exattribute").isExists(
            new QFilter("id", "=", exAttributeId).and("category", "=", category));
    }

    /**
     * The close callback id of editing entry row index; the row index is read back from it.
     */
    public static String getEditActionId(int index) {
        return EDIT_ACTION + index;
    }

    /**
     * The close callback id of the punch card sub page in slot index.
     */
    public static String getActionId(int index) {
        return SHIFT_ACTION + index;
    }

    /**
     * The close callback id of the absence sub page in slot index.
     */
    public static String getAbsActionId(int index) {
        return ABS_ACTION + index;
    }

    /**
     * The row index that an edit callback id carries, or -1 for any other id.
     */
    public static int editEntryIndex(String actionId) {
        return index(actionId, EDIT_ACTION);
    }

    /**
     * The slot that a punch card sub page's callback id carries, or -1 for any other id.
     */
    public static int entryIndex(String actionId) {
        return index(actionId, SHIFT_ACTION);
    }

    /**
     * The slot that an absence sub page's callback id carries, or -1 for any other id.
     */
    public static int entryAbsIndex(String actionId) {
        return index(actionId, ABS_ACTION);
    }

    private static int index(String actionId, String prefix) {
        if (actionId == null || !actionId.startsWith(prefix)) {
            return -1;
        }
        String index = actionId.substring(prefix.length());
        return !index.isEmpty() && index.chars().allMatch(Character::isDigit) ? Integer.parseInt(index) : -1;
    }

    /**
     * A category C row as its absence sub page takes it: punch card, original item and result items.
     */
    public static Map<String, Object> getMapOfAbs(DynamicObject dy) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("punchcardshow", dy.get("punchcard"));
        map.put("originalitem", dy.get("originalitem"));
        map.put("attitems", dy.get("attitems"));
        return map;
    }

    /**
     * 非分段规则：【原始项目】比较符 计算值单位, e.g. 【迟到时长】&gt;=30分钟; null without a comparison.
     */
    public static String getNoStepRuleStr(DynamicObject dy) {
        String are = dy.getString("are");
        if (HRStringUtils.isEmpty(are)) {
            return null;
        }
        return itemText(dy) + are + dy.getInt("culvalue") + unitText(dy.getString("culunit"));
    }

    /**
     * 非分段结果：【结果项目】按实际时长; null without a comparison.
     */
    public static String getNoStepResultStr(DynamicObject dy) {
        if (HRStringUtils.isEmpty(dy.getString("are"))) {
            return null;
        }
        return resultItemsText(dy) + ResManager.loadKDString("按实际时长", "ExConfigService_0", "wtc-wtp-business");
    }

    /**
     * 分段规则：计算值单位 比较符 【原始项目】 比较符 最大值单位, e.g. 30分钟&lt;=【迟到时长】&lt;60分钟;
     * null without an upper comparison. The lower comparison is "are" seen from the value's side. Without
     * a maximum (86401) only the lower bound shows, e.g. 【迟到时长】&gt;=30分钟.
     */
    public static String getStepRuleStr(DynamicObject dy) {
        String bre = dy.getString("bre");
        if (HRStringUtils.isEmpty(bre)) {
            return null;
        }
        if (dy.getInt("maxvalue") == NO_MAX) {
            return itemText(dy) + (">".equals(dy.getString("are")) ? ">" : ">=") + dy.getInt("culvalue")
                + unitText(dy.getString("culunit"));
        }
        String lower = ">".equals(dy.getString("are")) ? "<" : "<=";
        return dy.getInt("culvalue") + unitText(dy.getString("culunit")) + lower + itemText(dy) + bre
            + dy.getInt("maxvalue") + unitText(dy.getString("maxunit"));
    }

    /**
     * 分段结果：【结果项目】按实际时长（处置模式 A）或按指定值及其单位（B）; null without an upper comparison.
     */
    public static String getStepResultStr(DynamicObject dy) {
        if (HRStringUtils.isEmpty(dy.getString("bre"))) {
            return null;
        }
        if (HRStringUtils.equals("B", dy.getString("dealmethod"))) {
            BigDecimal value = dy.getBigDecimal("appointvalue");
            return resultItemsText(dy) + ResManager.loadKDString("按指定值", "ExConfigService_1", "wtc-wtp-business")
                + (value == null ? "0" : value.stripTrailingZeros().toPlainString()) + unitText(dy.getString("appointunit"));
        }
        return resultItemsText(dy) + ResManager.loadKDString("按实际时长", "ExConfigService_0", "wtc-wtp-business");
    }

    /**
     * True when the start value is below the end value (both in seconds); otherwise false, with the
     * message on the view when showTip.
     */
    public static boolean checkValue(IFormView view, DynamicObject dy, boolean showTip) {
        boolean below = seconds(dy, "culvalue", "culunit").compareTo(seconds(dy, "maxvalue", "maxunit")) < 0;
        if (!below && showTip) {
            view.showTipNotification(ExKDStringHelper.compareValue());
        }
        return below;
    }

    /**
     * False, with a tip on view, when the original item of the page (subView) is empty.
     */
    public static boolean checkOriginalItemShowTwo(IFormView view, IFormView subView) {
        if (subView.getModel().getValue("originalitemshowtwo") == null) {
            view.showTipNotification(ExKDStringHelper.oriItem());
            return false;
        }
        return true;
    }

    /**
     * Category A rows (of one punch card when punchCardName is given): before a save they must not be
     * empty; rows without steps must not repeat a condition (no condition counts as unlimited).
     */
    public static boolean dataCheckCategoryA(IFormView view, DynamicObjectCollection entryData, boolean isStep,
                                             boolean isBeforeSave, String punchCardName) {
        String prefix = HRStringUtils.isEmpty(punchCardName) ? "" : "【" + punchCardName + "】";
        if (isBeforeSave && entryData.isEmpty()) {
            show(view, isBeforeSave, prefix + ExKDStringHelper.entryCheck());
            return false;
        }
        if (isStep) {
            return true;
        }
        Set<String> conditions = new HashSet<>(entryData.size());
        for (DynamicObject dy : entryData) {
            String condition = ExConditionFilterService.emptyConditionJsonDeal(dy.getString("conditionfilter"))
                ? dy.getString("conditionfilter") : "";
            if (!conditions.add(condition)) {
                show(view, isBeforeSave, prefix + ExKDStringHelper.repeatCondition());
                return false;
            }
        }
        return true;
    }

    /**
     * Category B rows: before a save they must not be empty (the message given).
     */
    public static boolean dataCheckCategoryB(IFormView view, DynamicObjectCollection entryData, boolean isStep,
                                             boolean isBeforeSave, String emptyMessage) {
        if (isBeforeSave && entryData.isEmpty()) {
            show(view, true, emptyMessage);
            return false;
        }
        return true;
    }

    /**
     * The steps of the form's entry must not overlap.
     */
    public static boolean durationDataCheck(IFormView view) {
        return durationDataCheck(view, view);
    }

    /**
     * The steps of the page's (subView) entry must not overlap; the message goes to view.
     */
    public static boolean durationDataCheck(IFormView view, IFormView subView) {
        List<BigDecimal[]> ranges = new ArrayList<>();
        for (DynamicObject dy : subView.getModel().getEntryEntity(ENTRY)) {
            ranges.add(new BigDecimal[]{seconds(dy, "culvalue", "culunit"), seconds(dy, "maxvalue", "maxunit")});
        }
        ranges = ranges.stream().sorted(Comparator.comparing(r -> r[0])).collect(Collectors.toList());
        for (int i = 1; i < ranges.size(); i++) {
            if (ranges.get(i)[0].compareTo(ranges.get(i - 1)[1]) < 0) {
                view.showErrorNotification(ExKDStringHelper.repeatDuration());
                return false;
            }
        }
        return true;
    }

    private static void show(IFormView view, boolean error, String message) {
        if (error) {
            view.showErrorNotification(message);
        } else {
            view.showTipNotification(message);
        }
    }

    private static BigDecimal seconds(DynamicObject dy, String valueKey, String unitKey) {
        return ExRuleService.getUnitValue(new BigDecimal(dy.getInt(valueKey)), dy.getString(unitKey));
    }

    private static String itemText(DynamicObject dy) {
        DynamicObject item = dy.getDynamicObject("originalitem");
        return "【" + (item == null ? "" : item.getString("name")) + "】";
    }

    private static String resultItemsText(DynamicObject dy) {
        DynamicObjectCollection items = dy.getDynamicObjectCollection("attitems");
        return "【" + items.stream().map(item -> item.getString("fbasedataid.name")).collect(Collectors.joining("、"))
            + "】";
    }

    private static String unitText(String unit) {
        AttitemUnitEnum unitEnum = AttitemUnitEnum.of(unit);
        return unitEnum != null ? unitEnum.getDescription() : unit == null ? "" : unit;
    }
}
