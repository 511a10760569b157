/*
 * Form plugin for editing a calculation element, keeping the parent category, element type, data
 * type and code consistent. The parent F7 is narrowed before it opens. The parent chosen, either
 * after selection or when the form is bound, decides whether the element type is fixed and locked.
 * The data type field is shown and required only while the element type is "2". On save, the
 * unique code is derived from the number.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.ruleengine.RuleEngineValidatorService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtp.PreDataCalElement;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * @desc: 计算元素基础资料插件
 */
public class FormulaCalElementEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener, FormulaConstants {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both listeners are registered on the parent control, so beforeF7Select and afterF7Select
        // act on this field's lookups.
        BasedataEdit beParent = this.getControl("parent");//上级类别
        beParent.addBeforeF7SelectListener(this);
        beParent.addAfterF7SelectListener(this);
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        //F7选择上级类别后，表头的字段控制，选中预置类别时计算元素类型为明细类，且不能修改
        Object primaryKeyValue = afterF7SelectEvent.getListSelectedRow().getPrimaryKeyValue();
        // Objects.equals lets a null key fall through to the else branch rather than throw.
        if (Objects.equals(primaryKeyValue, PreDataCalElement.CATEGORY_AE)) {
            this.getModel().setValue("eletype", "1");
            this.getView().setEnable(Boolean.FALSE, "eletype");
        } else {
            // Any other parent clears the element type and unlocks it, so the user must choose a
            // type again.
            this.getModel().setValue("eletype", null);
            this.getView().setEnable(Boolean.TRUE, "eletype");
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Data type starts hidden; it is shown here for a loaded type 2 element, and propertyChanged
        // shows it when element type becomes 2.
        getView().setVisible(Boolean.FALSE, "datatype");
        DynamicObject dy = this.getModel().getDataEntity();
        // The data type must be required here as well as in propertyChanged, because a loaded
        // record does not raise a change event.
        if ("2".equals(dy.getString("eletype"))) {
            getView().setVisible(Boolean.TRUE, "datatype");
            ComboEdit comboEdit = getView().getControl("datatype");
            comboEdit.setMustInput(true);
        }
        // Without a parent there is nothing to lock, so the element type stays editable.
        DynamicObject dyParent = dy.getDynamicObject("parent");
        if (dyParent == null) {
            return;
        }
        long level = dyParent.getLong("level");
        long parentId = dyParent.getLong("id");
        // The preset category is checked before the level, so it always gives type "1" whatever
        // its level. For example, a non-preset parent at level 3 gives "2" and locks the field,
        // while one at level 2 leaves the field unchanged and editable.
        if (parentId == PreDataCalElement.CATEGORY_AE) {
            this.getModel().setValue("eletype", "1");
            this.getView().setEnable(Boolean.FALSE, "eletype");
        } else if (level >= 3) {
            this.getModel().setValue("eletype", "2");
            this.getView().setEnable(Boolean.FALSE, "eletype");
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        IDataEntityProperty property = evt.getProperty();
        // Only the first entry of the change set is read.
        ChangeData changeData = evt.getChangeSet()[0];
        if (property.getName().equals("eletype")) {
            //计算元素类型变更，处理数据类型
            String newValue = (String) changeData.getNewValue();
            if ("2".equals(newValue)) {
                getView().setVisible(Boolean.TRUE, "datatype");
                //2 基准类，数据类型为必填项
                ComboEdit comboEdit = getView().getControl("datatype");
                comboEdit.setMustInput(true);
            } else {
                getView().setVisible(Boolean.FALSE, "datatype");
            }
        } else if (property.getName().equals("number")) {
            String number = (String) changeData.getNewValue();
            // An empty number is skipped, so clearing the field gives no warning. An invalid code
            // is cleared, and the change event that follows carries null, which passes this check.
            if (HRStringUtils.isNotEmpty(number) && !RuleEngineValidatorService.validateParamCode(number)) {
                this.getView().showTipNotification(ResManager.loadKDString("编码只能由字母、数字、下划线组成，且不能以数字开头。", "FormulaCalElementEdit_0", "wtc-wtp-formplugin", new Object[0]));
                this.getModel().setValue("number", null);
                this.getView().updateView("number");
                return;
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        // The parent may be the preset category or a non-preset element of type "1".
        List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
        //上级类别只能选预置类别，或非系统预置的明细类
        QFilter filter1 = new QFilter("id", "=", PreDataCalElement.CATEGORY_AE);
        QFilter qFilter2 = new QFilter("issyspreset", "=", false).and("eletype", "=", "1");
        filter1.or(qFilter2);
        customQFilters.add(filter1);

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Save) {
            DynamicObject dy = this.getModel().getDataEntity();
            String number = dy.getString("number");
            // For example, number "abc" becomes uniquecode "FM$A$A$abc". The value is written
            // straight onto the data entity rather than through the model, and only when the
            // operation is a Save.
            dy.set("uniquecode", "FM$A$A$" + number);
        }
    }
}
