// Stand-in for the attendance platform's attendance file query parameters: the usual properties to read,
// and what a query asks for (file numbers, employees, current version, usable statuses, properties).
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileQueryParam {
    public static final String usuallyProperties = "id,boid,number,name,attperson,org,bsed,bsled";

    /** Whether the query is limited by the user's data permission (the one user holds them all). */
    private final boolean checkPerm;
    private Set<String> setFileNumber;
    private Set<Long> empPersonSetIds;
    private Boolean beCurrent;
    private Set<String> usableStatus;
    private String properties = usuallyProperties;

    public AttFileQueryParam(boolean checkPerm) {
        this.checkPerm = checkPerm;
    }

    public boolean isCheckPerm() {
        return checkPerm;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    /** The employees whose files are asked for. */
    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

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
}
