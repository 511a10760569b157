/*
 * Form plugin that keeps a list of attendance items in the entry grid "entryentity", limited to
 * the form's current data type and unit. Rows come either from the single "attitem" F7 or from the
 * "newentry" label, which opens a modal multi-select list whose result returns in closedCallBack;
 * both paths use the filter from getAttItemFilter. The unit drop-down is rebuilt from
 * comboItemList whenever the data type is bound or changed. A change of data type or unit empties
 * the grid, because the filter depends on both values.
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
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
import kd.wtc.wtp.business.mobile.MobileSchemaHelper;
import kd.wtc.wtp.utils.PerSumCommUtils;

public class PerSumSourceEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Unit choices in a fixed order. renderUnitPullDown picks by position, so "time" must stay the
     * last entry: it is the only unit offered for data type "0" and the one dropped for every
     * other type.
     */
    private final List<ComboItem> comboItemList = Stream.of(
            new ComboItem(new LocaleString(ResManager.loadKDString("天", "PerSumSourceEdit_0", "wtc-wtp-formplugin", new Object[0])), "day"),
            new ComboItem(new LocaleString(ResManager.loadKDString("小时", "PerSumSourceEdit_1", "wtc-wtp-formplugin", new Object[0])), "hour"),
            new ComboItem(new LocaleString(ResManager.loadKDString("分钟", "PerSumSourceEdit_2", "wtc-wtp-formplugin", new Object[0])), "minute"),
            new ComboItem(new LocaleString(ResManager.loadKDString("秒", "PerSumSourceEdit_3", "wtc-wtp-formplugin", new Object[0])), "second"),
            new ComboItem(new LocaleString(ResManager.loadKDString("次", "PerSumSourceEdit_4", "wtc-wtp-formplugin", new Object[0])), "time")).collect(Collectors.toList());

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 考勤项目字段
        BasedataEdit fieldEdit = this.getView().getControl("attitem");
        // Lets beforeF7Select narrow the single-item F7 with the same filter the multi-select list
        // uses.
        fieldEdit.addBeforeF7SelectListener(this);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Hyperlink cells in the grid are routed to hyperLinkClick.
        entryGrid.addHyperClickListener(this);
        Label label = this.getView().getControl("newentry");
        // Clicks on the label reach click, which opens the multi-select list.
        label.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Type 0 keeps the stored unit on load; only a user change of data type clears it.
        String dataType = (String) this.getModel().getValue("datatype");
        // 根据数据类型过滤单位下拉框
        renderUnitPullDown(dataType, 0);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // Other clickable controls get only the base class handling.
        if ("newentry".equals(key)) {
            showAttItemList();
        }
    }

    private void showAttItemList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setHasRight(true);
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId("wtbd_attitem");
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        StyleCss style = new StyleCss();
        style.setWidth("960");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        listShowParameter.setCustomParam("multiType", Boolean.TRUE);
        // 考勤项过滤，支持多选
        QFilter qFilter = this.getAttItemFilter();
        // getAttItemFilter returns null only when the entry collection itself is null, and then
        // the list opens unfiltered.
        if (qFilter != null) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        // "addattitem" is the action id that closedCallBack checks before handling the returned
        // selection.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "addattitem"));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        // Callbacks from other child forms are left to the base class.
        if (closedCallBackEvent.getActionId().equals("addattitem")) {
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // The selected rows are passed to PerSumCommUtils.duplicateParamToList together with
            // the model and the field and entry keys; that call is where the grid receives the
            // chosen items.
            PerSumCommUtils.duplicateParamToList(returnData, dataModel, "attitem", "entryentity");

            // 首行为空行时删除该空行
            DynamicObjectCollection dynObjColl = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            // If the grid held only its initial blank row, the chosen items come after it. The row
            // at index 0 then still has no item and is removed, while a first row that has an item
            // is kept.
            if (dynObjColl.size() > 0) {
                if (dynObjColl.get(0).getDynamicObject("attitem") == null) {
                    this.getModel().deleteEntryRow("entryentity", 0);
                }
            }
            // Refreshes the grid so that rows changed through the model appear on the client.
            this.getView().updateView("entryentity");
        }
    }

    public void hyperLinkClick(HyperLinkClickEvent event) {
        this.openAttItemDetails(event);
    }

    /**
     * 考勤项目过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The cast assumes the F7 for "attitem" is opened with a list show parameter.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        QFilter qFilter = getAttItemFilter();
        if (qFilter == null) {
            return;
        }
        // setFilter replaces any filter the list parameter already carried.
        formShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * 过滤已使用考勤项，过滤类型
     */
    private QFilter getAttItemFilter() {
        // The entity id decides which second item type is allowed below.
        String entityId = this.getView().getEntityId();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (null == entryEntity) {
            return null;
        }
        // Ids that PerSumCommUtils.filterParamToList collects from the rows' "attitem" values are
        // excluded, so an item already in the grid is not offered again.
        List<Long> attItemParam = PerSumCommUtils.filterParamToList(entryEntity, "attitem");
        QFilter qFilter = new QFilter("id", "not in", attItemParam);
        // Type "2" is allowed on every form. For example, on "wtp_persumsource" the result is
        // itemtype in ("2", "3"), and on any other entity it is itemtype in ("2", "1").
        List<String> itemTypeValue = new ArrayList<>(2);
        itemTypeValue.add("2");
        if ("wtp_persumsource".equals(entityId)) {
            itemTypeValue.add("3");
        } else {
            itemTypeValue.add("1");
        }
        qFilter.and(new QFilter("itemtype", "in", itemTypeValue));
        // Data type and unit are read from the data entity at call time, so the filter follows the
        // latest header edits.
        Object dataType = this.getView().getModel().getDataEntity().get("datatype");
        Object unit = this.getView().getModel().getDataEntity().get("unit");
        qFilter.and(new QFilter("datatype", "=", dataType));
        qFilter.and(new QFilter("unit", "=", unit));
        return qFilter;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        // An event with no change set is ignored.
        if (ArrayUtils.isEmpty(args.getChangeSet())) {
            return;
        }

        if (StringUtils.equals("datatype", fieldName)) {
            // Type 1 makes renderUnitPullDown clear the unit for types other than "0", so a unit
            // from the old list cannot stay selected.
            renderUnitPullDown((String) args.getChangeSet()[0].getNewValue(), 1);
            // Existing rows were picked under the old data type and unit filter, so they are
            // removed rather than left mismatched.
            this.getModel().deleteEntryData("entryentity");
        } else if (StringUtils.equals("unit", fieldName)) {
            this.getModel().deleteEntryData("entryentity");
        }
    }

    /**
     * 渲染单位下拉框，过滤单位内容
     */
    private void renderUnitPullDown(String newValue, int type) {
        ComboEdit comboEdit = this.getControl("unit");
        List<ComboItem> data = new ArrayList<>(16);
        // Without a data type, all five units are offered and the unit value is left untouched.
        if (HRStringUtils.isNotEmpty(newValue)) {
            if ("0".equals(newValue)) {
                // 仅保留“次”
                data.add(comboItemList.get(comboItemList.size() - 1));
                // For data type "0" the unit is forced to "time" both on load and on change,
                // because it is the only choice.
                this.getModel().setValue("unit", "time");
            } else {
                // 去掉“次”
                data.addAll(new ArrayList<>(comboItemList.subList(0, comboItemList.size() - 1)));
                // On load (type 0) the stored unit is kept. On a data type change (type 1) it is
                // cleared so the user picks from the shortened list; for example, switching from
                // "0" to "1" drops "time".
                if (type == 1) {
                    this.getModel().setValue("unit", null);
                }
            }
        } else {
            data.addAll(comboItemList);
        }
        // Replaces the list shown in the unit control; the model value is set separately above.
        comboEdit.setComboItems(data);
    }

    private void openAttItemDetails(HyperLinkClickEvent event) {
        EntryGrid entryGrid = (EntryGrid) event.getSource();
        // Rows are read from the grid's own data and indexed by the clicked row.
        DynamicObject[] attItemArr = entryGrid.getEntryData().getDataEntitys();
        int rowIndex = event.getRowIndex();
        // Stays 0 when the clicked row has no attendance item.
        long attItemId = 0L;
        if (attItemArr[rowIndex].getDynamicObject("attitem") != null) {
            attItemId = attItemArr[rowIndex].getDynamicObject("attitem").getLong("id");
        }
        // Builds a view-only bill page of the item, opened in a new main tab.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_attitem");
        showParameter.setPkId(attItemId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The method does not show the form itself; it hands the parameter, the view and the item
        // id to MobileSchemaHelper.cacheAttItemPageId.
        MobileSchemaHelper.getInstance().cacheAttItemPageId(attItemId, showParameter, this.getView());
    }
}
