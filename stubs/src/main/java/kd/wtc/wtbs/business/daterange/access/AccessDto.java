// Stand-in for the attendance platform's stored rule condition (JSON), read for its conditions.
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

public class AccessDto {
    private List<ConditionDto> conditionList;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }
}
