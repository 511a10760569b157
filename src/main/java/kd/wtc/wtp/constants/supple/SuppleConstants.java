package kd.wtc.wtp.constants.supple;

/**
 * 补签常量
 */
public interface SuppleConstants {
}
