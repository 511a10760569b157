/*
 * Turns one qualification data row into display text for mobile. changToMobile must run first,
 * because it copies the row's fields into this object. getRuleCondition, getResult and
 * getInspectRangDescV2 then build strings only from those copied fields. On a fresh instance,
 * getRuleCondition returns "" and getResult also returns "", because the limit method and both
 * limits are still null.
 */
package kd.wtc.wtp.constants.mobile.quota;

import java.math.BigDecimal;
import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtp.enums.quota.QTLimitMethodEnum;

/**
 * 一条资质信息的移动端展示：判定条件与限制结果的文本
 */
public class QTQualificationInfo {

    private static final String BUNDLE = "wtc-wtp-common";

    private String paramName;
    private String unit;
    private String relation;
    private String value;
    private String limitMethod;
    private BigDecimal limitQuantity;
    private BigDecimal limitPercent;

    /**
     * Reads the qualification's fields from the data object: the attendance item (condattitem) or
     * else the variable (varcondition) with its relation and value, the limit method and both
     * limit values. Fields the object lacks stay empty.
     */
    public void changToMobile(DynamicObject dy) {
        DynamicObject attItem = dy.getDynamicObject("condattitem");
        // An attendance item takes priority over a variable condition. When both are set, the
        // variable is ignored.
        DynamicObject param = attItem != null ? attItem : dy.getDynamicObject("varcondition");
        paramName = param == null ? null : param.getString("name");
        // The unit comes only from an attendance item, so a variable condition always gets an
        // empty unit string.
        AttitemUnitEnum unitEnum = attItem == null ? null : AttitemUnitEnum.of(attItem.getString("unit"));
        unit = unitEnum == null ? "" : unitEnum.getDescription();
        relation = dy.getString("condrel");
        // This checks get for null before calling getBigDecimal, so a missing value stays null
        // instead of becoming a number.
        value = dy.get("condvalue") == null ? null : plain(dy.getBigDecimal("condvalue"));
        limitMethod = dy.getString("limitmethodm");
        limitQuantity = dy.get("limitquatitym") == null ? null : dy.getBigDecimal("limitquatitym");
        limitPercent = dy.get("limitprecentgm") == null ? null : dy.getBigDecimal("limitprecentgm");
    }

    private static String plain(BigDecimal value) {
        // Drops trailing zeros without exponent notation. For example, 8.50 becomes "8.5" and
        // 20.00 becomes "20", not "2E+1".
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * 判定条件：【参数】关系“值”单位; "" when no item or variable is set.
     */
    public String getRuleCondition() {
        if (paramName == null) {
            return "";
        }
        // An unrecognized or null relation code yields no operator text. The bracketed name and
        // the quoted value are still shown.
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(relation);
        return "【" + paramName + "】" + (operator == null ? "" : operator.getName()) + "“"
            + (value == null ? "" : value) + "”" + unit;
    }

    /**
     * 限制结果：固定值时为数量，其他方式为比例; "" when the limit value is missing.
     */
    public String getResult() {
        // The method is fixed only when it equals FIXED_VALE's code. A null or any other method
        // falls through to the percentage.
        boolean fixed = QTLimitMethodEnum.FIXED_VALE.getCode().equals(limitMethod);
        BigDecimal limit = fixed ? limitQuantity : limitPercent;
        if (limit == null) {
            return "";
        }
        // With the percentage method and a limit of 50.00, this gives the text with "50%" filled
        // in. A fixed limit of 3.0 is filled in as "3".
        return MessageFormat.format(ResManager.loadKDString("额度上限为{0}", "QTQualificationInfo_0", BUNDLE),
            plain(limit) + (fixed ? "" : "%"));
    }

    /**
     * 资质描述：满足判定条件时的限制结果
     */
    public String getInspectRangDescV2(String condition) {
        // The condition comes from the caller, so it may differ from what getRuleCondition would
        // produce.
        return MessageFormat.format(ResManager.loadKDString("满足{0}时，{1}", "QTQualificationInfo_1", BUNDLE),
            condition, getResult());
    }
}
