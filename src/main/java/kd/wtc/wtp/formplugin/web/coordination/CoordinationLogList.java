/*
 * Data list plugin whose before-operation hook has an empty body and does not call the parent's
 * handling.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 接口日志
 */
@Deprecated
public class CoordinationLogList extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }
}
