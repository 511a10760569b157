/*
 * Backs the mobile attendance rule edit form. It shows or hides configuration fields by the
 * workspace value ("B" gives isTeam true, "A" gives false), clears the other workspace's settings
 * when the workspace changes, and reverts a change that conflicts with schemes already linked to
 * this rule. Pickers for four basedata fields get a caption, a workspace filter or a close
 * callback through beforeF7Select, and the common-problem picker returns through closedCallBack.
 * Selected-bill checkboxes and their backing field are kept in step by MobileSchemaHelper.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.mobile.MobileSchemaHelper;
import kd.wtc.wtp.constants.mobile.MobileConfConstants;

/**
 * 考勤移动端规则表单插件
 *
 */
public class MobileRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Action id of the close callback attached only to the common-problem picker.
     */
    private static final String F7_CLOSE_CALLBACK = "mobile_rule_callback";
    /**
     * Page-cache key whose value "1" marks that the next workspace change event is this plugin's
     * own revert and must be ignored.
     */
    private static final String PAGE_CACHE_F_WORKSPACE = "page_cache_f_workspace";

    private MobileSchemaHelper serviceHelper = MobileSchemaHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        // This plugin is the BeforeF7Select listener for all four fields, so beforeF7Select has to
        // branch on the property name.
        super.registerListener(e);
        MulBasedataEdit control = this.getControl("attcommproblem");
        control.addBeforeF7SelectListener(this);
        BasedataEdit control2 = this.getControl("persumconfig");
        control2.addBeforeF7SelectListener(this);
        BasedataEdit control3 = this.getControl("dailydetconfig");
        control3.addBeforeF7SelectListener(this);

        BasedataEdit quotaconfig = this.getControl("quotaconfig");
        quotaconfig.addBeforeF7SelectListener(this);
    }


    /**
     * 绑定数据后触发该事件。
     *
     * @param evt - EventObject
     */

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Applies the stored showproblem flag on load so the common-problem field's visibility and
        // must-input match the data.
        isShowProblem();
        // 回填勾选框
        serviceHelper.setSelectBillToData(this.getView());
        // 按作业空间设置界面显示
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String workSpace = dataEntity.getString("workspace");
        // With no workspace the three panels stay hidden; a value other than "A" or "B" leaves the
        // layout as designed.
        if (workSpace == null) {
            this.getView().setVisible(Boolean.FALSE, "fieldsetpanelap");
            this.getView().setVisible(Boolean.FALSE, "typepanelap");
            this.getView().setVisible(Boolean.FALSE, "problempanelap");
        } else {
            if ("A".equals(workSpace)) {
                workSpaceVisible(Boolean.FALSE);
            } else if ("B".equals(workSpace)) {
                workSpaceVisible(Boolean.TRUE);
            }
        }
    }


    /**
     * 字段被修改后触发该事件。可以在这个事件处理中校验数据、添加按钮、设置字段默认属性等。
     *
     * @param evt - PropertyChangedArgs
     */


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String proName = evt.getProperty().getName();
        // Checkbox fields listed in SELECT_BILLS are written back into the selected-bill field,
        // and the form is then marked unchanged so this sync alone does not flag unsaved edits.
        if (ArrayUtils.contains(MobileConfConstants.SELECT_BILLS, proName)) {
            serviceHelper.setDataToSelectBill(this.getView());
            // 设置界面值改变状态为false，不显示小红圈
            this.getModel().setDataChanged(false);
        } else if (HRStringUtils.equals(proName, "showproblem")) {
            isShowProblem();
        }
        if (HRStringUtils.equals(proName, "workspace")) {
            // On a conflict the old value is restored, which raises this event again. For example,
            // a rule linked to a scheme in "A" is switched to "B": the check fails, the flag is
            // set and the value goes back to "A". The nested event then passes the check, finds
            // the flag, removes it and returns without clearing data.
            if (this.checkWorkspace()) {
                ChangeData[] changeSet = evt.getChangeSet();
                if (changeSet != null && changeSet.length != 0) {
                    this.getView().getPageCache().put(PAGE_CACHE_F_WORKSPACE, "1");
                    this.getModel().setValue("workspace", (changeSet[0]).getOldValue());
                }
                return;
            }
            // Reaching here with the flag set means this event is the revert itself, so the layout
            // and data are left as they were.
            if ("1".equals(this.getView().getPageCache().get(PAGE_CACHE_F_WORKSPACE))) {
                this.getView().getPageCache().remove(PAGE_CACHE_F_WORKSPACE);
                return;
            }
            // A valid change rebuilds the layout and wipes settings that belong to the other
            // workspace.
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String workSpace = dataEntity.getString("workspace");
            if ("A".equals(workSpace)) {
                this.workSpaceVisible(Boolean.FALSE);
                this.clearData();
            } else {
                if ("B".equals(workSpace)) {
                    this.workSpaceVisible(Boolean.TRUE);
                    this.clearData();
                }

            }
        }
    }


    /**
     * Returns true when the workspace change must be blocked: no data entity, or a saved rule
     * referenced by a scheme, as staff or team rule, whose workspace differs from the rule's
     * current value. An unsaved rule (id 0) is never blocked.
     */
    private boolean checkWorkspace() {
        DynamicObject dy = this.getModel().getDataEntity();
        if (null == dy) {
            return true;
        }
        String workspace = dy.getString("workspace");
        Long mobileRuleId = dy.getLong("id");
        if (mobileRuleId == 0L) {
            return false;
        } else {
            HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");
            String selectFields = "id,workspace,staffmobilerule,teammobilerule";
            QFilter qFilter = new QFilter("staffmobilerule", "=", mobileRuleId);
            qFilter.or("teammobilerule", "=", mobileRuleId);
            // Each matching scheme is compared in turn, and the loop stops at the first mismatch.
            DynamicObject[] myDyList = schemeServiceHelper.queryOriginalArray(selectFields, qFilter.toArray());
            String errMsg = "";
            if (myDyList != null && myDyList.length != 0) {
                for (DynamicObject object : myDyList) {
                    if (object != null) {
                        String schemeWorkSpace = (object).getString("workspace");
                        if (!StringUtils.equals(schemeWorkSpace, workspace)) {
                            errMsg = ResManager.loadKDString("已经被方案关联的规则不允许修改作业空间。", "MobileRuleEdit_4", "wtc-wtp-formplugin", new Object[0]);
                            break;
                        }
                    }
                }
            }

            // The error is shown here, so the caller only has to revert the value.
            if (!StringUtils.isBlank(errMsg)) {
                this.getView().showErrorNotification(errMsg);
                return true;
            } else {
                return false;
            }
        }
    }


    private void clearData() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String workSpace = dynamicObject.getString("workspace");

        // quotaconfig is cleared in every case because its picker lists only entries of the
        // current workspace.
        this.getModel().setValue("quotaconfig", null);
        if ("A".equals(workSpace)) {
            this.configEmpty(Boolean.FALSE);
        } else if ("B".equals(workSpace)) {
            this.configEmpty(Boolean.TRUE);
        }

    }

    /**
     * 设置组件是否可见
     *
     * @param isTeam 是否为团队空间
     */
    private void workSpaceVisible(Boolean isTeam) {
        // isTeam false shows the personal summary and daily detail configs, checkboxes a to e and
        // the problem panel. isTeam true shows the statistics configs, showboard and checkboxes f
        // to j. Must-input flags follow visibility so a hidden field does not block saving.
        this.getView().setVisible(!isTeam, "persumconfig");
        this.getView().setVisible(!isTeam, "dailydetconfig");

        this.getView().setVisible(isTeam, "perstaconfig");
        this.getView().setVisible(isTeam, "dailystaconfig");

        this.getView().setVisible(isTeam, "showboard");


        FieldEdit selectedBill = this.getControl("selectedbill");
        selectedBill.setMustInput(!isTeam);


        this.getView().setVisible(!isTeam, "labelap1");
        // The field-set panel is always shown here, undoing the hiding applied when no workspace
        // was set.
        this.getView().setVisible(Boolean.TRUE, "fieldsetpanelap");
        this.getView().setVisible(!isTeam, "problempanelap");

        FieldEdit perSumConfig = this.getControl("persumconfig");
        FieldEdit dailyDetConfig = this.getControl("dailydetconfig");
        perSumConfig.setMustInput(!isTeam);
        dailyDetConfig.setMustInput(!isTeam);

        FieldEdit perStaConfig = this.getControl("perstaconfig");
        FieldEdit dailyStaConfig = this.getControl("dailystaconfig");

        perStaConfig.setMustInput(isTeam);
        dailyStaConfig.setMustInput(isTeam);

        this.getView().setVisible(!isTeam, "a");
        this.getView().setVisible(!isTeam, "b");
        this.getView().setVisible(!isTeam, "d");
        this.getView().setVisible(!isTeam, "e");
        this.getView().setVisible(!isTeam, "c");


        this.getView().setVisible(isTeam, "f");
        this.getView().setVisible(isTeam, "i");
        this.getView().setVisible(isTeam, "g");
        this.getView().setVisible(isTeam, "h");
        this.getView().setVisible(isTeam, "j");

    }


    /**
     * 清空规则配置
     *
     * @param isTeam 是否为团队空间
     */
    private void configEmpty(Boolean isTeam) {
        // Clears the fields of the opposite workspace: true wipes the personal configs, problems
        // and checkboxes a to e and turns showboard on. False wipes the statistics configs and
        // checkboxes f to j and turns showboard off.
        if (isTeam) {
            this.getModel().setValue("persumconfig", null);
            this.getModel().setValue("dailydetconfig", null);
            this.getModel().setValue("selectedbill", null);
            this.getModel().setValue("showboard", Boolean.valueOf(true));
            this.getModel().setValue("showproblem", Boolean.valueOf(false));
            this.getModel().setValue("attcommproblem", null);

            this.getModel().setValue("a", Boolean.valueOf(false));
            this.getModel().setValue("b", Boolean.valueOf(false));
            this.getModel().setValue("d", Boolean.valueOf(false));
            this.getModel().setValue("e", Boolean.valueOf(false));
            this.getModel().setValue("c", Boolean.valueOf(false));
        } else {
            this.getModel().setValue("perstaconfig", null);
            this.getModel().setValue("dailystaconfig", null);
            this.getModel().setValue("showboard", Boolean.valueOf(false));
            this.getModel().setValue("f", Boolean.valueOf(false));
            this.getModel().setValue("i", Boolean.valueOf(false));
            this.getModel().setValue("g", Boolean.valueOf(false));
            this.getModel().setValue("h", Boolean.valueOf(false));
            this.getModel().setValue("j", Boolean.valueOf(false));
        }
        // selectedbill is cleared in both branches, so the null set on the team branch is repeated
        // here.
        this.getModel().setValue("selectedbill", null);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    /**
     * 判断是否显示常用问题
     */
    private void isShowProblem() {

        // Visibility and must-input of the common-problem field follow the checkbox. Unticking
        // also empties the field so a hidden value is not kept.
        boolean showProblem = (boolean) this.getModel().getValue("showproblem");
        this.getView().setVisible(showProblem, "attcommproblem");
        BasedataEdit control = this.getControl("attcommproblem");
        control.setMustInput(showProblem);
        if (!showProblem) {
            this.getModel().setValue("attcommproblem", null);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The picker caption, callback or filter is chosen by the name of the field whose picker
        // is opening.
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        String name = evt.getProperty().getName();
        List<QFilter> customQFilters = evt.getCustomQFilters();
        if (HRStringUtils.equals(name, "persumconfig")) {
            formShowParameter.setCaption(ResManager.loadKDString("期间汇总组合", "MobileRuleEdit_0", "wtc-wtp-formplugin", new Object[0]));
        } else if (HRStringUtils.equals(name, "dailydetconfig")) {
            formShowParameter.setCaption(ResManager.loadKDString("日明细组合", "MobileRuleEdit_1", "wtc-wtp-formplugin", new Object[0]));
        } else if (HRStringUtils.equals(name, "attcommproblem")) {
            // Only this picker registers a close callback, so the choice is applied in
            // closedCallBack rather than by the default F7 return.
            CloseCallBack closeCallBack = new CloseCallBack(this, F7_CLOSE_CALLBACK);
            formShowParameter.setCloseCallBack(closeCallBack);
            formShowParameter.setCaption(ResManager.loadKDString("常见问题", "MobileRuleEdit_2", "wtc-wtp-formplugin", new Object[0]));
        } else if (HRStringUtils.equals(name, "quotaconfig")) {
            // The quota picker needs a workspace first. Without one, a tip is shown and the picker
            // is cancelled; otherwise the list is filtered to entries with the same workspace
            // value.
            String showTeam = this.getModel().getDataEntity().getString("workspace");
            if (HRStringUtils.isEmpty(showTeam)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先输入作业空间", "MobileRuleEdit_01", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = new QFilter("workspace", "=", this.getModel().getDataEntity().getString("workspace"));
            customQFilters.add(qFilter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Nothing is changed when the selection is null or empty.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (CollectionUtils.isEmpty(listSelectedRows)) {
            return;
        }
        // More than four rows, for example five selected problems, shows a tip and leaves the
        // field unchanged rather than keeping the first four.
        if (listSelectedRows.size() > 4) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可选4个常用问题。", "MobileRuleEdit_3", "wtc-wtp-formplugin", new Object[0]));
            return;
        }
        // The selected rows' primary keys are set as the multi-select basedata value.
        Object[] primaryKeyValues = listSelectedRows.getPrimaryKeyValues();
        this.getModel().setValue("attcommproblem", primaryKeyValues);
    }

}
