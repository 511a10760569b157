package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 异常属性的参照配置：每个异常属性默认的原始项目和结果项目
 */
public final class ExRefConfigHelper {

    private static final HRBaseServiceHelper REF_CONFIG_HELPER = new HRBaseServiceHelper("wtbd_exrefconfig");

    private ExRefConfigHelper() {
    }

    private static Long itemId(long exAttributeId, String field) {
        DynamicObject config = REF_CONFIG_HELPER.loadDynamicObject(new QFilter("exattribute.id", "=", exAttributeId));
        DynamicObject item = config == null ? null : config.getDynamicObject(field);
        return item == null ? null : item.getLong("id");
    }

    /**
     * The default original item of the exception attribute, or null when none is configured.
     */
    public static Long getOriItemId(long exAttributeId) {
        return itemId(exAttributeId, "originalitem");
    }

    /**
     * The default result item of the exception attribute, or null when none is configured.
     */
    public static Long getResultItemId(long exAttributeId) {
        return itemId(exAttributeId, "resultitem");
    }

    /**
     * The attendance item that takes the attendance difference: the one that a reference configuration
     * names as its difference item, or null when none does.
     */
    public static Long getDiffItem() {
        DynamicObject config = REF_CONFIG_HELPER.loadDynamicObject(new QFilter("diffitem", ">", 0L));
        return config == null ? null : config.getLong("diffitem.id");
    }
}
