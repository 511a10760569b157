/*
 * Lists the timeline entries of the single attendance file passed in the attfileid custom
 * parameter. It filters the rows to boid equal to that id and hides the modify button when the
 * file is reported as discarded.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileTimeLineList extends TimeLineTemplateList {
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        Long attFileId = (Long)this.getView().getFormShowParameter().getCustomParam("attfileid");
        // A non-empty result string means the file is discarded; an empty result leaves the modify
        // button visible.
        String discardResultStr = AttFileHelper.checkAttFileIsDiscard(attFileId);
        // 档案已废弃时，不显示修改按钮
        if(HRStringUtils.isNotEmpty(discardResultStr)){
            this.getView().setVisible(Boolean.FALSE,"modify");
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        Long attFileId = (Long)this.getView().getFormShowParameter().getCustomParam("attfileid");
        // Without attfileid no filter is added here, so the list shows whatever the parent filter
        // allows.
        if (attFileId != null) {
            event.getQFilters().add(new QFilter("boid", "=", attFileId));
        }
    }
}
