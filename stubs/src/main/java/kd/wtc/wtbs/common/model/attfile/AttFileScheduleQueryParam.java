// Stand-in for the attendance platform's query of attendance file schedules: the files, a filter,
// the properties to read, and the history or business statuses to keep.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private boolean load;
    private Set<Long> fileBoIdSet;
    private QFilter qFilter;
    private String properties;
    private Set<String> hisStatus;
    private Set<String> busyStatus;

    public boolean isLoad() {
        return load;
    }

    /** True reads whole rows, false only the properties. */
    public void setLoad(boolean load) {
        this.load = load;
    }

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

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getBusyStatus() {
        return busyStatus;
    }

    public void setBusyStatus(Set<String> busyStatus) {
        this.busyStatus = busyStatus;
    }
}
