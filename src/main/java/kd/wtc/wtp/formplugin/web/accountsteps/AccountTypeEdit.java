/*
 * Edit plugin for an account type record that controls the accounttype and resulttype fields.
 * After binding, accounttype is editable only for a new record that was not opened from history or
 * revise. When the form is opened to insert history data, accounttype is copied from the stored
 * record with the same boid. Result type is then locked to "0" whenever the account type contains
 * C. That check runs again on each change of accounttype.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.constants.account.AccountConstants;

/**
 * @desc 核算帐号类型编辑
 */
public class AccountTypeEdit extends HRDataBaseEdit implements  AccountConstants {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        setAccountTypeDisEnable();
    }

    private void setAccountTypeDisEnable() {
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String fromPage = String.valueOf(customParams.get("fromPage"));
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A true value here disables the field. For example, EDIT status, or ADDNEW with fromPage
        // "revise", locks accounttype. Only ADDNEW with any other fromPage, including a missing
        // one read as "null", leaves it editable.
        boolean isEnable = !OperationStatus.ADDNEW.equals(status) || "fromHisAction".equals(fromPage) || "revise".equals(fromPage);
        if (isEnable) {
            getView().setEnable(false, new String[] { "accounttype" });
        } else {
            getView().setEnable(true, new String[] { "accounttype" });
        }
        String hisAction = String.valueOf(customParams.get("his_action"));
        // 历史插入数据时，从原数据带出核算类型
        if ("open_insert_data_page".equals(hisAction) || "open_insert_new_data_page".equals(hisAction)) {
            Object boid = customParams.get("boid");
            HRBaseServiceHelper helper = new HRBaseServiceHelper(getView().getFormShowParameter().getFormId());
            // Looks up the record by the boid passed in the custom params, in the entity of the
            // current form. Its accounttype overwrites the model value.
            DynamicObject accountDy = helper.queryOriginalOne("accounttype", new QFilter("boid", "=", boid));
            getModel().setValue("accounttype", accountDy.getString("accounttype"));
        }

        setResultType();
    }

    /**
     * 核算类型包含C时，结果类型固定为0且不可编辑，否则结果类型可编辑
     */
    private void setResultType() {

        // Forms without a resulttype control skip the result type logic entirely.
        if (this.getView().getControl("resulttype") == null) {
            return;
        }

        // An empty type, or one without C, leaves resulttype editable and keeps its value. Only a
        // type containing C, such as "A,C", locks it and sets it to "0".
        final String accountType = this.getModel().getDataEntity().getString("accounttype");
        if (HRStringUtils.isEmpty(accountType)) {
            this.getView().setEnable((Boolean)true, new String[] { "resulttype" });
            return;
        }
        if (!StringUtils.contains(accountType, "C")) {
            this.getView().setEnable((Boolean)true, new String[] { "resulttype" });
            return;
        }
        this.getView().setEnable((Boolean)false, new String[] { "resulttype" });
        this.getModel().setValue("resulttype", (Object)"0");

    }

    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        super.propertyChanged(evt);

        if ("accounttype".equals(evt.getProperty().getName())) {
            this.setResultType();
        }

    }

}
