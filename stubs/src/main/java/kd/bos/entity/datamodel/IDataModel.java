// Stand-in for the host platform's data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel extends IEntryOperate {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    boolean getDataChanged();

    /** A text naming what changed, for the person asked whether to leave. */
    String getChangeDesc();

    void setDataChanged(boolean changed);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryRow(String entryKey, int row);

    boolean deleteEntryRows(String entryKey, int[] rows);

    int createNewEntryRow(String entryKey, int row, Object rowData);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    void updateEntryCache(DynamicObjectCollection rows);

    void deleteEntryData(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values);

    void moveEntryRowUp(String entryKey, int row);

    void moveEntryRowDown(String entryKey, int row);

    /** Takes values written straight into the data object as the model's own. */
    void updateCache();

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    /** The entity type of the form's data, with its fields. */
    kd.bos.entity.MainEntityType getDataEntityType();

    /** The property of that name: a field of the form or of its data; null when it has neither. */
    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String key);

    void beginInit();

    void endInit();

}
