/*
 * Runs one embedded no-condition subpage of the IncDecConfEdit form. Binding and the curattitem F7
 * filter are delegated to the shared common service. Delete and copy, whether from buttons or
 * operations, end the same way: the plugin returns a map whose only key is "op" ("delete" or
 * "copy") to the parent and closes. The parent's closedCallBack then matches the notcondactionid
 * prefix and removes or duplicates this subview. Copy goes ahead only when beforeCopy passes
 * against notcondcache.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.EventObject;
import java.util.Map;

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

public class IncDecConfNotCondPlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants, BeforeF7SelectListener {
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The key and false flag select no-condition subpage loading in the shared service.
        COMMON_SERVICE.beforeBindData(this.getView(), this.getModel(), "load_notcond_sub_view", false);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit attItem = (BasedataEdit) this.getView().getControl("curattitem");
        // Each control is checked for null before a listener is added, so a layout without one of
        // them still loads.
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
        Button copy = (Button) this.getView().getControl("copy");
        if (copy != null) {
            copy.addClickListener(this);
        }
        Button delete = (Button) this.getView().getControl("delete");
        if (delete != null) {
            delete.addClickListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeBindData(beforeF7SelectEvent);
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        // Only the curattitem field gets the service's F7 filter; other base-data fields keep
        // their default lists.
        if (HRStringUtils.equals("curattitem", key)) {
            COMMON_SERVICE.beforeF7Select(beforeF7SelectEvent, this.getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        if (HRStringUtils.equals("delete", source.getKey())) {
            resultMap.put("op", "delete");
            this.getView().returnDataToParent(resultMap);
            this.getView().close();
        } else if (HRStringUtils.equals("copy", source.getKey())) {
            // A failed beforeCopy keeps the subpage open and returns nothing to the parent.
            boolean check = COMMON_SERVICE.beforeCopy(this.getView(), "notcondcache");
            if (!check) {
                return;
            }
            resultMap.put("op", "copy");
            this.getView().returnDataToParent(resultMap);
            this.getView().close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = this.getView().getParentView();
        // Standalone, with no parent view, operations return nothing and the page stays open.
        if (parentView == null) {
            return;
        }

        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        // Repeats the click handling, so delete and copy work the same whether they come from a
        // button or an operation.
        switch (operateKey) {
            case "delete":
                resultMap.put("op", "delete");
                this.getView().returnDataToParent(resultMap);
                this.getView().close();
                break;
            case "copy":
                //复制提交缓存数据
                boolean check = COMMON_SERVICE.beforeCopy(this.getView(), "notcondcache");
                if (!check) {
                    return;
                }
                resultMap.put("op", "copy");
                this.getView().returnDataToParent(resultMap);
                this.getView().close();
                break;
            default:
                break;
        }
    }

}
