/*
 * Helps fill an entry grid from list selections. filterParamToList collects the ids already
 * referenced in a grid column. duplicateParamToList uses them to append only the newly picked ids
 * as rows, in one batch.
 */
package kd.wtc.wtp.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;

/**
 * 员工自助数据源、组合的分录工具
 */
public final class PerSumCommUtils {

    private PerSumCommUtils() {
    }

    /** 分录中已选的基础资料id */
    public static List<Long> filterParamToList(DynamicObjectCollection entryEntity, String fieldName) {
        // Sized to the row count, because at most one id is taken from each row.
        List<Long> ids = new ArrayList<>(entryEntity.size());
        for (DynamicObject row : entryEntity) {
            DynamicObject value = row.getDynamicObject(fieldName);
            // Rows whose field is empty add nothing, so the list may be shorter than the grid.
            if (value != null) {
                ids.add(value.getLong("id"));
            }
        }
        return ids;
    }

    /** 把选中的行追加到分录（已有的跳过），返回追加的行数 */
    public static int duplicateParamToList(ListSelectedRowCollection selectedRows, AbstractFormDataModel model,
                                           String fieldName, String entryName) {
        // This list grows as ids are accepted, so an id picked twice in one selection is also
        // added only once.
        List<Long> chosen = filterParamToList(model.getEntryEntity(entryName), fieldName);
        TableValueSetter setter = new TableValueSetter(fieldName);
        for (ListSelectedRow row : selectedRows) {
            // The primary key is read through toString and parsed, so a non-numeric key throws
            // NumberFormatException.
            Long id = Long.valueOf(row.getPrimaryKeyValue().toString());
            if (!chosen.contains(id)) {
                chosen.add(id);
                setter.addRow(id);
            }
        }
        // When nothing new was picked, the count is 0 and the model is left untouched. For
        // example, picking ids 1 and 2 when 1 is already present appends one row and returns 1.
        int size = setter.getRows().size();
        if (size > 0) {
            model.beginInit();
            model.batchCreateNewEntryRow(entryName, setter);
            model.endInit();
        }
        return size;
    }
}
