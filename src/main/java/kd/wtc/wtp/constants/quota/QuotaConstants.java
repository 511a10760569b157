package kd.wtc.wtp.constants.quota;

/**
 * 定额扣减规则常量
 */
public interface QuotaConstants {
    /**
     * 分录中定额类型的id
     */
    String QTTYPE_ID = "qttype.id";
}
