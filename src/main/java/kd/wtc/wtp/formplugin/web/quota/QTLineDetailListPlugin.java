/*
 * Extends an HR data list for quota line details. Discard and enable operations are checked
 * against a fresh read of the first selected row. A discard goes through a confirm dialog and is
 * re-invoked with a flag when the user answers Yes. Hyperlink clicks open either the attendance
 * file or a breakdown form for the clicked amount, chosen through a static field-to-form map. The
 * list filter turns the usedate range into a filter on usestartdate and useenddate and drops rows
 * whose source is DT-006, and filter init sets default year and org values. A custom data provider
 * adds a computed number column and folds the invalid and settlement values into pastvalue and
 * cdedvalue, matching the sums used when drilling down.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

/**
 * 定额明细列表插件
 * */
public class QTLineDetailListPlugin extends HRDataBaseList {

    /**
     * Maps an amount field key to the form id that viewQTDetail opens for it. A key that is not in
     * the map gives a null form id, so no caption is set for it.
     */
    private static final Map<String, String> FORMID_MAP;
    private static final String DISCARD_OP = "discard";
    private static final String QTENABLE_OP = "qtenable";
    private static final String AFTER_CONFIRM = "afterconfirm";
    private static final String DATE_FORMAT_YYYY = "yyyy";
    /**
     * Name of the custom show parameter read in filterContainerInit. Its value is parsed with
     * DATE_FORMAT_YYYY to pick the default year.
     */
    private static final String SELECTED_YEAR = "selectYear";

    static {
        // Seven entries are added, one per drillable amount column.
        FORMID_MAP = Maps.newHashMapWithExpectedSize(10);
        FORMID_MAP.put("usablevalue", "wtte_usabledetail");
        FORMID_MAP.put("freezevalue", "wtte_freezedetail");
        FORMID_MAP.put("usedvalue", "wtte_useddetail");
        FORMID_MAP.put("useodvalue", "wtte_useoddetail");
        FORMID_MAP.put("pastvalue", "wtte_pastdetail");
        FORMID_MAP.put("cdedvalue", "wtte_cdeddetail");
        FORMID_MAP.put("ownvalue", "wtte_owndetail");
    }
    /**
     * Holds the arguments from the last filterContainerInit call, so that
     * filterContainerSearchClick can rerun the init and reapply the defaults after the org
     * selection changes.
     */
    private FilterContainerInitArgs initArgs;

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // After the parent has run, custom summing is switched off for this list.
        args.setEnableCustomSum(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Both operations check only the row at index 0, so with several rows selected the others
        // are not checked here.
        ListSelectedRowCollection selectedIds = this.getSelectedRows();
        if (DISCARD_OP.equals(operateKey)) {
            if (selectedIds.size() == 0) {
                this.getView().showMessage(ResManager.loadKDString("没有选中行。", "QTLineDetailListPlugin_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            // The row is read again through the DAO rather than taken from the list page, so the
            // check uses the stored amounts and status.
            DynamicObject dy = QTLineDetailDBService.lineDetailDao.queryOne(selectedIds.get(0).getPrimaryKeyValue());
            BigDecimal usedValue = dy.getBigDecimal("usedvalue");
            BigDecimal freezeValue = dy.getBigDecimal("freezevalue");
            BigDecimal useOdValue = dy.getBigDecimal("useodvalue");
            // Any nonzero used, frozen or use-od amount blocks the discard. For example, usedvalue
            // 0 with freezevalue 2.5 cancels. compareTo is used, so a value of 0.00 counts as
            // zero.
            if (BigDecimal.ZERO.compareTo(usedValue) != 0 || BigDecimal.ZERO.compareTo(freezeValue) != 0
                    || BigDecimal.ZERO.compareTo(useOdValue) != 0) {
                this.getView().showTipNotification(ResManager.loadKDString("该明细已被消费，无法变更状态。", "QTLineDetailListPlugin_3", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            // Only business status "0" may be discarded; the message calls this status effective.
            String status = dy.getString("busstatus");
            if (!"0".equals(status)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("只能废弃“生效”的定额明细数据。", "QTLineDetailListPlugin_4", "wtc-wtp-formplugin"));
                return;
            }
            // Reached only when every check has passed; the confirm step may still cancel this
            // pass.
            this.discardConfirm(args);
        } else if (QTENABLE_OP.equals(operateKey)) {
            if (selectedIds.size() == 0) {
                this.getView().showMessage(ResManager.loadKDString("没有选中行。", "QTLineDetailListPlugin_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            DynamicObject dy = QTLineDetailDBService.lineDetailDao.queryOne(selectedIds.get(0).getPrimaryKeyValue());
            String status = dy.getString("busstatus");
            // Enabling is allowed only from status "1", which the message calls invalid.
            if (!"1".equals(status)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("只能启用“失效”的定额明细数据。", "QTLineDetailListPlugin_6", "wtc-wtp-formplugin"));
                return;
            }
        }
    }

    /**
     * Runs in two passes. The first call finds no afterconfirm variable, so it cancels and shows
     * the confirm dialog. confirmCallBack then re-invokes discard with the variable set, so the
     * second call returns early and the operation proceeds. Without the variable, every run would
     * show the dialog again.
     */
    private void discardConfirm(BeforeDoOperationEventArgs args) {
        RefObject<String> afterConfirm = new RefObject<>();
        FormOperate operate = (FormOperate) args.getSource();
        // Only the presence of the variable matters; its value is never inspected.
        if (operate.getOption().tryGetVariableValue(AFTER_CONFIRM, afterConfirm)) {
            return;
        }
        args.setCancel(true);
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(DISCARD_OP, this);
        this.getView().showConfirm(ResManager.loadKDString("废弃数据后，状态将变更为无效。无效数据将不再使用。是否继续？", "QTLineDetailListPlugin_2", "wtc-wtp-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (DISCARD_OP.equals(callBackId)) {
            int result = event.getResult().getValue();
            // Only Yes re-invokes the operation. Any other answer leaves the first, cancelled run
            // as the final outcome.
            if (result == MessageBoxResult.Yes.getValue()) {
                final OperateOption operateOption = OperateOption.create();
                // This variable is what lets discardConfirm pass the second run through without
                // cancelling it.
                operateOption.setVariableValue(AFTER_CONFIRM, "true");
                this.getView().invokeOperation(DISCARD_OP, operateOption);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The first selected main org becomes the org parameter of the add form; it stays 0L when
        // none is selected.
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        // qtadd opens the add form as a modal in add-new status after the operation has run.
        if ("qtadd".equals(operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtte_qtadd");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setCustomParam("org", orgId);
            this.getView().showForm(formShowParameter);
        }
        // Both status operations show their own success text, refresh the list, clear the
        // selection in the control and in its selected-row collection, and then send the form
        // actions to the client.
        if (DISCARD_OP.equals(operateKey) || QTENABLE_OP.equals(operateKey)) {
            ListView listView = (ListView) this.getView();
            BillList billListAp = (BillList) listView.getControl("billlistap");
            String successMsg = DISCARD_OP.equals(operateKey) ? ResManager.loadKDString("所选明细数据已废弃。", "QTLineDetailListPlugin_5", "wtc-wtp-formplugin") : ResManager.loadKDString("所选明细数据已生效。", "QTLineDetailListPlugin_7", "wtc-wtp-formplugin");
            this.getView().showSuccessNotification(successMsg);
            billListAp.refresh();
            billListAp.clearSelection();
            billListAp.getSelectedRows().clear();
            listView.sendFormAction(listView);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> list = args.getListColumns();
        Iterator<IListColumn> iterator = list.iterator();
        while (iterator.hasNext()) {
            IListColumn next = iterator.next();
            if (next != null) {
                final String listFieldKey = next.getListFieldKey();
                // Pins the attendance file name and person number columns in place.
                if ("attfileid.name".equals(listFieldKey) || "attfileid.attperson.number".equals(listFieldKey)) {
                    next.setFixed(true);
                }
            }
        }
        args.setListColumns(list);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // A missing event, row or primary key means the list is stale, so the user is asked to
        // refresh.
        if (billListHyperLinkClickEvent == null || billListHyperLinkClickEvent.getCurrentRow() == null || billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue() == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTLineDetailListPlugin_10", "wtc-wtp-formplugin"));
            return;
        }
        Object primaryKeyValue = billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // The row is read again so that the drill-down uses stored values; a null result means the
        // row no longer exists.
        DynamicObject dynamicObject = QTLineDetailDBService.lineDetailDao.queryOne(primaryKeyValue);
        if (dynamicObject == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTLineDetailListPlugin_10", "wtc-wtp-formplugin"));
            return;
        }
        // The file-name link uses the underscore key attfileid_name. Every other link opens an
        // amount breakdown. Both paths cancel the default hyperlink handling.
        if (StringUtils.equals("attfileid_name", fieldName)) {
            long attfileid = dynamicObject.getLong("attfileid.id");
            args.setCancel(true);
            genShowAttFilePage(this, attfileid, this.getView());
        } else {
            args.setCancel(true);
            this.viewQTDetail(dynamicObject, fieldName);
        }
    }

    private void viewQTDetail(DynamicObject rowData, String fieldName) {
        List<Long> detailIds = Lists.newArrayListWithExpectedSize(1);
        Map<Long, Long> lineToDetailMap = Maps.newHashMapWithExpectedSize(1);
        // The detail id comes from the field name plus "id.id"; for example, usedvalue reads
        // usedvalueid.id. An id of 0 is replaced by Long.MIN_VALUE before it is passed on.
        long id = rowData.getLong(fieldName + "id.id");
        if (0L == id) {
            id = Long.MIN_VALUE;
        }
        detailIds.add(id);
        lineToDetailMap.put(rowData.getLong("id"), id);
        //检查下金额是否为0

        BigDecimal fieldValue = rowData.getBigDecimal(fieldName);
        // pastvalue also covers the invalid amount: its id is added and the amounts are summed.
        // For example, pastvalue 3 and invalidvalue 2 give 5 with two detail ids.
        if ("pastvalue".equals(fieldName)) {
            // 已逾期  包括已失效
            long invalidValueId = rowData.getLong("invalidvalueId.id");
            detailIds.add(invalidValueId);
            fieldValue = fieldValue.add(rowData.getBigDecimal("invalidvalue"));
        }
        // cdedvalue works the same way with slementvalueid and settlementvalue.
        if ("cdedvalue".equals(fieldName)) {
            // 已结冲
            long invalidValueId = rowData.getLong("slementvalueid.id");
            detailIds.add(invalidValueId);
            fieldValue = fieldValue.add(rowData.getBigDecimal("settlementvalue"));
        }
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        // A total of zero, such as 0 plus 0 for pastvalue, stops the drill-down with a tip instead
        // of opening an empty form.
        int compare = fieldValue.compareTo(new BigDecimal(0));
        if (compare == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("定额核算未生成此数据，无法跳转。", "QTLineDetailListPlugin_0", "wtc-wtp-formplugin"));
            return;
        }

        params.put("detailIds", detailIds);
        params.put("fieldName", fieldName);
        params.put("lineToDetailMap", lineToDetailMap);
        // The row's genstartdate is passed under the key "year".
        Date date = rowData.getDate("genstartdate");
        params.put("year", date);
        params.put("querytype", "1");
        FormShowParameter formShowParameter = new FormShowParameter();
        String formId = this.getFormId(fieldName);
        formShowParameter.setFormId(formId);
        if (HRStringUtils.isNotEmpty(formId)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            if (formConfig != null) {
                // The caption is the target form's caption, a dash, and the row's attfilebo.name.
                formShowParameter.setCaption(formConfig.getCaption().getLocaleValue() + "-" + rowData.getString("attfilebo.name"));
            }
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        // The page id joins the current page id, the row key and the field name, so each row and
        // field pair gets its own page id.
        formShowParameter.setPageId(this.getView().getPageId() + rowData.getPkValue() + fieldName);
        formShowParameter.setAppId("wtte");
        this.getView().showForm(formShowParameter);
    }

    private String getFormId(String fieldName) {
        return FORMID_MAP.get(fieldName);
    }

    private void genShowAttFilePage(IFormPlugin formplugin, long attFileVid, IFormView view) {
        // The file is loaded by the given id. An empty result shows nothing, and a null first
        // element shows an error notification.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null) {
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。", "AttRecordService_4", "wtc-wtp-formplugin"));
            } else {
                // The id of the loaded record is passed on to open the file detail form.
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // The usedate filter is taken out through the iterator and replaced by a filter built from
        // its range, so the raw usedate condition never reaches the query.
        List<QFilter> qFilters = event.getQFilters();
        List<QFilter> filters = event.getQFilters();
        Iterator<QFilter> it = filters.iterator();
        QFilter qfilter = null;
        boolean init = false;
        while (it.hasNext()) {
            QFilter filter = it.next();
            if (filter != null && filter.getProperty().equals("usedate")) {
                it.remove();
                Date startDate = (Date) filter.getValue();
                // The end date is the value of the first nested filter, or null when there is
                // none.
                Date endDate = (Date) WTCCollectionIndexUtil.getEleFromList(filter.getNests(true), 0)
                        .map(QFilter.QFilterNest::getFilter).map(QFilter::getValue).orElse(null);
                if (startDate != null && endDate != null) {
                    init = true;
                    // The nested end value is treated as exclusive, so one day is subtracted
                    // before the inclusive range is built; both dates must be present for this.
                    endDate = WTCDateUtils.addDays(endDate, -1);
                    // The range becomes a filter on usestartdate and useenddate, matching rows
                    // whose use period intersects the selected range.
                    qfilter = DateRange.range(startDate, endDate).getFilterIntersectionLCRC("usestartdate", "useenddate");
                }
            }
        }
        // If more than one usedate filter exists, only the filter built last is added.
        if (init) {
            event.getQFilters().add(qfilter);
        }
        // Rows with source DT-006 are always excluded, whatever filter the user picked.
        qFilters.add(new QFilter("source", "!=", "DT-006"));
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        // Only the custom filter section is inspected; other searches leave the page cache alone.
        if (filterValues.containsKey("customfilter")) {
            List<Map<String, List<Object>>> customfilter = args.getSearchClickEvent().getFilterValues().get("customfilter");
            for (Map<String, List<Object>> filterItem : customfilter) {
                if (CollectionUtils.isEmpty(filterItem.get("FieldName"))) {
                    continue;
                }
                String fieldName = filterItem.get("FieldName").get(0).toString();
                List<Object> item = filterItem.get("Value");
                // For org fields the first value is cached under the field name, and an empty
                // value removes it. filterContainerInit reads the cache key org.id when it
                // rebuilds the defaults.
                if (fieldName.startsWith("org")) {
                    if (item.isEmpty() || "".equals(item.get(0))) {
                        getPageCache().remove(fieldName);
                    } else {
                        String fieldValue = item.get(0).toString();
                        getPageCache().put(fieldName, fieldValue);
                    }
                }
            }
            // Reruns the init with the stored arguments so that the default values reflect the
            // cached org.
            this.filterContainerInit(initArgs);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        this.initArgs = args;
        // An empty selectedYear uses the current date; otherwise the string is parsed as a year.
        // The first and last days of that year become the default usedate values, formatted as
        // yyyy-MM-dd.
        String selectedYear = (String) getView().getFormShowParameter().getCustomParam(SELECTED_YEAR);
        Date defaultDate = StringUtils.isEmpty(selectedYear) ? new Date() :
                WTCDateUtils.str2Date(selectedYear, DATE_FORMAT_YYYY);
        Date startDate = WTCDateUtils.getBeginDayOfYear(defaultDate);
        Date endDate = WTCDateUtils.getEndDayOfYear(defaultDate);
        List<FilterColumn> commonFilterColumns = (List<FilterColumn>) args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = (String) filterColumn.getFieldName();
            if ("usedate".equals(fieldName)) {
                filterColumn.setDefaultValues(new Object[]{WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate, "yyyy-MM-dd")});
            }
            // For org columns, a cached org.id takes priority. Otherwise the list's default org is
            // used, but only when it is nonzero.
            if (fieldName.startsWith("org")) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                if (getPageCache().get("org.id") != null) {
                    commonFilterColumn.setDefaultValue(String.valueOf(getPageCache().get("org.id")));
                } else {
                    ListView view = (ListView) this.getView();
                    long defaultOrgId = WTCOrgUtils.getDefaultOrgIdOfList(view);
                    if (defaultOrgId != 0L) {
                        commonFilterColumn.setDefaultValue(String.valueOf(defaultOrgId));
                    }
                }
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Wraps data loading so that each fetched page is adjusted before display.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                DynamicSimpleProperty number = new DynamicSimpleProperty("number", String.class, null);
                // Collects the ids of the current page and loads invalidvalue and settlementvalue
                // for them in a single query.
                Set<Object> collect = rows.stream().map(ele -> ele.getLong("id")).collect(Collectors.toSet());
                DynamicObject[] query = QTLineDetailDBService.lineDetailDao.query("id,invalidvalue,settlementvalue", new QFilter("id", "in", collect).toArray());
                Map<Long, BigDecimal> tmp = new HashMap<>(query.length);
                Map<Long, BigDecimal> cdTmp = new HashMap<>(query.length);
                for (DynamicObject line : query) {
                    tmp.put(line.getLong("id"), line.getBigDecimal("invalidvalue"));
                    cdTmp.put(line.getLong("id"), line.getBigDecimal("settlementvalue"));
                }
                // The number property is registered on the row type before any row sets it.
                rows.getDynamicObjectType().registerSimpleProperty(number);
                for (DynamicObject row : rows) {
                    long id = row.getLong("id");
                    // The displayed number is derived from the row id.
                    String num = QTLineDetailNumHelper.convertNum(id);
                    row.set("number", num);

                    // An id missing from the query adds zero. The displayed pastvalue is pastvalue
                    // plus invalidvalue, for example 4 plus 1 gives 5. This matches the sum
                    // viewQTDetail checks for the same link.
                    BigDecimal invalidValue = tmp.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal pastValue = row.getBigDecimal("pastvalue");
                    row.set("pastvalue", invalidValue.add(pastValue));

                    // cdedvalue is shown as cdedvalue plus settlementvalue, again matching the
                    // drill-down sum.
                    BigDecimal settlementValue = cdTmp.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal cdValue = row.getBigDecimal("cdedvalue");
                    row.set("cdedvalue", cdValue.add(settlementValue));
                }
                return rows;
            }
        });
    }

}
