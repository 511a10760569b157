/*
 * Holds the string keys shared by the quota rule edit form: toolbar row operations, entry field
 * names, parent/modal parameter keys and entity form ids. It also holds fixed lists of entry field
 * names that are looped over together. QT_RULE_ENTRY lists all eleven entry columns. QTRuleEdit
 * uses that list to copy a row into the modal's parameters and to write the modal's result back.
 * QT_RULE_ENTRY_HIS is the eight-field subset whose referenced records get their effective dates
 * checked.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * description:假期规则配置相关常量类
 */
public interface QTRuleConstants {

    // group维度按钮操作:begin
    /**
     * 查看
     */
    String VIEW_ROW = "viewrow";
    /**
     * 新增
     */
    String ADD_ROW = "addrow";
    /**
     * 复制
     */
    String COPY_ROW = "copyrow";
    /**
     * 编辑
     */
    String EDIT_ROW = "editrow";
    //group维度按钮操作:end

    //qt维度字段:begin
    /**
     * 生成配置
     */
    String QT_GEN_CONFIG = "qtgenconfig";
    /**
     * 假期类别
     */
    String QT_TYPE = "qttype";
    /**
     * 生成资格
     */
    String GEN_QC = "genqc";
    /**
     * 使用配置
     */
    String QT_USE_CONFIG = "qtuseconfig";
    /**
     * 使用资格
     */
    String USEQC = "useqc";
    /**
     * 透支配置
     */
    String QT_OVERDRAW = "qtoverdraw";
    /**
     * 透支资格
     */
    String OVER_QC = "overqc";
    /**
     * 结转配置
     */
    String QT_CARRY_DOWN = "qtcarrydown";
    /**
     * 结转资格
     */
    String CARRY_QC = "carryqc";
    /**
     * 转出休假类别
     */
    String TO_CONVERT = "toconvert";
    /**
     * 转入休假类别
     */
    String IN_CONVERT = "inconvert";
    //qt维度字段:end


    //父页面:begin
    /**
     * 分录字段-规则描述
     */
    String ENTRY_DESC = "ruledesc";
    /**
     * 分录字段
     */
    String ENTRY_ROW = "entryRow";
    /**
     * 模态页面-从父页面获取操作类型
     */
    String OPERATION = "operation";
    /**
     * 从父页面获取分录实体
     */
    String ENTRYENTITY = "entryentity";
    //父页面:end

    /**
     * 单据标识-假期生成配置
     */
    String WTP_QTGENCONFIG = "wtp_qtgenconfig";
    /**
     * 单据标识-假期计算规则
     */
    String WTP_QTCALRULE = "wtp_qtcalrule";
    /**
     * 单据标识-假期定额规则
     */
    String WTP_QTRULE = "wtp_qtrule";
    /**
     * 单据标识-假期类别
     */
    String WTP_QTTYPE = "wtp_qttype";
    /**
     * 单据标识-假期资格
     */
    String WTP_QTQUALIFICATION = "wtp_qtqualification";
    /**
     * 单据标识-假期使用配置配置
     */
    String WTP_QTUSECONFIG = "wtp_qtuseconfig";
    /**
     * 单据标识-假期透支配置
     */
    String WTP_QTOVERDRAW = "wtp_qtoverdraw";
    /**
     * 单据标识-假期结转配置
     */
    String WTP_QTCARRYDOWN = "wtp_qtcarrydown";
    /**
     * Custom parameter key for the entry row index. QTRuleEdit sends it to the modal on edit and
     * view. When it is present in the returned data, the row is updated instead of a new one being
     * added.
     */
    String ROW_INDEX = "rowIndex";

    /**
     * 假期规则分录字段
     */
    List<String> QT_RULE_ENTRY = Arrays.asList("qtgenconfig", "qttype", "genqc", "qtuseconfig",
            "useqc", "qtoverdraw", "overqc", "qtcarrydown", "carryqc", "toconvert", "inconvert");

    /**
     * Same as QT_RULE_ENTRY without qttype, toconvert and inconvert. Every name here needs both a
     * helper in QTRuleEdit.getHelper and a label in its column-name map, or the date check breaks.
     */
    List<String> QT_RULE_ENTRY_HIS = Arrays.asList("qtgenconfig",
            "genqc", "qtuseconfig",
            "useqc", "qtoverdraw", "overqc", "qtcarrydown", "carryqc");

    /**
     * Holds exactly the three QT_RULE_ENTRY fields that QT_RULE_ENTRY_HIS leaves out.
     */
    List<String> F7_CUSTOM_QFILTER_EXCLUDE = Arrays.asList("toconvert", "inconvert", "qttype");

    /**
     * 资格带出显示字段
     */
    List<String> QT_GEN_CONFIG_ITEM_FILE = Arrays.asList("resultattitem", "attitem", "maxattitem", "enjoyattitem", "usableattitem");

    /**
     * Collections.singletonList is immutable, and the Arrays.asList lists are fixed-size. Adding
     * to any of these shared constants throws UnsupportedOperationException.
     */
    List<String> QT_QC_ITEM_FILE = Collections.singletonList("condattitem");

    List<String> QT_USE_CONFIG_ITEM_FILE = Arrays.asList("freeze", "useduration");

    List<String> QT_OVERDRAW_ITEM_FILE = Arrays.asList("rawodvalue", "canodvalue", "odvalue");

    List<String> QT_CARRY_DOWN_ITEM_FILE = Arrays.asList("cdduration", "cdpastduration", "departduration", "pastduration", "slmentattitem");

    List<String> TO_CONVERT_ITEM_FILE = Collections.singletonList("settlementitem");
}
