/*
 * Before data is bound, sets the "name" field to the localized sync task name, replacing any value
 * already in the model.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

public class PeriodSynTaskEdit extends HRDataBaseEdit {


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        this.getModel().setValue("name", PerAttPeriodKDString.periodSynTaskName());
    }


}
