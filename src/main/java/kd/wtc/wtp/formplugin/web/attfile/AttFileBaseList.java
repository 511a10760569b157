/*
 * Customizes the list pages for attendance files (the current list, version lists and history
 * views), decided at run time by the list's bill form id. Column and filter hooks hide the
 * usable-status field outside the base page, and setFilter picks the query scope from the form id
 * and custom params. packageData hides row operation buttons according to revise-record counts,
 * which it caches in a custom param, and according to each row's discard state. beforeDoOperation
 * first blocks edit-type operations on discarded files, then sends each operation key to a helper
 * that opens a modal, a tab or the revise drawer. Close callbacks registered by those helpers
 * bring control back to closedCallBack, which reloads the list or refreshes the file header.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * description: 考勤当前档案列表基类插件
 */
public class AttFileBaseList extends HRDataBaseList {
    /**
     * Logger used only to record the result of the edit-permission check.
     */
    private final static Log log = LogFactory.getLog(AttFileBaseList.class);
    /**
     * Action id shared by the detail, add-version and edit callbacks; closedCallBack reloads the
     * list when it sees it.
     */
    private static final String RELOAD_ACTION_ID = "reloadCloseCallBack";
    /**
     * Serves as both the key and the value of a custom param: viewHisAuth sets it, and setFilter
     * compares the stored value against the key to choose the history-view filter branch.
     */
    private static final String LIST_HIS_VIEW = "listHisView";
    private static final String LISTOPERATIONCOLUMNAP_1 = "listoperationcolumnap1";
    /**
     * Operation key of the revise-record column button; packageData hides it and beforeDoOperation
     * routes it to the drawer.
     */
    private static final String REVISE_RECORD = "reviserecord";
    /**
     * JSON property whose array length fillMap counts as the number of revise entries for a
     * version.
     */
    private static final String HIS_MODEL = "hisModel";

    /**
     * Runs only for normal lists, not lookups. It pins the operation column and drops the
     * usable-status column unless the list is the wtp_attfilebase page. The loop stops at the
     * operation column, so a usable-status column placed after it is never reached and stays.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        if (isLookUp()) {
            return;
        }
        Iterator<IListColumn> iterator = args.getListColumns().iterator();
        while (iterator.hasNext()) {
            IListColumn listColumn = iterator.next();
            if (LISTOPERATIONCOLUMNAP_1.equals(listColumn.getListFieldKey())) {
                listColumn.setFixed(true);
                break;
            } else if ("usablestatus".equals(listColumn.getListFieldKey())) {
                // The cast to ListView assumes this plugin is attached only to list views; any
                // other view type would throw a ClassCastException here.
                if (!"wtp_attfilebase".equals(((ListView) this.getView()).getBillFormId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Keeps the common filter panel in line with the column rules: usable-status is removed
     * outside the base page, and the org-name filter loses its preset default so the list is not
     * limited to one org at first.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // The iterator's remove is used instead of a for-each loop, because removing from the list
        // inside a for-each would fail.
        Iterator<FilterColumn> iterator = args.getCommonFilterColumns().iterator();
        while (iterator.hasNext()) {
            FilterColumn column = iterator.next();
            String fieldName = column.getFieldName();
            if ("usablestatus".equals(fieldName)) {
                if (!"wtp_attfilebase".equals(((ListView) this.getView()).getBillFormId())) {
                    iterator.remove();
                }
            } else if ("org.name".equals(fieldName)) {
                column.setDefaultValue(null);
            }
        }
    }

    /**
     * Runs once per cell. It acts only on the operation column of the wtp_attfilebaseversion page,
     * where buttons may be hidden per row.
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        String key = ((ColumnDesc) evt.getSource()).getKey();
        if (LISTOPERATIONCOLUMNAP_1.equals(key) && "wtp_attfilebaseversion".equalsIgnoreCase(((ListView) getView()).getBillFormId())) {
            Long pkId = WTCDynamicObjectUtils.getBaseDataId(evt.getRowData(), "id");
            // Reads the file's boid from the custom params; it is passed to the revise-record
            // lookup.
            Long attFileId = (Long) (this.getView().getFormShowParameter().getCustomParams()).get("boid");
            // The per-version revise counts are cached in this custom param, so only the first
            // packaged row, or any row seen while the cache is empty, calls the remote lookup.
            Object reviseRecord = (this.getView().getFormShowParameter().getCustomParams()).get("college_reviseRecord");
            if (reviseRecord == null || WTCMaps.isEmpty((Map<?, ?>) reviseRecord)) {
                HrApiResponse<List<HisReviseRecordReturnParamBo>> listHrApiResponse = AttFileHelper.obtainReviseRecordByBoId(attFileId);
                // Maps each version id to its revise count. When a version appears more than once,
                // a later record replaces a non-zero count, but once a count of 0 is stored it is
                // never replaced.
                Map<Long, Integer> countMap = new HashMap<>(8);
                if (listHrApiResponse != null && listHrApiResponse.getData() != null && listHrApiResponse.getData().size() > 0) {
                    List<HisReviseRecordReturnParamBo> data = listHrApiResponse.getData();
                    for (HisReviseRecordReturnParamBo paramBo : data) {
                        Long versionId = paramBo.getVersionId();
                        Integer integer = countMap.get(versionId);
                        if (integer == null) {
                            fillMap(countMap, paramBo, versionId);
                        } else {
                            if (integer != 0) {
                                fillMap(countMap, paramBo, versionId);
                            }
                        }
                    }
                }
                // A version with no entry, or with a count of 0, has nothing to show, so its
                // reviserecord button is hidden. For example, counts {101=2} leave version 101's
                // button visible and hide it on every other row.
                Integer integer = countMap.get(pkId);
                if (integer == null) {
                    fillColItemVisible(evt, REVISE_RECORD);
                } else if (integer == 0) {
                    fillColItemVisible(evt, REVISE_RECORD);
                }
                // Stores the counts even when the map is empty. The next row then sees an empty
                // cache and queries again.
                getView().getFormShowParameter().setCustomParam("college_reviseRecord",countMap);
            } else {
                // Cache-hit path: the same visibility rule is applied using the stored counts,
                // with no remote call.
                Object reviseRecordMap =  (this.getView().getFormShowParameter().getCustomParams()).get("college_reviseRecord");
                if (reviseRecordMap instanceof Map){
                    Map<Long, Integer> countMap=(Map<Long, Integer>)reviseRecordMap;
                    Integer opInt = countMap.get(pkId);
                    if (null==opInt){
                        fillColItemVisible(evt, REVISE_RECORD);
                    }else if(opInt == 0){
                        fillColItemVisible(evt, REVISE_RECORD);
                    }
                }
            }
            // 获取当前行档案对应的boid
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            // Loads the row's own record to get its boid. If no record exists for pkId, getLong is
            // called on null and throws.
            Long boid = hrBaseServiceHelper.loadSingle(pkId).getLong("boid");
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(boid);
            // A non-empty discard message means the file is discarded, so edit and revise buttons
            // are hidden on that row.
            if (HRStringUtils.isNotEmpty(discardResultStr)) {
                fillColItemVisible(evt, "edit");
                fillColItemVisible(evt, "revisefile");
            }
        }
    }

    /**
     * Stores the number of entries in the JSON's hisModel array, or 0 when the record has no
     * revise JSON. For example, {"hisModel":[{},{}]} gives 2. If the property is missing, the cast
     * yields null and size() throws.
     */
    private void fillMap(Map<Long, Integer> countMap, HisReviseRecordReturnParamBo paramBo, Long versionId) {
        countMap.put(versionId, paramBo.getReviseRecord() == null ?0
                :((JSONArray) JSONObject.parseObject(paramBo.getReviseRecord()).get(HIS_MODEL)).size());
    }

    /**
     * Hides the first operation item in this cell whose key matches. Cells whose formatted value
     * is not a list of items are left alone.
     */
    private void fillColItemVisible(PackageDataEvent evt, String item) {
        Object formatValue = evt.getFormatValue();
        if (formatValue instanceof List) {
            List<OperationColItem> operationColItems = (List<OperationColItem>) formatValue;
            if (!CollectionUtils.isEmpty(operationColItems)) {
                for (OperationColItem colItem : operationColItems) {
                    if (item.equals(colItem.getOperationKey())) {
                        colItem.setVisible(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks the query scope by page. Version and time pages show the versions of one file, the
     * history-authorization view shows history data of the passed file types, and other pages show
     * current versions of their own file type. In every case, revised versions are filtered out at
     * the end.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        if (isLookUp()) {
            return;
        }

        String billFormId = ((ListView) this.getView()).getBillFormId();
        if ("wtp_attfilebaseversion".equals(billFormId)
                || "wtp_attfilebasevertime".equals(billFormId)
                || FileGroupEnum.VA.getVersionPageId().equals(billFormId)
                || FileGroupEnum.VA.getTimePageId().equals(billFormId)) {
            // Version pages are opened with the file id under attfileid; the filter limits rows to
            // versions whose boid matches it.
            Long attFileId = (Long) (this.getView().getFormShowParameter().getCustomParams()).get("attfileid");
            event.getQFilters().add(new QFilter("boid", "=", attFileId));
            // Excludes datastatus -3 and applies the history helper's current-version filter with
            // false, plus the attendance-file authorization filter.
            QFilter qFilter = WTCHisServiceHelper.statusNotInQFilter("datastatus", new String[]{"-3"});
            qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
            qFilter.and(AttFileQueryHelper.getAttFileAuthQFilter());
            event.getQFilters().add(qFilter);
            // Clears the main-org filter so versions are not hidden by the list's org scope; the
            // boid filter already limits the rows.
            event.setMainOrgQFilter(null);
        } else {
            // History-authorization view opened by viewHisAuth, which passes both this marker and
            // the filetype list.
            if (LIST_HIS_VIEW.equals(this.getView().getFormShowParameter().getCustomParam(LIST_HIS_VIEW))) {
                // id != 0 is a neutral starting condition, so the other filters can be chained
                // onto it with and().
                QFilter qFilter = new QFilter("id", "!=", 0);
                qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
                qFilter.and(AttFileQueryHelper.getAttFileAuthQFilter());
                Object customParam = this.getView().getFormShowParameter().getCustomParam("filetype");
                qFilter.and(new QFilter("type", "in", customParam));
                event.getQFilters().add(qFilter);
            } else {
                List<QFilter> qFilters = event.getQFilters();
                // Default current-file lists keep only current versions the user is authorized
                // for, limited to the file types mapped to this page id.
                qFilters.add(WTCHisServiceHelper.isCurrentVersion(true).and(AttFileQueryHelper.getAttFileAuthQFilter()));
                qFilters.add(new QFilter("type", "in", FileTypeEnum.getFileTypeByPageId(billFormId)));
            }
        }
        // 过滤掉已修订状态的版本
        event.getQFilters().add(new QFilter("datastatus", "!=", EnumHisDataVersionStatus.REVISED.getStatus()));

    }

    /**
     * 过滤列表F7选择
     *
     * @param args 之前过滤获取数据
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Base behavior runs first; then, for the employee-group name column filter, choices are
        // limited to the groups whose business field is among the authorized types.
        super.filterColumnSetFilter(args);

        String fieldName = args.getFieldName();
        if ("empgroup.name".equals(fieldName)) {//人员当前档案人员组过滤
            List<QFilter> qFilters = args.getQFilters();
            qFilters.add(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        }
    }

    /**
     * 过滤列表F7选择
     *
     * @param args 之前过滤获取数据
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // Same employee-group limit for F7 selection in the filter container, matched by either
        // the id or the name field. It is skipped in lookup mode and when the event carries no
        // filter list.
        super.filterContainerBeforeF7Select(args);
        if (isLookUp()) {
            return;
        }

        String fieldName = args.getFieldName();
        if ("empgroup.id".equals(fieldName) || "empgroup.name".equals(fieldName)) {//人员当前档案人员组过滤
            List<QFilter> qfilters = args.getQfilters();
            if (qfilters == null) {
                return;
            }
            qfilters.add(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Registers the revise drawer on every bind, then hides the adjust and revise toolbar
        // items when the file shown is discarded. beforeDoOperation also rejects those operations.
        super.beforeBindData(e);
        initReviseForm();
        String discardResultStr = AttFileHelper.checkIsDiscard(getView());
        if (HRStringUtils.isNotEmpty(discardResultStr)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"baritemap2", "bar_adjust"});//调整，修订
        }
    }

    /**
     * 抽屉注册
     **/
    private void initReviseForm() {
        // Sends the client a setSlideBillFormId action for wtp_revisepage, sliding in from the
        // right. The 82 px top offset and the calc(100% - 82px) height make the drawer fill the
        // area below that 82 px band; both values must change together. viewReviseRecord later
        // opens the same form with showSlideBill.
        IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(1);
        map.put("direction", "right");
        map.put("formId","wtp_revisepage");
        map.put("visualStyle","newDesign");
        Map<String, Object> offset = new HashMap<>();
        offset.put("top",82);
        map.put("offsetInAllDC", offset);
        Map<String, Object> borderRadius = new HashMap<>();
        borderRadius.put("borderRadius","2px");
        borderRadius.put("boxShadow","0px 9px 24px 6px rgb(0 0 0 / 10%)");
        borderRadius.put("height", "calc(100% - 82px)");
        map.put("style", borderRadius);
        proxy.addAction("setSlideBillFormId", map);
    }

    /**
     * 档案列表点击档案名称查看档案详情
     *
     * @param args 事件参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // In lookup mode the platform's default link behavior is kept.
        if (isLookUp()) {
            return;
        }

        if (HRStringUtils.equals("textname", args.getHyperLinkClickEvent().getFieldName())) {
            // 不执行默认操作
            args.setCancel(true);
            IListView listview = (IListView) this.getView();
            // Opens the file detail for the focused row with RELOAD_ACTION_ID, so closing it
            // reloads this list through closedCallBack.
            AttFileBusiness.showAttFileDetailForm(getView(), this, RELOAD_ACTION_ID, listview.getFocusRowPkId());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Base handling runs first; nothing else happens in lookup mode.
        super.closedCallBack(closedCallBackEvent);
        if (isLookUp()){
            return;
        }

        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.isNotEmpty(actionId)) {
            switch (actionId) {
                case RELOAD_ACTION_ID:
                // The import callback shares the reload path with the detail and edit forms.
                case "importattfile":
                    //刷新列表
                    reload();
                    break;
                // Returned from the adjust modal opened by adjustShowForm. The parent page's
                // currentObjectPKId is a file id stored as a string; it is used to reopen the
                // person header for that file's employee-position relation.
                case "adjust": {
                    IFormView iFormView = getView().getParentView();
                    if (iFormView != null) {
                        String attFileId = (String) iFormView.getFormShowParameter().getCustomParam("currentObjectPKId");
                        if (WTCStringUtils.isNotEmpty(attFileId)) {
                            Long attFileIdLong = Long.valueOf(attFileId);
                            HRBaseServiceHelper fileService = new HRBaseServiceHelper("wtp_attfilebase");
                            // Assumes the id matches a record; a null result would throw on the
                            // next line.
                            DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileIdLong);
                            AttFileServiceImpl.getInstance().openFileHeader(getView(), file.getLong("empposorgrel.id"), attFileIdLong, "personheader");
                            // Pushes the parent view's pending changes to the client, because the
                            // header was reopened while this child view handles the callback.
                            getView().sendFormAction(iFormView);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 打开单据时设置父页面并以新页签展示
     */
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        if (isLookUp()) {
            return;
        }

        // Bill forms opened from this list show in a new main tab, with this list as their parent
        // page.
        BillShowParameter parameter = event.getParameter();
        parameter.setParentPageId(this.getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }

    /**
     * 客户端先于服务端执行的操作事件
     *
     * @param args the args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Edit, add-version, adjust and revise all fail with the discard message on a discarded
        // file. Only edit and reviserecord cancel the default operation in the dispatch below; the
        // other keys open their forms and let it continue.
        if (isLookUp()) {
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        if ("edit".equals(opKey) || "addversion".equals(opKey) || "adjust".equals(opKey) || "revisefile".equals(opKey)) {
            String discardResultStr = AttFileHelper.checkIsDiscard(getView());
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                this.getView().showErrorNotification(discardResultStr);
                args.setCancel(true);
                return;
            }
        }
        if ("edit".equals(opKey)) {//修改
            modifyOrEditOp(args, "edit");
        } else if ("addversion".equals(opKey)) {//添加版本
            addVersionOp();
        } else if ("hisauthview".equals(opKey)) {// 历史授权
            viewHisAuth();
        } else if ("fileinfoview".equals(opKey)) {// 档案信息组
            viewFileInfoGroup();
        } else if (REVISE_RECORD.equals(opKey)) {//修订日志
            viewReviseRecord(args);
        } else if ("adjust".equals(opKey)||"revisefile".equals(opKey)) {// 校正和修订
            adjustShowForm(opKey);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After a successful discard, the operation may put a message under rollbackFileOnly in
        // its option variables. When present, it is shown as an OK-only confirm.
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("discard".equals(operateKey)) {
            if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
                String msgTip = (String) source.getOption().getVariables().get("rollbackFileOnly");
                if (WTCStringUtils.isNotEmpty(msgTip)) {
                    getView().showConfirm(msgTip, MessageBoxOptions.OK);
                }
            }
        }
    }

    /**
     * 打开修订抽屉
     */
    private void viewReviseRecord(BeforeDoOperationEventArgs args) {
        // The platform operation is always cancelled, because the drawer replaces it. With no
        // selection nothing opens. The first selected row's pk is used to load its boid, and
        // entity, boid and pkId are passed to the revise page.
        args.setCancel(true);
        ListSelectedRowCollection coll = (ListSelectedRowCollection) args.getListSelectedData();
        if (kd.wtc.wtbs.common.util.third.util.CollectionUtils.isEmpty(coll)) {
            return;
        }
        String billFormId = ((ListView) this.getView()).getBillFormId();
        String pkId = String.valueOf(coll.get(0).getPrimaryKeyValue());
        // pkId is passed as a string here; loadSingle is assumed to accept it, and a missing
        // record would throw when reading boid.
        String boId = String.valueOf(new HRBaseServiceHelper("wtp_attfilebase").loadSingle(pkId).get("boid"));
        Map<String,Object> showParams =  Maps.newLinkedHashMapWithExpectedSize(8);
        showParams.put("formId","wtp_revisepage");
        Map<String,Object> params =  Maps.newLinkedHashMapWithExpectedSize(8);
        params.put("entity",billFormId);
        params.put("boid",boId);
        params.put("pkId",pkId);
        showParams.put("params",params);
        IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        proxy.addAction("showSlideBill", showParams);
    }

    /**
     * 打开档案信息组页面
     **/
    private void viewFileInfoGroup() {
        // The page's file group gives the info-group page and the permission app. Without the
        // permission item the user gets an error and nothing opens.
        ListView view = (ListView) (IListView) this.getView();
        String billFormId = view.getBillFormId();
        FileGroupEnum fileGroupEnum = FileGroupEnum.of(billFormId);
        String appNumber = WTCAttFileService.getAppName(billFormId);

        boolean hasPerm = PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(), appNumber, fileGroupEnum.getPageId(), "47150e89000000ac");
        if (!hasPerm) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "无档案信息维护权限，请联系管理员。", "AttFileBaseList_5", "wtc-wtp-formplugin"));
            return;
        }

        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter(
                fileGroupEnum.getPageId(), ShowType.MainNewTabPage);
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // These custom params tell the generic info-group page which entity type, related page and
        // app to show, with the top search and the title turned on.
        customParams.put("wtbs_entitytype_id", fileGroupEnum.getId());
        customParams.put("currentRelatePage", AttFileScheduleEnum.WS.getPageId() + "_dg");
        customParams.put("appName", appNumber);
        customParams.put("is_show_top_common_search", true);
        customParams.put("isShowTitle", true);
        formShowParameter.setCustomParams(customParams);
        // The page id is built from the session id, the operation name and the list's form id, so
        // it is the same each time this list opens the page in one session.
        formShowParameter.setPageId(RequestContext.getOrCreate().getGlobalSessionId() + "fileinfoview" + billFormId);
        getView().showForm(formShowParameter);
    }

    /**
     * 打开历史授权列表
     **/
    private void viewHisAuth() {
        // Opens the group's history list in a new tab. It sets the marker and file types that
        // setFilter reads to apply the history-view branch.
        FileGroupEnum fileGroupEnum = FileGroupEnum.of(((ListView) this.getView()).getBillFormId());
        ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter(fileGroupEnum.getHisPageId(),
                "wtp_fileorgtreelist", ShowType.MainNewTabPage);
        listShowParameter.setParentPageId(getView().getPageId());
        ListView view = (ListView) (IListView) this.getView();
        String billFormId = view.getBillFormId();
        listShowParameter.setPageId(RequestContext.getOrCreate().getGlobalSessionId() + "hisauthview" + billFormId);
        listShowParameter.setCustomParam(LIST_HIS_VIEW, LIST_HIS_VIEW);
        listShowParameter.setCustomParam("filetype", FileTypeEnum.getFileTypeByPageId(billFormId));
        listShowParameter.setHasRight(true);
        getView().showForm(listShowParameter);
    }

    /**
     * checkFileModifyPerm returns true when permission is missing and has already shown the error,
     * so the form is not opened.
     */
    private void addVersionOp() {
        // 检查人员档案编辑权限
        if (checkFileModifyPerm()) {
            return;
        }
        // The file id comes from the list's attfileid custom param; it is not taken from a
        // selected row.
        FormShowParameter addVersionShowParameter = DataBaseEditService.getBillShowParameter("wtp_attfilemodify",
                ShowType.MainNewTabPage, getView().getFormShowParameter().getCustomParam("attfileid"));
        // Closing the add-version modal reloads this list through the shared reload action.
        addVersionShowParameter.setCloseCallBack(new CloseCallBack(this, RELOAD_ACTION_ID));
        DataBaseEditService.setListDefaultWidthAndHeight(addVersionShowParameter);
        addVersionShowParameter.setCustomParam("optype", "addversion");
        addVersionShowParameter.setParentPageId(this.getView().getPageId());
        addVersionShowParameter.setCaption(ResManager.loadKDString("添加档案信息", "AttFileBaseList_4",
                "wtc-wtp-formplugin"));

        // The modal is fixed at 960 x 556 px, the same size as the edit modal.
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("556px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        addVersionShowParameter.setOpenStyle(style);
        getView().showForm(addVersionShowParameter);
    }

    private void modifyOrEditOp(BeforeDoOperationEventArgs args, String opKey) {
        // The platform edit is always cancelled, even when permission or selection checks fail.
        // Exactly one row must be selected, and the modify form is opened for the focused row.
        args.setCancel(true);
        // 检查人员档案编辑权限
        if (checkFileModifyPerm()) {
            return;
        }
        ListSelectedRowCollection listSelectedData = (ListSelectedRowCollection)args.getListSelectedData();
        if (listSelectedData == null || listSelectedData.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "AttFileBaseList_1", "wtc-wtp-formplugin"));
            return;
        }
        if (listSelectedData.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持选中多条数据，请重新选择。",
                    "AttFileBaseList_2", "wtc-wtp-formplugin"));
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        Object primaryKeyValue = operate.getListFocusRow().getPrimaryKeyValue();
        // boid comes from this list's custom params; it serves both as the bill key and as a
        // custom param of the modify form.
        Object boIdObj = this.getView().getFormShowParameter().getCustomParam("boid");
        BillShowParameter modifyFileShowParameter = DataBaseEditService.getBillShowParameter("wtp_attfilemodify", ShowType.MainNewTabPage,
                boIdObj);
        modifyFileShowParameter.setCustomParam("attfileid", primaryKeyValue);
        modifyFileShowParameter.setCustomParam("boid", boIdObj);
        modifyFileShowParameter.setCustomParam("operation", opKey);

        // 检查数据状态
        Object attFileId = this.getView().getFormShowParameter().getCustomParam("attfileid");
        // The status check runs only when the list was opened with attfileid, as on version pages.
        // Only datastatus 0, 1 and 2 may be edited; anything else shows an error and opens
        // nothing.
        if (attFileId != null){
            HRBaseServiceHelper file = new HRBaseServiceHelper("wtp_attfilebase");
            // Assumes the focused row still exists; a null result would throw when reading
            // datastatus.
            DynamicObject selectDy = file.queryOriginalOne("datastatus", primaryKeyValue);
            String dataStatus = selectDy.getString("datastatus");
            if (!"1".equals(dataStatus) && !"0".equals(dataStatus) && !"2".equals(dataStatus)){
                this.getView().showErrorNotification(ResManager.loadKDString("只能编辑“已失效“、“生效中”、“待生效”状态的数据。",
                        "AttFileBaseList_3", "wtc-wtp-formplugin"));
                return;
            }
        }

        modifyFileShowParameter.setCloseCallBack(new CloseCallBack(this, RELOAD_ACTION_ID));

        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("556px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        modifyFileShowParameter.setOpenStyle(style);

        // 设置父视图信息
        modifyFileShowParameter.setParentPageId(getView().getPageId());
        getView().showForm(modifyFileShowParameter);
    }

    /**
     * 调整展示
     *
     * @param opKey 操作业务类型
     */
    private void adjustShowForm(String opKey) {
        // Both adjust and revise open wtp_attfilebaseadjust as a modal whose close callback uses
        // the adjust action, so closedCallBack refreshes the header afterwards.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_attfilebaseadjust");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "adjust"));
        ListView view = (ListView) this.getView();
        // The boid comes from the first row of the whole current list, not from the selection. If
        // the list is empty or the lookup fails, nothing opens.
        DynamicObject dy = ifNulls(view.getCurrentListAllRowCollection());
        if (null == dy) {
            return;
        }
        Map<String, Object> map = new HashMap<>(8);
        Long boId = dy.getLong("boid");
        if ("adjust".equals(opKey)) {
            // 校正
            Map<Long, List<String>> showErrMap = AttFileCheckService.getInstance().checkAdjustShow(Collections.singletonList(boId));
            if (showErrMap != null && showErrMap.size() > 0) {
                List<String> errMsgList = new ArrayList<>(10);
                showErrMap.values().forEach(errMsgList::addAll);
                String errMsg = String.join("\n", errMsgList);
                getView().showConfirm(errMsg, MessageBoxOptions.OK);
                return;
            }
            map.put("cache_type", "adjust");
        } else if ("revisefile".equals(opKey)) {
            // For revise, the first selected row becomes the version to revise. With no selection
            // the modal still opens, but without cache_type or a version id.
            ListSelectedRowCollection selectedRows = getSelectedRows();
            if (selectedRows.size() > 0) {
                Object keyValue = selectedRows.get(0).getPrimaryKeyValue();
                if (reviseFileValidator(keyValue)) {
                    return;
                }
                map.put("selectattfileversionid", keyValue);
                map.put("cache_type", "revisefile");
            }
        }
        // Set on every path that reaches the modal, so the adjust form always gets the file's
        // boid.
        map.put("cache_boid", boId);
        showParameter.setCustomParams(map);
        getView().showForm(showParameter);
    }

    /**
     * 校验结果为不能打开修订档案页面时,返回true
     *
     * @param keyValue 列表选中的行主键值
     * @return true/false 返回结果
     */
    private boolean reviseFileValidator(Object keyValue) {
        // Returns true, after showing a tip, when the version is deleted (-2) or discarded (-1).
        // It also returns true when the settlement check applies and the employee's start date is
        // on or before the state's storage-to date; equal dates count as settled, since compareTo
        // returns 0. When no file is found, it returns false.
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("empposorgrel.startdate, datastatus, id, boid", keyValue);
        if (attFileDy != null) {
            String dataStatus = attFileDy.getString("datastatus");
            if ("-2".equals(dataStatus)) {
                getView().showTipNotification(AttFileKDString.getAdjustDeleteVersionTips());
                return true;
            } else if ("-1".equals(dataStatus)) {
                getView().showTipNotification(AttFileKDString.getAdjustDiscardVersionTips());
                return true;
            } else {
                // The check is skipped unless this project parameter is exactly "false", which is
                // also its default.
                String isCloseAdjustCheck = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtp.attfile.isCloseAdjustCheck","false");
                // 项目参数，可关闭档案修订时的档案对象状态检查
                if("false".equals(isCloseAdjustCheck)){
                    List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Lists.newArrayList(attFileDy.getLong("boid")));
                    if (WTCCollections.isNotEmpty(attStateInfoBOList)) {
                        Date empStartDate = attFileDy.getDate("empposorgrel.startdate");
                        // Only the first state record returned for the boid is compared.
                        AttStateInfoBO stateInfoBO = attStateInfoBOList.get(0);
                        Date storageTo = stateInfoBO.getStorageTo();
                        if (storageTo != null && empStartDate != null && empStartDate.compareTo(storageTo) <= 0) {// 当前档案生效日期在已结算日期内
                            getView().showTipNotification(AttFileKDString.getAdjustHaveBeenSettledTips());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a record holding only boid for the first row of the collection, or null when the
     * collection, the row, its key or the query result is missing. The key is cast to Long, so a
     * non-Long key throws.
     */
    private DynamicObject ifNulls(ListSelectedRowCollection allCols) {
        if (kd.wtc.wtbs.common.util.third.util.CollectionUtils.isEmpty(allCols)) {
            return null;
        }
        ListSelectedRow row = allCols.get(0);
        if (null == row) {
            return null;
        }
        Long pkId = (Long) row.getPrimaryKeyValue();
        if (null == pkId) {
            return null;
        }
        DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile("boid", pkId);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject;
    }

    /**
     * 检查人员档案编辑权限
     *
     * @return true/false 结果
     */
    private boolean checkFileModifyPerm() {
        // Returns true when the current user lacks the edit permission on the group's file page,
        // after showing a group-specific error; callers stop when it returns true. The group is
        // chosen by the form's app id, and any group other than ATT gets the leave-file message.
        String appId = this.getView().getFormShowParameter().getAppId();
        FileGroupEnum fileGroupEnum = FileGroupEnum.getEnumByAppId(appId);

        boolean hasEditPerm = PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(), appId, fileGroupEnum.getFilePageId(),
                "4715a0df000000ac");
        log.info("”档案“的“修改”权限:{}", hasEditPerm);
        if (!hasEditPerm) {
            if (FileGroupEnum.ATT == fileGroupEnum) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "没有“考勤档案”的“修改”权限，请联系管理员。", "AttFileBaseList_0", "wtc-wtp-formplugin"));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "没有“假期档案”的“修改”权限，请联系管理员。", "AttFileBaseList_6", "wtc-wtp-formplugin"));
            }
            return true;
        }
        return false;
    }

    /**
     * The cast assumes this plugin is used only on lists opened with a ListShowParameter.
     */
    private boolean isLookUp() {
        return ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
    }

    /**
     * Adds nothing beyond the base handling.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
    }
}
