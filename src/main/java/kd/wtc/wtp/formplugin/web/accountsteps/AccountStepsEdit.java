/*
 * Edit form plugin for an accounting step. It keeps the calrule field consistent with the account
 * type and result type, and it narrows the picker for the calimpclass field. After data binding,
 * filterrule is forced to "0" and calrule is shown or hidden. Later edits to accounttype or
 * resulttype repeat that check. Setting calrule to "0" clears a default formula class that was
 * already chosen. The picker filter is wired up in registerListener. It combines interface ids
 * picked from the account type codes with a condition on the preset flag.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStepExecutors;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class AccountStepsEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * The interface ids allowed for calimpclass. The first two are added for any account type code
     * other than C. The quota id is added for C, or when the type is empty.
     */
    private static final Long DEFAULT_TIEEVALUATORSTD_ID = PreInterfaceRegister.PD_TIEEVALUATORSTD_ID;
    private static final Long DEFAULT_ATTPERIODSUMMARYSERVICE_ID = PreInterfaceRegister.PD_ATTPERIODSUMMARYSERVICE_ID;
    private static final Long DEFAULT_TIEEVALUATORSTD_QUOTA_ID = PreInterfaceRegister.PD_TIEEVALUATORSTD_QUOTA_ID;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = (BasedataEdit)this.getView().getControl("calimpclass");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Runs before the parent's afterBindData, so filterrule is "0" on every bound record
        // whatever value was stored.
        initVaule();
        super.afterBindData(evt);
        setCalRuleVisible();
        // For system preset steps, the bar_modifyhis item is hidden.
        boolean issyspreset = getModel().getDataEntity().getBoolean("issyspreset");
        if (issyspreset) {
            getView().setVisible(Boolean.FALSE, new String[] { "bar_modifyhis" });
        }

    }

    /**
     * 根据核算类型和结果类型控制计算规则的显示
     */
    private void setCalRuleVisible() {
        String accountType = (String) getModel().getValue("accounttype");
        String resultType = (String) getModel().getValue("resulttype");
        // A substring check on the raw type string. calrule is visible only when the type contains
        // A but neither B nor C, and the result type is "0". For example, "A" with "0" shows it.
        // "A,B" with "0", or "A" with "1", hides it and resets it to "0".
        if (StringUtils.contains(accountType, "A") && HRStringUtils.equals(resultType, "0")) {
            if (StringUtils.contains(accountType, "B") || StringUtils.contains(accountType, "C")) {
                getView().setVisible(Boolean.FALSE, new String[] { "calrule" });
                getModel().setValue("calrule", "0");
            } else {
                getView().setVisible(Boolean.TRUE, new String[] { "calrule" });
            }
        } else {
            getView().setVisible(Boolean.FALSE, new String[] { "calrule" });
            getModel().setValue("calrule", "0");
        }
    }

    /**
     * 计算规则为0时，清除已选的预置公式实现类
     */
    private void setCalruleChange() {
        DynamicObject dynamicObject = getModel().getDataEntity();
        // Acts only when calrule is "0". A chosen class is cleared only if its id is one of the
        // two default formula executors; any other class is kept.
        if (HRStringUtils.equals(dynamicObject.getString("calrule"), "0")) {
            Long defalutFormulaClassId = dynamicObject.getLong("calimpclass.id");
            List<Long> defaultFormula = Lists.newArrayListWithExpectedSize(16);
            defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL);
            defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_PERIOD_FORMULA_CAL);
            if (defaultFormula.contains(defalutFormulaClassId)) {
                getModel().setValue("calimpclass", null);
            }
        }
    }

    /**
     * 设置界面固定值
     */
    private void initVaule() {
        getModel().setValue("filterrule", "0");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Dispatches on the changed field's name; changes to any other field are ignored.
        if (HRStringUtils.equals(args.getProperty().getName(), "calrule")) {
            setCalruleChange();
        } else if (HRStringUtils.equals(args.getProperty().getName(), "accounttype")) {
            setCalRuleVisible();
        } else if (HRStringUtils.equals(args.getProperty().getName(), "resulttype")) {
            setCalRuleVisible();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Stays true only when the type is non-empty and has no C code. It decides whether the two
        // default formula classes may be offered.
        boolean isAddFormula = true;
        if (HRStringUtils.equals("calimpclass", beforeF7SelectEvent.getProperty().getName())) {
            Set<Long> filterIdSet = Sets.newHashSetWithExpectedSize(16);
            String accountType = getModel().getDataEntity().getString("accounttype");
            // With no account type, all three interfaces are allowed.
            if (HRStringUtils.isEmpty(accountType)) {
                filterIdSet.add(DEFAULT_TIEEVALUATORSTD_ID);
                filterIdSet.add(DEFAULT_ATTPERIODSUMMARYSERVICE_ID);
                filterIdSet.add(DEFAULT_TIEEVALUATORSTD_QUOTA_ID);
                isAddFormula = false;
            } else {
                // Codes are comma separated, and blank parts are skipped. For example, "A,C"
                // allows the standard evaluator and period summary interfaces from A, and the
                // quota interface from C. The C part also turns the formula option off.
                String[] accountSplit = accountType.split(",");
                for (String account : accountSplit) {
                    if (!HRStringUtils.isEmpty(account)) {
                        if (!HRStringUtils.equals("C", account)) {
                            filterIdSet.add(DEFAULT_TIEEVALUATORSTD_ID);
                            filterIdSet.add(DEFAULT_ATTPERIODSUMMARYSERVICE_ID);
                        } else {
                            filterIdSet.add(DEFAULT_TIEEVALUATORSTD_QUOTA_ID);
                            isAddFormula = false;
                        }
                    }
                }
            }
            // If every part is blank, for example ",", the set stays empty and no interface
            // condition is added.
            if (!CollectionUtils.isEmpty(filterIdSet)) {
                QFilter filter = new QFilter("interface", "in", filterIdSet);
                beforeF7SelectEvent.addCustomQFilter(filter);
            }

            // Non-preset classes are always offered. Preset ones appear only through the id
            // condition added below.
            QFilter isSysPresetFilter = new QFilter("issyspreset", "=", "0");
            String resultType = (String)getModel().getValue("resulttype");
            String calRule = (String)getModel().getValue("calrule");
            // The id condition for the two default formula executors is passed to or on the preset
            // filter only when formulas are allowed, the result type is "0" and calrule is "1".
            if (isAddFormula && HRStringUtils.equals(resultType, "0") && HRStringUtils.equals(calRule, "1")) {
                List<Long> defaultFormula = Lists.newArrayListWithExpectedSize(16);
                defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL);
                defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_PERIOD_FORMULA_CAL);
                isSysPresetFilter.or(new QFilter("id", "in", defaultFormula));
            }
            beforeF7SelectEvent.addCustomQFilter(isSysPresetFilter);
        }
    }
}
