/*
 * Stops copying of system preset accounting steps from the list. Before the copy operation runs,
 * the issyspreset flag of the single selected row is read from wtp_accountsteps. If the flag is
 * true, an error notification is shown and the operation is cancelled.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @desc 核算步骤列表
 */
public class AccountStepsList extends HRDataBaseList {
    private HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_accountsteps");


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "copy")) {
            final ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // With zero rows or several rows selected, nothing is checked and the copy proceeds.
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() != 1){
                return;
            }
            DynamicObject dy = this.helper.queryOne("issyspreset", selectedRows.get(0).getPrimaryKeyValue());
            // If no record is found for the selected key, the copy is let through.
            if (dy == null) {
                return;
            }
            Boolean isSysPreset = dy.getBoolean("issyspreset");
            // The null check comes before unboxing, so a missing flag counts as not preset.
            if (isSysPreset != null && isSysPreset) {
                getView().showErrorNotification(ResManager.loadKDString("系统预置核算步骤不支持复制。",
                    "AccountStepsList_0", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }
}
