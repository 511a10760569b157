/*
 * Drives the schedule list of an attendance file: it shapes the filter panels, columns, toolbar
 * visibility and query filters of the list, and routes row operations to dialogs or page services.
 * setFilter builds the query filters from the file id, page type, file-type group and permission
 * rules. Column and button visibility depend on the custom parameters isShowHisVersion, listsource
 * and boid, and on whether the top common search is shown. Invalidate and delete-history run in
 * two passes: beforeDoOperation cancels the first call and shows a confirm box, then
 * confirmCallBack reinvokes the operation with the afterconfirm option variable so the second pass
 * goes through. A page-cache flag set in itemClick tells invalidConfirm whether to keep the whole
 * selection or only the focus row, and afterDoOperation shows notices and hands successful
 * operations to scheduleListAfterDo.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.relate.WTCLeftRelateService;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileSchedulePageService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.enums.AttFileEntrySkipPageEnum;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.formplugin.web.attfile.TimeLineTemplateList;

/**
 * @Description 考勤档案-时间计划
 */
public class AttFileScheduleList extends TimeLineTemplateList {
    /**
     * Used both as the toolbar item key that itemClick watches and as the page-cache key marking
     * an invalidate started from that item; invalidConfirm reads it, and confirmCallBack and
     * invalidConfirm remove it.
     */
    private static final String INVALID = "baritemap1";
    private static final String MODIFIER_NAME = "modifier.name";
    private static final String MODIFYTIME = "modifytime";
    private static final String CREATOR_NAME = "creator.name";
    private static final String CREATE_TIME = "createtime";
    private static final String AFTER_CONFIRM = "afterconfirm";

    /**
     * Columns dropped from the list when listsource is "details"; beforeCreateListColumns copies
     * it into a HashSet for each column it visits.
     */
    private  static final List<String> dealColumnNames = new ArrayList<>(16);
    static {
        dealColumnNames.add("busistatus");
        dealColumnNames.add(MODIFIER_NAME);
        dealColumnNames.add(MODIFYTIME);
        dealColumnNames.add(CREATOR_NAME);
        dealColumnNames.add(CREATE_TIME);
        dealColumnNames.add("datastatus");
    }
    /**
     * Open-style target key compared in isListLap; a view opened into this target is handled
     * through its current selected row rather than the operation's selected data.
     */
    private static final String LIST_FLEX_PANE_LAP = "contentapempposorgrel";

    /**
     * Fills in a default HR entity number and permission item only when the caller passed none or
     * an empty string, so a value supplied by the caller always wins; the base call runs first.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // 标准基类公共入参设置
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        Object fromNumber = formShowParameter.getCustomParam("customHREntityNumber");
        if (fromNumber == null || WTCStringUtils.isEmpty(String.valueOf(fromNumber))) {
            formShowParameter.setCustomParam("customHREntityNumber", "wtp_attfilebase");
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        }
    }


    /**
     * Swaps in AttFileScheduleListProvider only when a boid parameter exists, otherwise the base
     * class provider stays; the discard flag is true when checkAttFileIsDiscard returns any
     * non-empty text for that id.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        Object boId = this.getView().getFormShowParameter().getCustomParams().get("boid");
        if (boId != null) {
            // boid may arrive as a number or as text, so it is converted through its string form;
            // a non-numeric value makes Long.valueOf throw.
            boolean isDiscard = HRStringUtils.isNotEmpty(AttFileHelper.checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId))));
            args.setListDataProvider(new AttFileScheduleListProvider(isDiscard));
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        // Only the employee-group name filter is narrowed: groups are limited to the
        // business-field types returned by AttFileHelper.getAuthEmpGroupType, on top of whatever
        // the base class added.
        if ("attfilevid.empgroup.name".equals(fieldName)) {
            List<QFilter> qFilters = args.getQFilters();
            //筛选出，人事人员才拥有权限查询的人员组
            qFilters.add(new QFilter("bussinessfield", "in",
                    AttFileHelper.getAuthEmpGroupType()));
        }
    }


    /**
     * 过滤面板初始化事件
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn column : filterColumns) {
            // 负责组织字段过滤面板本身存在
            String fieldName = column.getFieldName();
            // Clearing the default makes the organization filter start empty instead of
            // preselecting a value.
            if ("attfilevid.org.name".equals(fieldName)) {
                column.setDefaultValue(null);
            }
        }
        //移除不需要展示的常用过滤项
        filterColumns = filterColumns.stream().filter(this::removeFilter)
                .collect(Collectors.toList());
        // The stream collects the columns that removeFilter marks for removal, and removeAll
        // deletes them from the panel's own list. Example: in a history-version view every common
        // filter except datastatus goes, on a plan page only datastatus goes, elsewhere nothing.
        args.getCommonFilterColumns().removeAll(filterColumns);
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        if (WTCCollections.isNotEmpty(schemeFilterColumns)) {
            // On plan pages datastatus is dropped from the scheme filters too, matching the
            // common-filter rule; the cast assumes the view was opened with a ListShowParameter.
            String pageId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            schemeFilterColumns.removeIf((d) -> {
                return AttFileConstants.PLAN_PAGE_SET.contains(pageId) && "datastatus".equals(d.getFieldName());
            });
        }
    }

    /**
     * 筛选面板F7过滤事件
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // The id and name fields of the employee group get the same authorization condition; if
        // the event carries no filter list, nothing is added.
        if ("attfilevid.empgroup.id".equals(fieldName)||"attfilevid.empgroup.name".equals(fieldName)) {
            List<QFilter> qfilters = args.getQfilters();
            if (qfilters == null) {
                return;
            }
            //筛选出，人事人员才拥有权限查询的人员组
            qfilters.add(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if ("attfilevid.affiliateadminorg.id".equals(fieldName)||"attfilevid.affiliateadminorg.name".equals(fieldName)) {//人员组织
            // The parent F7 property hint is written into the show parameter and cached with the
            // view; the last branch resets it to an empty string, so a hint set for an earlier
            // field does not carry over to other fields.
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "affiliateadminorg");
            getView().cacheFormShowParameter();
        } else if ("attfilevid.adminorg.name".equals(fieldName)) {//考勤组织联动
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "adminorg");
            getView().cacheFormShowParameter();
        } else {
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "");
            getView().cacheFormShowParameter();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // closeParentView runs before the flag is stored; the flag records that the invalidate
        // came from this toolbar item, which invalidConfirm checks after confirmation.
        super.itemClick(evt);
        closeParentView(evt);
        if (INVALID.equals(evt.getItemKey())) {
            getPageCache().put(INVALID,"true");
        }
    }

    /**
     * Also closes the parent form when the close item is pressed, but only for group pages,
     * outside the history-version view and when a parent exists; sendFormAction is called for the
     * parent because it is a different view from the one handling the event.
     */
    private void closeParentView(ItemClickEvent evt) {
        if ("close".equals(evt.getItemKey())) {
            Object source = evt.getSource();
            if (source instanceof Toolbar) {
                Toolbar toolbar = (Toolbar) source;
                IFormView view = toolbar.getView();
                if (view instanceof ListView) {
                    String billFormId = ((ListView) view).getBillFormId();
                    Boolean isShowHisVersion = (Boolean) getView().getFormShowParameter().getCustomParams().get("isShowHisVersion");
                    if (AttFileConstants.GROUP_PAGE_SET.contains(billFormId)&&!Boolean.TRUE.equals(isShowHisVersion)&&getView().getParentView()!=null) {
                        getView().getParentView().invokeOperation("close");
                        getView().sendFormAction(getView().getParentView());
                    }
                }
            }

        }
    }

    /**
     * Predicate for filterContainerInit, where true means the column is removed: history-version
     * views keep only datastatus, plan pages lose only datastatus, and all other pages keep
     * everything.
     */
    private boolean removeFilter(FilterColumn filterColumn) {
        Boolean isShowHisVersion = (Boolean) getView().getFormShowParameter().getCustomParams().get("isShowHisVersion");
        String filterColumnName = filterColumn.getFieldName();
        if (Boolean.TRUE.equals(isShowHisVersion)) {
            return !"datastatus".equals(filterColumnName);
        }
        String pageId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if (AttFileConstants.PLAN_PAGE_SET.contains(pageId)) {
           return "datastatus".equals(filterColumnName) ;
        }
        return false;
    }

    /**
     * 显示列初始化事件
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Columns are removed in three stages: hideListColumn cuts a block by position, the
        // backward loop drops columns by key, and setFixed freezes the operation column among what
        // is left.
        List<IListColumn> listColumns = args.getListColumns();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String listSource = String.valueOf(customParams.get("listsource"));
        //是否在历史版本界面
        Boolean isShowHisVersion = (Boolean) customParams.get("isShowHisVersion");
        hideListColumn(listColumns, isShowHisVersion);
        // Whether the page is a time-history table, derived from the bill form id; it feeds both
        // the datastatus rule in isShowHisVersion and the discard rule below.
        boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(((ListView) getView()).getBillFormId());
        // Walks backwards, and each check removes the column itself: a column that two checks match
        // goes once, and the positions of the columns not yet visited stay unchanged.
        for (int index = listColumns.size() - 1; index >= 0; index--) {
            IListColumn column = listColumns.get(index);
            //历史版本界面不显示操作列、业务状态
            boolean check1=Boolean.TRUE.equals(isShowHisVersion)&&("showhisversion".equals(column.getListFieldKey()) || "busistatus".equals(column.getListFieldKey()));
            if(check1){
                listColumns.remove(column);
            }
            // When the top common search is hidden, the attendance status and attendance tag
            // columns are removed.
            if (!WTCLeftRelateService.isShowTopCommonSearch(getView()) && "attendstatus".equals(column.getListFieldKey()) ) {
                listColumns.remove(column);
            }
            if (!WTCLeftRelateService.isShowTopCommonSearch(getView()) && "attfilevid.atttag.name".equals(column.getListFieldKey()) ) {
                listColumns.remove(column);
            }
            isShowHisVersion(isShowHisVersion, isTimeHis, column, listColumns, index);
            // A new HashSet is built from dealColumnNames for each visited column; in a details
            // drill-down this drops the audit and status columns.
            if ("details".equals(listSource) && new HashSet<>(dealColumnNames).contains(column.getListFieldKey())) {
                listColumns.remove(column);
            }
            // Forms whose id ends with "_dg" never lose the operation column here. For other forms
            // it goes only when boid is present, the file is reported as discarded and the page is
            // a time-history table; the discard lookup runs once per visited column.
            if(!((ListView) getView()).getBillFormId().endsWith("_dg")){
                Object boId = this.getView().getFormShowParameter().getCustomParams().get("boid");
                String discard = boId == null ? null : AttFileHelper.checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId)));
                boolean flag=HRStringUtils.isNotEmpty(discard) && "showhisversion".equals(column.getListFieldKey()) && isTimeHis;
                if(flag){
                    listColumns.remove(column);
                }
            }
        }
        // Runs after all removals, so the freeze applies only if the operation column survived
        // them.
        setFixed(listColumns);
    }

    /**
     * 非历史版本界面按页面类型隐藏数据状态列
     */
    private void isShowHisVersion(Boolean isShowHisVersion, boolean isTimeHis, IListColumn column,
        List<IListColumn> listColumns, int index) {
        // Both rules need isShowHisVersion to be absent (null), not merely false. datastatus goes
        // when the page is not a time-history table and the top common search is hidden, and it
        // also goes on any plan page; a column matched by both is removed once, because the second
        // remove finds nothing.
        String pageId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if (isShowHisVersion == null && !isTimeHis && "datastatus".equals(column.getListFieldKey())
                && !WTCLeftRelateService.isShowTopCommonSearch(getView())) {
            listColumns.remove(column);
        }
        if (isShowHisVersion == null && "datastatus".equals(column.getListFieldKey()) &&
                AttFileConstants.PLAN_PAGE_SET.contains(pageId)) {
            listColumns.remove(column);
        }
    }

    /**
     * Freezes only the first column keyed showhisversion; the loop stops there, so a later column
     * with that key stays unfixed.
     */
    private void setFixed(List<IListColumn> listColumns) {
        //设置操作列冻结
        Iterator<IListColumn> iterator = listColumns.iterator();
        while (iterator.hasNext()) {
            IListColumn listColumn = iterator.next();
            if ("showhisversion".equals(listColumn.getListFieldKey())) {
                listColumn.setFixed(true);
                break;
            }
        }
    }

    /**
     * index counts original positions because it advances on every element, removed or not.
     * Example with 20 columns in the current-version view: positions 2 through 16 go, leaving
     * original columns 0, 1, 17, 18 and 19. In the history view positions 5 through 16 go. Null
     * entries are never removed but still advance the index.
     */
    private void hideListColumn(List<IListColumn> listColumns, Boolean isShowHisVersion) {
        // 非顶部通用查询时，移除下标从preRemoveColumn到16的列：历史版本保留前5列，现行版本保留前2列
        int preRemoveColumn = Boolean.TRUE.equals(isShowHisVersion) ? 5 : 2;
        if (!WTCLeftRelateService.isShowTopCommonSearch(getView())) {
            Iterator<IListColumn> iterator = listColumns.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                IListColumn next = iterator.next();
                if (next != null && index <= 16 && index >= preRemoveColumn) {
                    iterator.remove();
                }
                index++;
            }
        }
    }

    /**
     * 操作列包绑定事件
     */
    @Override
    public void packageData(PackageDataEvent event) {
        // 标准基类公共列过滤方法
        super.packageData(event);
        // Applies only to the operation column of forms not ending in "_dg"; when the file is
        // discarded, the edit, editrule and invalid items are taken out of the column description
        // before it is packed.
        if ("showhisversion".equals(event.getColKey()) && !((ListView) getView()).getBillFormId().endsWith("_dg")) {
            //如果档案已回收，则操作列不需要编辑、编辑规则、失效
            Object boId = this.getView().getFormShowParameter().getCustomParams().get("boid");
            String discard = boId == null ? null : AttFileHelper.checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId)));
            if(HRStringUtils.isNotEmpty(discard)){
                Iterator<OperationColItem> iterator = ((ListOperationColumnDesc) event.getSource()).getItems().iterator();
                while (iterator.hasNext()) {
                    String operationKey = iterator.next().getOperationKey();
                    if ("edit".equals(operationKey) || "editrule".equals(operationKey)||"invalid".equals(operationKey)) {
                        iterator.remove();
                        continue;
                    }
                }
            }
        }
    }

    /**
     * 页面初始化事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        // Later visibility calls override earlier ones for the same keys, so order matters: the
        // history-version switch runs first, then the top-common-search, history or default block,
        // and the discard check last.
        super.beforeBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String listSource = String.valueOf(customParams.get("listsource"));
        // 钻取修改默认GridView分页
        if ("details".equals(listSource)) {
            // For a details drill-down the grid's paging bar is hidden.
            ListGridView gridView = (ListGridView) this.getView().getControl("gridview");
            gridView.setPaginationHide(true);
        }
        // 历史版本 增、编辑、收回隐藏
        if (Boolean.TRUE == customParams.get("isShowHisVersion")) {
            // Example with the top common search in a history view: this first hides add, edit and
            // deletehis, then the block below hides add and edit again and shows refresh and
            // close, so deletehis stays hidden while refresh and close end up visible.
            this.getView().setVisible(false, "add", "edit", "deletehis");
        } else {
            this.getView().setVisible(false, "refresh", "close");
        }
        Boolean isShowHisVersion = (Boolean) customParams.get("isShowHisVersion");
        //显示顶部通用查询时新增和编辑不显示
        if (WTCLeftRelateService.isShowTopCommonSearch(getView())) {
            getView().setVisible(false, "add", "edit");
            getView().setVisible(true, "refresh", "close");
        } else if (Boolean.TRUE.equals(isShowHisVersion)) {
            this.getView()
                    .setVisible(false, "tblnew", "baritemap", "tbexport",
                            "add", "edit",
                            INVALID);
            getView().setVisible(true, "refresh", "close");
        } else {
            getView().setVisible(false, "tblnew", "close", "refresh",
                    "baritemap", "tbexport");
        }
        // Runs last, so a discarded file hides add and the invalidate item whichever branch above
        // left them; "_dg" forms skip the check.
        if(!((ListView) getView()).getBillFormId().endsWith("_dg")){
            Object boId = this.getView().getFormShowParameter().getCustomParams().get("boid");
            String discard = boId == null ? null : AttFileHelper.checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId)));
            if(HRStringUtils.isNotEmpty(discard)){
                this.getView().setVisible(false,"add",INVALID);
            }
        }


    }

    /**
     * 相当于注册过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // Each helper adds to or sets parts of the same event, in this order: file type, sort
        // order, the list's own custom filters, then permission filters.
        super.setFilter(event);
        setAttFileTypeFilter(event);
        setOrderBy(event);
        setListFilter(event);
        listPageAuthFilter(event);
    }

    /**
     * 考勤档案类型的过滤(考勤同期要过滤掉非考勤类型的档案，假勤同期要过滤掉非假勤类型的档案)
     */
    private void setAttFileTypeFilter(SetFilterEvent event) {
        // formId is read from custom parameters. A value equal to the VA group's page id adds the
        // VCFILE type condition, the ATT group's page id adds ALLFILE, and any other value, null
        // included, adds nothing.
        String formId= (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        if(FileGroupEnum.VA.getPageId().equals(formId)) {
            QFilter qFilter = new QFilter("attfilevid.type", "=", FileTypeEnum.VCFILE.getFileType());
            event.getQFilters().add(qFilter);
        } else if (FileGroupEnum.ATT.getPageId().equals(formId)) {
            QFilter qFilter = new QFilter("attfilevid.type", "=", FileTypeEnum.ALLFILE.getFileType());
            event.getQFilters().add(qFilter);
        }
    }

    /**
     * 排序方式
     */
    private void setOrderBy(SetFilterEvent event) {
        // The start-date field name comes from AttFileScheduleEnum for this page. Example: if it
        // returns startdate, the clause is "startdate desc,modifytime desc", so the latest start
        // date comes first and ties go to the latest modification.
        String pageId = ((ListView) getView()).getBillFormId();
        String startDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        // 根据开始日期降序排序，其次按修改时间降序
        event.setOrderBy(startDateStr + " desc," + MODIFYTIME + " desc");
    }

    /**
     * 操作前事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Any of these five operations on a discarded file is cancelled with the tip from
        // checkIsDiscard, and the method returns before the per-operation handling below.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 新增、编辑、编辑规则、失效、添加规则时校验考勤档案是否已回收
        if (WTCStringUtils.isNotEmpty(operateKey)) {
            if (operateKey.equals("add") || operateKey.equals("edit") || operateKey.equals("editrule") ||
                    operateKey.equals("invalid") || operateKey.equals("addrule")) {
                String tips=AttFileHelper.checkIsDiscard(getView());
                if (WTCStringUtils.isNotEmpty(tips)) {
                    args.setCancel(true);
                    getView().showErrorNotification(tips);
                    return;
                }
            }
        }
            // editrule is refused when the selected row's busistatus is "0"; with no selected row
            // there is no check. The primary key is cast to Long, so the list key must be a Long.
            if ("editrule".equals(operateKey)) {
                ListSelectedRow listRow = ((ListView) getView()).getCurrentSelectedRowInfo();
                if (listRow != null) {
                    Long pk = (Long) listRow.getPrimaryKeyValue();
                    HRBaseServiceHelper helper = new HRBaseServiceHelper(((ListView) getView()).getBillFormId());
                    DynamicObject dynamicObject = helper.queryOne("busistatus", pk);
                    if (dynamicObject != null && "0".equals(dynamicObject.getString("busistatus"))) {
                        getView().showErrorNotification(
                                ResManager.loadKDString("不能编辑失效数据。",
                                        "AttFileScheduleList_0", "wtc-wtp-formplugin", new Object[0]));
                        args.setCancel(true);
                    }
                }
            } else if ("deletehis".equals(operateKey)) {
                // First pass: the afterconfirm variable is missing, so the operation is cancelled
                // and a Yes/No confirm with callback id "confirm" is shown. confirmCallBack
                // reinvokes deletehis with the variable set, and that second pass returns here
                // without cancelling.
                RefObject<String> afterConfirm = new RefObject<>();
                if (operate.getOption().tryGetVariableValue(AFTER_CONFIRM, afterConfirm)) {
                    return;
                }
                args.setCancel(true);
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("confirm", this);
                this.getView().showConfirm(
                    ResManager.loadKDString("删除时，将同时删除该数据的所有历史版本。是否继续？", "AttFileScheduleList_1", "wtc-wtp-formplugin", new Object[0]),
                    MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBackListener);
            } else if ("new".equals(operateKey)) {
                // The standard new operation is replaced by a modal form; see openPage.
                openPage(args);
            } else if ("invalid".equals(operateKey)) {
                invalidConfirm(args);
            }

    }

    /**
     * Cancels the triggering operation and opens the same bill form as a titled modal, passing
     * is_show_top_common_search and isAddNew as custom parameters.
     */
    private void openPage(BeforeDoOperationEventArgs args) {
        args.setCancel(true);
        BillShowParameter billShowParameter = new BillShowParameter();
        String billFormId=((ListView)getView()).getBillFormId();
        billShowParameter.setFormId(billFormId);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setShowTitle(true);
        billShowParameter.setCustomParam("is_show_top_common_search", Boolean.TRUE);
        billShowParameter.setCustomParam("isAddNew", "true");
        getView().showForm(billShowParameter);
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Return data "op_save_success_flg" triggers a success notice, except on
        // wtp_cardschedule_dg.
        super.afterDoOperation(args);
        Object returnData = getView().getReturnData();
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId=parameter.getBillFormId();
        // 保存后提示信息
        if ("op_save_success_flg".equals(returnData)&&!"wtp_cardschedule_dg".equals(billFormId)) {
            String msg = ResManager.LoadKDString(
                    ResManager.loadKDString("操作成功。", "AttFileScheduleList_2", "wtc-wtp-formplugin", new Object[0]),
                    "PerAttPeriodReportFormPlugin_20");
            getView().showSuccessNotification(msg);
        }
        // 失效后提示信息
        if ("invalid".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()
            && !"is_invalid".equals(returnData)) {
            // Reached only for a successful invalidate whose return data is not "is_invalid", the
            // marker invalidConfirm sets when every selected row was already invalid.
            String msg = ResManager.LoadKDString(
                    ResManager.loadKDString("操作成功。", "AttFileScheduleList_2", "wtc-wtp-formplugin", new Object[0]),
                    "PerAttPeriodReportFormPlugin_20");
            getView().showSuccessNotification(msg);
        }
        // 失败不继续后续逻辑
        boolean check = args.getOperationResult() == null || (!args.getOperationResult().isSuccess() && args.getOperationResult().getSuccessPkIds().isEmpty());
        // A partial success continues: processing stops only when there is no result, or when the
        // result failed and no primary key succeeded.
        if (check) {
            return;
        }
        // The focus row's key is passed on; scheduleListAfterDo uses it for edit, editrule and
        // showhisversion.
        Object pkValue = getFocusRowPkId();
        scheduleListAfterDo(args, pkValue);
    }


    /**
     * 二次确认事件
     * 收回、失效时弹出确认提示后的回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Callback id "confirm" belongs to delete-history and "invalid" to invalidate; on Yes each
        // reinvokes its operation with afterconfirm set, so beforeDoOperation lets it through.
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("confirm".equals(callBackId)) {
            int result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(AFTER_CONFIRM, "true");
                this.getView().invokeOperation("deletehis", operateOption);
            }
        }
        if ("invalid".equals(callBackId)) {
            int result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(AFTER_CONFIRM, "true");
                this.getView().invokeOperation("invalid", operateOption);
            } else {
                // Declining an invalidate clears the toolbar flag, so a later invalidate started
                // elsewhere is not treated as coming from the toolbar.
                getPageCache().remove(INVALID);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled; instead the rule linked to the clicked row
        // is opened read-only in the page mapped from this list's schedule key.
        args.setCancel(true);
        String pageSig = AttFileEntrySkipPageEnum.getPageSig(AttFileScheduleEnum.getScheduleKeyByPageId(((IListView) this.getView()).getBillFormId()));
        Object currentPkid = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        Long id = queryRuleId(currentPkid);
        // The page id is cached per target page and rule id, so clicking the same rule again
        // reuses the first page id. Example: rule 42 on page sig P is cached under "P42"; if
        // queryRuleId finds no row, the key ends in "null".
        String pageKey = pageSig + id;
        String pageId = this.getView().getPageCache().get(pageKey);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(pageSig);
        if (StringUtils.isEmpty(pageId)) {
            this.getView().getPageCache().put(pageKey, parameter.getPageId());
        } else {
            parameter.setPageId(pageId);
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Time-zone pages override the new-tab style and open as a modal.
        if(AttFileEntrySkipPageEnum.PAGE_TIMEZONE.getValue().equals(pageSig)){
            //时区以弹框方式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPkId(id);

        this.getView().showForm(parameter);
    }


    /**
     * Reads the "<schedule key>.id" field of the clicked row from the list's own entity; returns
     * null when the row is not found.
     */
    private Long queryRuleId(Object currentPkid) {
        String billFormId=((IListView) this.getView()).getBillFormId();
        String key= AttFileScheduleEnum.getScheduleKeyByPageId(billFormId);
        String queryFiled = WTCStringUtils.joinStr(key, ".", "id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billFormId);
        DynamicObject dy = helper.queryOriginalOne(queryFiled, currentPkid);
        if (dy == null) {
            return null;
        }
        return dy.getLong(queryFiled);
    }


    /**
     * 设置列表过滤字段
     */
    private void setListFilter(SetFilterEvent event) {
        //参数boid
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // The file id comes from customvariables.boid when customvariables exists, otherwise from
        // boid, then attfileid. If customvariables exists but has no boid, there is no fallback
        // and the id stays null.
        Object attFileId = customParams.get("customvariables");
        if (attFileId != null) {
            attFileId = ((Map) attFileId).get("boid");
        } else {
            attFileId = customParams.get("boid");
            if (attFileId == null) {
                attFileId = customParams.get("attfileid");
            }
        }
        String pageId = ((ListView) getView()).getBillFormId();
        // 是否时间历史表
        boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(pageId);
        List<QFilter> dateFileters = Lists.newArrayListWithExpectedSize(10);
        Object listSource = customParams.get("listsource");
        // With a file id the list shows only that file's records; without one it shows records
        // whose file has usablestatus "0".
        if (attFileId != null) {
            dateFileters.add(new QFilter("attfileid", "=", attFileId));
        } else {
            dateFileters.add(new QFilter("attfileid.usablestatus", "=", "0"));
        }
        Object isShowHisVersion = customParams.get("isShowHisVersion");
        boolean flag = "details".equals(listSource);
        // The shared helper adds the page-type, history-version and details conditions; they are
        // set as custom filters together with the file condition, as one list.
        List<QFilter> commonQFilter = AttFileHelper.getScheduleListFilter(flag, isTimeHis, isShowHisVersion, listSource, pageId, getAppId());
        dateFileters.addAll(commonQFilter);
        event.setCustomQFilters(dateFileters);
    }

    private String getAppId() {
        // Falls back to the currappid custom parameter when the show parameter carries no app id.
        String appId = this.getView().getFormShowParameter().getAppId();
        if (StringUtils.isEmpty(appId)) {//未取到时从自定义参数获取appId
            appId = (String) this.getView().getFormShowParameter().getCustomParam("currappid");
        }
        return appId;
    }


    /**
     * Super users skip permission filtering; every other user gets the filters from authFilter.
     */
    public void listPageAuthFilter(SetFilterEvent setFilterEvent) {
        if (!WtbsBusinessUtils.isSuperUser()) {
            //上下文管理员检查，如果是管理员，不进行权限过滤
            authFilter(setFilterEvent);
        }
    }

    /**
     * 权限过滤
     */
    public void authFilter(SetFilterEvent setFilterEvent) {
        // The permission filters depend on the formId custom parameter; null entries in the
        // returned array are skipped.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        QFilter[] qFilters = AttFileHelper.getAuthQFilter(formId);
        for (QFilter qFilter : qFilters) {
            if(qFilter!=null){
                setFilterEvent.getQFilters().add(qFilter);
            }
        }
    }

     public void scheduleListAfterDo(AfterDoOperationEventArgs args,Object pkValue){
         String operateKey = args.getOperateKey();
         // Operate keys not listed here do nothing.
         switch (operateKey){
             case "edit":
                 // 如果是编辑，需要校验数据状态，不符合则进行提示
                 if (checkSelectedRow(pkValue)) {
                     return;
                 }
                 HRBaseServiceHelper helper = new HRBaseServiceHelper(((ListView) getView()).getBillFormId());
                 // Loads the row's boid and file reference; the file id is read through the
                 // attfileid.id path, and both are passed to the page service with the row key.
                 DynamicObject dynamicObject = helper.queryOne("boid,attfileid", pkValue);
                 // 唯一id
                 Object currentPkId = dynamicObject.get("boid");
                 //考勤档案id
                 Object attFileBoId = dynamicObject.get("attfileid.id");
                 AttFileSchedulePageService.addOp(getView(), currentPkId, "true", pkValue, attFileBoId);
                 break;
             case "add":
                 // When the list has no rows, isHavePlan is set on the show parameter before the
                 // add page opens. The key passed is the file's current-version record id, or null
                 // if none is found.
                 if (getCurrentListAllRowCollection().isEmpty()) {
                     getView().getFormShowParameter().setCustomParam("isHavePlan", "true");
                 }
                 AttFileSchedulePageService.addOp(getView(), getCurrentPkId(), "true", null, null);
                 break;
             case "editrule":
                 // 如果是编辑，需要校验数据状态，不符合则进行提示
                 if (checkSelectedRow(pkValue)) {
                     return;
                 }
                 AttFileSchedulePageService.modifyOp(getView(), pkValue);
                 break;
             case "addrule":
                 // Adding a rule passes no keys, and "false" where the edit and add paths pass
                 // "true".
                 AttFileSchedulePageService.addOp(getView(), null, "false", null, null);
                 break;
             case "showhisversion":
                 AttFileSchedulePageService.showHisVersion(getView(), pkValue);
                 break;
             case "invalid":
             case "deletehis":
                 // 失效收回 列表刷新
                 ListView listView = (ListView) getView();
                 BillList billListAp = (BillList) listView.getControl("billlistap");
                 billListAp.refresh();
                 billListAp.clearSelection();
                 billListAp.getSelectedRows().clear();
                 listView.sendFormAction(listView);
                 break;
             default:
                 break;
         }
     }


    /**
     * 列表失效操作  数据校验+确认提示
     */
    private void invalidConfirm(BeforeDoOperationEventArgs args) {
        //存储要操作的数据id(用于校验数据是否已失效)
        List<Long> objects = new ArrayList<>();
        // listSelectedData stays null in the single-row branch, which later ends the confirmed
        // pass early.
        ListSelectedRowCollection listSelectedData = null;
        Object[] primaryKeyValues;
        //处理挂载在关系面板中的列表失效逻辑
        if (!isListLap()) {
            IFormView view = getView();
            if (null == view) {
                return;
            }
            //获取当前选中行
            ListSelectedRow listRow = ((ListView) view).getCurrentSelectedRowInfo();
            if (null == listRow) {
                return;
            }
            Long pk = (Long) listRow.getPrimaryKeyValue();
            if (pk == null || pk == 0L) {
                return;
            }
            objects.add(pk);
            primaryKeyValues = objects.toArray();
            // 处理标准列表失效逻辑
        } else {
            // Standard list: all selected rows are checked, and an empty selection ends the method
            // without cancelling.
            listSelectedData = args.getListSelectedData();
            if (CollectionUtils.isEmpty(listSelectedData)) {
                return;
            }
            // 获取列表选中行参数的主键值
            primaryKeyValues = listSelectedData.getPrimaryKeyValues();
        }
        if (null == primaryKeyValues || primaryKeyValues.length == 0) {
            return;
        }
        String entityId = ((FormOperate) args.getSource()).getEntityId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        // Finds which chosen keys still have busistatus "1". If none do, the operation is
        // cancelled, an error is shown, and "is_invalid" becomes the return data so
        // afterDoOperation skips its success notice.
        DynamicObject[] existsEffectiveDataDys = serviceHelper.queryOriginalArray("id", new QFilter[] {
                new QFilter("id", "in", primaryKeyValues).and("busistatus", "=", "1")});
        // 校验数据是否全部失效
        if ((existsEffectiveDataDys == null || existsEffectiveDataDys.length == 0)) {
            args.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("数据已为无效状态。", "AttFileScheduleList_7", "wtc-wtp-formplugin", new Object[0]));
            getView().setReturnData("is_invalid");
            return;
        }

        //处理确认提示二次回调操作
        RefObject<String> afterConfirm = new RefObject<>();
        FormOperate operate = (FormOperate) args.getSource();
        // Second pass after confirmation: without the toolbar flag, the operation's selection is
        // cut to the focus row. Example: rows 5, 6 and 7 selected with focus on 6 leaves only 6.
        if (operate.getOption().tryGetVariableValue(AFTER_CONFIRM, afterConfirm)) {
            if (getPageCache().get(INVALID)==null) {
                operate.getListSelectedData()
                    .removeIf(listSelectedRow -> !listSelectedRow.getPrimaryKeyValue().equals(operate.getListFocusRow().getPrimaryKeyValue()));
            }
            // The single-row branch returns here. In the standard list, rows no longer in force
            // are then dropped from the selection and the flag is cleared. Example: with 5 and 7
            // selected and only 7 at busistatus "1", the operation runs on 7 alone.
            if (null == listSelectedData) {
                return;
            }
            if (this.isListLap() && !CollectionUtils.isEmpty(listSelectedData)) {
                //获取仍然为生效数据的id行
                Set<Object> set = Arrays.stream(existsEffectiveDataDys).map(dy -> dy.getLong("id"))
                    .collect(Collectors.toSet());
                //移除掉已为失效数据的行
                listSelectedData.removeIf(row -> !set.contains(row.getPrimaryKeyValue()));
                getPageCache().remove(INVALID);
            }
            return;
        }

        //失效操作弹框提示确认
        args.setCancel(true);
        // First pass: the operation is cancelled and an OK/Cancel confirm is shown;
        // confirmCallBack handles the answer under callback id "invalid".
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("invalid", this);
        this.getView().showConfirm(
                ResManager.loadKDString("数据已失效，业务状态将变更为无效。无效数据将不再使用。是否继续？", "AttFileScheduleList_3", "wtc-wtp-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);

    }

    /**
     * 是否标准列表（未挂载至关系面板中）
     */
    private boolean isListLap() {
        // Returns false only when the open style's target key equals LIST_FLEX_PANE_LAP; any other
        // target, null included, counts as a standard list.
        if (LIST_FLEX_PANE_LAP.equals(this.getView().getFormShowParameter().getOpenStyle().getTargetKey())) {
            return false;
        }
        return true;
    }

    /**
     *  校验选中数据的状态是否允许编辑
     */
    private boolean checkSelectedRow(Object currRowPkId) {
        // Returns true to block the operation: only datastatus "0", "1" or "2" may be edited, and
        // any other value, null included, shows an error. The row is read from the list's bill
        // form entity.
        String entityNo = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper file = new HRBaseServiceHelper(entityNo);
        DynamicObject selectDy = file.queryOriginalOne("datastatus", currRowPkId);
        String dataStatus = selectDy.getString("datastatus");
        if(!"1".equals(dataStatus) && !"0".equals(dataStatus) && !"2".equals(dataStatus)){
            this.getView().showErrorNotification(
                ResManager.loadKDString("只能编辑“已失效“、“生效中”、“待生效”状态的数据。", "AttFileScheduleList_4", "wtc-wtp-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
    /**
     * Resolves the current-version record id for the file given in customvariables.boid, or in
     * attfileid when customvariables is absent; unlike setListFilter it does not read the
     * top-level boid parameter. Returns null when no file id is given or no record has
     * iscurrentversion "1".
     */
    private Object getCurrentPkId(){
        Object pkId = null;
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object custom = customParams.get("customvariables");
        Object attFileId;
        if (custom != null) {
            attFileId = ((Map) custom).get("boid");
        } else {
            attFileId = customParams.get("attfileid");
        }
        if (attFileId != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(((ListView)getView()).getBillFormId());
            QFilter qFilter= new QFilter("attfileid", "=", attFileId);
            qFilter.and(new QFilter("iscurrentversion","=","1"));
            DynamicObject dynamicObject = helper.queryOne("id", qFilter);
            if(dynamicObject!=null){
                pkId=dynamicObject.getLong("id");
            }
        }
        return pkId;
    }

}
