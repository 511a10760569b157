/*
 * Embeds a timeline list for one attendance file in the CONTENT panel and switches it between all
 * records and valid records only. Its settings arrive as custom parameters from the hosting page,
 * such as the list page, timeline page, tip text, file id and which toggle field applies.
 * afterBindData opens the list once, using the default value of a toggle field. propertyChanged
 * reopens it whenever showvalid or showvalid2 changes. What counts as valid depends on the list
 * page: the FileGroupEnum.ATT and FileGroupEnum.VA version pages use the shared valid-status
 * filter, time-history pages filter on datastatus, and other pages filter on busistatus.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;
import java.util.Set;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.enums.FileGroupEnum;

/**
* @Description 基础模版编辑页加载插件
*/
public class TimeLineStatisticsTemplateEdit extends HRDataBaseEdit {
    private static final String CONTENT = "contentapempposorgrel";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String hideHelpTipsId = (String) this.getView().getFormShowParameter().getCustomParam("hideDelptips");
        // hideDelptips names one toggle, and the first load uses the default of the other one. For
        // example, "showvalid" reads showvalid2's default. Any other value opens no list at all.
        if ("showvalid".equals(hideHelpTipsId)) {
            // The default is read from the field's property metadata rather than the model, so the
            // first load follows the designed default.
            Boolean bool = (Boolean)((BooleanProp)((FieldEdit)this.getControl("showvalid2")).getProperty()).getDefValue();
            this.showForm(bool);
        } else if ("showvalid2".equals(hideHelpTipsId)) {
            Boolean bool = (Boolean)((BooleanProp)((FieldEdit)this.getControl("showvalid")).getProperty()).getDefValue();
            this.showForm(bool);
        }
    }

    /**
     * False opens the list unfiltered and true adds a status filter. The argument is unboxed in
     * the if below, so it must not be null.
     */
    private void showForm(Boolean showValidOnly) {
        String listPage = (String) this.getView().getFormShowParameter().getCustomParam("listPage");
        String timeLinePage = (String) this.getView().getFormShowParameter().getCustomParam("timelinepage");
        String timeLinePageLanguageId = (String) this.getView().getFormShowParameter().getCustomParam("timelinelanguageid");
        String timeLinePageZhCn = (String) this.getView().getFormShowParameter().getCustomParam("timelinezhcn");
        String hideHelpTipsId = (String) this.getView().getFormShowParameter().getCustomParam("hideDelptips");
        // Each call opens a new list into CONTENT, so every toggle reloads the list rather than
        // filtering the one already open.
        ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter(timeLinePage, "wtp_attfileschedulenosear", ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(CONTENT);
        listShowParameter.setCustomParam("currentRelatePage", timeLinePage);
        String attFileId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (attFileId != null) {
            // The file id string is parsed as a Long for both attfileid and boid, so it must be
            // numeric.
            listShowParameter.setCustomParam("attfileid",Long.parseLong(attFileId));
            listShowParameter.setCustomParam("boid",Long.parseLong(attFileId));
        }
        listShowParameter.setCustomParam("listPage",listPage);
        listShowParameter.setCustomParam("timeline","true");
        listShowParameter.setCustomParam("timelinelanguageid",timeLinePageLanguageId);
        listShowParameter.setCustomParam("timelinezhcn",timeLinePageZhCn);
        listShowParameter.setCustomParam("hideDelptips",hideHelpTipsId);
        // 设置查看权限，不受数据范围影响
        listShowParameter.setHasRight(true);
        if (showValidOnly) {
            // 只显示有效记录
            ListFilterParameter fParameter = new ListFilterParameter();
            // These two version pages share one valid-status filter from WTCHisServiceHelper, and
            // no toggle value is written back for them.
            if (FileGroupEnum.ATT.getVersionPageId().equals(listPage)
                || FileGroupEnum.VA.getVersionPageId().equals(listPage)) {
                fParameter.setFilter(WTCHisServiceHelper.dataStatusValidQFilter());
            } else {
                boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(listPage);
                if (isTimeHis) {
                    // On time-history pages, valid means datastatus "0", "1" or "2". showvalid2 is
                    // also set to true in the model.
                    Set<String> histStatusSet = Sets.newHashSetWithExpectedSize(5);
                    histStatusSet.add("0");
                    histStatusSet.add("1");
                    histStatusSet.add("2");
                    fParameter.setFilter(new QFilter("datastatus","in",histStatusSet));
                    this.getModel().setValue("showvalid2",Boolean.TRUE);
                } else {
                    // On other pages, valid means busistatus "1". showvalid is also set to true in
                    // the model.
                    Set<String> busySet = Sets.newHashSetWithExpectedSize(2);
                    busySet.add("1");
                    fParameter.setFilter(new QFilter("busistatus","in",busySet));
                    this.getModel().setValue("showvalid",Boolean.TRUE);
                }
            }
            listShowParameter.setListFilterParameter(fParameter);
            // The child receives showvalid as "true" only in the filtered case; when unfiltered
            // the parameter is not set.
            listShowParameter.setCustomParam("showvalid","true");
        }
        getView().showForm(listShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if ("showvalid".equals(args.getProperty().getName()) || "showvalid2".equals(args.getProperty().getName())) {
            // Only the first entry of the change set is used. Its new value drives showForm, so
            // clearing a toggle reloads the full list.
            WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).ifPresent(ele -> this.showForm((Boolean)ele.getNewValue()));
        }
    }
}
