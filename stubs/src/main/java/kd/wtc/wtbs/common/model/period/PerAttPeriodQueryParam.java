// Stand-in for the attendance platform's query of personal attendance periods: the properties, the files
// (by boid) and a further filter.
package kd.wtc.wtbs.common.model.period;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {
    private String properties;
    private Set<Long> attFileBoIdSet;
    private QFilter extendQFilter;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
