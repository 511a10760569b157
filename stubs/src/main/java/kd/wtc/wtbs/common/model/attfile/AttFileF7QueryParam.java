// Stand-in for the attendance platform's query of attendance files as an F7 lists them: current versions
// only, unless history versions are asked for; a filter, the properties to read, the files' boids.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileF7QueryParam {
    private final boolean history;
    private QFilter qFilter;
    private String properties = "id,boid,number,name";
    private Set<Long> setBoIds;

    public AttFileF7QueryParam(boolean history) {
        this.history = history;
    }

    public boolean isHistory() {
        return history;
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

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }
}
