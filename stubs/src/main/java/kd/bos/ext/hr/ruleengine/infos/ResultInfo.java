// Stand-in for the HR rule engine's result: an output parameter and the value it is given, with the
// value's type ("1" a fixed value, "2" a field's value).
package kd.bos.ext.hr.ruleengine.infos;

public class ResultInfo {
    private String param;
    private String value;
    private String valueType;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
