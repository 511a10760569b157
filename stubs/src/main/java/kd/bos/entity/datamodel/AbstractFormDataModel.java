// Stand-in for the host platform's data model: one data object per form; a change of value is handed
// to the form's plug-ins as propertyChanged.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;

public class AbstractFormDataModel implements IDataModel {
    private final FormMeta meta;
    private final List<IFormPlugin> listeners;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int initDepth;
    private final Map<String, Integer> currentRows = new HashMap<>();

    private BiConsumer<String, Integer> rowChanged;

    @Override
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String key) {
        DynamicObjectType type = getDataEntity().getDataEntityType();
        boolean known = meta.getControlKeys().contains(key) || type.getProperty(key) != null;
        return known ? new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(key, type) : null;
    }

    public AbstractFormDataModel(FormMeta meta, List<IFormPlugin> listeners) {
        this.meta = meta;
        this.listeners = listeners;
    }

    /** The view's part when a row of an entry changed: it sends the row to the client. */
    public void setRowChanged(BiConsumer<String, Integer> rowChanged) {
        this.rowChanged = rowChanged;
    }

    public FormMeta getMeta() {
        return meta;
    }

    /**
     * Host side: a new, empty data object with the form's defaults (a base data field's loaded by its id; an
     * entry field's go to each new row); a check box starts false; as on the platform, a form's creating org
     * is the request's org (the store's row, else an object with its id) and its creation time is now.
     */
    public void createNewData() {
        dataEntity = new DynamicObject(new DynamicObjectType(meta.getEntity()));
        for (Map.Entry<String, Object> e : meta.getDefaults().entrySet()) {
            if (meta.getEntryOf(e.getKey()) == null) {
                dataEntity.set(e.getKey(), meta.getRefEntity(e.getKey()) == null ? e.getValue() : convert(e.getKey(), e.getValue()));
            }
        }
        for (String key : meta.getControlKeys()) {
            if ("CheckBoxEdit".equals(meta.getControlType(key)) && meta.getEntryOf(key) == null
                    && !dataEntity.containsProperty(key)) {
                dataEntity.set(key, Boolean.FALSE);
            }
        }
        if (meta.getControlKeys().contains("createorg") && !dataEntity.containsProperty("createorg")) {
            long orgId = RequestContext.get().getOrgId();
            Object org = convert("createorg", orgId);
            dataEntity.set("createorg", org != null ? org
                    : new DynamicObject(new DynamicObjectType(meta.getRefEntity("createorg")), orgId));
        }
        if (meta.getControlKeys().contains("createtime") && !dataEntity.containsProperty("createtime")) {
            dataEntity.set("createtime", new java.util.Date());
        }
        fillMulBasedata(dataEntity, null);
        dataChanged = false;
    }

    /** Multi-select base data fields not yet set hold an empty collection, as the platform's do. */
    private void fillMulBasedata(DynamicObject obj, String entry) {
        for (String key : meta.getMulBasedataFields(entry)) {
            if (!(obj.get(key) instanceof DynamicObjectCollection)) {
                obj.set(key, new DynamicObjectCollection(new DynamicObjectType(key), obj));
            }
        }
    }

    private void fillMulBasedataOfEntries() {
        fillMulBasedata(dataEntity, null);
        for (String entry : meta.getEntries()) {
            for (DynamicObject row : dataEntity.getDynamicObjectCollection(entry)) {
                fillMulBasedata(row, entry);
            }
        }
    }

    /**
     * Host side: a new data object copied from the stored one with this id, its id cleared and the form's
     * defaults (such as its status) applied; false when there is none.
     */
    public boolean copy(Object pk) {
        if (!load(pk)) {
            return false;
        }
        dataEntity.setPkValue(0L);
        for (Map.Entry<String, Object> e : meta.getDefaults().entrySet()) {
            dataEntity.set(e.getKey(), e.getValue());
        }
        dataChanged = true;
        return true;
    }

    /** Host side: the stored data object with this id; false when there is none. */
    public boolean load(Object pk) {
        DynamicObject stored = MemoryStore.load(meta.getEntity(), pk);
        if (stored == null) {
            return false;
        }
        dataEntity = stored;
        fillMulBasedataOfEntries();
        dataChanged = false;
        return true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    private DynamicObject target(String key, int row) {
        String entry = meta.getEntryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        if (target == null) {
            throw new IndexOutOfBoundsException("no row " + row + " in " + meta.getEntryOf(key));
        }
        Object newValue = convert(key, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (same(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        if (meta.getEntryOf(key) != null && rowChanged != null) {
            rowChanged.accept(meta.getEntryOf(key), row);
        }
        Host.log(meta.getFormId(), "value " + key + (meta.getEntryOf(key) == null ? "" : "[" + row + "]")
                + " = " + Host.text(newValue));
        if (initDepth == 0) {
            DynamicProperty property = new DynamicProperty(key, target.getDataEntityType());
            property.setDisplayName(new LocaleString(meta.getCaption(key)));
            PropertyChangedArgs args = new PropertyChangedArgs(property,
                    new ChangeData[]{new ChangeData(row, target, oldValue, newValue)});
            for (IFormPlugin plugin : listeners) {
                plugin.propertyChanged(args);
            }
        }
    }

    /**
     * A base data field takes the referred object, looked up by id in its entity's table; a multi-select
     * one takes rows holding the referred objects ("fbasedataid"), from ids, objects or such rows; a date
     * text (yyyy-MM-dd[ HH:mm:ss]) given to another field becomes a date; a base data object given as its
     * fields (a map, as pages send it) is taken by its id; a text field in several languages takes its
     * text (the user's language of a map) as an OrmLocaleValue; a check box set to null takes false.
     */
    private Object convert(String key, Object value) {
        if ("CheckBoxEdit".equals(meta.getControlType(key))) {
            return value == null ? Boolean.FALSE : (Object) Boolean.valueOf(String.valueOf(value));
        }
        if ("MuliLangTextEdit".equals(meta.getControlType(key)) && value != null && !(value instanceof OrmLocaleValue)) {
            Object text = value instanceof Map ? ((Map<?, ?>) value).get(RequestContext.get().getLang()) : value;
            return new OrmLocaleValue(text == null ? null : text.toString());
        }
        String ref = meta.getRefEntity(key);
        if ("MulBasedataEdit".equals(meta.getControlType(key))) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), null);
            Iterable<?> items = value == null ? java.util.Collections.emptyList() : value instanceof Object[]
                    ? Arrays.asList((Object[]) value) : value instanceof Iterable ? (Iterable<?>) value
                    : java.util.Collections.singletonList(value);
            for (Object item : items) {
                if (item instanceof DynamicObject && ((DynamicObject) item).get("fbasedataid") instanceof DynamicObject) {
                    item = ((DynamicObject) item).get("fbasedataid");
                }
                DynamicObject basedata = item instanceof DynamicObject ? (DynamicObject) item : MemoryStore.load(ref, item);
                if (basedata != null) {
                    DynamicObject row = rows.addNew();
                    row.set("fbasedataid", basedata);
                    row.set("fbasedataid_id", basedata.getPkValue());
                }
            }
            return rows;
        }
        if ("IntegerEdit".equals(meta.getControlType(key)) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (ref == null && value instanceof String) {
            return MemoryStore.parseDate((String) value);
        }
        if (ref == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        if ("".equals(value) || DynamicObject.toLong(value) == 0L) {
            return null;
        }
        return MemoryStore.load(ref, value);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return DynamicObject.toLong(a) == DynamicObject.toLong(b);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.equals(b);
    }

    @Override
    public String getChangeDesc() {
        return dataChanged ? "data changed" : "";
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    /** The rows' type knows the fields of the entry, multi-select base data ones by their kind. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        rows.getDynamicObjectType().declare(meta.getEntryFields(entryKey));
        for (String field : meta.getMulBasedataFields(entryKey)) {
            rows.getDynamicObjectType().registerProperty(new MulBasedataProp(field, rows.getDynamicObjectType()));
        }
        return rows;
    }

    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    /** A new row of the entry: its text fields ("TextEdit") hold "", its fields with defaults take them. */
    private void initRow(DynamicObject row, String entryKey) {
        for (String field : meta.getEntryFields(entryKey)) {
            if ("TextEdit".equals(meta.getControlType(field))) {
                row.set(field, "");
            }
        }
        for (Map.Entry<String, Object> e : meta.getDefaults().entrySet()) {
            if (entryKey.equals(meta.getEntryOf(e.getKey()))) {
                row.set(e.getKey(), e.getValue());
            }
        }
        fillMulBasedata(row, entryKey);
    }

    /** New rows get the next sequence numbers ("seq", from 1); the plug-ins hear afterAddRow. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            row.set("seq", (long) rows.size());
            initRow(row, entryKey);
            indexes[i] = rows.size() - 1;
            Host.log(meta.getFormId(), "row added " + entryKey + "[" + indexes[i] + "]");
        }
        dataChanged = true;
        if (initDepth == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProperty(entryKey));
            args.setInsertRow(indexes[0]);
            RowDataEntity[] added = new RowDataEntity[count];
            for (int i = 0; i < count; i++) {
                added[i] = new RowDataEntity(indexes[i], rows.get(indexes[i]));
            }
            args.setRowDataEntities(added);
            for (IFormPlugin plugin : listeners) {
                plugin.afterAddRow(args);
            }
        }
        return indexes;
    }

    /**
     * Inserts a new row (as batchCreateNewEntryRow makes it) at the index; the rows are numbered again and
     * the plug-ins hear afterAddRow.
     */
    @Override
    public int createNewEntryRow(String entryKey, int row, Object rowData) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject added = rows.addNew();
        initRow(added, entryKey);
        rows.remove(rows.size() - 1);
        rows.add(row, added);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", (long) i + 1);
        }
        dataChanged = true;
        Host.log(meta.getFormId(), "row added " + entryKey + "[" + row + "]");
        if (initDepth == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProperty(entryKey));
            args.setInsertRow(row);
            for (IFormPlugin plugin : listeners) {
                plugin.afterAddRow(args);
            }
        }
        return row;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    /** Takes the rows of the entry, as changed straight on the collection, as the model's own. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    private EntryProp entryProperty(String entryKey) {
        return new EntryProp(entryKey, dataEntity.getDataEntityType());
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    /** Host side: the plug-ins may cancel in beforeDeleteRow; the rows left are numbered again. */
    @Override
    public boolean deleteEntryRows(String entryKey, int[] rowIndexes) {
        if (initDepth == 0) {
            BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(entryProperty(entryKey), rowIndexes);
            for (IFormPlugin plugin : listeners) {
                plugin.beforeDeleteRow(args);
            }
            if (args.isCancel()) {
                Host.log(meta.getFormId(), "row delete cancelled " + entryKey);
                return false;
            }
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
            Host.log(meta.getFormId(), "row deleted " + entryKey + "[" + sorted[i] + "]");
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", (long) i + 1);
        }
        dataChanged = true;
        if (initDepth == 0) {
            AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs(entryProperty(entryKey), rowIndexes);
            for (IFormPlugin plugin : listeners) {
                plugin.afterDeleteRow(args);
            }
        }
        return true;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            dataChanged = true;
            Host.log(meta.getFormId(), "rows cleared " + entryKey);
        }
    }

    /** Appends one row a value array, setting its fields as the model does (references by id). */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] indexes = batchCreateNewEntryRow(entryKey, values.getRows().size());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int r = 0; r < indexes.length; r++) {
            Object[] valueRow = values.getRows().get(r);
            for (int i = 0; i < valueRow.length && i < values.getFields().size(); i++) {
                rows.get(indexes[r]).set(values.getFields().get(i), convert(values.getFields().get(i), valueRow[i]));
            }
        }
        return indexes;
    }

    /** The row changes places with the one above it. */
    @Override
    public void moveEntryRowUp(String entryKey, int row) {
        swapRows(entryKey, row - 1, row);
    }

    /** The row changes places with the one below it. */
    @Override
    public void moveEntryRowDown(String entryKey, int row) {
        swapRows(entryKey, row, row + 1);
    }

    private void swapRows(String entryKey, int upper, int lower) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (upper < 0 || lower >= rows.size()) {
            return;
        }
        DynamicObject moved = rows.remove(lower);
        rows.add(upper, moved);
        rows.get(upper).set("seq", (long) upper + 1);
        rows.get(lower).set("seq", (long) lower + 1);
        dataChanged = true;
        Host.log(meta.getFormId(), "row moved " + entryKey + "[" + lower + "] to [" + upper + "]");
    }

    @Override
    public void updateCache() {
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        // an empty entry has no focused row
        return getEntryRowCount(entryKey) == 0 ? -1 : currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return new kd.bos.entity.MainEntityType(meta);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
