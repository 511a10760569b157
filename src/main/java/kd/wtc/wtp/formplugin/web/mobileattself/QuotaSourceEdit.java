/*
 * Form plugin for a quota source, whose entry grid lists attendance items limited to the header's
 * data type and unit and to the detail-sum or summary item types. Rows are added through a
 * WTCFormUtils multi-select list, opened by the "addentry" operation or by a click on the
 * "attitem" F7, and closedCallBack writes the result back. Changing the data type narrows the unit
 * drop-down and, like a unit change, empties the grid, because the filters from getAttItemFilters
 * read both values. The "attitemnumber" hyperlink opens the item's detail view.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;

/**
 * 额度来源
 */
public class QuotaSourceEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        ((BasedataEdit) getControl("attitem")).addBeforeF7SelectListener(this);
        ((EntryGrid) getControl("entryentity")).addHyperClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate) args.getSource()).getOperateKey();
        if ("addentry".equals(key)) {
            // Cancels the default add-row so that rows come only from the filtered list.
            args.setCancel(true);
            // Both filters from getAttItemFilters are passed, built from the header values at this
            // moment.
            WTCFormUtils.showAddEntryF7ListFiltered(this, "attitem", this.getAttItemFilters());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if ("attitem".equals(key)) {
            // A click opens the same filtered list as the add operation. A typed lookup instead
            // gets the filters added to its dropdown search, along with exclusion of items already
            // in the grid.
            if ("click".equals(event.getSourceMethod())) {
                event.setCancel(true);
                WTCFormUtils.showAddEntryF7ListFiltered(this, key, this.getAttItemFilters());
            } else if ("getLookUpList".equals(event.getSourceMethod())) {
                QFilter notInChosenIdsFilter = new QFilter("id", "not in", WTCFormUtils.getChosenIds(this.getView(), key));
                event.addCustomQFilter(notInChosenIdsFilter);
                // Index 0, the datatype and unit filter, and index 1, the item type filter, are
                // both applied to the typed lookup.
                event.addCustomQFilter(this.getAttItemFilters().get(0));
                event.addCustomQFilter(this.getAttItemFilters().get(1));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if ("datatype".equals(key)) {
            // 数据类型值改变事件
            String newValue = (String) WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                .map(ChangeData::getNewValue).orElse("");
            ComboEdit unit = this.getControl("unit");
            List<ComboItem> comboItems = null;
            // newValue is "" when the change set is empty. Copies are built from the property's
            // full item list rather than the control's current one, so every switch between "0"
            // and "1" starts from all units.
            if ("0".equals(newValue)) {
                // 仅保留TIME单位
                comboItems = ((ComboProp) unit.getProperty()).getComboItems().stream()
                    .filter(item -> AttitemUnitEnum.TIME.getUnit().equals(item.getValue()))
                    .map(item -> new ComboItem(item.getName(), item.getValue()))
                    .collect(Collectors.toList());
            } else if ("1".equals(newValue)) {
                // 去掉TIME单位
                comboItems = ((ComboProp) unit.getProperty()).getComboItems().stream()
                    .filter(item -> !AttitemUnitEnum.TIME.getUnit().equals(item.getValue()))
                    .map(item -> new ComboItem(item.getName(), item.getValue()))
                    .collect(Collectors.toList());
            }
            // Replaces the list shown in the unit drop-down.
            unit.setComboItems(comboItems);
            // Rows picked under the old data type no longer match filter index 0, so they are
            // dropped and the grid is redrawn.
            this.getView().getModel().deleteEntryData("entryentity");
            this.getView().updateView("entryentity");
        } else if ("unit".equals(key)) {
            // 数据单位值改变事件
            this.getView().getModel().deleteEntryData("entryentity");
            // Redraws the grid after dropping rows matched to the old unit, since filter index 0
            // also matches on unit.
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Writes the items picked in the list, opened by the add operation or the F7 click, into
        // the "attitem" rows.
        WTCFormUtils.addEntryClosedCallBack(this.getView(), "attitem", event);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Only the item number column opens a detail view, and a row without an item does nothing.
        if ("attitemnumber".equals(event.getFieldName())) {
            DynamicObject attItem = (DynamicObject) this.getModel().getValue("attitem", event.getRowIndex());
            if (null != attItem) {
                WTCFormUtils.showDetailView(this.getView(), "wtbd_attitem", attItem.getPkValue());
            }
        }
    }

    private List<QFilter> getAttItemFilters() {
        // The values are read from the model at each call, so the filters follow the latest header
        // edits.
        QFilter filter = new QFilter("datatype", "=", this.getModel().getValue("datatype"))
                .and("unit", "=", this.getModel().getValue("unit"));
        // Item type must be the detail-sum or the summary type. The two filters are kept as
        // separate list entries so that callers can apply them one by one.
        QFilter filter2 = new QFilter("itemtype", "=", AttItemItemType.DETAIL_SUM_ITEM.type)
                .or("itemtype", "=", AttItemItemType.SUMMARY_ITEM.type);
        return Lists.newArrayList(filter, filter2);
    }
}
