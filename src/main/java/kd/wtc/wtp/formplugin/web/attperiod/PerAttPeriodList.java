/*
 * Customizes the per-person attendance period list. It narrows the attendance-file lookup and
 * filters, fills default filter values from parameters set by the opener, blocks deletions that
 * break period rules and opens related forms. A delete first goes through beforeDoOperation, which
 * runs the state, reference and continuity checks in that order. Each check reads the selected
 * rows through queryListData and stops at the first failure with one error notification. The sync
 * operation opens a modal form whose close callback shows the resulting task detail and refreshes
 * the list.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import com.alibaba.fastjson.JSONArray;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

public class PerAttPeriodList extends HRDataBaseList {

    /**
     * Column field names matched in billListHyperLinkClick to decide which form a hyperlink click
     * opens.
     */
    private static final String SELECT_FIELD_NAME = "attfilevid_name";
    private static final String SELECT_PERIOD_NAME = "period_name";

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Only the attendance-file lookup in the filter container gets the extra data-rule and
        // organization filters; other fields keep the default lookup.
        if ("attfileid.id".equals(fieldName)) {
            // 档案查询，支持v视图查询
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            // The show parameter is re-cached right after the custom param changes so the lookup
            // reads the updated parent F7 property.
            getView().cacheFormShowParameter();
            List<QFilter> qfilters = args.getQfilters();
            // 根据档案视图获取数据规则过滤
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    "wtam", "wtp_perattperiod", "attfilevid", "47150e89000000ac", null);
            // Appended to the lookup's existing filters, so the current user's data rule narrows
            // the results rather than replacing other conditions.
            qfilters.add(qFilter);
            // 档案F7组织过滤
            QFilter orgQFilter = AttFileHelper.getAttFileF7OrgFilter("wtam", "wtp_perattperiod");
            // The organization filter is added after the data rule, and both must hold for a file
            // to appear in the lookup.
            qfilters.add(orgQFilter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // 按编码倒序排列
        setFilterEvent.setOrderBy("number desc");
        // Filters on attfileid.id have their value rewritten to the boid values read back from the
        // matching attendance files; other filters pass through unchanged.
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        if (qFilters != null) {
            // 通过档案boid查询
            for (QFilter qFilter : qFilters) {
                if (qFilter != null && "attfileid.id".equals(qFilter.getProperty())) {
                    Object value = qFilter.getValue();
                    // A non-empty list value, e.g. [A, B], is queried with
                    // queryAttFileByIds("boid", [A, B]) and replaced by the boid of each returned
                    // file; an empty result leaves the original list in place.
                    if (value instanceof List && !CollectionUtils.isEmpty((List)value)) {
                        List<DynamicObject> dynamicObjects =  AttFileQueryServiceImpl.getInstance().queryAttFileByIds("boid", (List<Long>)value);
                        if (!CollectionUtils.isEmpty(dynamicObjects)){
                            List<Long> collect = dynamicObjects.stream().map(d -> d.getLong("boid")).collect(Collectors.toList());
                            qFilter.__setValue(collect);
                        }
                    }
                    // A single non-zero Long goes the same way through queryOneAttFile; zero or a
                    // value with no matching file is left as it was.
                    if (value instanceof Long && (0 != (Long)value)) {
                        // 通过档案boid查询
                        DynamicObject fileDy =  AttFileQueryServiceImpl.getInstance().queryOneAttFile("boid", value);
                        if (fileDy != null){
                            qFilter.__setValue(fileDy.getLong("boid"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only form operations with the key "delete" are checked; setting cancel stops the delete
        // before it runs.
        if (source instanceof FormOperate){
            FormOperate formOperate = (FormOperate)args.getSource();
            String operateKey = formOperate.getOperateKey();
            if ("delete".equals(operateKey)){
                boolean flag = deleteValidate();
                if (!flag){
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * Returns false at the first failing check, so later checks are skipped and only that check's
     * message is shown; true means the delete may proceed.
     */
    private boolean deleteValidate() {
        // 如果存在已经归档的期间则不允许删除
        if (checkPerPeriodStateInfo()){
            return false;
        }
        // 如果已经被引用则不允许删除
        if (existReferences()){
            return false;
        }
        // 删除的期间必须是最后的期间，不连续的期间不允许删除
        if (checkPerPeriodContinuity()){
            return false;
        }
        return  true;
    }

    /**
     * 判断已删除期间是否被引用，被引用则直接提示。
     * @return true:被引用
     */
    private boolean existReferences(){
        // 查询数据
        List<DynamicObject> perAttPeriodDys = queryListData(new PerAttPeriodQueryParam(), String.join(",", "id", "attperson.name", "periodentry.name"));
        // Selected periods keyed by id; on a duplicate id the first row is kept.
        Map<Object, DynamicObject> perPeriodMap = perAttPeriodDys.stream().collect(Collectors.toMap(dy -> dy.get("id"), dy -> dy, (a, b) -> a));
        // 0. 获取已被引用的期间ID
        List<Object> list = PeriodServiceHelper.getInstance().checkPerAttPeriodReferences(getSelectedRows().getPrimaryKeyValues(), true);
        // 1.返回不为空，则表示已被引用不允许删除
        if(!CollectionUtils.isEmpty(list)){
            // Referenced ids not among the selected rows are skipped; the first one that matches
            // shows its person and period names and ends the check.
            for (Object object : list) {
                DynamicObject perPeriodDy = perPeriodMap.get(object);
                if (perPeriodDy != null){
                    String errorTips = String.format(PerAttPeriodKDString.perPeriodHasBeenReference(), perPeriodDy.getString("attperson.name"), perPeriodDy.getString("periodentry.name"));
                    this.getView().showErrorNotification(errorTips);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断已删除期间档案的归档状态信息。结算、冻结、锁定为否决。
     * @return true:已归档
     */
    private boolean checkPerPeriodStateInfo() {
        getSelectedRows().getEntryPrimaryKeyValues();
        // 1.根据期间get归档信息,包含档案id、冻结起始日期、冻结结束日期、锁定日期。
        List<DynamicObject> perAttPeriodDys = queryListData(new PerAttPeriodQueryParam(), String.join(",", "id", "attfileid", "startdate", "enddate", "attperson.name", "periodentry.name"));
        // File ids of all selected periods are sent in one remote call, and the returned map is
        // keyed by the same file id.
        List<Long> fileBoIds = perAttPeriodDys.stream().map(dy -> dy.getLong("attfileid")).collect(Collectors.toList());
        Map<Long, Map<String, Object>> wtteInfoMap = (Map<Long, Map<String, Object>>) WTCServiceHelper.invokeBizService("wtc", "wtp", "IAttStateInfoService",
                "queryAttStateInfoByFileBoId", new Object[]{fileBoIds});
        // 2.遍历期间，如果期间开始日期或结束日期为null，则继续遍历。
        for (DynamicObject dy : perAttPeriodDys) {
            long attFileId = dy.getLong("attfileid");
            Map<String, Object> map = wtteInfoMap.get(attFileId);
            Date perPeriodStartDate = dy.getDate("startdate");
            Date perPeriodEndDate = dy.getDate("enddate");
            // Rows missing either date cannot be compared against the archive dates and are
            // skipped.
            if(null == perPeriodStartDate || perPeriodEndDate == null) {
                continue;
            }
            String errorTips = String.format(PerAttPeriodKDString.perPeriodHasBeenSettled(), dy.getString("attperson.name"), dy.getString("periodentry.name"));
            //如果目标日期在冻结状态内，提示不能操作，否定一切
            Date frozenStartDate = (Date) map.get("frozenstartdate");
            Date frozenEndDate = (Date) map.get("frozenenddate");
            // Strict overlap test: frozen 5th–10th and a period starting on the 10th gives
            // compareTo equal to 0, so a period that only touches the frozen range on a boundary
            // is not rejected.
            if (null != frozenStartDate && frozenEndDate != null && perPeriodStartDate.compareTo(frozenEndDate)< 0
                    && perPeriodEndDate.compareTo(frozenStartDate) > 0) {
                this.getView().showErrorNotification(errorTips);
                return true;
            }
            //已锁定，且锁定时间大于当前期间开始日期是不允许生成、删除的
            Date lockToDate = (Date) map.get("lockto");
            // A period starting before the lock-to date is rejected; one starting exactly on that
            // date passes.
            if (null != lockToDate && perPeriodStartDate.compareTo( lockToDate)<0) {
                this.getView().showErrorNotification(errorTips);
                return true;
            }
            //已结算，且结算时间大于当前期间开始日期是不允许生成、删除的
            Date storageToDate = (Date) map.get("storageto");
            // Same rule for the settled-to date: a start date earlier than storageto rejects the
            // delete.
            if (null != storageToDate && perPeriodStartDate.compareTo(storageToDate) < 0) {
                this.getView().showErrorNotification(errorTips);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断已删除期间是否连续，连续表示从右至左最后一个期间为已删除期间。
     * @return true:不连续
     */
    private boolean checkPerPeriodContinuity() {
        // 1.获取所有考勤期间,获取每个档案的最后一个期间日期信息
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // Selected rows only; the files they belong to are collected next so that every period of
        // those files can be loaded.
        List<DynamicObject> perAttPeriodDys = queryListData(queryParam, String.join(",", "id", "attfileid", "startdate", "enddate"));
        Set<Long> attFileIdSet = perAttPeriodDys.stream().map(perAttPeriodDy -> perAttPeriodDy.getLong("attfileid")).collect(Collectors.toSet());
        // queryListData left an id-in filter for the selected rows on this shared param; clearing
        // it makes the next query return all periods of the collected files.
        queryParam.setExtendQFilter(null);
        queryParam.setAttFileBoIdSet(attFileIdSet);
        List<DynamicObject> allPerAttPeriodDys = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(queryParam);
        Map<Long, List<DynamicObject>> allFilePerPeriodMap = allPerAttPeriodDys.stream().collect(Collectors.groupingBy((dy) -> dy.getLong("attfileid")));
        Map<Long, Long> fileMaxDateMap = Maps.newHashMapWithExpectedSize(allFilePerPeriodMap.size());
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : allFilePerPeriodMap.entrySet()) {
            List<DynamicObject> list = mapEntry.getValue();
            // After sorting by start date, the last element is the file's latest period, and its
            // id is the one a delete must include.
            list.sort(Comparator.comparing(dy->dy.getDate("startdate")));
            long maxDateId = list.get(list.size() - 1).getLong("id");
            fileMaxDateMap.put(mapEntry.getKey(), maxDateId);
        }
        // 2.只能最后一个一个删除，判断是否是档案最后一个期间ID，本次删除的期间是否是连续的期间
        Map<Long, List<DynamicObject>> filePerPeriodMap = perAttPeriodDys.stream()
                .collect(Collectors.groupingBy(perAttPeriodDy -> perAttPeriodDy.getLong("attfileid")));
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : filePerPeriodMap.entrySet()) {
            List<DynamicObject> list = mapEntry.getValue();
            if (CollectionUtils.isEmpty(list)){
                continue;
            }
            // 排序
            list.sort(Comparator.comparing(dy->dy.getDate("startdate")));
            // The latest selected period of each file must be that file's latest period. With
            // January, February and March on record, selecting February alone fails.
            long currentMaxDateId = list.get(list.size() - 1).getLong("id");
            if (currentMaxDateId != fileMaxDateMap.get(mapEntry.getKey())){
                this.getView().showErrorNotification(PerAttPeriodKDString.onlyDeleteLasePerPeriod());
                return true;
            }
            // Selected periods of one file must also follow each other:
            // WTCDateUtils.daysBetween(currentStart, previousEnd) must be exactly -1. Selecting
            // February and March passes, while January and March fail because February lies
            // between them.
            for(int i = 1; i < list.size(); i++){
                Date preEndDate = list.get(i - 1).getDate("enddate");
                Date currentStartDate = list.get(i).getDate("startdate");
                if (WTCDateUtils.daysBetween(currentStartDate, preEndDate) != -1){
                    this.getView().showErrorNotification(PerAttPeriodKDString.onlyDeleteLasePerPeriod());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mutates the given param, adding an id filter on the current selection and the requested
     * properties. Each caller therefore queries only the selected rows unless it clears that
     * filter.
     */
    private List<DynamicObject> queryListData(PerAttPeriodQueryParam queryParam, String join) {
        queryParam.setExtendQFilter(new QFilter("id", "in", getSelectedRows().getPrimaryKeyValues()));
        queryParam.setProperties(join);
        List<DynamicObject> perAttPeriodDys = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(queryParam);
        return perAttPeriodDys;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Opens follow-up forms only after the sync or sync-log operation has run; other keys do
        // nothing here.
        switch (operateKey) {
            case "synattperiod":
                showAttPeriodSynForm();
                break;
            case "periodsynlog":
                showPeriodSynResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Default values come from custom params set by whoever opened this list, and columns not
        // named in the switch keep their own defaults.
        String orgIdStr = (String)this.getView().getFormShowParameter().getCustomParam("perAttPeriodListDefaultOrg");
        for(FilterColumn commonFilterColumn : args.getCommonFilterColumns()){
            String fieldName = commonFilterColumn.getFieldName();
            switch (fieldName){
                case "busistatus":
                    String usableStatus = (String)this.getView().getFormShowParameter().getCustomParam("usablestatus");
                    // A usablestatus of "-1" preselects both status values "0" and "1"; any other
                    // value, including none, preselects only "1".
                    if ("-1".equals(usableStatus)){
                        commonFilterColumn.setDefaultValues(new Object[]{"0","1"});
                    }else {
                        commonFilterColumn.setDefaultValue("1");
                    }
                    break;
                case "attfileid.name":
                    Object customParam = this.getView().getFormShowParameter().getCustomParam("attfile");
                    // The attfile param is a JSON array string, so "[101,102]" becomes the string
                    // defaults "101" and "102".
                    if (!Objects.isNull(customParam)){
                        List<Object> list = JSONArray.parseArray((String)this.getView().getFormShowParameter().getCustomParam("attfile"), Object.class);
                        list = list.stream().map(String::valueOf).collect(Collectors.toList());
                        commonFilterColumn.setDefaultValues(list);
                    }
                    break;

                case "attfilevid.org.name":
                    if (WTCStringUtils.isNotEmpty(orgIdStr)) {
                        commonFilterColumn.setDefaultValue(orgIdStr);
                    }
                    break;
                case "startdate":
                    String startDateStr = (String) getView().getFormShowParameter().getCustomParam("startDateStr");
                    String endDateStr = (String) getView().getFormShowParameter().getCustomParam("endDateStr");
                    // The date range default is applied only when both bounds are present; if
                    // either one is empty, the column gets no default.
                    if(HRStringUtils.isNotEmpty(startDateStr) && HRStringUtils.isNotEmpty(endDateStr)){
                        commonFilterColumn.setDefaultValues(new Object[]{startDateStr, endDateStr});
                    }
                    break;
            }
        }
    }

    private void showPeriodSynResult() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("wtp_periodsynresult");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id joins this view's page id with the form id, so repeated opens from this list
        // use the same page id.
        listShowParameter.setPageId(WTCStringUtils.joinStr(this.getView().getPageId(), "wtp_periodsynresult"));
        this.getView().showForm(listShowParameter);
    }

    private void showAttPeriodSynForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attperiodsyn");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback key must match the one checked in closedCallBack, or the task detail is
        // never shown.
        parameter.setCloseCallBack(new CloseCallBack(this, "showdetailcallback"));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("showdetailcallback".equals(actionId)) {
            Object returnData = event.getReturnData();
            // Non-null return data is used as the sync task value in the query; the list is
            // refreshed whether or not anything was returned.
            if (returnData != null){
                String queryFields = String.join(",", "periodsyntask.id", "periodsyntask.taskstatus", "number", "id");
                DynamicObject resultDy = PeriodServiceHelper.getInstance().getPeriodSynTask(new QFilter("periodsyntask","=", returnData), queryFields);
                PeriodSyncFormService.getInstance().showTaskDetail(resultDy, "periodsyntask_runattperson", this.getView());
            }
            ((IListView)this.getView()).refresh();
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Both link columns use the focused row's record and open a form instead of the default
        // hyperlink behaviour.
        if (SELECT_FIELD_NAME.equals(fieldName)){
            DynamicObject dynamicObject = fillRowPkIdAndGetDyObject(args, "attfilevid.id");
            if (null == dynamicObject) {
                return;
            }
            AttFileBusiness.showAttFileDetailForm(this.getView(), this, null,dynamicObject.getLong("attfilevid.id"));
        }else if (SELECT_PERIOD_NAME.equals(fieldName)){
            // 考勤期间
            DynamicObject dy = fillRowPkIdAndGetDyObject(args, "period.id");
            if (null == dy) {
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(dy.getLong("period.id"));
            showParameter.setFormId("wtp_attperiod");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setShowTitle(true);
            // The attendance period bill opens read-only in a new main tab, keyed by the row's
            // period id.
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Cancels the default hyperlink handling first and then loads only the given field for the
     * list's focused row from wtp_perattperiod. A null result makes the caller return without
     * opening anything.
     */
    private DynamicObject fillRowPkIdAndGetDyObject(HyperLinkClickArgs args, String filedName) {
        args.setCancel(true);
        IListView listView = ((IListView) this.getView());
        Object focusRowPkId = listView.getFocusRowPkId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_perattperiod");
        DynamicObject dy = hrBaseServiceHelper.queryOne(filedName, focusRowPkId);
        return dy;
    }
}
