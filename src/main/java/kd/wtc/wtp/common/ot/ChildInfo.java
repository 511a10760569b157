/*
 * Holds one overtime compensation row as a plain mutable bean that is passed between parent and
 * child pages. The four-argument constructor fixes the page, its position, the creating
 * organisation and the date. The ids and the BigDecimal are filled through setters afterwards.
 * Each getter returns the stored field as it is, with no checks.
 */
package kd.wtc.wtp.common.ot;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 加班计算规则的一条补偿方式：子页面（pageId）与其序号、创建组织、生效日期、对应的子分录行 id 和各考勤项目。
 * 在父子页面之间以 JSON 传递。
 */
public class ChildInfo {

    private String pageId;
    /**
     * This is a primitive int, so an instance from the no-argument constructor reports index 0
     * until setIndex is called.
     */
    private int index;
    private Long createOrg;
    private Date bsed;
    /**
     * This is a primitive long, so it reads 0 when never set, whereas the Long id fields read
     * null.
     */
    private long subEntryId;
    private Long oTCompenMode;
    private Long originalPrj;
    private BigDecimal originalConf;
    private Long originalCalPrj;
    private Long overTimeSub;
    private Long subPrj;
    private Long bfRoundingRule;
    private Long resultPrj;

    public ChildInfo() {
    }

    /**
     * Sets only these four fields. The remaining Long and BigDecimal fields stay null and
     * subEntryId stays 0 until their setters run.
     */
    public ChildInfo(String pageId, int index, Long createOrg, Date bsed) {
        this.pageId = pageId;
        this.index = index;
        this.createOrg = createOrg;
        this.bsed = bsed;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getCreateOrg() {
        return createOrg;
    }

    public void setCreateOrg(Long createOrg) {
        this.createOrg = createOrg;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public long getSubEntryId() {
        return subEntryId;
    }

    public void setSubEntryId(long subEntryId) {
        this.subEntryId = subEntryId;
    }

    /**
     * The accessor pair keeps the field's lower-case first letter after get and set, so renaming
     * these methods changes the property name that bean-style mapping derives from them.
     */
    public Long getoTCompenMode() {
        return oTCompenMode;
    }

    public void setoTCompenMode(Long oTCompenMode) {
        this.oTCompenMode = oTCompenMode;
    }

    public Long getOriginalPrj() {
        return originalPrj;
    }

    public void setOriginalPrj(Long originalPrj) {
        this.originalPrj = originalPrj;
    }

    public BigDecimal getOriginalConf() {
        return originalConf;
    }

    public void setOriginalConf(BigDecimal originalConf) {
        this.originalConf = originalConf;
    }

    public Long getOriginalCalPrj() {
        return originalCalPrj;
    }

    public void setOriginalCalPrj(Long originalCalPrj) {
        this.originalCalPrj = originalCalPrj;
    }

    public Long getOverTimeSub() {
        return overTimeSub;
    }

    public void setOverTimeSub(Long overTimeSub) {
        this.overTimeSub = overTimeSub;
    }

    public Long getSubPrj() {
        return subPrj;
    }

    public void setSubPrj(Long subPrj) {
        this.subPrj = subPrj;
    }

    public Long getBfRoundingRule() {
        return bfRoundingRule;
    }

    public void setBfRoundingRule(Long bfRoundingRule) {
        this.bfRoundingRule = bfRoundingRule;
    }

    public Long getResultPrj() {
        return resultPrj;
    }

    public void setResultPrj(Long resultPrj) {
        this.resultPrj = resultPrj;
    }
}
