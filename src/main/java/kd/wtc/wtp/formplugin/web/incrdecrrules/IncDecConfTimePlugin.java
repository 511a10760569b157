/*
 * Backs the detail dialog for a fixed-time deduction. Binding is done by the shared rules service
 * under the key "load_time_sub_view", and that service also filters the curattitem selection. Copy
 * and delete are handled twice: as button clicks and as form operations. Both paths close the
 * dialog after returning an "op" map to the parent. A copy first needs the service's check on
 * "regulartimecache" to pass. Only the copy operation also sends the entry's field values.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;

/**
 * 固定时间扣减详情
 */
public class IncDecConfTimePlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants, BeforeF7SelectListener {
    // 加减项业务服务
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The service loads this view's data; what the boolean argument selects is decided inside
        // the service.
        COMMON_SERVICE.beforeBindData(getView(), getModel(), "load_time_sub_view", true);
    }

    @Override
    public void registerListener(EventObject eventobject) {
        super.registerListener(eventobject);
        // With these click listeners, click() runs for copy and delete in addition to any
        // operation bound to the buttons.
        Button copy = this.getView().getControl("copy");
        if (copy != null) {
            copy.addClickListener(this);
        }
        Button delete = this.getView().getControl("delete");
        if (delete != null) {
            delete.addClickListener(this);
        }

        // Only curattitem gets the selection filter, and only when the form contains that control.
        BasedataEdit attItem = this.getView().getControl("curattitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeBindData(beforeF7SelectEvent);
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("curattitem", key)) {
            COMMON_SERVICE.beforeF7Select(beforeF7SelectEvent, this.getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        // The click path returns only "op" and sends no field values, unlike the copy operation.
        if (HRStringUtils.equals("delete", source.getKey())) {
            resultMap.put("op", "delete");
            getView().returnDataToParent(resultMap);
            getView().close();
        } else if (HRStringUtils.equals("copy", source.getKey())) {
            boolean check = COMMON_SERVICE.beforeCopy(getView(), "regulartimecache");
            // A failed check leaves the dialog open and returns nothing to the parent.
            if (!check) {
                return;
            }
            resultMap.put("op", "copy");
            getView().returnDataToParent(resultMap);
            getView().close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = getView().getParentView();
        // Without a parent view there is nobody to receive the result.
        if (parentView == null) {
            return;
        }
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String actionId = (String) formShowParameter.getCustomParam("actionid");
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        switch (operateKey) {
            case "delete":
                resultMap.put("op", "delete");
                getView().returnDataToParent(resultMap);
                getView().close();
                break;
            case "copy":
                boolean check = COMMON_SERVICE.beforeCopy(getView(), "regulartimecache");
                if (!check) {
                    return;
                }
                // The copied entry is read from the current model, for example {op: copy,
                // regulartime, curattitem: id string, indecrrel, indecrvalue}.
                DynamicObject dataEntity = getModel().getDataEntity();
                resultMap.put("op", "copy");
                resultMap.put("regulartime", dataEntity.get("regulartime"));
                DynamicObject attItem = dataEntity.getDynamicObject("curattitem");
                // With no attendance item selected, the curattitem key is left out of the map
                // rather than set to null.
                if (attItem != null) {
                    resultMap.put("curattitem", attItem.getString("id"));
                }
                // Relation and value are sent as strings via getString, whatever type the fields
                // store.
                resultMap.put("indecrrel", dataEntity.getString("indecrrel"));
                resultMap.put("indecrvalue", dataEntity.getString("indecrvalue"));
                getView().returnDataToParent(resultMap);
                getView().close();
                break;
            default:
                break;
        }
    }
}
