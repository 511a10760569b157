// Stand-in for the host platform's tip shown beside a field.
package kd.bos.form;

public class FieldTip {
    public enum FieldTipsTypes {
        scope
    }

    public enum FieldTipsLevel {
        Error
    }

    private boolean success;
    private String tip;
    private String fieldKey;
    private FieldTipsTypes tipsType;
    private FieldTipsLevel level;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setTipsType(FieldTipsTypes tipsType) {
        this.tipsType = tipsType;
    }

    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return fieldKey + " " + (success ? "ok" : String.valueOf(level)) + ": " + tip;
    }
}
