/*
 * Backs a data-source configuration form used by two entities: the daily configuration
 * ("wtp_dailystasource") and "wtp_perstasource". The show dimension narrows the data-type options
 * and sets the value-taking method. The value-taking method then decides which panels are visible
 * and which fields are required. The data type narrows the unit options. Changing the data type or
 * unit clears the attendance-item entry, because those rows were picked under the old filter.
 * Items are added through a modal multi-select list built by showAttItemList. closedCallBack
 * appends the returned rows, with a cap of 99 rows. getAttItemFilter supplies the same filter to
 * both the list and the inline F7.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.mobile.MobileSchemaHelper;
import kd.wtc.wtp.common.enums.daista.ShowDimenEnum;
import kd.wtc.wtp.utils.PerSumCommUtils;

/**
 * 每日考勤数据配置、人员出勤结果表，在员工自助新建项目中使用
 */
public class DaiPerStaSourceEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * 次数&时长下拉数据
     */
    private final List<ComboItem> dataTypeList = Stream.of(
            new ComboItem(new LocaleString(ResManager.loadKDString("次数", "DaiPerStaSourceEdit_0", "wtc-wtp-formplugin", new Object[0])), "0"),
            new ComboItem(new LocaleString(ResManager.loadKDString("时长", "DaiPerStaSourceEdit_1", "wtc-wtp-formplugin", new Object[0])), "1"))
            .collect(Collectors.toList());

    /**
     * 单位下拉数据
     */
    private final List<ComboItem> comboItemList = Stream.of(
            new ComboItem( new LocaleString(ResManager.loadKDString("天", "PerSumSourceEdit_0", "wtc-wtp-formplugin", new Object[0])), "day"),
            new ComboItem( new LocaleString(ResManager.loadKDString("小时", "PerSumSourceEdit_1", "wtc-wtp-formplugin", new Object[0])), "hour"),
            new ComboItem( new LocaleString(ResManager.loadKDString("分钟", "PerSumSourceEdit_2", "wtc-wtp-formplugin", new Object[0])), "minute"),
            new ComboItem( new LocaleString(ResManager.loadKDString("秒", "PerSumSourceEdit_3", "wtc-wtp-formplugin", new Object[0])), "second"),
            new ComboItem( new LocaleString(ResManager.loadKDString("次", "PerSumSourceEdit_4", "wtc-wtp-formplugin", new Object[0])), "time"))
            .collect(Collectors.toList());

    /**
     * Hooks the attendance-item F7, entry hyperlinks and the "newentry" label click. The team-home
     * KPI F7 filter is attached only when the entity is the daily configuration.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //考勤项目
        BasedataEdit fieldEdit = this.getView().getControl("attitem");
        fieldEdit.addBeforeF7SelectListener(this);
        //新增项目分录
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        //新增项目
        Label label = this.getView().getControl("newentry");
        label.addClickListener(this);
        if (isDailyConfig()) {
            // 团队之家KPI
            BasedataEdit teamHomeKpiBasedata = this.getView().getControl("teamhomekpi");
            teamHomeKpiBasedata.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Passes type 0 so saved datatype and unit are not reset to defaults and only the options are
     * narrowed. A count data type ("0") still forces unit "time". setDataTypePullDown also writes
     * valtakmethod, so it must run before setDataSourceVis, which reads it.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 界面初始化数据
        super.afterBindData(e);
        String showDimen = (String)getModel().getValue("showdimen");
        setDataTypePullDown(showDimen, 0);
        String dataType = (String)getModel().getValue("datatype");
        renderUnitPullDown(dataType, 0);
        setDataSourceVis();
    }

    // 团队之家KPI：按适用布局与指标过滤，并排除当前已选值
    private QFilter getTeamHomeKpiQFilter(String appScope) {
        // Both conditions are substring matches, so an appScope of "A" also matches a stored
        // "A,B".
        QFilter qFilter = new QFilter("appscope", "like", "%" + appScope + "%");
        qFilter.and(new QFilter("metrics", "like", "%1%"));
        // Excludes the KPI already on the form, so the lookup offers only other KPIs.
        qFilter.and(new QFilter("id", "!=", getModel().getDataEntity().getLong("teamhomekpi.id")));
        return qFilter;
    }

    /**
     * 判断适用布局字段是否为空
     */
    private boolean checkAppScope(String appScope) {
        // On false, the caller cancels the F7, so the KPI lookup cannot open until the layout is
        // chosen.
        if (WTCStringUtils.isEmpty(appScope)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择适用布局字段。", "DaiPerStaSourceEdit_5", "wtc-wtp-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * The label registered here is the only click source this class adds. Opening the list
     * requires datatype and unit because getAttItemFilter filters on both.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object dataType = this.getView().getModel().getDataEntity().get("datatype");
        Object unit = this.getView().getModel().getDataEntity().get("unit");
        if (dataType == null || unit == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择考勤项目数据类型与单位。", "DaiPerStaSourceEdit_3", "wtc-wtp-formplugin", new Object[0]));
        } else {
            showAttItemList();
        }
    }

    /**
     * An empty change set exits before the switch, so the cast of changeSet[0] below never sees an
     * empty array.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        if(ArrayUtils.isEmpty(args.getChangeSet())){
            return;
        }
        switch (fieldName) {
            case "showdimen":
                ChangeData data = args.getChangeSet()[0];
                // Clears dependent values first. setDataTypePullDown with type 1 then forces the
                // default data type for the new dimension.
                showDimenChanged(data);
                setDataTypePullDown((String)changeSet[0].getNewValue(), 1);
                break;
            case "valtakmethod":
                setDataSourceVis();
                break;
            case "datatype":// 数据类型改变
                // 联动：单位
                renderUnitPullDown((String)changeSet[0].getNewValue(), 1);
                // 考勤项目分录清空
                getModel().deleteEntryData("entryentity");
                break;
            case "unit":
                // 单位改变，清除考勤项目分录内容
                getModel().deleteEntryData("entryentity");
                break;
            case "applylayout":
                // 适用布局，清除团队之家KPI
                if (isDailyConfig()) {
                    getModel().setValue("teamhomekpi", null);
                }
                break;
        }
    }

    /**
     * Leaving the data-indicator dimension clears the team-home KPI. Entering it clears the entry
     * rows, data type and unit, which only apply to the attendance-item source. Moves between any
     * other dimensions change nothing here.
     */
    private void showDimenChanged(ChangeData data) {
        Object oldValue = data.getOldValue();
        Object newValue = data.getNewValue();
        if(ShowDimenEnum.SUMBYDATAINDICATORS.getCode().equals(oldValue) && !ShowDimenEnum.SUMBYDATAINDICATORS.getCode().equals(newValue)){
            getModel().setValue("teamhomekpi", null);
            getModel().setValue("teamhomekpi", null);
        } else if(!ShowDimenEnum.SUMBYDATAINDICATORS.getCode().equals(oldValue) && ShowDimenEnum.SUMBYDATAINDICATORS.getCode().equals(newValue)){
            this.getModel().deleteEntryData("entryentity");
            getModel().setValue("datatype", null);
            getModel().setValue("unit", null);
        }
    }

    /**
     * "addattitem" matches the callback set in showAttItemList.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        AbstractFormDataModel dataModel = (AbstractFormDataModel)getModel();
        if (closedCallBackEvent.getActionId().equals("addattitem")) {
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            DynamicObjectCollection dynObjColl = getModel().getEntryEntity("entryentity");
            // The cap counts existing rows, including an empty first row, before that row is
            // removed. With 1 blank row and 99 selected items the total is 100, so the whole
            // selection is rejected and nothing is added.
            int size = returnData.size() + dynObjColl.size();
            if (size > 99) {
                this.getView().showTipNotification(ResManager.loadKDString("分录最多支持添加99条数据。", "DaiPerStaSourceEdit_4", "wtc-wtp-formplugin", new Object[0]));
                return;
            }
            PerSumCommUtils.duplicateParamToList(returnData, dataModel, "attitem", "entryentity");
            // After appending, an empty first row with no attitem is deleted so the entry holds
            // only picked items.
            if (dynObjColl.size() > 0 && dynObjColl.get(0).getDynamicObject("attitem") == null) {
                getModel().deleteEntryRow("entryentity", 0);
            }
            getView().updateView("entryentity");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        openAttItemDetails(hyperLinkClickEvent);
    }

    /**
     * Fields other than these two leave qFilter null, so their lookups open unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        QFilter qFilter = null;
        if ("attitem".equals(name)) {
            qFilter = getAttItemFilter();
            if (qFilter == null) {
                // A null filter means datatype or unit is missing (a tip is already shown) or the
                // entry is unavailable, so the lookup is cancelled rather than opened unfiltered.
                beforeF7SelectEvent.setCancel(true);
                return;
            }
        } else if ("teamhomekpi".equals(name)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String appScope = dataEntity.getString("applylayout");
            if (!checkAppScope(appScope)) {
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            qFilter = getTeamHomeKpiQFilter(appScope);
        }
        if (qFilter == null) {
            return;
        }
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Builds the lookup filter from three parts: ids already in the entry are excluded, the item
     * type is restricted, and datatype and unit must equal the form's values. It returns null,
     * showing a tip only for the second case, when the entry collection is null or datatype or
     * unit is empty.
     */
    private QFilter getAttItemFilter() {
        String entityId = this.getView().getEntityId();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (null == entryEntity) {
            return null;
        }
        // 排除已选的考勤项目ID
        List<Long> attItemParam = PerSumCommUtils.filterParamToList( entryEntity, "attitem");
        QFilter qFilter = new QFilter("id", "not in", attItemParam);
        // 过滤项目类型
        List<String> itemTypeValue = new ArrayList(2);
        // Item type "2" is always allowed. The second allowed type is "3" for "wtp_perstasource"
        // and "1" for any other entity.
        itemTypeValue.add("2");
        if ("wtp_perstasource".equals(entityId)) {
            itemTypeValue.add("3");
        } else {
            itemTypeValue.add("1");
        }
        qFilter.and(new QFilter("itemtype", "in", itemTypeValue));
        // 比较数据类型，单位
        Object dataType = this.getView().getModel().getDataEntity().get("datatype");
        Object unit = this.getView().getModel().getDataEntity().get("unit");
        if (dataType == null || unit == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择考勤项目数据类型与单位。", "DaiPerStaSourceEdit_3", "wtc-wtp-formplugin", new Object[0]));
            return null;
        }
        qFilter.and(new QFilter("datatype", "=", dataType));
        qFilter.and(new QFilter("unit", "=", unit));
        return qFilter;
    }

    /**
     * 考勤项目
     */
    private void showAttItemList() {
        // Opens the attendance-item base data in a 960x600 modal multi-select lookup, with
        // permission checks turned on.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId("wtbd_attitem");
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setHasRight(true);
        StyleCss style = new StyleCss();
        style.setWidth("960");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        listShowParameter.setCustomParam("multiType", Boolean.TRUE);
        // The lookup is scoped to the creating organisation's id when one is present.
        Object orgId = this.getView().getModel().getDataEntity().getDynamicObject("createorg").get("id");
        if (orgId != null) {
            listShowParameter.setUseOrgId(Long.parseLong(orgId.toString()));
        }
        // click has already checked datatype and unit. If the filter is still null, the list opens
        // without a filter parameter.
        QFilter qFilter = getAttItemFilter();
        if (qFilter != null) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        // The return goes to closedCallBack under action "addattitem".
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "addattitem"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * The unit options depend on the data type. A count ("0") offers only the last item, "time",
     * and always sets it. Any other non-empty value offers the first four items (day to second)
     * and sets "day" only when type is 1. An empty value offers all five. For example, loading a
     * saved duration with unit "hour" (type 0) keeps "hour".
     */
    private void renderUnitPullDown(String newValue, int type) {
        ComboEdit comboEdit = this.getControl("unit");
        List<ComboItem> data = new ArrayList<>(16);
        if (HRStringUtils.isNotEmpty(newValue)) {
            // 次数，则单位只可选次
            if ("0".equals(newValue)) {
                data.add(comboItemList.get(comboItemList.size() - 1));
                getModel().setValue("unit", "time");
            } else {
                // The sublist is copied so the combo gets its own list instead of a view of
                // comboItemList.
                data.addAll(new ArrayList<>(comboItemList.subList(0, comboItemList.size() - 1)));
                if (type == 1) {
                    getModel().setValue("unit", "day");
                }
            }
        } else {
            data.addAll(comboItemList);
        }
        comboEdit.setComboItems(data);
    }

    /**
     * Uses the clicked row's attendance-item id, or 0 when the row has none. It builds a read-only
     * bill view in a new main tab and hands it, with the id and view, to MobileSchemaHelper.
     */
    private void openAttItemDetails(HyperLinkClickEvent hyperLinkClickEvent) {
        EntryGrid entryGrid = (EntryGrid)hyperLinkClickEvent.getSource();
        DynamicObject[] attItemArr = entryGrid.getEntryData().getDataEntitys();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        long attItemId = 0L;
        if(attItemArr[rowIndex].getDynamicObject("attitem") != null){
            attItemId = attItemArr[rowIndex].getDynamicObject("attitem").getLong("id");
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_attitem");
        showParameter.setPkId(attItemId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        MobileSchemaHelper.getInstance().cacheAttItemPageId(attItemId, showParameter, this.getView());
    }

    /**
     * type 1 means a user change, so a default data type is written. type 0 (load) only narrows
     * options. Every non-empty dimension also writes valtakmethod, even on load.
     */
    private void setDataTypePullDown(String newValue, int type) {
        ComboEdit dataType = this.getControl("datatype");
        List<ComboItem> data = new ArrayList<>(16);
        if (HRStringUtils.isEmpty(newValue)) {
            data.addAll(dataTypeList);
            dataType.setComboItems(data);
            return;
        }
        if (ShowDimenEnum.SUMBYTIME.getCode().equals(newValue)) {
            // 如果是按时长统计，则数据类型只能选择时长
            getModel().setValue("valtakmethod", "1");
            // Index 1 is the duration item ("1"); index 0 is the count item ("0").
            data.add(dataTypeList.get(1));
            if(type == 1){
                getModel().setValue("datatype", "1");
            }

        } else if (ShowDimenEnum.SUMBYFREQUENCY.getCode().equals(newValue)) {
            // 如果是按次数统计，数据类型只能选择次数
            getModel().setValue("valtakmethod", "1");
            data.add(dataTypeList.get(0));
            if(type == 1){
                getModel().setValue("datatype", "0");
            }
        } else if (ShowDimenEnum.SUMBYNUMBEROFPEOPLE.getCode().equals(newValue)) {
            // 如果是按绑定考勤项目人数统计，数据类型能选择两种类型
            getModel().setValue("valtakmethod", "1");
            data.addAll(dataTypeList);
            if(type == 1){
                getModel().setValue("datatype", "1");
            }

        } else {
            // 其他统计维度，取值方式设为2
            getModel().setValue("valtakmethod", "2");
        }
        dataType.setComboItems(data);
    }

    /**
     * All five controls are hidden first, then shown by method: "1" shows the attendance-item and
     * entity panels, "2" shows the team-home KPI, and any other value leaves all of them hidden.
     */
    private void setDataSourceVis() {
        Object valTakMethod = getModel().getDataEntity().get("valtakmethod");
        this.getView().setVisible(Boolean.FALSE, new String[]{"attitemflex", "entityflex", "extypeflex", "plugflex", "teamhomekpi"});
        if ("1".equals(valTakMethod)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"attitemflex", "entityflex"});
        } else if ("2".equals(valTakMethod)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"teamhomekpi"});
        }
        if (isDailyConfig()) {
            BasedataEdit basedataEdit = this.getView().getControl("teamhomekpi");
            // The KPI is required only on the daily configuration and only under method "2".
            basedataEdit.setMustInput("2".equals(valTakMethod));
        }
        // Data type, unit and treatment method are required only under method "1".
        attFlexMustInput("1".equals(valTakMethod));
    }

    private void attFlexMustInput(boolean flag) {
        ComboEdit dataTypeEdit = this.getView().getControl("datatype");
        dataTypeEdit.setMustInput(flag);
        ComboEdit unitEdit = this.getView().getControl("unit");
        unitEdit.setMustInput(flag);
        ComboEdit treEdit = this.getView().getControl("treatmentmeth");
        treEdit.setMustInput(flag);
    }

    /**
     * 是否是每日数据配置表
     */
    private boolean isDailyConfig() {
        return "wtp_dailystasource".equals(this.getView().getEntityId());
    }
}
