/*
 * Keeps three numeric settings (advance time, advance maximum, repair time) in display fields
 * ending in "_s", separate from their stored fields. On bind it copies stored values into the
 * display fields whose switch is on. Before save-like operations it copies display values back,
 * then zeroes and blanks the values whose switch is off. Switch changes toggle child panels and
 * mandatory flags. Number or unit edits show a tip for an enabled zero value whose unit is not
 * "C". Before closing, the change flags of the stored fields are cleared.
 */
package kd.wtc.wtp.formplugin.web.swshift.baseset;

import java.util.EventObject;
import java.util.HashSet;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

public class SwShiftBaseSetEdit extends HRDataBaseEdit {


    private static final Log LOG = LogFactory.getLog(SwShiftBaseSetEdit.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 界面上的展示字段与数据库字段分开，这里给展示字段赋值。
        setDataBaseFieldToShow();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Visibility depends on the loaded switch values, so it is set only after data is bound.
        handleFlexVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // Switch fields drive layout; number and unit fields drive the zero-value check.
        switch (name) {
            // 控制界面显示
            case "isrepair":
            case "isaheadmax":
            case "isahead":
                handleFlexVisible();
                break;
            case "maxaheadtime_s":
            case "aheadperiod":
            case "aheadmaxval_s":
            case "aheadmaxunit":
            case "maxrepairtime_s":
            case "repairperiod":
                // handleNumberVal picks the matching group from this name, so a unit change is
                // checked exactly like a number change.
                handleNumberVal(args.getProperty().getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String opkey = operate.getOperateKey();
        // Only these six operation keys copy display values back; any other key leaves the stored
        // fields as they are.
        switch (opkey) {
            case "save":
            case "submit":
            case "audit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 把展示字段的数字写回数据库字段
                setNumberToDataBaseField();
                break;
            default:
                break;
        }
    }


    /**
     * 关闭前把数据库数字字段的变更标记重置，避免仅因展示字段同步而提示未保存
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Only the stored number fields are reset; the "_s" display fields and switches keep their
        // change flags.
        HashSet<String> propNames = Sets.newHashSet("maxaheadtime", "aheadmaxval", "maxrepairtime");
        DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
        // Iterates by position because setBizChanged addresses a property by its index in the
        // entity type's property collection.
        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty iDataEntityProperty = properties.get(i);
            String name = iDataEntityProperty.getName();
            if (HRStringUtils.isNotEmpty(name) && propNames.contains(name)) {
                // 重置change数据为false
                dataEntityState.setBizChanged(i, false);
            }
        }
    }

    /**
     * 界面上的展示字段与数据库字段分开，这里给展示字段赋值。
     */
    private void setDataBaseFieldToShow() {
        // Model and entity are both put in init mode so these writes are treated as loading, not
        // user edits; they are closed in reverse order at the end.
        getModel().beginInit();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataEntity.beginInit();
        // 如果提前设置要设置提前
        if (dataEntity.getBoolean("isahead")) {
            getModel().setValue("maxaheadtime_s", dataEntity.getInt("maxaheadtime"));
        }
        if (dataEntity.getBoolean("isaheadmax")) {
            getModel().setValue("aheadmaxval_s", dataEntity.getInt("aheadmaxval"));
        }
        if (dataEntity.getBoolean("isrepair")) {
            getModel().setValue("maxrepairtime_s", dataEntity.getInt("maxrepairtime"));
        }
        dataEntity.endInit();
        getModel().endInit();
    }


    /**
     * 界面展示字段与数据库字段分开，在提交前，把展示字段的值写回数据库字段
     */
    private void setNumberToDataBaseField() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // The copy runs before the switch checks, so a switched-off value is overwritten. Example:
        // isahead false and maxaheadtime_s 15 first writes 15 to maxaheadtime, then the block
        // below sets it to 0, clears the display and sets aheadperiod to a single space.
        setNumber(dataEntity, "maxaheadtime");
        setNumber(dataEntity, "aheadmaxval");
        setNumber(dataEntity, "maxrepairtime");
        // 开关重置数字
        if (!dataEntity.getBoolean("isahead")) {
            getModel().setValue("maxaheadtime_s", null);
            // 还是要清理掉，因为页面隐藏了，但是原本的数字还是要清空的。
            getModel().setValue("maxaheadtime", 0);
            getModel().setValue("aheadperiod", " ");
        }
        if (!dataEntity.getBoolean("isaheadmax")) {
            getModel().setValue("aheadmaxval_s", null);
            // 还是要清理掉，因为页面隐藏了，但是原本的数字还是要清空的。
            getModel().setValue("aheadmaxval", 0);
            getModel().setValue("aheadmaxunit", " ");
        }
        if (!dataEntity.getBoolean("isrepair")) {
            getModel().setValue("maxrepairtime_s", null);
            // 还是要清理掉，因为页面隐藏了，但是原本的数字还是要清空的。
            getModel().setValue("maxrepairtime", 0);
            getModel().setValue("repairperiod", " ");
        }
    }

    /**
     * 展示的是【_s】字段，如果是空，那么设为0
     *
     * @param dataEntity 数据源
     * @param numberKey  普通字段/number字段
     */
    private void setNumber(DynamicObject dataEntity, String numberKey) {
        // The display key is built by suffixing, so "aheadmaxval" reads "aheadmaxval_s"; an empty
        // display value is stored as 0.
        Object timeObj = dataEntity.get(numberKey + "_s");
        if (timeObj != null) {
            getModel().setValue(numberKey, timeObj);
        } else {
            getModel().setValue(numberKey, 0);
        }
    }


    /**
     * 如果开启了开关但填的值为0，且单位不是C，需要提示一下
     *
     * @param name 变更的字段名
     */
    private void handleNumberVal(String name) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Each field name belongs to one group only, so a single change shows at most one tip.
        if (StringUtils.equalsAny(name, "maxaheadtime_s", "aheadperiod")) {
            boolean attPeriodZero = isAttPeriodZero(dataEntity, "isahead", "maxaheadtime_s", "aheadperiod");
            if (attPeriodZero) {
                getView().showTipNotification(SwShiftKDString.getAttPeriodValZeroTip());
            }
        }
        if (StringUtils.equalsAny(name, "aheadmaxval_s", "aheadmaxunit")) {
            boolean attPeriodZero = isAttPeriodZero(dataEntity, "isaheadmax", "aheadmaxval_s", "aheadmaxunit");
            if (attPeriodZero) {
                getView().showTipNotification(SwShiftKDString.getAttPeriodValZeroTip());
            }
        }

        if (StringUtils.equalsAny(name, "maxrepairtime_s", "repairperiod")) {
            boolean attPeriodZero = isAttPeriodZero(dataEntity, "isrepair", "maxrepairtime_s", "repairperiod");
            if (attPeriodZero) {
                getView().showTipNotification(SwShiftKDString.getAttPeriodValZeroTip());
            }
        }

    }


    /**
     * 校验当前的提前时间等是否为0
     *
     * @param dataEntity    数据源
     * @param isMustKey     是否必填的key
     * @param numberShowKey 提前时段等字段key
     * @param unitKey       浮动单位等key
     * @return 开关开启、值为0且单位不是C时为true
     */
    private boolean isAttPeriodZero(DynamicObject dataEntity, String isMustKey, String numberShowKey, String unitKey) {
        Object numberObj = dataEntity.get(numberShowKey);
        // A null or non-Integer display value gives false, so an empty field raises no tip; only a
        // literal Integer 0 with the switch on counts.
        boolean attPeriodZero = dataEntity.getBoolean(isMustKey) && numberObj instanceof Integer && (Integer) numberObj == 0;
        // A null unit does not equal "C", so an enabled zero with no unit chosen still returns
        // true. Example: switch on, value 0, unit "C" returns false.
        attPeriodZero = attPeriodZero && !("C".equals(dataEntity.getString(unitKey)));
        return attPeriodZero;
    }


    /**
     * 打开关闭flex面板
     */
    private void handleFlexVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Each switch controls both its child panel and its field's mandatory flag, so a hidden
        // number field is never mandatory.
        this.getView().setVisible(dataEntity.getBoolean("isrepair"), "isrepairchild");
        this.getView().setVisible(dataEntity.getBoolean("isaheadmax"), "isaheadmaxchild");
        this.getView().setVisible(dataEntity.getBoolean("isahead"), "isaheadchild");
        this.setMustInput("maxrepairtime_s", dataEntity.getBoolean("isrepair"));
        this.setMustInput("aheadmaxval_s", dataEntity.getBoolean("isaheadmax"));
        this.setMustInput("maxaheadtime_s", dataEntity.getBoolean("isahead"));
    }

    private void setMustInput(String key, boolean isMust) {
        FieldEdit fieldEdit = this.getControl(key);
        fieldEdit.setMustInput(isMust);
    }

}
