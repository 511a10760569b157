// The host example: does the host's part for one run, and no more. It seeds the in-memory store, opens
// a form (or list) with its plug-ins, performs the actions given in order, and prints what the view
// shows after each. Usage: HostExample <script.json>; see README.md for the script's keys.
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.F7SelectedList;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class HostExample {
    private HostExample() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: HostExample <script.json>");
            System.exit(2);
        }
        File script = new File(args[0]);
        run(JSON.parseObject(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)),
                script.getAbsoluteFile().getParentFile());
    }

    /** Runs a script and prints what the view shows; returns the view opened. */
    public static FormView run(JSONObject script, File dir) throws IOException {
        Host.reset();
        Object seed = script.get("seed");
        if (seed instanceof String) {
            seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, (String) seed).toPath()),
                    StandardCharsets.UTF_8));
        }
        if (seed != null) {
            MemoryStore.seed((JSONObject) seed);
        }
        JSONArray sql = script.getJSONArray("sql");
        for (int i = 0; sql != null && i < sql.size(); i++) {
            kd.bos.db.DB.execute(kd.bos.db.DBRoute.of("wtc"), sql.getString(i));
        }
        FormShowParameter param;
        if (script.containsKey("list")) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId(script.containsKey("listForm") ? script.getString("listForm") : "bos_list");
            list.setBillFormId(script.getString("list"));
            list.setLookUp(script.getBooleanValue("multiSelect"));
            list.setMultiSelect(script.getBooleanValue("multiSelect"));
            param = list;
            param.setAppId(script.getString("appId"));
        } else {
            param = script.getBooleanValue("mobile") ? new kd.bos.bill.MobileBillShowParameter()
                    : new kd.bos.bill.BillShowParameter();
            param.setFormId(script.getString("form"));
            param.setStatus(OperationStatus.valueOf(script.getString("status") == null ? "ADDNEW"
                    : script.getString("status")));
            param.setPkId(MemoryStore.fromJsonScalar(script.get("pk")));
            param.setAppId(script.getString("appId"));
            if (script.containsKey("billStatus")) {
                ((kd.bos.bill.BillShowParameter) param).setBillStatus(
                        kd.bos.bill.BillOperationStatus.valueOf(script.getString("billStatus")));
            }
        }
        JSONObject params = script.getJSONObject("params");
        if (params != null) {
            for (java.util.Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof Integer) {
                    e.setValue(((Integer) e.getValue()).longValue());
                }
            }
            param.setCustomParams(dates(params));
        }
        JSONObject textParams = script.getJSONObject("textParams");
        if (textParams != null) {
            param.getCustomParams().putAll(textParams);
        }
        List<String> plugins = new ArrayList<>();
        if (script.getJSONArray("plugins") != null) {
            for (Object o : script.getJSONArray("plugins")) {
                plugins.add(o.toString());
            }
        }
        FormView parent = null;
        Object parents = script.get("parent");
        for (Object parentId : parents instanceof JSONArray ? (JSONArray) parents
                : parents == null ? new JSONArray() : java.util.Collections.singletonList(parents)) {
            FormShowParameter parentParam = new FormShowParameter();
            parentParam.setFormId(parentId.toString());
            parent = Host.open(parentParam, parent, null);
        }
        FormView view = null;
        if (script.containsKey("form") || script.containsKey("list")) {
            System.out.println("> open");
            view = Host.open(param, parent, plugins);
        }
        print();
        JSONArray actions = script.getJSONArray("actions");
        for (int i = 0; actions != null && i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            System.out.println("> " + action.toJSONString());
            FormView target = action.containsKey("pageId") ? Host.getView(action.getString("pageId")) : view;
            Object child = action.get("child");
            for (int depth = child instanceof Number ? ((Number) child).intValue() : Boolean.TRUE.equals(child) ? 1 : 0;
                 depth > 0; depth--) {
                target = target.getLastChild();
            }
            Host.newRequest();
            perform(target, action);
            print();
        }
        if (view instanceof ListView) {
            for (kd.bos.dataentity.entity.DynamicObject row : ((ListView) view).getRows()) {
                System.out.println("row: " + row);
            }
        } else if (view != null && view.getModel().getDataEntity() != null) {
            System.out.println("data: " + view.getModel().getDataEntity());
        }
        return view;
    }

    private static void print() {
        for (String line : Host.drain()) {
            System.out.println("  " + line);
        }
    }

    private static List<Object> ids(JSONArray array) {
        List<Object> ids = new ArrayList<>();
        for (Object o : array) {
            ids.add(MemoryStore.fromJsonScalar(o));
        }
        return ids;
    }

    /** Inside the parameters, texts of the form yyyy-MM-dd[ HH:mm:ss] are taken as dates, ints as longs. */
    private static JSONObject dates(JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (e.getValue() instanceof JSONObject) {
                dates((JSONObject) e.getValue());
            } else if (e.getValue() instanceof String || e.getValue() instanceof Integer) {
                e.setValue(MemoryStore.fromJsonScalar(e.getValue()));
            }
        }
        return json;
    }

    /**
     * A person clicks a background task in the task list: the click class named by the job (e.g. a task
     * form's clickClassName) is created, handed the task (ended or not), the job's parameters and the view,
     * and clicked.
     */
    private static void taskClick(FormView view, JSONObject a) {
        MyTaskClick click;
        try {
            click = (MyTaskClick) Class.forName(a.getString("taskClick")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create task click " + a.getString("taskClick"), e);
        }
        Map<String, Object> params = new java.util.HashMap<>();
        JSONObject given = a.getJSONObject("params");
        if (given != null) {
            for (Map.Entry<String, Object> e : given.entrySet()) {
                params.put(e.getKey(), MemoryStore.fromJsonScalar(e.getValue()));
            }
        }
        click.init(new TaskInfo(a.getString("taskId"), a.getBooleanValue("taskEnd")), new JobFormInfo(params), view);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        Host.log(view.getFormShowParameter().getFormId(), "task click " + (args.isClearTask() ? "cleared" : "kept"));
    }

    /**
     * A person clicks a button of the last notification still shown: the click class that it names is
     * created, handed the view the person is on, and told the button's key.
     */
    private static void notificationClick(FormView view, String buttonKey) {
        List<kd.bos.notification.NotificationFormInfo> sent =
                kd.bos.servicehelper.notification.NotificationServiceHelper.getSent();
        if (sent.isEmpty()) {
            throw new IllegalStateException("no notification shown");
        }
        kd.bos.notification.NotificationBody body = sent.get(sent.size() - 1).getNotification();
        kd.bos.notification.AbstractNotificationClick click =
                kd.bos.dataentity.TypesContainer.createInstance(body.getClickClassName());
        click.setFormView(view);
        Host.log("notification", "clicked " + buttonKey + " on " + body.getNotificationId());
        click.buttonClick(new kd.bos.notification.events.ButtonClickEventArgs(buttonKey));
    }

    /**
     * The message queue hands a message to its consumer: {"mqMessage": consumer class, "body": json,
     * "ids": {"from": n, "count": n} (a long id list put under "idsKey" in the body), "messageId": id}.
     * The acknowledgement (ack or deny) is recorded.
     */
    private static void mqMessage(FormView view, JSONObject a) {
        kd.bos.mq.MessageConsumer consumer = kd.bos.dataentity.TypesContainer.createInstance(a.getString("mqMessage"));
        Map<String, Object> body = new java.util.HashMap<>();
        JSONObject given = a.getJSONObject("body");
        if (given != null) {
            body.putAll(given);
        }
        JSONObject ids = a.getJSONObject("ids");
        if (ids != null) {
            List<Long> list = new ArrayList<>();
            for (long id = ids.getLongValue("from"), n = 0; n < ids.getLongValue("count"); n++, id++) {
                list.add(id);
            }
            body.put(ids.getString("idsKey"), list);
        }
        consumer.onMessage(body, a.getString("messageId"), false, new kd.bos.mq.MessageAcker() {
            @Override
            public void ack(String messageId) {
                Host.log("mq", "ack " + messageId);
            }

            @Override
            public void deny(String messageId) {
                Host.log("mq", "deny " + messageId);
            }
        });
    }

    private static void perform(FormView view, JSONObject a) {
        int row = a.getIntValue("row");
        if (a.containsKey("set")) {
            view.setItemValue(a.getString("set"), MemoryStore.fromJsonScalar(a.get("value")), row);
        } else if (a.containsKey("f7")) {
            view.openF7(a.getString("f7"), row, a.containsKey("params") ? a.getJSONObject("params") : new JSONObject());
        } else if (a.containsKey("op")) {
            kd.bos.dataentity.OperateOption option = kd.bos.dataentity.OperateOption.create();
            JSONObject variables = a.getJSONObject("variables");
            for (Map.Entry<String, Object> e : variables == null ? java.util.Collections.<String, Object>emptyMap().entrySet()
                    : variables.entrySet()) {
                option.setVariableValue(e.getKey(), String.valueOf(e.getValue()));
            }
            view.invokeOperation(a.getString("op"), option);
        } else if (a.containsKey("click")) {
            view.click(a.getString("click"));
        } else if (a.containsKey("item")) {
            view.itemClick(a.getString("toolbar"), a.getString("item"), a.getString("opKey"));
        } else if (a.containsKey("confirm")) {
            view.answerConfirm(MessageBoxResult.valueOf(a.getString("confirm")));
        } else if (a.containsKey("closeChild")) {
            FormView child = view.getLastChild();
            Object data = a.get("closeChild");
            child.returnDataToParent(data instanceof Map ? new java.util.HashMap<>((Map<?, ?>) data) : data);
            child.close();
        } else if (a.containsKey("condition")) {
            Object v = a.get("value");
            TargetCondition condition = view.getControl(a.getString("condition"));
            condition.setValue(v instanceof JSONObject ? ((JSONObject) v).toJSONString() : (String) v);
        } else if (a.containsKey("custom")) {
            Object args = a.get("args");
            view.customEvent(a.getString("custom"), a.getString("event"),
                    args instanceof JSONObject ? ((JSONObject) args).toJSONString() : (String) args);
        } else if (a.containsKey("selectRow")) {
            view.getModel().setEntryCurrentRowIndex(a.getString("selectRow"), row);
            if (view.getControl(a.getString("selectRow")) instanceof EntryGrid) {
                view.<EntryGrid>getControl(a.getString("selectRow")).getEntryState().setFocusRow(row);
            }
        } else if (a.containsKey("addRow")) {
            view.getModel().createNewEntryRow(a.getString("addRow"));
        } else if (a.containsKey("deleteRow")) {
            view.getModel().deleteEntryRow(a.getString("deleteRow"), row);
        } else if (a.containsKey("f7select")) {
            view.selectF7(ids(a.getJSONArray("f7select")));
        } else if (a.containsKey("select")) {
            ((ListView) view).select(ids(a.getJSONArray("select")));
        } else if (a.containsKey("selectRows")) {
            EntryGrid grid = view.getControl(a.getString("selectRows"));
            grid.selectRows(a.getJSONArray("rows").stream().mapToInt(o -> ((Number) o).intValue()).toArray());
        } else if (a.containsKey("cellClick")) {
            EntryGrid grid = view.getControl(a.getString("cellClick"));
            grid.cellClick(a.getString("field"), row);
            if (a.containsKey("value")) {
                // a check box cell: the click sends its new value in the same request
                view.setItemValue(a.getString("field"), MemoryStore.fromJsonScalar(a.get("value")), row);
            }
        } else if (a.containsKey("richText")) {
            kd.bos.form.control.RichTextEditor editor = view.getControl(a.getString("richText"));
            editor.setText(a.getString("value"));
        } else if (a.containsKey("hyperlink")) {
            view.hyperLinkClick(a.getString("hyperlink"), row);
        } else if (a.containsKey("search")) {
            Map<String, Object> values = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Object> e : a.getJSONObject("search").entrySet()) {
                values.put(e.getKey(), MemoryStore.fromJsonScalar(e.getValue()));
            }
            ((ListView) view).search(values);
        } else if (a.containsKey("node") && a.containsKey("tree")) {
            TreeView tree = view.getControl(a.getString("tree"));
            tree.treeNodeClick(null, a.getString("node"));
        } else if (a.containsKey("searchEnter")) {
            Search search = view.getControl(a.getString("searchEnter"));
            search.enter(a.getString("text"));
        } else if (a.containsKey("node")) {
            ((ListView) view).clickNode(a.getString("node"));
        } else if (a.containsKey("filterF7")) {
            ((ListView) view).filterF7(a.getString("filterF7"));
        } else if (a.containsKey("export")) {
            ((ListView) view).export();
        } else if (a.containsKey("tab")) {
            Tab tab = view.getControl(a.getString("tab"));
            tab.select(a.getString("page"));
        } else if (a.containsKey("removeSelected")) {
            F7SelectedList selected = view.getControl(a.getString("removeSelected"));
            selected.remove(a.getString("value"));
        } else if (a.containsKey("taskClick")) {
            taskClick(view, a);
        } else if (a.containsKey("openapi")) {
            OtherHosts.openApiQuery(a);
        } else if (a.containsKey("exportPlugin")) {
            OtherHosts.export(a);
        } else if (a.containsKey("batchImport")) {
            OtherHosts.importRows(a);
        } else if (a.containsKey("viewDetail")) {
            ((kd.bos.form.field.BasedataEdit) view.getControl(a.getString("viewDetail")))
                    .viewDetail(MemoryStore.fromJsonScalar(a.get("value")));
        } else if (a.containsKey("importData")) {
            kd.bos.entity.datamodel.events.BeforeImportDataEventArgs args =
                    new kd.bos.entity.datamodel.events.BeforeImportDataEventArgs(view, a.getJSONObject("importData"));
            for (kd.bos.form.plugin.IFormPlugin plugin : view.getPlugins()) {
                plugin.beforeImportData(args);
            }
        } else if (a.containsKey("import")) {
            ImportRun.run(view, a.getString("import"), a.getString("opKey"), a.getJSONArray("rows"));
        } else if (a.containsKey("notificationClick")) {
            notificationClick(view, a.getString("notificationClick"));
        } else if (a.containsKey("mqMessage")) {
            mqMessage(view, a);
        } else if (a.containsKey("close")) {
            view.close();
        } else {
            throw new IllegalArgumentException("unknown action " + a);
        }
    }
}
