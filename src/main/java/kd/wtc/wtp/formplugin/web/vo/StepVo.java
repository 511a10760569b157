/*
 * Carries one phase step between the form plug-in and its custom control as a serializable bean.
 * Most fields are boxed or String values that stay null until set. The id is written as a Long,
 * stored as text, and read back either as text or as a Long.
 */
package kd.wtc.wtp.formplugin.web.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Step data of a phase, passed to and from the form's custom control. The step id is held as a String
 * but is set from and read as a Long, as in PhaseVo.
 */
public class StepVo implements Serializable {

    /**
     * Changing the fields without updating this UID keeps serialized forms compatible in name
     * only.
     */
    private static final long serialVersionUID = -2905531937458313204L;
    /**
     * This is text, so getId hands the control a string, while setId and getIdLong work in Long.
     */
    private String id;
    private String step;
    /**
     * Boxed Booleans distinguish an unset flag (null) from false.
     */
    private Boolean del;
    private Boolean move;
    private Boolean syspreset;
    private Integer index;
    private Integer bitindex;
    /**
     * The start date is kept as text but the end date as a Date, so each needs its own conversion.
     */
    private String startdate;
    private Date enddate;
    private String resulttype;
    private String calrule;
    private String desc;
    private String noReturnHandler;

    public String getId() {
        return id;
    }

    /**
     * Parses the stored text. For example, "5" gives 5L, while an id never set, or set from a null
     * Long, fails with NumberFormatException.
     */
    public Long getIdLong() {
        return Long.valueOf(id);
    }

    /**
     * String.valueOf turns 5L into "5" and a null Long into the text "null".
     */
    public void setId(Long id) {
        this.id = String.valueOf(id);
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public Boolean getMove() {
        return move;
    }

    public void setMove(Boolean move) {
        this.move = move;
    }

    public Boolean getSyspreset() {
        return syspreset;
    }

    public void setSyspreset(Boolean syspreset) {
        this.syspreset = syspreset;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getBitindex() {
        return bitindex;
    }

    public void setBitindex(Integer bitindex) {
        this.bitindex = bitindex;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getResulttype() {
        return resulttype;
    }

    public void setResulttype(String resulttype) {
        this.resulttype = resulttype;
    }

    public String getCalrule() {
        return calrule;
    }

    public void setCalrule(String calrule) {
        this.calrule = calrule;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNoReturnHandler() {
        return noReturnHandler;
    }

    public void setNoReturnHandler(String noReturnHandler) {
        this.noReturnHandler = noReturnHandler;
    }
}
