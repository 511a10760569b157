/*
 * Form plugin whose entry grid lists quota sources and shows, for each row, the names of the
 * attendance items that source holds. Rows are added through a filtered multi-select list from
 * WTCFormUtils, opened both by the "addentry" operation and by a click on the "quotasource" F7.
 * The list result returns in closedCallBack, which refreshes the names and flags the new rows with
 * adjustment. The "display" and "adjustment" columns are visible only when the workspace value is
 * "A", and changing the workspace clears the grid.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

public class QuotaConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Names are filled before binding so that loaded rows show them without a change event.
        // Passing false keeps the saved rows while still setting column visibility.
        setAttItemName();
        setEntryVisible(false);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        ((BasedataEdit) getControl("quotasource")).addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate) args.getSource()).getOperateKey();
        if ("addentry".equals(key)) {
            // Cancels the default add-row and opens the multi-select list instead, with no extra
            // filter.
            args.setCancel(true);
            WTCFormUtils.showAddEntryF7ListFiltered(this, "quotasource", null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if ("quotasource".equals(key)) {
            // A click on the F7 button is redirected to the same list as the add operation. A
            // typed lookup (getLookUpList) keeps the normal dropdown but excludes sources already
            // chosen in the grid.
            if ("click".equals(event.getSourceMethod())) {
                event.setCancel(true);
                WTCFormUtils.showAddEntryF7ListFiltered(this, key, null);
            } else if ("getLookUpList".equals(event.getSourceMethod())) {
                QFilter notInChosenIdsFilter = new QFilter("id", "not in", WTCFormUtils.getChosenIds(this.getView(), key));
                event.addCustomQFilter(notInChosenIdsFilter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if ("quotasource".equals(key)) {
            // Only the first change is read; its row index tells which row's name cell to update.
            ChangeData changeData = args.getChangeSet()[0];
            DynamicObject quotaSource = (DynamicObject) changeData.getNewValue();
            int rowIndex = changeData.getRowIndex();
            if (null == quotaSource) {
                this.getModel().setValue("attitemname", null, rowIndex);
            } else {
                // Joins the names of the items in the source's own entries with ";" and skips
                // entries without an item; for example, items "A", an empty entry and "B" give
                // "A;B".
                String attItemNames = quotaSource.getDynamicObjectCollection("entryentity").stream()
                        .map(entry -> entry.getDynamicObject("attitem"))
                        .filter(Objects::nonNull)
                        .map(attItem -> attItem.getString("name"))
                        .collect(Collectors.joining(";"));
                this.getModel().setValue("attitemname", attItemNames, rowIndex);
            }
        } else if ("workspace".equals(key)) {
            // Passing true clears all rows before visibility is set, so rows made under the
            // previous workspace do not remain.
            this.setEntryVisible(true);
        }
    }

    private void setEntryVisible(boolean delEntry) {
        if (delEntry) {
            this.getModel().deleteEntryData("entryentity");
        }
        String workSpace = this.getModel().getDataEntity().getString("workspace");
        // Any workspace other than "A", including an empty one, hides both columns.
        if (HRStringUtils.equals(workSpace, "A")) {
            this.getView().setVisible(true, "display", "adjustment");
        } else {
            this.getView().setVisible(false, "display", "adjustment");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Captured before addEntryClosedCallBack adds rows, so the loop below can tell new rows
        // from existing ones by source id.
        List<Long> oldIds = WTCFormUtils.getChosenIds(this.getModel(), "entryentity", "quotasource");
        WTCFormUtils.addEntryClosedCallBack(this.getView(), "quotasource", event);
        if ("addentry".equals(event.getActionId())) {
            // Recomputes the names for every row, which covers the rows just added by the
            // callback.
            this.setAttItemName();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isNotEmpty(entryEntity)) {
                // A new row whose source id was already among the old ids is not flagged.
                for (int i = 0; i < entryEntity.size(); i++) {
                    // Sets adjustment to true only on the rows filled by this add.
                    if (!oldIds.contains(entryEntity.get(i).getLong("quotasource.id"))) {
                        this.getModel().setValue("adjustment", Boolean.TRUE, i);
                    }
                }
            }
        }
    }

    private void setAttItemName(){
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // An empty grid needs no names.
        if(CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject quotaSource = entryEntity.get(i).getDynamicObject("quotasource");
            // Rows without a source keep their current name value.
            if (quotaSource != null) {
                String attItemNames = quotaSource.getDynamicObjectCollection("entryentity").stream()
                        .map(entry -> entry.getDynamicObject("attitem"))
                        .filter(Objects::nonNull)
                        .map(attItem -> attItem.getString("name"))
                        .collect(Collectors.joining(";"));
                this.getModel().setValue("attitemname", attItemNames, i);
            }
        }
    }

}
