/*
 * Serves as the F7 selection list of attendance files beside the admin-org tree, adding a
 * validity-date range and a selection cap. afterCreateNewData seeds the page-cache keys
 * "datepickerstart"/"datepickerend" and the date-picker control from an optional "dateScope"
 * parameter. customEvent rewrites those keys from the picker's events and refreshes the tree list.
 * setFilter reads the keys back and adds a bsed/bsled date filter, so the cache is the only link
 * between the picker and the query. beforeClick blocks the OK button when too many rows are
 * selected.
 */
package kd.wtc.wtp.formplugin.web.attfile.treelist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤档案F7行政组织树列表插件，支持按日期范围过滤
 *
 */
public class AttFileAdminOrgPermF7TreeListPlugin extends AttFileAdminOrgPermTreeListPlugin {

    private static final String BILLLISTAP = "billlistap";
    private static final String F_7_SELECTEDLISTAP = "selectedlistap";
    private static final String BUTTON_OK = "btnok";

    /**
     * Read once at class load from project parameters, defaulting to 1000 when the key is absent.
     */
    private static final int MAX_SELECT_ROWS =
            WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtp.attfile.maxSelectRows", 1000);

    /**
     * 行点击不切换当前节点
     *
     * @param evt 行点击事件
     * @return null
     */
    protected Long getCurNodeIdByRowClick(ListRowClickEvent evt) {
        return null;
    }

    @Override
    public void afterCreateNewData(EventObject event) {

        super.afterCreateNewData(event);
        // Without a usable dateScope, the range is the single day of today at midnight.
        Date startDate = WTCDateUtils.getZeroDate(new Date());
        Date endDate = WTCDateUtils.getZeroDate(new Date());
        boolean isAllowEdit = true;
        Object dateScopeCustomParam = this.getView().getFormShowParameter()
                .getCustomParam("dateScope");
        if (dateScopeCustomParam != null) {
            AttFileF7DateScope attFileF7DateScope =
                    JSON.parseObject(String.valueOf(dateScopeCustomParam), AttFileF7DateScope.class);
            // A hidden date scope hides the picker area and returns before anything is cached, so
            // setFilter finds no cached dates.
            if (Boolean.FALSE.equals(attFileF7DateScope.isVisible())) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"datescopeflex"});
                return;
            }
            // Only a range with both ends set replaces the default; a one-sided range is ignored.
            if (attFileF7DateScope.getStartDate() != null && attFileF7DateScope.getEndDate() != null) {
                startDate = attFileF7DateScope.getStartDate();
                endDate = attFileF7DateScope.getEndDate();
            }
            // Only an explicit FALSE locks the picker; a missing value keeps it editable.
            if (Boolean.FALSE.equals(attFileF7DateScope.isAllowEdit())) {
                isAllowEdit = false;
            }
        }

        // Dates are cached as yyyy-MM-dd strings, the same pattern setFilter parses.
        this.getPageCache().put("datepickerstart", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        this.getPageCache().put("datepickerend", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
        DatePickerModel datePickerModel = setDatePickerModel(startDate, endDate);
        datePickerModel.setDisabled(!isAllowEdit);
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        customcontrol.setData(datePickerModel);

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Only the presence of the key matters; its value is not read.
        if (customParams.containsKey("onlyShowList")) {
            Map<String, Object> splitProps = new HashMap<>(1);
            //只展示列表时收起左侧树
            splitProps.put("splitPosition", "0%");
            this.getView().updateControlMetadata("splitcontainerap", splitProps);
        }else {
            // The selected-rows panel is shown only when the list allows multiple selection.
            boolean isMultiSelect = ((ListShowParameter)this.getView().getFormShowParameter()).isMultiSelect();
            this.getView().setVisible(isMultiSelect, F_7_SELECTEDLISTAP);
        }
    }

    public static DatePickerModel setDatePickerModel(Date startDate, Date endDate) {
        return DatePickerModel.setDatePickerModel(startDate, endDate);
    }

    public void customEvent(CustomEventArgs args) {
        String key = args.getEventName();
        String eventArgs = args.getEventArgs();
        if ("dateChange".equals(key)) {
            // The event payload is read as a JSON array whose first element is the start date and
            // second the end date.
            JSONArray jsonArray = JSON.parseArray(eventArgs);
            Date startDate = jsonArray.getDate(0);
            Date endDate = jsonArray.getDate(1);
            refreshDateScopeAndList(HRDateTimeUtils.format(startDate, "yyyy-MM-dd"), HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
        } else if ("dateEmpty".equals(key)) {
            // Clearing the picker passes null for both bounds.
            refreshDateScopeAndList(null, null);
        }

    }

    private void refreshDateScopeAndList(String startDateStr, String endDateStr) {

        IPageCache pageCache = this.getPageCache();
        pageCache.put("datepickerstart", startDateStr);
        pageCache.put("datepickerend", endDateStr);

        // The loading mask covers the tree refresh that follows the change to the cached range.
        IListView iListView = (IListView)this.getView();
        iListView.showLoading(
            new LocaleString(ResManager.loadKDString("加载中，请稍候。",
                "AttFileAdminOrgPermF7TreeListPlugin_1", "wtc-wtp-formplugin", new Object[0])));
        ITreeListView adminOrgTreeView = iListView.getTreeListView();
        adminOrgTreeView.refresh();
        iListView.hideLoading();

    }

    /**
     * 按缓存的日期范围过滤档案
     *
     * @param setFilterEvent 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Date startDate = null;
        Date endDate = null;
        IPageCache pageCache = this.getView().getPageCache();
        try {
            String startDateStr = pageCache.get("datepickerstart");
            if (startDateStr != null) {
                startDate = HRDateTimeUtils.parseDate(startDateStr, "yyyy-MM-dd");
            }
            String endDateStr = pageCache.get("datepickerend");
            if (endDateStr != null) {
                endDate = HRDateTimeUtils.parseDate(endDateStr, "yyyy-MM-dd");
            }
        } catch (ParseException parseException) {
            // A malformed cached date surfaces as a business exception carrying the parse message.
            throw new KDBizException(parseException.getMessage());
        }
        // Either bound may be null here, for example when the date scope was hidden or the picker
        // was cleared.
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(startDate, endDate, "bsed", "bsled");
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        qFilters.add(dateQFilter);
    }

    /**
     * This override replaces the parent's fixed 100000 cap with MAX_SELECT_ROWS and does not call
     * super.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control)evt.getSource();
        if (((ListView)control.getView()).getBillFormId().equals("wtp_attfilebase")
            && control.getKey().equals(BUTTON_OK)) {
            // 获取选中数据
            ListSelectedRowCollection selectedRows = ((ListView)control.getView()).getSelectedRows();
            // With the default of 1000, selecting 1001 rows shows the error and cancels the click,
            // while 1000 rows pass.
            if (selectedRows.size() > MAX_SELECT_ROWS) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("不能选择超过{0}条。",
                        "AttFileAdminOrgPermF7TreeListPlugin_0", "wtc-wtp-formplugin", new Object[] {MAX_SELECT_ROWS}));
                evt.setCancel(true);
            }
        }
    }
}
