/*
 * Turns an attendance-file history list into a timeline view when the form is opened with a
 * non-empty "timeline" custom parameter, and otherwise leaves it as a normal grid list.
 * afterBindData adjusts the toolbar and selection mode, and beforeCreateListDataProvider installs
 * a provider that flags the last row of each page. beforePackageData runs only under a parent form
 * whose model has an "initflag" field. It counts total and valid records for the file in
 * "attfileid" and writes the formatted result into the parent's "showinfo1" field. Counts for the
 * two version pages come from attendance file queries, and counts for every other page come from
 * schedule queries.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.enums.FileGroupEnum;

public class TimeLineTemplateList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(TimeLineTemplateList.class);
    protected static final String INIT_FLAG = "initflag";
    protected static final String SHOW_INFO1 = "showinfo1";

    protected static final String SHOW_INFO2 = "showinfo2";

    protected static final String SHOW_INFO3 = "showinfo3";

    protected static final String TOTAL = "total";

    protected static final String VALID = "valid";

    private static final String GRID_VIEW = "gridview";

    private static final String CARD_VIEW = "cardview";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // All three values are read from the custom parameters the caller passed when showing this
        // list, so any of them may be null if the caller left it out.
        String fromTimeline = (String) getView().getFormShowParameter().getCustomParam("timeline");
        String hideHelpTipsId = (String) getView().getFormShowParameter().getCustomParam("hideDelptips");
        String listPage = (String) this.getView().getFormShowParameter().getCustomParam("listPage");
        // 是否从时间轴，如果是从时间轴打开，控件进行限制
        boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(listPage);
        if (HRStringUtils.isNotEmpty(fromTimeline)) {
            // In timeline mode the grid view and the new, edit, "baritemap" and export items are
            // hidden, leaving the card view as the display.
            this.getView().setVisible(false, GRID_VIEW, "new", "edit", "baritemap", "tbexport");
            // 只有是事件历史才显示
            if (!isTimeHis) {
                this.getView().setVisible(false, new String[]{"baritemap1"});
            }
            //时间轴只能单选
            BillList billListAp = (BillList) this.getView().getControl("billlistap");
            // Single selection keeps the timeline to one chosen row at a time.
            billListAp.setMulti(false);
            IFormView parentView = getView().getParentView();
            //时间轴提示可否双击修改
            if(parentView != null){
                parentView.setVisible(false, hideHelpTipsId);
                // The parent is a separate view, so its visibility change is pushed to the client
                // explicitly in this response.
                getView().sendFormAction(parentView);
            }
        } else {
            // Outside timeline mode only the card view is hidden, leaving the ordinary grid.
            this.getView().setVisible(false, CARD_VIEW);
        }

    }

    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        String fromTimeline = (String) getView().getFormShowParameter().getCustomParam("timeline");
        if (HRStringUtils.isNotEmpty(fromTimeline)) {
            // The replacement provider sets "fseq" to 1 on the last row returned by each getData
            // call and 0 on the others, so a page of three rows gets 0, 0, 1. This is per page of
            // start and limit, not per whole list.
            args.setListDataProvider(new ListDataProvider() {
                @Override
                public DynamicObjectCollection getData(int start, int limit) {
                    DynamicObjectCollection rowDatas = super.getData(start, limit);
                    for (int i = 0; i < rowDatas.size(); ++i) {
                        int isLast = i == rowDatas.size() - 1 ? 1 : 0;
                        rowDatas.get(i).set("fseq", isLast);
                    }
                    return rowDatas;
                }
            });

        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        String listPage = (String) this.getView().getFormShowParameter().getCustomParam("listPage");
        // Without a parent view there is no field to write into, so the whole count is skipped.
        if (this.getView().getParentView() != null) {
            IDataModel model = this.getView().getParentView().getModel();
            // 判断父视图是否是考勤档案
            if (model.getDataEntityType().getAllFields().get(INIT_FLAG) != null) {

                // 是否是事件历史
                boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(listPage);
                String timeLinePageLanguageId = (String) this.getView().getFormShowParameter().getCustomParam("timelinelanguageid");
                String timeLinePageZhCn = (String) this.getView().getFormShowParameter().getCustomParam("timelinezhcn");
                Long attFileId = (Long) this.getView().getFormShowParameter().getCustomParam("attfileid");
                // Both counts start at zero and stay zero only if the chosen query path returns
                // nothing.
                int total = 0;
                int valid = 0;
                // The attendance-file and VA version pages count versions of the file itself,
                // while all other pages count schedule records for the file.
                if (FileGroupEnum.ATT.getVersionPageId().equals(listPage) || FileGroupEnum.VA.getVersionPageId().equals(listPage)) {
                    valid = getAttFileValidSize();
                    total = getAttFileAllSize();
                } else {

                    int[] attachSize = getAttachListSize(listPage, attFileId, isTimeHis);
                    total = attachSize[0];
                    valid = attachSize[1];
                }

                // The custom parameter is a format pattern that takes total first and valid
                // second, so with total 5 and valid 3 its two placeholders become 5 and 3.
                String showInfo = String.format(timeLinePageZhCn, total, valid);
                try {
                    // A failure to set the parent field is logged and swallowed, so the list still
                    // loads.
                    model.setValue(SHOW_INFO1, showInfo);
                } catch (Exception ex) {
                    LOG.info("TimeLineTemplateList.beforePackageData error :" + ex.getMessage());
                }

            }

        }

    }


    /**
     * 获取考勤档案生效数据
     *
     * @return int
     */
    private int getAttFileValidSize() {
        // Only "id" is fetched because the method needs just the row count.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id");
        // Valid means the version passes the valid data-status filter and also matches
        // isCurrentVersion(false), limited to the file id from the custom parameters.
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        attFileQueryParam.setqFilter(qFilter);
        Long attFileId = (Long) getView().getFormShowParameter().getCustomParams().get("attfileid");
        attFileQueryParam.setBoId(attFileId);
        attFileQueryParam.setAttStatus(null);
        List<DynamicObject> validList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return validList.size();
    }

    /**
     * 获取考勤档案所有数据
     *
     * @return int
     */
    private int getAttFileAllSize() {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id");
        // The all-versions count uses no data-status filter and instead accepts these five history
        // status codes, the same five codes used for history pages in getAttachListSize.
        Set<String> stringSet = Sets.newHashSetWithExpectedSize(5);
        stringSet.add("0");
        stringSet.add("2");
        stringSet.add("1");
        stringSet.add("-1");
        stringSet.add("-2");
        attFileQueryParam.setqFilter(WTCHisServiceHelper.isCurrentVersion(false));
        attFileQueryParam.setHisStatus(stringSet);
        Long attFileId = (Long) getView().getFormShowParameter().getCustomParams().get("attfileid");
        attFileQueryParam.setBoId(attFileId);
        attFileQueryParam.setAttStatus(null);
        List<DynamicObject> validList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return validList.size();
    }


    /**
     * Returns an array of two counts for schedule records of one file: index 0 holds all records
     * and index 1 holds the valid ones, matching how beforePackageData reads it.
     */
    private int[] getAttachListSize(String listPage, Long attFileId, boolean isTimeHis) {
        QFilter validQFilter = new QFilter("attfileid", "=", attFileId);
        QFilter allQFilter = new QFilter("attfileid", "=", attFileId);

        // 以下，主要是从 考勤档案各页签所传入的业务参数，转换为具体的排程信息查询过滤条件
        List<QFilter> scheduleListFilter = AttFileHelper.getScheduleListFilter(false, isTimeHis, Boolean.FALSE, null, listPage, getView().getFormShowParameter().getAppId());
        if (scheduleListFilter != null) {
            // Each helper filter is ANDed into both conditions, so the two queries differ only in
            // the status sets added below.
            scheduleListFilter.forEach(item -> {
                validQFilter.and(item);
                allQFilter.and(item);
            });
        }

        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(listPage);

        // 查询参数VO
        AttFileScheduleQueryParam validAttFileScheduleQueryParam = new AttFileScheduleQueryParam();
        AttFileScheduleQueryParam allAttFileScheduleQueryParam = new AttFileScheduleQueryParam();
        // Both queries are restricted to this single file id, and the result maps are looked up by
        // that same id.
        validAttFileScheduleQueryParam.setFileBoIdSet(Collections.singleton(attFileId));
        validAttFileScheduleQueryParam.setqFilter(validQFilter);
        validAttFileScheduleQueryParam.setProperties("id");

        allAttFileScheduleQueryParam.setFileBoIdSet(Collections.singleton(attFileId));
        allAttFileScheduleQueryParam.setqFilter(allQFilter);
        allAttFileScheduleQueryParam.setProperties("id");

        // 返回排程信息的集合
        Map<Long, List<DynamicObject>> validMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(attFileScheduleEnum, validAttFileScheduleQueryParam);
        // History pages widen the all-records query with five history status codes. Other pages
        // instead restrict it to busy status "1" or "0".
        if (isTimeHis) {
            Set<String> histStatusSet = Sets.newHashSetWithExpectedSize(5);
            histStatusSet.add("0");
            histStatusSet.add("1");
            histStatusSet.add("2");
            histStatusSet.add("-1");
            histStatusSet.add("-2");
            allAttFileScheduleQueryParam.setHisStatus(histStatusSet);
        } else {
            Set<String> busySet = Sets.newHashSetWithExpectedSize(2);
            busySet.add("1");
            busySet.add("0");
            allAttFileScheduleQueryParam.setBusyStatus(busySet);
        }
        Map<Long, List<DynamicObject>> allMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(attFileScheduleEnum, allAttFileScheduleQueryParam);
        // A file with no entry in a result map counts as 0 rather than causing a null dereference.
        return new int[]{allMap.get(attFileId) == null ? 0 : allMap.get(attFileId).size(),
                validMap.get(attFileId) == null ? 0 : validMap.get(attFileId).size()};
    }

}
