/*
 * Serializable request body for phase and step edits, carrying the edited phase's fields, an
 * insert position, one step id, its steps, the ids of other steps, and two PhaseVo lists for
 * edited and unedited phases. Ids arriving as Long are kept as String: phaseId, stepid and
 * othersteps are written from Longs and read back as text or parsed to Long, while
 * stepsNoReturnHandler stays a List<Long>. Other properties are plain get/set pairs. Conversions
 * happen in the accessors, so a value that was never set fails only when its Long form is read.
 */
package kd.wtc.wtp.formplugin.web.vo;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

public class RequestVO implements Serializable {
    private static final long serialVersionUID = 7817692306771497548L;
    private String phaseId;
    private String phase;
    //环节名称多语支持
    private Object phaseNameLang;
    private String phasenumber;
    private Integer position;
    /**
     * Holds the decimal text of a Long id; setStepid(null) stores the text "null".
     */
    private String stepid;
    private List<StepVo> steps;
    /**
     * Kept as text; setOthersteps replaces it with a new list converted from Longs, and
     * getOtherstepsLong returns a new converted list rather than this one.
     */
    private List<String> othersteps;
    // 这个是编辑后的环节信息
    private List<PhaseVo> otherPhaseList;

    // 这个是没有编辑的环节信息
    private List<PhaseVo> data;
    private Boolean del;
    private Boolean move;
    // 审批结果处理
    private String phaseResultDeal;
    //环节保存方式
    private String phaseSave;
    //无人处理重新提交 流程的权限
    private String noReturnHandler;
    //无人处理重新提交 步骤的权限
    private List<Long> stepsNoReturnHandler;
    // 该环节是否属于需要编辑环节，true表示需要编辑环节
    private Boolean edit;

    public RequestVO() {
    }

    public String getPhasenumber() {
        return phasenumber;
    }

    public void setPhasenumber(String phasenumber) {
        this.phasenumber = phasenumber;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getStepid() {
        return stepid;
    }

    public Long getStepidLong() {
        // Throws NumberFormatException when stepid was never set or holds "null".
        return Long.valueOf(stepid);
    }

    public void setStepid(Long id) {
        this.stepid = String.valueOf(id);
    }

    public List<StepVo> getSteps() {
        return steps;
    }

    public void setSteps(List<StepVo> steps) {
        this.steps = steps;
    }

    public List<String> getOthersteps() {
        return othersteps;
    }

    public List<Long> getOtherstepsLong() {
        // Each text id is parsed in order, e.g. ["12","7"] gives [12, 7]; a null list throws
        // NullPointerException and a non-numeric entry NumberFormatException.
        return this.othersteps.stream().map(Long::valueOf).collect(Collectors.toList());
    }

    public void setOthersteps(List<Long> othersteps) {
        // A null argument throws NullPointerException; a null element becomes the text "null",
        // which getOtherstepsLong later fails to parse.
        this.othersteps = othersteps.stream().map(String::valueOf).collect(Collectors.toList());
    }

    public List<PhaseVo> getData() {
        return data;
    }

    public void setData(List<PhaseVo> data) {
        this.data = data;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public List<PhaseVo> getOtherPhaseList() {
        return otherPhaseList;
    }

    public void setOtherPhaseList(List<PhaseVo> otherPhaseList) {
        this.otherPhaseList = otherPhaseList;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public Long getPhaseIdLong() {
        // Same parse as getStepidLong: fails with NumberFormatException if phaseId is unset or
        // "null".
        return Long.valueOf(phaseId);
    }

    public void setPhaseId(Long phaseId) {
        this.phaseId = String.valueOf(phaseId);
    }

    public Boolean getMove() {
        return move;
    }

    public void setMove(Boolean move) {
        this.move = move;
    }

    public String getPhaseResultDeal() {
        return phaseResultDeal;
    }

    public void setPhaseResultDeal(String phaseResultDeal) {
        this.phaseResultDeal = phaseResultDeal;
    }

    public String getPhaseSave() {
        return phaseSave;
    }

    public void setPhaseSave(String phaseSave) {
        this.phaseSave = phaseSave;
    }

    public String getNoReturnHandler() {
        return noReturnHandler;
    }

    public void setNoReturnHandler(String noReturnHandler) {
        this.noReturnHandler = noReturnHandler;
    }

    public List<Long> getStepsNoReturnHandler() {
        return stepsNoReturnHandler;
    }

    public void setStepsNoReturnHandler(List<Long> stepsNoReturnHandler) {
        this.stepsNoReturnHandler = stepsNoReturnHandler;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Object getPhaseNameLang() {
        return phaseNameLang;
    }

    public void setPhaseNameLang(Object phaseNameLang) {
        this.phaseNameLang = phaseNameLang;
    }
}
