/*
 * Edit-page behaviour for a conversion rule. The stored conversionfator is shown and edited
 * through conversionfatorview: a nonzero stored value is copied into the view before binding, and
 * the view value is written back before operations, with null becoming zero. The settlementitem
 * lookup excludes time units, and choosing conversion method D makes convertdate required while
 * any other method clears it.
 */
package kd.wtc.wtp.formplugin.web.quota.turnovercnver;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.constants.quota.QTTurnoverConvertConstants;

/**
 * @Description 转换规则设置-编辑页面插件
 */
public class QTTurnoverConvertEdit extends HRDataBaseEdit implements BeforeF7SelectListener, QTTurnoverConvertConstants {

    /**
     * Registers this plugin as the F7 listener so beforeF7Select below runs for the settlementitem
     * picker.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit fieldEdit = this.getView().getControl("settlementitem");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        BigDecimal conversionfator = this.getModel().getDataEntity().getBigDecimal("conversionfator");
        // A stored zero leaves the view field empty rather than showing 0.
        if (BigDecimal.ZERO.compareTo(conversionfator) != 0) {
            // 库中有值时回显到展示字段
            this.getModel().setValue("conversionfatorview", conversionfator);
        }

    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 结算计量单位过滤，只要不等于时间
        QFilter corQfliter = new QFilter("unit", "not in", "time");
        beforeF7SelectEvent.addCustomQFilter(corQfliter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String name = changedArgs.getProperty().getName();
        if ("conversionmethod".equals(name)) {
            if (ArrayUtils.isEmpty(changedArgs.getChangeSet())) {
                return;
            }
            // Only the first change entry is read, and its new value is treated as a string code.
            String newValue = (String) changedArgs.getChangeSet()[0].getNewValue();
            boolean isMust = "D".equals(newValue);
            ((DateEdit) (this.getView().getControl("convertdate"))).setMustInput(isMust);
            // Leaving method D clears any entered date and refreshes the cache so the emptied
            // value is kept.
            if(!isMust){
                getModel().getDataEntity().set("convertdate", null);
                getModel().updateCache();
            }
            this.getView().updateView("convertdate");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Runs for every operation key, so each operation overwrites conversionfator with the
        // displayed value.
        BigDecimal conversionfatorView = getModel().getDataEntity().getBigDecimal(
                "conversionfatorview");
        if (conversionfatorView == null) {
            conversionfatorView = BigDecimal.ZERO;
        }
        getModel().setValue("conversionfator", conversionfatorView);

    }


}
