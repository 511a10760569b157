package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 计算组（公式设置）的项目：计算元素（wtp_formulacalelement，按上级类别成树）与考勤项目（wtbd_attitem）。
 */
public final class FormulaSetService {

    private static final FormulaSetService INSTANCE = new FormulaSetService();

    private FormulaSetService() {
    }

    public static FormulaSetService getInstance() {
        return INSTANCE;
    }

    /**
     * The item tree of a formula: the calculation elements of the enable status, each under its parent
     * category, and the attendance items in force on the formula's effective date under "attitem".
     */
    public Optional<List<TreeNodeItem>> getCalItemList(String enable, DynamicObject formula) {
        List<TreeNodeItem> items = new ArrayList<>();
        for (DynamicObject element : new HRBaseServiceHelper("wtp_formulacalelement")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("enable", "=", enable)})) {
            DynamicObject parent = element.getDynamicObject("parent");
            items.add(new TreeNodeItem(element.getString("id"), parent == null ? null : parent.getString("id"),
                    element.getString("name")));
        }
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("enable", "=", enable)));
        if (formula.getDate("bsed") != null) {
            filters.add(new QFilter("firstbsed", "<=", formula.getDate("bsed")));
        }
        for (DynamicObject item : getAttItemDyList(null, filters.toArray(new QFilter[0]))) {
            items.add(new TreeNodeItem(item.getString("id"), "attitem", item.getString("name")));
        }
        return items.isEmpty() ? Optional.empty() : Optional.of(items);
    }

    /** The item tree built again for the formula. */
    public List<TreeNodeItem> initItemTree(String enable, DynamicObject formula) {
        return getCalItemList(enable, formula).orElse(new ArrayList<>());
    }

    /** The attendance items of the enable status that a formula may write its result to. */
    public Optional<List<ResultItem>> getSlResultItemList(String enable) {
        List<ResultItem> items = new ArrayList<>();
        for (DynamicObject item : getAttItemDyList(null, new QFilter[]{new QFilter("enable", "=", enable)})) {
            items.add(new ResultItem(item.getString("id"), item.getString("number"), item.getString("name")));
        }
        return items.isEmpty() ? Optional.empty() : Optional.of(items);
    }

    /** The attendance items that pass the filters, whole rows when no properties are selected. */
    public DynamicObjectCollection getAttItemDyList(String selectProperties, QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] rows = selectProperties == null ? helper.loadDynamicObjectArray(filters)
                : helper.query(selectProperties, filters);
        return new DynamicObjectCollection(new DynamicObjectType("wtbd_attitem"), null, Arrays.asList(rows));
    }
}
