// The host example's part for the platform's other hosts of a plug-in: an OpenAPI query, an export and an
// import, each run on what the script gives, printing what the host would return or store.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

final class OtherHosts {
    private OtherHosts() {
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }

    /**
     * {"openapi": class, "entity": e, "filter": [property, cp, value], "data": {...}}: the query request's
     * filter goes through the plug-in, then the entity's rows that pass it are returned (or the error).
     */
    static void openApiQuery(JSONObject a) {
        ApiQueryPlugin plugin = (ApiQueryPlugin) create(a.getString("openapi"));
        JSONArray f = a.getJSONArray("filter");
        QFilter filter = f == null ? null : new QFilter(f.getString(0), f.getString(1), MemoryStore.fromJsonScalar(f.get(2)));
        Map<String, Object> reqData = new HashMap<>();
        if (a.containsKey("data")) {
            reqData.put("data", a.getJSONObject("data").toJSONString());
        }
        try {
            QFilter result = plugin.getFilter(filter, reqData);
            Host.log("openapi", "filter " + result);
            for (Object row : MemoryStore.query(a.getString("entity"),
                    result == null ? Collections.emptyList() : Collections.singletonList(result), "id")) {
                Host.log("openapi", "row " + row);
            }
        } catch (KDBizException e) {
            Host.log("openapi", "error " + e.getErrorCode().getCode() + ": " + e.getMessage());
        }
    }

    /** {"exportPlugin": class, "rows": [[{"key": field, "val": v}, ...], ...]}: the rows as they are written. */
    static void export(JSONObject a) {
        HRExportPlugin plugin = (HRExportPlugin) create(a.getString("exportPlugin"));
        List<Map<Integer, Map<String, Object>>> rows = new ArrayList<>();
        for (Object r : a.getJSONArray("rows")) {
            Map<Integer, Map<String, Object>> row = new LinkedHashMap<>();
            for (Object cell : (JSONArray) r) {
                row.put(row.size(), new LinkedHashMap<>((JSONObject) cell));
            }
            rows.add(row);
        }
        plugin.beforeWriteData(new BeforeWriteDataEventArgs(rows));
        for (Map<Integer, Map<String, Object>> row : rows) {
            Host.log("export", "write " + row.values());
        }
    }

    /** {"batchImport": class, "form": billFormId, "rows": [{...}, ...]}: the rows imported as bills of the form. */
    static void importRows(JSONObject a) {
        BatchImportPlugin plugin = (BatchImportPlugin) create(a.getString("batchImport"));
        List<ImportBillData> rows = new ArrayList<>();
        JSONArray given = a.getJSONArray("rows");
        for (int i = 0; i < given.size(); i++) {
            rows.add(new ImportBillData(given.getJSONObject(i), i + 1));
        }
        Host.log("import", "locked " + plugin.getDefaultLockUIs());
        ImportLogger logger = plugin.importRows(a.getString("form"), rows);
        for (Map.Entry<Integer, List<ImportLogger.ImportLog>> e : logger.getLogCache().entrySet()) {
            Host.log("import", "row " + e.getKey() + " refused: " + e.getValue());
        }
        for (ImportBillData row : rows) {
            Host.log("import", "row " + row.getStartRowIndex() + " given: " + row.getData().toJSONString());
        }
        for (Object saved : MemoryStore.query(a.getString("form"), Collections.emptyList(), "id")) {
            Host.log("import", "stored " + saved);
        }
    }
}
