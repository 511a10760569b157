// Stand-in for the HR rule engine's term of a condition expression: a condition name with its brackets
// and the logical word ("and"/"or") that links it to the next term.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
    private String name;
    private String leftBracket;
    private String rightBracket;
    private String logical;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
