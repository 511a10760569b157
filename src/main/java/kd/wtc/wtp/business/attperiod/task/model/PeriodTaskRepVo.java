/*
 * Carries one period-sync request from the form to the task as a serialized object: the file
 * versions, org, date range, version number, description and task id, each set by
 * PeriodSyncTaskParamService.genWTCTaskForm before it is Base64-encoded.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 期间同步任务的请求：同步的档案视图、组织、起止日期、版本、说明和任务id
 */
public class PeriodTaskRepVo implements Serializable {

    /**
     * A fixed serialVersionUID lets encoded requests still be read after a recompile, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The setter keeps the caller's set itself, so changes the caller makes before serialization
     * show up in the request.
     */
    private Set<Long> attFileVidSet;
    private String description;
    private long orgId;
    private String version;
    private long taskId;
    private Date startDate;
    private Date endDate;

    public Set<Long> getAttFileVidSet() {
        return attFileVidSet;
    }

    public void setAttFileVidSet(Set<Long> attFileVidSet) {
        this.attFileVidSet = attFileVidSet;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
