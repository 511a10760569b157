/*
 * Serves the attendance-file base list, and when it is opened as a lookup selector it also acts as
 * a multi-select picker. In lookup mode it swaps in a custom data provider, adds status, version,
 * type and organization filters, and keeps a side selected-items panel in step with the grid
 * selection. It maps previously chosen rows to the version under the same boid that the current
 * filter shows. On close it returns boids instead of row ids to a parent list view. Handlers share
 * the qFilterList field and the page-cache keys "currentFilter", "oldQFilter", "F7SelectRowsInit"
 * and "cacheId"; column trimming and the description hyperlink also run outside lookup mode.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7IndividualParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * @description 档案选择器
 */
public class AttFileBasef7List extends HRDataBaseList implements F7SelectedListRemoveListener {
    /**
     * Key of the selected-items panel; the form may lack this control, so each getControl on it is
     * checked for null before use.
     */
    public static final String F_7_SELECTEDLISTAP = "selectedlistap";
    /**
     * 是否多选
     **/
    public static final String MULTI_TYPE = "multiType";
    /**
     * Key of the main grid whose selection feeds the panel and is rebuilt by reselectRows.
     */
    public static final String BILLLISTAP = "billlistap";

    /**
     * Filters last built by setFilter and later read by afterBindData through reselectRows; stays
     * null until setFilter has run in lookup mode.
     */
    private List<QFilter> qFilterList;

    /**
     * Columns removed in plain list mode for the two attendance-file bill forms (see
     * beforeCreateListColumns).
     */
    private static final List<String> ATTFILELISTNONEFILEDLIST = Arrays.asList("description",
            "empposorgrel.workplace.name","empposorgrel.postype.name",
            "empposorgrel.posstatus.name","card","bsed","bsled");

    /**
     * Columns removed in lookup mode for the same two bill forms.
     */
    private static final List<String> ATTFILELISTF7NONEFILEDLIST = Arrays.asList("startdate",
            "enddate","creator.name","createtime","modifier.name",
            "modifytime");

    /**
     * 选择器模式下替换列表数据提供者
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        if (isNotLookUp()) {
            return;
        }
        // The provider gets a fresh page-cache wrapper for this view, so it reads the same cache
        // entries as this plugin.
        args.setListDataProvider(new AttFileBaseF7ListProvider(getCurrentPageCache()));
    }

    /**
     * 注册监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        if (isNotLookUp()) {
            return;
        }
        // Grid row clicks go to listRowClick, which copies the whole grid selection into the
        // panel.
        BillList f7List = getView().getControl(BILLLISTAP);
        f7List.addListRowClickListener(this);
        F7SelectedList f7SelectedList = getView().getControl(F_7_SELECTEDLISTAP);
        if (f7SelectedList != null) {
            // Clearing the grid selection also empties the panel, so both never drift apart.
            f7List.addClearSelectionListener(event -> f7SelectedList.removeAllItemsByClient());
            f7SelectedList.addClickListener(this);
            // Panel removals, both single and remove-all, come back through RemoveClick, where a
            // null event param means remove-all.
            f7SelectedList.addF7SelectedListRemoveListener(this);
            f7SelectedList.addF7SelectedListRemoveAllListener(this);
        }
    }

    /**
     * 绑定了数据源后
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        if (isNotLookUp()) {
            return;
        }
        // When the multiType param is absent the panel keeps its designed visibility; otherwise it
        // is shown only for multi-select.
        Boolean multiSelect = (Boolean) getView().getFormShowParameter().getCustomParam(MULTI_TYPE);
        if (multiSelect != null) {
            getView().setVisible(multiSelect, F_7_SELECTEDLISTAP);
        }
        //查询并设置已勾选项
        reselectRows(qFilterList);
    }

    /**
     * 打开表单前触发
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        if (((ListShowParameter) e.getFormShowParameter()).isLookUp()) {
            // When the JSON param is absent or carries no caption, the title falls back to the
            // localized default.
            AttFileF7IndividualParam param = JSON.parseObject((String) e.getFormShowParameter().getCustomParam("AttFileF7IndividualParam"), AttFileF7IndividualParam.class);
            String caption = (param == null) ? null : param.getCaption();
            caption = HRStringUtils.isEmpty(caption)
                    ? ResManager.loadKDString("员工档案", "AttFileScheduleEdit_10", "wtc-wtp-formplugin")
                    : caption;
            e.getFormShowParameter().setCaption(caption);
        }
    }

    /**
     * 对过滤条件容器进行初始化
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        if (isNotLookUp()) {
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Without a dateScope param the filter defaults are left untouched.
        Object customParam = listShowParameter.getCustomParam("dateScope");
        AttFileF7DateScope attFileF7DateScope = null;
        if (customParam != null) {
            attFileF7DateScope = JSON.parseObject((String) listShowParameter.getCustomParam("dateScope"), AttFileF7DateScope.class);
        }
        if (attFileF7DateScope == null) {
            return;
        }

        // If either scope date is missing, the bsed filter defaults to today through today.
        if (attFileF7DateScope.getStartDate() == null || attFileF7DateScope.getEndDate() == null) {
            setBsedDefaultValues(args, new Date(), new Date());
        } else {
            // Boolean.FALSE.equals removes the bsed filter only for an explicit false; a null
            // allowEdit keeps it.
            if (Boolean.FALSE.equals(attFileF7DateScope.isAllowEdit())) {
                args.getFilterContainerInitEvent().getCommonFilterColumns().removeIf(filterColumn -> "bsed".equals(filterColumn.getFieldName()));
            }
            String formId = listShowParameter.getFormId();
            // The scope range becomes the bsed default only for this one list form; other forms
            // keep their own defaults.
            if ("wtp_fileorgtreelistextend".equals(formId)) {
                setBsedDefaultValues(args, attFileF7DateScope.getStartDate(), attFileF7DateScope.getEndDate());
            }
        }
    }

    /**
     * Formats both dates as yyyy-MM-dd, so a scope starting on 1 March 2024 and ending 31 March
     * 2024 becomes "2024-03-01" to "2024-03-31", and requires a filter column named bsed.
     */
    private void setBsedDefaultValues(FilterContainerInitArgs args, Date startDate, Date endDate) {
        String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
        args.getFilterColumn("bsed").setDefaultValues(startDateStr, endDateStr);
    }

    /**
     * 执行单据列表的单击行事件
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        if (isNotLookUp()) {
            return;
        }
        F7SelectedList f7SelectedList = getView().getControl(F_7_SELECTEDLISTAP);
        if (f7SelectedList != null) {
            // A click with no grid as its source leaves the panel unchanged.
            BillList billlist = (BillList) evt.getSource();
            if (null == billlist) {
                return;
            }
            entryRowClick(f7SelectedList, billlist);
        }

    }

    /**
     * Each selected grid row becomes a panel item whose value is the primary key as a string and
     * whose text is name（number）, so pk 1001, name N and number 001 give "1001" and "N（001）"; that
     * string value is what RemoveClick later parses back.
     */
    private void entryRowClick(F7SelectedList f7SelectedList, BillList billlist) {
        ListSelectedRowCollection listRow = billlist.getSelectedRows();
        List<ValueTextItem> valueTextItems = new ArrayList<>();
        for (ListSelectedRow row : listRow) {
            Object pkId = row.getPrimaryKeyValue();
            String showName = row.getName() + "（" + row.getNumber() + "）";
            ValueTextItem valueTextItem = new ValueTextItem(pkId + "", showName);
            valueTextItems.add(valueTextItem);
        }
        f7SelectedList.addItems(valueTextItems);
    }

    /**
     * Loads id, name and number for the given keys, turning a null service result into an empty
     * array.
     */
    private static DynamicObject[] queryAttFileBaseProperties(List<Object> pkIds) {
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,name,number", pkIds);
        if (dynamicObjects == null) {
            return new DynamicObject[0];
        }
        return dynamicObjects.toArray(new DynamicObject[0]);
    }

    /**
     * The event param is the removed item's value, the pk string written by entryRowClick; after
     * updating the selection the grid is refreshed.
     */
    public void RemoveClick(F7SelectedListRemoveEvent evt) {
        if (isNotLookUp()) {
            return;
        }
        Object param = evt.getParam();
        BillList list = getView().getControl(BILLLISTAP);
        if (list != null) {
            ListSelectedRowCollection listSelectedRows = list.getSelectedRows();
            if (param != null) {
                Long removedPkId = Long.parseLong((String) param);
                // The parsed Long is compared with equals, so a row matches only when its primary
                // key is held as a Long; a non-numeric param makes parseLong throw.
                listSelectedRows.removeIf(row -> row.getPrimaryKeyValue().equals(removedPkId));
                list.putSelectedRows(listSelectedRows);
            } else {
                list.clearSelection();
            }
            list.refreshData();
        }
    }

    /**
     * 过滤方案将要设置时触发（包括传入和传出参数）
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        if (isNotLookUp()) {
            return;
        }
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Fixed restrictions on usablestatus, iscurrentversion and datastatus are added to every
        // lookup query before any optional filters.
        qFilters.add(new QFilter("usablestatus", QCP.equals, "0"));
        qFilters.add(new QFilter("iscurrentversion", QCP.equals, false));
        qFilters.add(new QFilter("datastatus", QCP.in, Arrays.asList("1", "2")));
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        AttFileF7IndividualParam param = JSON.parseObject((String) formShowParameter.getCustomParam("AttFileF7IndividualParam"), AttFileF7IndividualParam.class);
        String attFileType = (param == null) ? null : param.getFileType();
        // The type filter is added only when the individual param names a file type.
        if (HRStringUtils.isNotEmpty(attFileType)) {
            qFilters.add(new QFilter("type", QCP.equals, attFileType));
        }
        // Organization filtering is delegated to the helper, which is given the parent page's view
        // without plugins.
        AttFileHelper.addOrgQFilter(qFilters, formShowParameter, getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId()));
        qFilterList = qFilters;
        List<String> qFilterStrList = qFilters.stream().filter(Objects::nonNull)
                .map(QFilter::toSerializedString).collect(Collectors.toList());
        // Filters are cached as serialized strings so that billListHyperLinkClick can rebuild them
        // in a later request.
        getCurrentPageCache().put("currentFilter", qFilterStrList);

    }

    /**
     * Runs its main branch only while the F7SelectRowsInit key is present, and returns early when
     * the filter string equals the cached oldQFilter or when the selection is empty or over 1000
     * rows; those early returns also skip the panel sync and cache removal at the end.
     */
    private void reselectRows(List<QFilter> qFilters) {
        // 按当前过滤条件重新设置列表勾选行
        if (getPageCache().getAll().containsKey("F7SelectRowsInit")) {
            WTCPageCache pageCache = getCurrentPageCache();
            String qFilterStr = qFilters.toString();
            if (qFilterStr.equals(pageCache.get("oldQFilter", String.class))) {
                return;
            }
            pageCache.put("oldQFilter", qFilterStr);
            ListSelectedRowCollection selectedRows = ((AbstractListView) getView()).getSelectedRows();
            if (selectedRows.size() > 1000 || selectedRows.isEmpty()) {
                return;
            }
            List<Object> selectRowIdList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            selectedRows.clear();
            // 先查出已勾选的boid，再把对应的新版本找出来
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
            // Looks up the boid of each selected id; ids not found here are dropped from the
            // rebuilt selection.
            DynamicObject[] attFileBoDys = helper.queryOriginalArray("id, boid", new QFilter[]{new QFilter("id", QCP.in, selectRowIdList)});
            Set<Long> selectBoidSet = Arrays.stream(attFileBoDys).map(attFileBoDy -> attFileBoDy.getLong("boid")).collect(Collectors.toSet());
            List<QFilter> reselectQFilters = new ArrayList<>(qFilters);
            reselectQFilters.add(new QFilter("boid", QCP.in, selectBoidSet));
            // Queries rows that match the current filters and also share one of the selected
            // boids, giving the version now visible for each.
            DataSet rows = AttFileQueryHelper.queryAttFileDataSet(reselectQFilters);
            // Later rows for the same boid overwrite earlier ones, so each boid keeps the last id
            // the DataSet yields.
            Map<Long, Long> newAttFileDyMap = Maps.newLinkedHashMapWithExpectedSize(1);
            try {
                Iterator<Row> iterator = rows.iterator();
                while (iterator.hasNext()) {
                    Row next = iterator.next();
                    Long boid = next.getLong("boid");
                    Long id = next.getLong("id");
                    newAttFileDyMap.put(boid, id);
                }
            } finally {
                // Closing in finally releases the DataSet even when reading a row fails.
                rows.close();
            }
            Set<Long> idSet = Sets.newHashSet();
            // Example: selected id 11 with boid 5 becomes id 12 when the filtered query returns 12
            // for boid 5, and stays 11 when nothing matches; two selected versions sharing boid 5
            // collapse into one entry because idSet is a set.
            for (DynamicObject attFileBoDy : attFileBoDys) {
                long oldBoid = attFileBoDy.getLong("boid");
                if (!newAttFileDyMap.containsKey(oldBoid)) {
                    idSet.add(attFileBoDy.getLong("id"));
                } else {
                    idSet.add(newAttFileDyMap.get(oldBoid));
                }
            }
            for (Long id : idSet) {
                ListSelectedRow selectedRow = new ListSelectedRow();
                selectedRow.setPrimaryKeyValue(id);
                selectedRows.add(selectedRow);
            }
            getSelectedRows().addAll(selectedRows);
            // The grid selection is cleared and replaced by the rebuilt rows, then refreshed so
            // the ticks match.
            BillList billList = this.getControl(BILLLISTAP);
            billList.clearSelection();
            billList.putSelectedRows(selectedRows);
            getPageCache().put("F7SelectRowsInit", "");
            billList.refreshData();
        }

        // Syncs the panel to the grid selection whenever the method gets this far, whether or not
        // the reselect branch ran.
        F7SelectedList f7SelectedList = getView().getControl(F_7_SELECTEDLISTAP);
        if (f7SelectedList != null) {
            entryRowClick(f7SelectedList, this.getControl(BILLLISTAP));
        }
        // 每次重选过后将值清除
        getPageCache().remove("F7SelectRowsInit");
    };

    /**
     * 档案选择器
     * 回填boid
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (isNotLookUp()) {
            return;
        }
        // 清除缓存数据库缓存数据集cacheId
        Algo.removeCacheDataSet((String) getCurrentPageCache().get("cacheId", String.class));
        fillListF7();
    }

    /**
     * Clicking the description link cancels the default action and opens a modal version list for
     * the focused row's boid, reusing the cached currentFilter, sorted by bsed descending. That
     * cache is written only by setFilter in lookup mode. If the row is not found, boidList stays
     * null and the name is empty.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("description".equals(fieldName)) {
            args.setCancel(true);
            AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
            List<DynamicObject> dys =
                    instance.queryAttFileByIds("boid, name", Collections.singletonList(getFocusRowPkId()));
            List<Long> boidList = null;
            String name = "";
            if (!dys.isEmpty()) {
                boidList = dys.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
                name = dys.get(0).getString("name");
            }

            List<String> qFilterStrList = JSON.parseObject(getCurrentPageCache().get("currentFilter"),
                    List.class);
            List<QFilter> qFilters = qFilterStrList.stream().map(QFilter::fromSerializedString)
                    .collect(Collectors.toList());
            qFilters.add(new QFilter("boid", QCP.in, boidList));

            ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter("wtp_attfilebasef7version",
                    "wtp_rimlesslistfilef7", ShowType.Modal);
            listShowParameter.setListFilterParameter(new ListFilterParameter(qFilters, "bsed desc"));
            listShowParameter.setCustomParam("name", name);

            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("960");
            styleCss.setHeight("580");
            listShowParameter.setHasRight(true);
            listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
            getView().showForm(listShowParameter);
        }
    }

    /**
     * True when the list was not opened as a lookup selector; most handlers return early on it.
     */
    private boolean isNotLookUp() {
        return !((ListShowParameter) getView().getFormShowParameter()).isLookUp();
    }

    private void fillListF7() {
        // The filterbo param with value "filterbo" suppresses returning data entirely.
        if ("filterbo".equals(getView().getFormShowParameter().getCustomParam("filterbo"))) {
            return;
        }
        IFormView parentView = (getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId()));
        // Data is returned only when the parent view is a ListView; the cast below is on this
        // view, not the parent.
        if (parentView instanceof ListView) {
            ListView view = (ListView) getView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            List<Object> pkList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            Map<Object, Object> idBoMap =
                    AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid", pkList).stream().collect(
                            Collectors.toMap(d -> d.get("id"), d -> d.get("boid")));
            // Each selected pk is swapped for its boid when one is found, so a row with id 12 and
            // boid 5 is returned as 5; unmatched rows keep their id.
            for (ListSelectedRow selectedRow : selectedRows) {
                if (WTCCollections.isNotEmpty(idBoMap) && (idBoMap.get(selectedRow.getPrimaryKeyValue()) != null)) {
                    selectedRow.setPrimaryKeyValue(idBoMap.get(selectedRow.getPrimaryKeyValue()));
                }
            }
            // Nothing is returned to the parent when the selection is empty.
            if (!selectedRows.isEmpty()) {
                this.getView().returnDataToParent(selectedRows);
            }
        }
    }

    /**
     * Builds a new wrapper on each call; the cached values live in the view's page cache, not in
     * the wrapper.
     */
    private WTCPageCache getCurrentPageCache() {
        return new WTCPageCache(this.getView());
    }

    /**
     * Columns are trimmed only for the two attendance-file bill forms: lookup mode drops the date
     * and audit columns, and list mode drops the description, position and card columns.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        //去掉不需要的字段
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if ("wtp_attfilebase".equals(billFormId) || "wtp_vafilebase".equals(billFormId)) {
            List<String> removeFieldList =
                    ((ListShowParameter) getView().getFormShowParameter()).isLookUp() ? ATTFILELISTF7NONEFILEDLIST : ATTFILELISTNONEFILEDLIST;
            args.getListColumns().removeIf(next -> removeFieldList.contains(next.getListFieldKey()));
        }
    }
}
