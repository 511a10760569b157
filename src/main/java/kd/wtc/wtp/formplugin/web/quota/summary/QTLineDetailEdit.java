/*
 * Before a save runs, copies the object selected in attfilebo into attfileid and then overwrites
 * attfilebo with that object's boid value. Other operation keys pass through unchanged.
 */
package kd.wtc.wtp.formplugin.web.quota.summary;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTLineDetailEdit extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (operateKey.equals("save")) {
            // 将所选档案写入attfileid，attfilebo改存其boid
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject attFileBo = dataEntity.getDynamicObject("attfilebo");
            // With nothing selected both fields are left untouched and the save still proceeds.
            if (attFileBo != null) {
                this.getModel().setValue("attfileid", attFileBo);
                this.getModel().setValue("attfilebo", attFileBo.getLong("boid"));
            }
        }
    }
}
