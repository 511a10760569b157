/*
 * Drives a condition detail page opened from a parent form. It loads "existatt" and "nocountatt"
 * from custom params, and hides the delete button when the parent bill is submitted, audited or
 * viewed. A delete is forwarded to the parent's "deletecon" operation together with this page's
 * id. Both item pickers are limited to items already chosen in the parent's entry that no other
 * condition uses.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.common.attend.AttConfigRes;
import kd.wtc.wtp.formplugin.web.attconfig.utils.ConditionPanelUtils;

/**
 * 条件明细界面编辑
 */
public class ConditionRowEdit extends HRDataBaseEdit implements BeforeF7SelectListener {


    /**
     * 页面加载时带入条件值，查看状态下隐藏删除按钮
     *
     * @param evt
     */
    @Override
    public void beforeBindData(EventObject evt) {
        // Both values are set only when custom params exist; a param missing from a non-empty map
        // is set as null.
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        if (MapUtils.isNotEmpty(params)) {
            getModel().setValue("existatt", params.get("existatt"));
            getModel().setValue("nocountatt", params.get("nocountatt"));
        }
        // The parent must have been opened with a BillShowParameter, or this cast fails.
        BillShowParameter parameter = (BillShowParameter) getView().getParentView().getFormShowParameter();
        BillOperationStatus status = parameter.getBillStatus();
        switch (status) {
            case SUBMIT:
            case AUDIT:
            case VIEW:
                getView().setVisible(Boolean.FALSE, new String[]{"deletecon"});
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if ("deletecon".equals(operateKey)) {
            IFormView view = getView();
            IFormView parentView = view.getParentView();
            // The parent's return data is set to this page id before its "deletecon" runs, so the
            // parent can tell which condition panel to remove; sendFormAction pushes the parent's
            // changes before this page closes.
            parentView.setReturnData(view.getPageId());
            parentView.invokeOperation("deletecon");
            view.sendFormAction(parentView);
            view.close();
        }
    }

    /**
     * 注册出勤项目F7选择事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit basedataEditExist = this.getControl("existatt");
        basedataEditExist.addBeforeF7SelectListener(this);
        BasedataEdit basedataEditNononut = this.getControl("nocountatt");
        basedataEditNononut.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        if ("existatt".equals(key)
            || "nocountatt".equals(key)) {
            // A parent without "attitem" cancels the picker and shows the tip on the parent, which
            // is why the parent's action is sent.
            DynamicObject attItem = (DynamicObject) getView().getParentView().getModel().getValue("attitem");
            if (attItem == null) {
                this.getView().getParentView().showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
                this.getView().sendFormAction(this.getView().getParentView());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            IFormView parentView = getView().getParentView();
            List<Long> ids = WTCFormUtils.getChosenIds(parentView.getModel(), "attcustimeattentity", "attitemcus");
            List<Long> condIds = ConditionPanelUtils.getChosenConditionIds(parentView);
            // For example, parent items [1,2,3] with item 2 already in a condition leave the
            // filter "id in [1,3]".
            ids.removeAll(condIds);
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(new QFilter("id", "in", ids)));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("isorginattitem", Boolean.TRUE);
        }
    }

}
