package kd.wtc.wtp.business.ex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 异常配置：异常属性的类别、分录回调标识及规则展示文本
 */
public final class ExConfigService {

    private static final String EDIT_ACTION = "editconfiguredetail";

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
        return new HRBaseServiceHelper("wtbd_exattribute").isExists(
            new QFilter("id", "=", exAttributeId).and("category", "=", "A"));
    }

    /**
     * The close callback id of editing entry row index; the row index is read back from it.
     */
    public static String getEditActionId(int index) {
        return EDIT_ACTION + index;
    }

    /**
     * 非分段规则：【原始项目】比较符 计算值单位, e.g. 【迟到时长】&gt;=30minute; null without a comparison.
     */
    public static String getNoStepRuleStr(DynamicObject dy) {
        String are = dy.getString("are");
        if (HRStringUtils.isEmpty(are)) {
            return null;
        }
        return itemText(dy) + are + dy.getInt("culvalue") + unitText(dy.getString("culunit"));
    }

    /**
     * 分段规则：计算值单位 比较符 【原始项目】 比较符 最大值单位, e.g. 30minute&lt;=【迟到时长】&lt;60minute;
     * null without an upper comparison. The lower comparison is "are" seen from the value's side.
     */
    public static String getStepRuleStr(DynamicObject dy) {
        String bre = dy.getString("bre");
        if (HRStringUtils.isEmpty(bre)) {
            return null;
        }
        String lower = ">".equals(dy.getString("are")) ? "<" : "<=";
        return dy.getInt("culvalue") + unitText(dy.getString("culunit")) + lower + itemText(dy) + bre
            + dy.getInt("maxvalue") + unitText(dy.getString("maxunit"));
    }

    private static String itemText(DynamicObject dy) {
        DynamicObject item = dy.getDynamicObject("originalitem");
        return "【" + (item == null ? "" : item.getString("name")) + "】";
    }

    private static String unitText(String unit) {
        return unit == null ? "" : unit;
    }
}
