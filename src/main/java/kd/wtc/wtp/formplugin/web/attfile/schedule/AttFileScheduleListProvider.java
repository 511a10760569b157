/*
 * Supplies list rows for an attendance file timeline and adds display-only columns on top of the
 * standard list data. On each fetched page, every row gets an isshowline flag that is true except
 * on the last row. When the file is discarded and filestatus is a listed field, every row's
 * filestatus is forced to -1.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;

/**
 * <p>
 * 类名称: AttFileScheduleListProvider
 * </p>
 * 类描述:   考勤档案时间轴列表数据提供者,如果需要在原始数据中多加入一列字段，需要继承本类，然后重写getData()
 */
public class AttFileScheduleListProvider extends ListDataProvider {

    /**
     * 考勤档案是否已废弃的标识
     */
    private boolean attFileIsDiscard;

    /**
     * This constructor leaves attFileIsDiscard false, so filestatus is never overridden.
     */
    AttFileScheduleListProvider() {
    }

    AttFileScheduleListProvider(boolean attFileIsDiscard) {
        super();
        this.attFileIsDiscard = attFileIsDiscard;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rowDys = super.getData(start, limit);
        if (rowDys != null && !rowDys.isEmpty()) {
            // The property is added to the entity type through the first row, with a default of
            // true. Only the last row of the page is then set to false, so a one-row page shows no
            // line.
            rowDys.get(0).getDataEntityType().getProperties().add(new DynamicSimpleProperty("isshowline", Boolean.class, Boolean.TRUE));
            rowDys.get(rowDys.size()-1).set("isshowline",false);
        }
        List<String> list = getListFields().stream().map(ListField::getListFieldKey).collect(Collectors.toList());
        // Both conditions are needed: filestatus must be a listed field and the file must be
        // discarded. A null or empty page skips this step.
        if (list.contains("filestatus") && attFileIsDiscard && rowDys != null && !rowDys.isEmpty()) {
            rowDys.get(0).getDataEntityType().getProperties().add(new DynamicSimpleProperty("filestatus", String.class, "0"));
            rowDys.forEach(rowDy -> rowDy.set("filestatus", "-1"));
        }

        return rowDys;

    }
}
