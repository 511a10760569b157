// Stand-in for the HR platform's import event arguments: the template columns left out of the check, by entity.
package kd.hr.impt.common.plugin;

public class BeforeTemplateValidateEventArgs {
    private java.util.Map<String, java.util.List<String>> ignoreValidateMap;

    public java.util.Map<String, java.util.List<String>> getIgnoreValidateMap() {
        return ignoreValidateMap;
    }

    public void setIgnoreValidateMap(java.util.Map<String, java.util.List<String>> ignoreValidateMap) {
        this.ignoreValidateMap = ignoreValidateMap;
    }
}
