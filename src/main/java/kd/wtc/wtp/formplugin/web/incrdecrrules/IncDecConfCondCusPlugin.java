/*
 * Keeps a custom front-end condition control, keyed conditionlogic, in step with the form's
 * condition model. After binding and after the "sure" operation, initCustomControl pushes the
 * display mode, condition type and condition text to the control. When the control raises a
 * getData event, its text and type are written to logicstr and logictype and an optional operation
 * is run. Adding or deleting rows of condsubentryentity keeps their limitno labels numbered T01,
 * T02 and so on and tells the control which labels changed. Every message to the control goes
 * through setCustomCtrlReturnData.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;

public class IncDecConfCondCusPlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        initCustomControl();
    }

    private void initCustomControl() {
        IFormView parentView = getView().getParentView();
        boolean isLock = false;
        if (parentView != null) {
            isLock = WTCHisService.isLock(parentView);
        }
        getView().getFormShowParameter().getStatus();
        // A locked parent view (as WTCHisService judges it) sends showType 1, otherwise 0; with no
        // parent view it is 0.
        String showType = isLock ? "1" : "0";

        // 优先获取外层表单的数据，若无再获取配置的默认数据
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String conditionType = (String) formShowParameter.getCustomParam("logictype");
        conditionType = HRStringUtils.isEmpty(conditionType) ? "0" : conditionType;
        String condition = (String) formShowParameter.getCustomParam("logicstr");
        // With no condition text passed in, a form holding exactly one row with no condattitem
        // entries starts from "T01"; in any other case the empty value is passed on as data.
        if (HRStringUtils.isEmpty(condition)) {
            // 初始化
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("condsubentryentity");
            if (entryEntity.size() == 1 && entryEntity.get(0).getDynamicObjectCollection("condattitem").isEmpty()) {
                condition = "T01";
            }
        }
        Map<String, Object> args = new HashMap<>(16);
        // Both values are parsed as integers, so a non-numeric logictype custom param throws
        // NumberFormatException here.
        args.put("showType", Integer.parseInt(showType));
        args.put("conditionType", Integer.parseInt(conditionType));
        args.put("data", condition);
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("args", args);
        setCustomCtrlReturnData(getView(), returnData);
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        String args = evt.getEventArgs();
        String eventName = evt.getEventName();
        if ("getData".equals(eventName)) {
            JSONObject jsonObj = (JSONObject) JSONObject.parse(args);
            Object data = jsonObj.get("data");
            Object conditionType = jsonObj.get("conditionType");
            getModel().setValue("logicstr", data);
            getModel().setValue("logictype", conditionType);
            String operateKey = jsonObj.getString("opType");
            if (operateKey == null) {
                return;
            }
            // Sets IS_SYN in the page cache, then runs the operation named by opType;
            // sendGetDataEvent sends an opType to the control under the same getData event name.
            getPageCache().put("IS_SYN", "IS_SYN");
            getView().invokeOperation(operateKey);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        super.afterAddRow(evt);
        String entryName = evt.getEntryProp().getName();
        if ("condsubentryentity".equals(entryName)) {
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("condsubentryentity");
            // Runs after the row is appended, so the new row is the last one and its label is
            // derived from the row before it.
            String newIndex = getNextLimitIndex();
            getModel().setValue("limitno", newIndex, entryEntity.size() - 1);
            sendConditionChangeEvent(Collections.singletonList(newIndex));
        }
    }

    /**
     * Derives the next label from the second-to-last row, so it assumes a row was just appended
     * and the row before it holds a label of T followed by digits. Example: previous "T09" gives 9
     * + 1 = 10 and "T10"; previous "T03" gives "T04"; a lone row gives "T01".
     */
    private String getNextLimitIndex() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("condsubentryentity");
        if (entryEntity.size() == 1) {
            return "T01";
        } else {
            DynamicObject lastRow = entryEntity.get(entryEntity.size() - 2);
            Integer lastIndex = Integer.parseInt(lastRow.getString("limitno").substring(1));
            Integer newIndex = lastIndex + 1;
            String newIndexStr = newIndex.toString();
            if (newIndex < 10) {
                newIndexStr = "0" + newIndexStr;
            }
            return "T" + newIndexStr;
        }
    }


    public void beforeDeleteRow(BeforeDeleteRowEventArgs evt) {
        String entryName = evt.getEntryProp().getName();
        if ("condsubentryentity".equals(entryName)) {
            // Labels are collected and sent to the control before any renumbering, so the control
            // receives the labels the rows had before deletion.
            int[] deleteRows = evt.getRowIndexs();
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("condsubentryentity");
            List<String> list = new ArrayList<>(deleteRows.length);
            for (int row : deleteRows) {
                list.add(entryEntity.get(row).getString("limitno"));
            }
            sendConditionChangeEvent(list);
            // Nothing to renumber when no row or every row is being deleted.
            if (deleteRows.length == 0 || deleteRows.length == entryEntity.size()) {
                return;
            }
            Set<Integer> scrappedIndex = new HashSet<>(deleteRows.length);
            for (final int deleteRow : deleteRows) {
                scrappedIndex.add(deleteRow);
            }
            // Rows being deleted get their label cleared; surviving rows with a label are
            // renumbered in order, and rows whose label is empty stay empty. Example: T01, T02,
            // T03 with row 1 deleted become T01, empty, T02.
            Integer lastIndex = 0;
            for (int i = 0; i < entryEntity.size(); i++) {
                if (scrappedIndex.contains(i)) {
                    getModel().setValue("limitno", null, i);
                } else if (!HRStringUtils.isEmpty(entryEntity.get(i).getString("limitno"))) {
                    Integer newIndex = lastIndex + 1;
                    // Adding a String to the char 'T' is string concatenation, giving "T10" and
                    // up; numbers below 10 are replaced by the zero-padded form.
                    String newIndexStr = 'T' + newIndex.toString();
                    if (newIndex < 10) {
                        newIndexStr = "T0" + newIndex;
                    }
                    getModel().setValue("limitno", newIndexStr, i);
                    lastIndex++;
                }
            }
        }
    }

    private void sendConditionChangeEvent(List<String> changeData) {
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "conditionChange");
        returnData.put("args", changeData);
        // The nanoTime value makes each payload differ even when event and args repeat.
        returnData.put("nanoTime", System.nanoTime());
        setCustomCtrlReturnData(getView(), returnData);
    }

    /**
     * Package-visible so other plugins can ask the control for its data, passing the operation key
     * that customEvent later reads back as opType.
     */
    static void sendGetDataEvent(IFormView view, String opType) {
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "getData");
        returnData.put("args", opType);
        returnData.put("nanoTime", System.nanoTime());
        setCustomCtrlReturnData(view, returnData);
    }

    static void setCustomCtrlReturnData(IFormView view, Map<String, Object> returnData) {
        // The form must contain a control keyed conditionlogic that is a CustomControl, or the
        // cast or the setData call fails.
        final CustomControl control = (CustomControl) view.getControl("conditionlogic");
        control.setData(returnData);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // After "sure", the control is initialized again from the custom params and the current
        // lock state.
        if (StringUtils.equalsAny(operateKey, "sure")) {
            initCustomControl();
        }
    }

}
