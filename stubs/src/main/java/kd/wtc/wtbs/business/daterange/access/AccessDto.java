// Stand-in for the attendance platform's access (limit) rule as stored in JSON: its conditions.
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
