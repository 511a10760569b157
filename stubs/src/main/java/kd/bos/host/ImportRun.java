// Part of the host stand-in: plays the HR platform's import host for the import plug-ins of a list. It
// hands them, in order, the import context, the start page, the template header and its check, the base
// data that the rows may refer to (by number), the rows, the data objects built from them, and the
// operation; then saves what is left. What each step leaves is recorded.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeTemplateValidateEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public final class ImportRun {
    private ImportRun() {
    }

    /** Imports the rows into the entity with the operation; returns the data objects saved. */
    public static List<DynamicObject> run(FormView view, String entity, String opKey, JSONArray rows) {
        List<HRImportPlugin> plugins = new ArrayList<>();
        for (IFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof HRImportPlugin) {
                plugins.add((HRImportPlugin) plugin);
            }
        }
        String formId = view.getFormShowParameter().getFormId();
        AfterInitContextArgs context = new AfterInitContextArgs();
        AfterLoadStartPageEventArgs startPage = new AfterLoadStartPageEventArgs();
        startPage.setEnableSelectModelView(true);
        startPage.setEnableSelectModelItem(true);
        List<String> fields = new ArrayList<>(rows.getJSONObject(0).keySet());
        List<ExportHeaderWriterFormat> headers = new ArrayList<>(Collections.singletonList(
                new ExportHeaderWriterFormat(entity, fields, 0)));
        BeforeTemplateValidateEventArgs templateCheck = new BeforeTemplateValidateEventArgs();
        for (HRImportPlugin plugin : plugins) {
            plugin.afterInitContext(context);
            plugin.afterLoadStartPage(startPage);
            plugin.beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(headers));
            plugin.beforeTemplateValidate(templateCheck);
        }
        Host.log(formId, "import context: callop " + context.getCallopStandExpense() + ", sequence in store "
                + context.isEnableSequenceInstore() + ", validate batch " + context.getCusValidateBatchSize()
                + ", queue " + context.getCusQueueSize() + "; template view " + startPage.isEnableSelectModelView()
                + ", template items " + startPage.isEnableSelectModelItem());
        Host.log(formId, "import template: " + headers + " " + headers.get(0).getProperties().keySet()
                + (templateCheck.getIgnoreValidateMap() == null ? "" : ", not checked " + templateCheck.getIgnoreValidateMap()));

        FormMeta meta = FormMeta.of(entity);
        List<ImportBillData> bills = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            bills.add(new ImportBillData(entity, opKey, rows.getJSONObject(i)));
        }
        Map<String, List<DynamicObject>> refs = new LinkedHashMap<>();
        for (String field : fields) {
            String refEntity = meta.getRefEntity(field);
            if (refEntity != null) {
                AfterQueryRefBdEventArgs args = new AfterQueryRefBdEventArgs();
                args.setDatas(MemoryStore.query(refEntity, Collections.emptyList(), "id"));
                for (HRImportPlugin plugin : plugins) {
                    plugin.afterQueryRefBd(args);
                }
                refs.put(field, args.getDatas());
                Host.log(formId, "import " + field + " may refer to " + Host.text(args.getDatas()));
            }
        }
        BeforeValidateEventArgs validate = new BeforeValidateEventArgs(bills);
        for (HRImportPlugin plugin : plugins) {
            plugin.beforeValidate(validate);
        }
        Host.log(formId, "import rows: " + bills);

        List<DynamicObject> dys = new ArrayList<>();
        for (ImportBillData bill : bills) {
            DynamicObject dy = new DynamicObject(new DynamicObjectType(entity));
            String error = null;
            for (Map.Entry<String, Object> e : bill.getData().entrySet()) {
                if (refs.containsKey(e.getKey())) {
                    String number = ((JSONObject) e.getValue()).getString("number");
                    DynamicObject ref = refs.get(e.getKey()).stream().filter(r -> number.equals(r.getString("number")))
                            .findFirst().orElse(null);
                    error = ref == null ? e.getKey() + " " + number + " not found" : error;
                    dy.set(e.getKey(), ref);
                } else {
                    dy.set(e.getKey(), MemoryStore.fromJsonScalar(e.getValue()));
                }
            }
            if (error != null) {
                Host.log(formId, "import row refused: " + error);
            } else {
                dys.add(dy);
            }
        }
        List<DynamicObject[]> listDys = new ArrayList<>(Collections.singletonList(dys.toArray(new DynamicObject[0])));
        AfterLoadEntityEventArgs loaded = new AfterLoadEntityEventArgs(listDys);
        Map<String, String> ops = new LinkedHashMap<>();
        ops.put(entity, opKey);
        for (HRImportPlugin plugin : plugins) {
            plugin.afterLoadEntity(loaded);
        }
        List<DynamicObject> toSave = new ArrayList<>();
        for (DynamicObject[] array : listDys) {
            toSave.addAll(Arrays.asList(array));
        }
        Host.log(formId, "import entities loaded: " + listDys.size() + " array(s), " + toSave.size() + " object(s)");
        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs(ops, toSave);
        for (HRImportPlugin plugin : plugins) {
            plugin.beforeCallOperation(call);
        }
        for (Map.Entry<String, kd.bos.dataentity.OperateOption> option : call.getOperateOptions().entrySet()) {
            if (!option.getValue().getVariables().isEmpty()) {
                Host.log(formId, "import operation option " + option.getKey() + " " + option.getValue().getVariables());
            }
        }
        // Unlike the platform, which runs the operation named by opKey with its options, this stub
        // runs no operation: it copies each object's properties into a new object of the form's
        // entity and saves it straight to the in-memory store, so none of the operation's own
        // checks apply.
        List<DynamicObject> saved = new ArrayList<>();
        for (DynamicObject dy : toSave) {
            DynamicObject stored = new DynamicObject(new DynamicObjectType(meta.getEntity()));
            for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : dy.getDataEntityType().getProperties()) {
                stored.set(p.getName(), dy.get(p.getName()));
            }
            MemoryStore.save(stored);
            saved.add(stored);
        }
        Host.log(formId, "import operation " + ops + " saved " + saved.size() + " of " + rows.size() + ": " + saved);
        return saved;
    }
}
