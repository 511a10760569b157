/*
 * Narrows the F7 pick list of period entries to those whose "masterid" is among the periods
 * AttPeriodF7Service returns for the "useorg" custom parameter. The extra filter is added only
 * when the list has a filter parameter and "useorg" is set; otherwise only the base controller's
 * core filter applies.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.attperiod.AttPeriodF7Service;

public class AttPeriodEntryF7FastFilter extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        super.buildBaseDataCoreFilter(event);
        ListShowParameter listShowParameter = event.getListShowParameter();

        if (listShowParameter.getListFilterParameter() != null) {
            Object useOrg = listShowParameter.getCustomParam("useorg");
            if (useOrg != null){
                // The organisation is passed as the string form of the parameter value.
                DynamicObject[] attPeriodObjects = AttPeriodF7Service.getAttPeriod(useOrg.toString(), false);
                // The ids of the returned period records are matched against the "masterid" field
                // of the entries being listed.
                List<Long> ids = Arrays.stream(attPeriodObjects).map(object -> object.getLong("id")).collect(Collectors.toList());
                QFilter modelFilter = new QFilter("masterid", "in", ids);
                event.getQfilters().add(modelFilter);
            }
        }
    }
}
