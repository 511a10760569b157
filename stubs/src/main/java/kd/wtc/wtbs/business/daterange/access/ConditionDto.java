// Stand-in for the attendance platform's one condition of a stored rule condition: a parameter, an
// operator and a value, under a name ("T01").
package kd.wtc.wtbs.business.daterange.access;

public class ConditionDto {
    private String name;
    private String param;
    private String operators;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
