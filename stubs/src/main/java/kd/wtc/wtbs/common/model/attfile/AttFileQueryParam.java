// Stand-in for the attendance platform's attendance file query parameters: the properties to read and
// what narrows the files (employees, usable statuses too). By default only files in attendance (attstatus "1") are read.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {
    public static final String usuallyProperties = "id,boid,number,name,attperson,org,bsed,bsled";
    public static final String baseProperties = "id,boid,number,name,org,person,startdate,enddate,firstbsed,usablestatus,atttag.attendstatus";

    private String properties = "id";
    private QFilter qFilter;
    private Long boId;
    private Set<String> setFileNumber;
    private Set<String> hisStatus;
    private String attStatus = "1";
    private Boolean beCurrent;
    private Set<Long> empPersonSetIds;
    private Set<String> usableStatus;
    /** Whether the query is limited by the user's data permission (the one user holds them all). */
    private boolean checkPerm;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(boolean checkPerm) {
        this.checkPerm = checkPerm;
    }

    public boolean isCheckPerm() {
        return checkPerm;
    }

    /** The employees whose files are asked for. */
    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    /** The usable statuses to keep (0 usable, -1 discarded); null keeps every file. */
    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public String getAttStatus() {
        return attStatus;
    }

    /** The attendance status to keep; null keeps every file. */
    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    /** True keeps only current versions. */
    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }
}
