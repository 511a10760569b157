/*
 * Serializable carrier for one approval phase and its StepVo steps, with flags for deleting,
 * moving and editing, and settings for result handling, saving and resubmission when no handler is
 * found. Apart from the id, every property is a plain get/set pair with no checks. The id is kept
 * as a String but written from a Long and readable either way.
 */
package kd.wtc.wtp.formplugin.web.vo;

import java.io.Serializable;
import java.util.List;

public class PhaseVo implements Serializable {

    private static final long serialVersionUID = 7817692306771497548L;
    /**
     * Stored as text; setPhaseId fills it from a Long, so a null Long becomes the text "null".
     */
    private String phaseId;
    private String phase;
    //环节名称多语支持
    private Object phaseNameLang;
    private String phasenumber;
    /**
     * Boxed flags start as null; unboxing one that was never set throws NullPointerException.
     */
    private Boolean del;
    private Boolean move;
    private List<StepVo> steps;
    // 审批结果处理
    private String phaseResultDeal;
    //环节保存方式
    private String phaseSave;

    //无人处理重新提交 流程的权限
    private String noReturnHandler;

    // 该环节是否属于需要编辑环节，true表示需要编辑环节
    private Boolean edit;


    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public List<StepVo> getSteps() {
        return steps;
    }

    public void setSteps(List<StepVo> steps) {
        this.steps = steps;
    }

    public String getPhasenumber() {
        return phasenumber;
    }

    public void setPhasenumber(String phasenumber) {
        this.phasenumber = phasenumber;
    }

    public Boolean getMove() {
        return move;
    }

    public void setMove(Boolean move) {
        this.move = move;
    }

    public String getPhaseId() {
        return phaseId;
    }

    /**
     * Parses the stored text back to a Long; an unset id or the text "null" throws
     * NumberFormatException.
     */
    public Long getPhaseIdLong() {
        return Long.valueOf(phaseId);
    }

    public void setPhaseId(Long phaseId) {
        this.phaseId = String.valueOf(phaseId);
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
