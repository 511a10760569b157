// Stand-in for the attendance platform's query parameters of attendance file schedules.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private Set<Long> fileBoIdSet;
    private QFilter qFilter;
    private String properties;
    private Set<String> hisStatus;
    private Set<String> busyStatus;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    /** The datastatus values of time history records to read. */
    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    /** The busistatus values of event records to read. */
    public Set<String> getBusyStatus() {
        return busyStatus;
    }

    public void setBusyStatus(Set<String> busyStatus) {
        this.busyStatus = busyStatus;
    }
}
