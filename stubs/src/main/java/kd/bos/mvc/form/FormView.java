// Stand-in for the host platform's form view: it holds the plug-ins, hands events to them, and records
// what a person would see (field states, notifications, messages, forms shown, the page cache).
package kd.bos.mvc.form;

import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.dataentity.entity.LocaleString;
import com.alibaba.fastjson.JSON;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasedataController;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.exception.KDBizException;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class FormView extends kd.bos.form.AbstractFormView {
    private boolean mainToolbarHeard;
    protected final FormShowParameter param;
    protected final FormMeta meta;
    protected final List<IFormPlugin> plugins;
    protected final FormView parent;
    protected final AbstractFormDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private ConfirmCallBackListener pendingConfirm;
    private String pendingCustomValue;
    private FormView lastChild;
    private String f7Key;
    private int f7Row;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter param, FormMeta meta, List<IFormPlugin> plugins, FormView parent) {
        this.param = param;
        this.meta = meta;
        this.plugins = plugins;
        this.parent = parent;
        this.model = new BillModel(meta, plugins);
        model.setRowChanged((entry, row) -> {
            if (controls.get(entry) instanceof EntryGrid) {
                ((EntryGrid) controls.get(entry)).setRowData(row);
            }
        });
        for (IFormPlugin plugin : plugins) {
            plugin.setView(this);
        }
    }

    protected void log(String text) {
        Host.log(param.getFormId(), text);
    }

    /** Host side: runs the open events in the host's order. */
    public void open() {
        log("open " + param);
        if (startPlugins()) {
            bindData();
        }
    }

    /**
     * The first open events: preOpenForm (which may cancel the open), initialize, registerListener.
     * False when the open was cancelled.
     */
    protected boolean startPlugins() {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        for (IFormPlugin plugin : plugins) {
            plugin.preOpenForm(pre);
        }
        if (pre.isCancel()) {
            closed = true;
            log("open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            return false;
        }
        EventObject evt = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(evt);
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(param);
        for (IFormPlugin plugin : plugins) {
            plugin.loadCustomControlMetas(metas);
        }
        for (Map<String, Object> item : metas.getItems()) {
            log("controls added " + JSON.toJSONString(item));
        }
        return true;
    }

    /**
     * Host side: a new request reaches the open form. The platform creates the form's plug-ins anew for
     * each request; they initialize and register their listeners again, on controls that have none. The
     * data, the page cache and the show parameter stay with the page.
     */
    public void newRequest() {
        if (closed) {
            return;
        }
        for (Control control : controls.values()) {
            control.clearListeners();
        }
        mainToolbarHeard = false;
        for (int i = 0; i < plugins.size(); i++) {
            IFormPlugin plugin;
            try {
                plugin = plugins.get(i).getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + plugins.get(i).getClass().getName(), e);
            }
            plugin.setView(this);
            plugins.set(i, plugin);
        }
        EventObject evt = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(evt);
        }
    }

    /** Loads (or creates) the data, then beforeBindData and afterBindData. */
    protected void bindData() {
        EventObject evt = new EventObject(this);
        loadData();
        for (IFormPlugin plugin : plugins) {
            plugin.beforeBindData(evt);
        }
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(evt);
        }
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof DataGrid) {
                ((DataGrid) control).bindData();
            }
            if (control instanceof EntryGrid) {
                ((EntryGrid) control).bindData();
            }
            if (control instanceof Tab) {
                ((Tab) control).selectPending();
            }
        }
    }

    private void loadData() {
        EventObject evt = new EventObject(this);
        if (param.getStatus() != OperationStatus.ADDNEW && param.getPkId() != null && model.load(param.getPkId())) {
            for (IFormPlugin plugin : plugins) {
                plugin.afterLoadData(evt);
            }
            return;
        }
        if (param.getStatus() == OperationStatus.ADDNEW && param.getCopyPkId() != null
                && model.copy(param.getCopyPkId())) {
            for (IFormPlugin plugin : plugins) {
                plugin.afterCopyData(new EventObject(model));
            }
            return;
        }
        model.createNewData();
        for (IFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(new EventObject(model));
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public FormMeta getMeta() {
        return meta;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = meta.getControlType(key);
            if (type == null) {
                return null;
            }
            control = newControl(type);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control newControl(String type) {
        for (String pkg : new String[]{"kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.form.control.grid.", "kd.bos.form.container.",
                "kd.bos.ext.form.control.", "kd.bos.ext.hr.ruleengine.controls.", "kd.bos.list."}) {
            try {
                return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type, e);
            }
        }
        throw new IllegalArgumentException("unknown control type " + type);
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta.getEntity();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.getView(pageId);
    }

    /**
     * Returns the same open view as getView, with its plug-ins, whereas the platform gives a view
     * whose plug-ins are not loaded.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.getView(pageId);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames) {
        // The confirm types are ignored here, and the detail and button names are only added to
        // the recorded message text, while the platform shows them in the dialog itself.
        showConfirm(message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")")
                + (buttonNames == null ? "" : " " + buttonNames.values()), options, listener);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        record(visible, "visible", value, keys);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        record(enable, "enable", value, keys);
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            record(enable, "enable", value, key + "[" + row + "]");
        }
    }

    public void recordMustInput(String key, boolean value) {
        record(mustInput, "mustInput", value, key);
    }

    private void record(Map<String, Boolean> states, String name, Boolean value, String... keys) {
        for (String key : keys) {
            Boolean before = states.put(key, value);
            if (!value.equals(before)) {
                log(name + " " + key + " = " + value);
            }
        }
    }

    /** The state last set on the key, or null when the plug-in never set it. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    public Boolean getMustInput(String key) {
        return mustInput.get(key);
    }

    /** The first visible field marked required that is empty (no value, blank text) in the data, or null. */
    private String emptyRequiredField(DynamicObject data) {
        for (Map.Entry<String, Boolean> field : mustInput.entrySet()) {
            String key = field.getKey();
            if (!field.getValue() || Boolean.FALSE.equals(visible.get(key))) {
                continue;
            }
            String entry = meta.getEntryOf(key);
            List<DynamicObject> rows = entry == null ? Arrays.asList(data) : data.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows) {
                Object value = row.get(key);
                if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
                    return key;
                }
            }
        }
        return null;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormView getLastChild() {
        return lastChild;
    }

    public boolean isClosed() {
        return closed;
    }

    private void notify(String kind, String message) {
        notifications.add(message);
        log(kind + ": " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        notify("tip " + duration + "ms", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    @Override
    public void showMessage(String message) {
        notify("message", message);
    }

    @Override
    public void showErrorMessage(String message, String title) {
        notify("error message", title + ": " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        showConfirm(message, options, listener);
        pendingCustomValue = customValue;
    }

    /** A confirm without a callback (a message the person acknowledges). */
    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, (ConfirmCallBackListener) null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        pendingCustomValue = null;
        notify("confirm " + options + (listener == null ? "" : " (" + listener.getCallBackId() + ")"), message);
    }

    /** Host side: a person answers the confirm last shown. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            throw new IllegalStateException("no confirm is open");
        }
        log("confirm answered " + result);
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        evt.setCustomVaule(pendingCustomValue);
        for (IFormPlugin plugin : plugins) {
            if (listener.getPlugin() == null || listener.getPlugin().getClass() == plugin.getClass()) {
                plugin.confirmCallBack(evt);
            }
        }
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        notify("field tip", fieldTip.toString());
    }

    @Override
    public void showFieldTips(List<FieldTip> fieldTips) {
        for (FieldTip fieldTip : fieldTips) {
            showFieldTip(fieldTip);
        }
    }

    /** The client side of the view: a control method invoked there is recorded. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Only IClientViewProxy is served here, and any other type gives null, while the
        // platform's view also serves other services.
        if (type != IClientViewProxy.class) {
            return null;
        }
        IClientViewProxy proxy = (key, method, args) -> log("invoke " + key + "." + method
                + Host.text(Arrays.asList(args)));
        return (T) proxy;
    }

    /**
     * An empty body: the platform sends the given view's pending actions to the client, while this
     * stub sends nothing.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The custom parameters reach the child as the platform sends them: data objects as JSON. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getAppId() == null) {
            parameter.setAppId(param.getAppId());
        }
        for (Map.Entry<String, Object> e : parameter.getCustomParams().entrySet()) {
            e.setValue(Host.toJson(e.getValue()));
        }
        shownForms.add(parameter);
        log("show form " + parameter);
        lastChild = Host.open(parameter, this, null);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void setReturnData(Object data) {
        this.returnData = data;
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    public String getFormId() {
        return param.getFormId();
    }

    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeClosed(before);
        }
        if (before.isCancel()) {
            log("close cancelled");
            return;
        }
        closed = true;
        log("closed" + (returnData == null ? "" : " returning " + Host.text(returnData)));
        EventObject release = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.pageRelease(release);
        }
        if (parent != null && param.getCloseCallBack() != null) {
            ClosedCallBackEvent evt = new ClosedCallBackEvent(this, param.getCloseCallBack().getActionId(), returnData);
            for (IFormPlugin plugin : parent.getPlugins()) {
                if (param.getCloseCallBack().isFor(plugin)) {
                    plugin.closedCallBack(evt);
                }
            }
        }
    }

    /**
     * Does nothing here, whereas the platform sends the whole form to the client again.
     */
    @Override
    public void updateView() {
    }

    /** An entry grid sends its rows to the client again: its bind listeners hear of it. */
    @Override
    public void updateView(String key) {
        Control control = controls.get(key);
        if (control instanceof EntryGrid) {
            ((EntryGrid) control).bindData();
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        // Only logs the metadata, while the platform sends it to the client to change the control
        // there.
        log("metadata " + key + " = " + metadata);
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
        log("status " + status);
    }

    /**
     * An empty body: the platform stores the show parameter in its cache so that changes to it
     * outlast the request, and here nothing is stored.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    /** Host side: a custom control raises an event on the client. */
    public void customEvent(String key, String eventName, String eventArgs) {
        log("custom event " + key + " " + eventName + " " + eventArgs);
        CustomEventArgs evt = new CustomEventArgs(getControl(key), eventName, eventArgs);
        for (IFormPlugin plugin : plugins) {
            plugin.customEvent(evt);
        }
    }

    /** Host side: a person enters a value into a field: the plug-ins hear beforeSetItemValue, then it is set. */
    public void setItemValue(String key, Object value, int row) {
        kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs evt = new kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs(
                this, new DynamicProperty(key, new DynamicObjectType(meta.getEntity())), row, value);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeSetItemValue(evt);
        }
        model.setValue(key, value, row);
    }

    /** Host side: a person clicks a button or other control. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key);
        }
        control.click();
    }

    /** Host side: a person clicks an item of a toolbar. */
    public void itemClick(String toolbarKey, String itemKey, String operationKey) {
        Toolbar toolbar = getControl(toolbarKey);
        if (toolbar == null) {
            throw new IllegalArgumentException("no toolbar " + toolbarKey);
        }
        if ("tbmain".equals(toolbarKey) && !mainToolbarHeard) {
            // the plug-ins hear the form's main toolbar without registering
            mainToolbarHeard = true;
            for (IFormPlugin plugin : plugins) {
                if (plugin instanceof kd.bos.form.control.events.ItemClickListener) {
                    toolbar.addItemClickListener((kd.bos.form.control.events.ItemClickListener) plugin);
                }
            }
        }
        if (toolbar.itemClick(itemKey, operationKey) && operationKey != null && !operationKey.isEmpty()) {
            invokeOperation(operationKey);
        }
    }

    /**
     * Host side: a person opens the F7 lookup of a base data field. The listeners may filter or cancel
     * it; otherwise the lookup list of the referred entity opens as a child, and its rows (those that
     * pass the filters) are returned. Null when cancelled.
     */
    public List<DynamicObject> openF7(String key, int row) {
        return openF7(key, row, java.util.Collections.emptyMap());
    }

    /**
     * As openF7, the lookup carrying the opener's custom parameters; the base data controllers that the
     * referred entity's metadata names ("controllers") add their filters too.
     */
    public List<DynamicObject> openF7(String key, int row, Map<String, Object> params) {
        BasedataEdit edit = getControl(key);
        if (edit == null) {
            throw new IllegalArgumentException("no base data field " + key);
        }
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(meta.getRefEntity(key));
        lookup.setLookUp(true);
        lookup.getListFilterParameter().setOrderBy("id");
        lookup.getCustomParams().putAll(params);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit,
                new DynamicProperty(key, new DynamicObjectType(meta.getEntity())), row, lookup);
        evt.setSourceMethod("click");
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(evt);
        }
        if (evt.isCancel()) {
            log("F7 " + key + " cancelled");
            return null;
        }
        lookup.getListFilterParameter().getQFilters().addAll(evt.getCustomQFilters());
        if (lookup.getUseOrgId() != 0L) {
            lookup.getListFilterParameter().getQFilters().add(new QFilter("org", "=", lookup.getUseOrgId()));
        }
        for (String className : FormMeta.of(lookup.getBillFormId()).getPlugins("controllers")) {
            BaseDataCustomControllerEvent controllerEvent = new BaseDataCustomControllerEvent(lookup, edit);
            try {
                ((AbstractBasedataController) Class.forName(className).getDeclaredConstructor().newInstance())
                        .buildBaseDataCoreFilter(controllerEvent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create controller " + className, e);
            }
            lookup.getListFilterParameter().getQFilters().addAll(controllerEvent.getQfilters());
        }
        f7Key = key;
        f7Row = row;
        showForm(lookup);
        return ((ListView) lastChild).getRows();
    }

    /**
     * Host side: a person picks rows in the open F7 lookup. With a close callback on the lookup the
     * rows go to it; otherwise the field takes the (first) row and the after-F7 listeners hear of it.
     */
    public void selectF7(List<Object> ids) {
        ListView lookup = (ListView) lastChild;
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        lookup.getSelectedRows().addAll(rows);
        if (lookup.getFormShowParameter().getCloseCallBack() != null) {
            lookup.returnDataToParent(rows);
            lookup.close();
            return;
        }
        lookup.close();
        BasedataEdit edit = getControl(f7Key);
        model.setValue(f7Key, edit instanceof MulBasedataEdit ? ids.toArray()
                : ids.isEmpty() ? null : ids.get(0), f7Row);
        for (AfterF7SelectListener listener : edit.getAfterF7SelectListeners()) {
            AfterF7SelectEvent after = new AfterF7SelectEvent(edit, rows);
            after.setCurrentRowIndex(f7Row);
            listener.afterF7Select(after);
        }
    }

    /** Host side: a person clicks a hyperlink cell of an entry. */
    public void hyperLinkClick(String fieldKey, int row) {
        EntryGrid grid = getControl(meta.getEntryOf(fieldKey));
        grid.hyperLinkClick(fieldKey, row);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the operation's events around what its type does (refresh binds the data again); a list overrides what it does. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String type = meta.getOperationType(operateKey);
        FormOperate operate = "saveandnew".equals(type) ? new SaveAndNew(operateKey, "save")
                : "save".equals(type) ? new Save(operateKey, type) : new FormOperate(operateKey, type);
        operate.setOption(option);
        prepare(operate);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        before.setListSelectedData(listSelectedData());
        try {
            for (IFormPlugin plugin : plugins) {
                plugin.beforeDoOperation(before);
            }
        } catch (KDBizException e) {
            // a business exception stops the operation; the person sees its message
            showErrorNotification(e.getMessage());
            before.setCancel(true);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            log("operation " + operateKey + " cancelled");
            return result;
        }
        execute(operateKey, type, result);
        log("operation " + operateKey + " (" + type + ") " + result
                + (option.getVariables().isEmpty() ? "" : " variables " + option.getVariables()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (IFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        if ("saveandnew".equals(type) || "new".equals(type)) {
            param.setStatus(OperationStatus.ADDNEW);
            param.setPkId(null);
            bindData();
        }
        if ("refresh".equals(type)) {
            bindData();
        }
        return result;
    }

    /** What the operation works on besides the form's data; a list adds its selected rows. */
    protected void prepare(FormOperate operate) {
        operate.setEntityId(meta.getEntity());
    }

    /** The list rows an operation works on; a form has none. */
    protected ListSelectedRowCollection listSelectedData() {
        return null;
    }

    protected void execute(String operateKey, String type, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        switch (type) {
            case "save":
            case "saveandnew":
            case "submit":
            case "audit":
                String empty = emptyRequiredField(data);
                if (empty != null) {
                    result.setSuccess(false);
                    result.setMessage("请填写“" + meta.getCaption(empty) + "”。");
                    showErrorNotification(result.getMessage());
                    break;
                }
                newVersion(data);
                result.getSuccessPkIds().add(MemoryStore.save(data));
                param.setStatus(OperationStatus.EDIT);
                param.setPkId(data.getPkValue());
                model.setDataChanged(false);
                break;
            case "delete":
                MemoryStore.delete(meta.getEntity(),
                        java.util.Collections.singletonList(new QFilter("id", "=", data.getPkValue())));
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "close":
                close();
                break;
            case "newentry":
                model.createNewEntryRow(meta.getOperationEntry(operateKey));
                break;
            case "moveentryup":
            case "moveentrydown":
                String moved = meta.getOperationEntry(operateKey);
                int at = model.getEntryCurrentRowIndex(moved);
                int to = "moveentryup".equals(type) ? at - 1 : at + 1;
                if (to >= 0 && to < model.getEntryRowCount(moved)) {
                    if (to < at) {
                        model.moveEntryRowUp(moved, at);
                    } else {
                        model.moveEntryRowDown(moved, at);
                    }
                    model.setEntryCurrentRowIndex(moved, to);
                }
                break;
            case "deleteentry":
                // the grid's selected rows, else the entry's current row
                String entry = meta.getOperationEntry(operateKey);
                int[] selected = controls.get(entry) instanceof EntryGrid
                        ? ((EntryGrid) controls.get(entry)).getSelectRows() : new int[0];
                int current = model.getEntryCurrentRowIndex(entry);
                if (selected.length > 0) {
                    model.deleteEntryRows(entry, selected);
                } else if (current >= 0 && current < model.getEntryRowCount(entry)) {
                    model.deleteEntryRows(entry, new int[]{current});
                }
                break;
            default:
                break;
        }
    }

    /**
     * As the platform saves a new record of a versioned entity (the store's rows of it carry
     * "iscurrentversion"): unless set, it is its own business object (boid), the current version, effective.
     */
    private void newVersion(DynamicObject data) {
        if (DynamicObject.toLong(data.getPkValue()) != 0L || !MemoryStore.isVersioned(meta.getEntity())) {
            return;
        }
        data.setPkValue(kd.bos.db.DB.genGlobalLongId());
        if (data.getLong("boid") == 0L) {
            data.set("boid", data.getPkValue());
        }
        if (data.get("iscurrentversion") == null) {
            data.set("iscurrentversion", Boolean.TRUE);
        }
        if (data.getString("datastatus") == null || data.getString("datastatus").isEmpty()) {
            data.set("datastatus", "1");
        }
    }

    @Override
    public void showLoading(LocaleString text) {
        log("loading shown");
    }

    @Override
    public void hideLoading() {
        log("loading hidden");
    }
}
