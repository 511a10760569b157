/*
 * Plain holder of a rule's number and its execution order; RuleOrderTool keeps a list of these,
 * one per rule row, serialized as JSON in the page cache.
 */
package kd.wtc.wtp.business.ruleenging;

/**
 * 规则的执行次序：规则编码与其次序。
 */
public class RuleOrder {
    private String ruleNumber;
    private int order;

    public RuleOrder() {
    }

    public RuleOrder(String ruleNumber, int order) {
        this.ruleNumber = ruleNumber;
        this.order = order;
    }

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
