// Stand-in for the attendance platform's attendance file query parameters: the properties to read, a
// filter, and the boid and statuses to keep (a null status set keeps every status).
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {
    public static final String usuallyProperties = "id,boid,number,name,attperson,org,bsed,bsled";
    public static final String baseProperties = "id,boid,number,name,atttag,atttag.attendstatus,bsed,bsled";

    private final boolean currentVersion;
    private String properties;
    private QFilter qFilter;
    private Long boId;
    private Set<String> attStatus;
    private Set<String> hisStatus;
    private Set<String> usableStatus;

    public AttFileQueryParam() {
        this(false);
    }

    /** With currentVersion, only the current version of each file is read. */
    public AttFileQueryParam(boolean currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isCurrentVersion() {
        return currentVersion;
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

    /** The attendance statuses (of the file's attendance tag) to keep. */
    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    /** The datastatus values of the versions to keep. */
    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }
}
