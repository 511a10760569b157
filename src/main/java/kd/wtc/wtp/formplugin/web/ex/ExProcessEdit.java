/*
 * Form plugin for the exception-process edit page that checks entry rows before save-type
 * operations and narrows the F7 pickers for the multi-value fields exattribute and attitem. Save,
 * submit, submitandaudit, confirmchange and confirmchangenoaudit walk every row of entryentity,
 * requiring values that match each row's configure code and passing the date bsed to
 * ExCommonViewService for rows that use attitem. The F7 listener registered in registerListener
 * hides values already chosen in any row. For attitem it also applies the shared date check and an
 * attendance-item type filter.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;

public class ExProcessEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both controls must exist on the form, since the casts and listener registration below
        // fail on a missing key; the same listener serves both, and beforeF7Select tells them
        // apart by field name.
        BasedataEdit attribute = (BasedataEdit) getView().getControl("exattribute");
        BasedataEdit item = (BasedataEdit)getView().getControl("attitem");
        attribute.addBeforeF7SelectListener(this);
        item.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // save and submit are compared case-sensitively, the other three keys ignoring case.
        if ("save".equals(operateKey) || "submit".equals(operateKey) || HRStringUtils.equalsIgnoreCase(operateKey,"submitandaudit")
                || HRStringUtils.equalsIgnoreCase(operateKey,"confirmchange") || HRStringUtils.equalsIgnoreCase(operateKey,"confirmchangenoaudit")) {
            Date beSd = getModel().getDataEntity().getDate("bsed");
            DynamicObjectCollection collection = getModel().getEntryEntity("entryentity");

            // The loop does not stop at the first bad row, so several notifications can appear,
            // and any single failure cancels the whole operation.
            for (DynamicObject dynamicObject : collection) {
                DynamicObjectCollection attribute = (DynamicObjectCollection) dynamicObject.get("exattribute");
                String configure = dynamicObject.getString("configure");
                //属性
                if (HRStringUtils.equals(configure, "1") && attribute.isEmpty()) {
                    getView().showErrorNotification(ExKDStringHelper.configTypeError());
                    args.setCancel(true);
                }
                DynamicObjectCollection attItem = (DynamicObjectCollection) dynamicObject.get("attitem");
                //考勤项目
                if (HRStringUtils.equals(configure, "2") && attItem.isEmpty()) {
                    getView().showErrorNotification(ExKDStringHelper.configTypeOfAttError());
                    args.setCancel(true);
                }

                // Only rows with configure "2" and a non-empty attitem are checked against the
                // bsed date; a false result cancels without a message from this method.
                if (HRStringUtils.equals(configure, "2") && ! attItem.isEmpty()) {
                    boolean validate = ExCommonViewService.validateBeSdBeforeSave(getView(), beSd, attItem, 2);
                    if (! validate) {
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey,"exattribute") || StringUtils.equals(fieldKey,"attitem")) {
            DynamicObjectCollection dynamicObjects = getModel().getEntryEntity("entryentity");
            // The size is only an initial capacity: each row can add several ids.
            List<Long> ids = new ArrayList<>(dynamicObjects.size());
            for (DynamicObject entity : dynamicObjects) {
                // Only the column for the field being opened is read, so exattribute choices never
                // hide attitem values and the reverse.
                String key = StringUtils.equals(fieldKey, "exattribute") ? "exattribute" : "attitem";
                DynamicObjectCollection excludeObj = (DynamicObjectCollection) entity.get(key);
                if (excludeObj.isEmpty()) {
                    continue;
                }
                for (DynamicObject obj : excludeObj) {
                    // Each selected value keeps its base-data record under fbasedataid; that
                    // record's primary key is excluded. The current row's own picks are included,
                    // so a value picked in one row cannot be picked again in any row.
                    ids.add((Long) obj.getDynamicObject("fbasedataid").getPkValue());
                }
            }
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // An empty list adds no filter, since "not in" with no ids has nothing to exclude.
            if (! ids.isEmpty()) {
                QFilter idsFilter = new QFilter("id", "not in", ids);
                showParameter.getListFilterParameter().getQFilters().add(idsFilter);
            }

            if (StringUtils.equals(fieldKey, "attitem")) {
                boolean checkResult = ExCommonViewService.checkBeSdBeforeF7Select(getView(), beforeF7SelectEvent);
                // A failed date check returns early, so the exclusion filter above stays in place
                // but the type filter below is not added.
                if (! checkResult) {
                    return;
                }
                // Limits the attitem picker to items whose data type is DUTATION, whose issave
                // filter is true and whose item type is DETAIL_ITEM or DETAIL_SUM_ITEM, all three
                // conditions ANDed.
                QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(AttItemFilterHelper.issaveQFilter(true))
                        .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        }
    }
}
