package kd.wtc.wtp.business.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.wtc.wtbs.common.model.ex.ExAtteItemVo;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;

/**
 * 例外规则：转换明细的展示文本、明细弹框的回填及规则校验
 */
public final class ExRuleService {

    private static final String ENTRY = "entryentity";

    private static final String EDIT_ACTION = "exruledetail_edit";

    /**
     * The end value that the detail dialog stores for "no maximum".
     */
    private static final BigDecimal NO_MAX = new BigDecimal("86401");

    /**
     * The fields of a conversion row that the detail dialog returns, besides attitem.
     */
    private static final String[] DETAIL_FIELDS = {"rela", "value", "vunit", "relas", "values", "vunits",
        "dealtype", "appointvalue", "appointunit", "exattribute", "resattitem", "ruleshow", "resultshow"};

    private ExRuleService() {
    }

    /**
     * 转换条件：无上限时为【考勤项目】运算符 开始值单位，如【迟到时长】&gt;=30分钟；有上限时为
     * 开始值单位 运算符 【考勤项目】 运算符 结束值单位，如 30分钟&lt;=【迟到时长】&lt;60分钟。
     * Several items are joined with "+" (their sum is compared).
     */
    public static String getRuleShow(DynamicObject dy) {
        String items = "【" + names(dy.getDynamicObjectCollection("attitem")) + "】";
        String rela = text(dy.getString("rela"));
        String lower = number(dy.get("value")) + unitText(dy.getString("vunit"));
        if (!hasMax(dy)) {
            return items + rela + lower;
        }
        String mirrored = rela.replace('>', '<');
        return lower + mirrored + items + text(dy.getString("relas")) + number(dy.get("values"))
            + unitText(dy.getString("vunits"));
    }

    /**
     * 转换结果：【结果项目】按实际时长（A），或按指定值及其单位（B）。
     */
    public static String getResultShow(DynamicObject dy) {
        DynamicObject resItem = dy.getDynamicObject("resattitem");
        String item = "【" + (resItem == null ? "" : text(resItem.getString("name"))) + "】";
        if (HRStringUtils.equals("B", dy.getString("dealtype"))) {
            return item + ResManager.loadKDString("按指定值", "ExRuleService_0", "wtc-wtp-business")
                + number(dy.get("appointvalue")) + unitText(dy.getString("appointunit"));
        }
        return item + ResManager.loadKDString("按实际时长", "ExRuleService_1", "wtc-wtp-business");
    }

    /**
     * Adds a conversion row holding what the detail dialog returned.
     */
    public static void addDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        int row = model.createNewEntryRow(ENTRY);
        editDetailClosedCallBack(returnData, model, view, row);
    }

    /**
     * Writes what the detail dialog returned into the conversion row.
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view,
                                                int row) {
        model.setValue("attitem", returnData.get("attitem"), row);
        for (String field : DETAIL_FIELDS) {
            model.setValue(field, returnData.get(field), row);
        }
        view.updateView(ENTRY);
    }

    /**
     * The row index that an edit callback id carries, or -1 for any other id.
     */
    public static int editEntryIndex(String actionId) {
        if (actionId == null || !actionId.startsWith(EDIT_ACTION)) {
            return -1;
        }
        String index = actionId.substring(EDIT_ACTION.length());
        return !index.isEmpty() && index.chars().allMatch(Character::isDigit) ? Integer.parseInt(index) : -1;
    }

    /**
     * True when, for every exception attribute, the effective periods (bsed to bsled; no bsled is open
     * ended) of its exception configurations do not overlap.
     */
    public static boolean timeCheck(Map<Long, List<Long>> configIdsByAttribute) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_exconfig");
        for (List<Long> ids : configIdsByAttribute.values()) {
            if (ids.size() < 2) {
                continue;
            }
            DynamicObject[] configs = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
            for (int i = 0; i < configs.length; i++) {
                for (int j = i + 1; j < configs.length; j++) {
                    if (overlaps(configs[i], configs[j])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean overlaps(DynamicObject a, DynamicObject b) {
        return endsAfter(b.getDate("bsed"), a.getDate("bsled")) && endsAfter(a.getDate("bsed"), b.getDate("bsled"));
    }

    /**
     * True when the period ending on end (null: never) still holds on the day start.
     */
    private static boolean endsAfter(Date start, Date end) {
        return end == null || start == null || !start.after(end);
    }

    /**
     * The value in seconds: minutes, hours and days converted; other units (or none) taken as they are.
     * Null for a null value.
     */
    public static BigDecimal getUnitValue(BigDecimal value, String unit) {
        if (value == null) {
            return null;
        }
        if ("minute".equals(unit)) {
            return value.multiply(BigDecimal.valueOf(60));
        }
        if ("hour".equals(unit)) {
            return value.multiply(BigDecimal.valueOf(3600));
        }
        if ("day".equals(unit)) {
            return value.multiply(BigDecimal.valueOf(86400));
        }
        return value;
    }

    /**
     * False, after a message, when the row's value range overlaps the range of another row for one of
     * the same attendance items; the rows seen so far are kept in rangesByItem. Before a save the
     * message is an error, otherwise a tip.
     */
    public static boolean checkAttItems(IFormView view, DynamicObject row,
                                        Map<Long, List<ExEntryEntityAttItemVo>> rangesByItem, boolean isBeforeSave) {
        BigDecimal min = getUnitValue(row.getBigDecimal("value"), row.getString("vunit"));
        BigDecimal max = hasMax(row) ? getUnitValue(row.getBigDecimal("values"), row.getString("vunits")) : null;
        for (DynamicObject item : row.getDynamicObjectCollection("attitem")) {
            long itemId = item.getLong("fbasedataid.id");
            ExEntryEntityAttItemVo range = new ExEntryEntityAttItemVo(itemId, min == null ? BigDecimal.ZERO : min, max);
            List<ExEntryEntityAttItemVo> ranges = rangesByItem.computeIfAbsent(itemId, k -> new ArrayList<>());
            if (ranges.stream().anyMatch(range::overlaps)) {
                if (isBeforeSave) {
                    view.showErrorNotification(ExKDStringHelper.repeatAttItemRange());
                } else {
                    view.showTipNotification(ExKDStringHelper.repeatAttItemRange());
                }
                return false;
            }
            ranges.add(range);
        }
        return true;
    }

    /**
     * Adds the attendance items (original and result) of the rule row's exception configuration, each
     * with the configuration's exception attribute.
     */
    public static void makeExAtteItemVoListByEntryCollection(List<ExAtteItemVo> list, DynamicObject rule) {
        DynamicObject config = rule.getDynamicObject("exconfigid");
        if (config == null) {
            return;
        }
        long exAttributeId = config.getLong("exattribute.id");
        for (DynamicObject entry : config.getDynamicObjectCollection("entryentity")) {
            if (entry.getLong("originalitem.id") != 0L) {
                list.add(new ExAtteItemVo(entry.getLong("originalitem.id"), exAttributeId));
            }
            for (DynamicObject item : entry.getDynamicObjectCollection("attitems")) {
                list.add(new ExAtteItemVo(item.getLong("fbasedataid.id"), exAttributeId));
            }
        }
    }

    private static boolean hasMax(DynamicObject dy) {
        Object values = dy.get("values");
        return values != null && !"".equals(values) && new BigDecimal(values.toString()).compareTo(NO_MAX) != 0;
    }

    private static String names(DynamicObjectCollection items) {
        return items.stream().map(item -> text(item.getString("fbasedataid.name"))).collect(Collectors.joining("+"));
    }

    private static String number(Object value) {
        if (value == null || "".equals(value)) {
            return "0";
        }
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }

    private static String unitText(String unit) {
        AttitemUnitEnum unitEnum = AttitemUnitEnum.of(unit);
        return unitEnum == null ? text(unit) : unitEnum.getDescription();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
