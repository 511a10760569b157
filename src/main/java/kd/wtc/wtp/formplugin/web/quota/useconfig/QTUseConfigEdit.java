/*
 * Edit-page behaviour for a quota usage configuration. The stored startdelay and enddelay integers
 * are shown through sstartdelay and senddelay, where zero appears empty, and are written back
 * before save-type operations, where empty becomes zero. The sdelay and edelay flags either show
 * the matching delay value and unit fields and make them required, or hide, clear and unrequire
 * them. The useduration and freeze lookups need an effective date bsed and are filtered by it, and
 * save-type operations check those two items for emptiness, first-version effective date and
 * equality through the quota item helpers.
 */
package kd.wtc.wtp.formplugin.web.quota.useconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

/**
 * @Description 定额使用配置-编辑页面插件
 */
public class QTUseConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Pairs each of the two quota item fields with its localized display name for checkFirstBSED;
     * filled once in the static block below.
     */
    private final static QTAttItemFilterUtils.QTControlInfo[] ctrlArr;
    /**
     * Property names passed to the empty and equality checks on save, built as an anonymous
     * ArrayList subclass.
     */
    private static final List<String> pros = new ArrayList<String>() {{
        add("useduration");
        add("freeze");
    }};

    static {
        ctrlArr = new QTAttItemFilterUtils.QTControlInfo[2];
        String useItemName = ResManager.loadKDString("定额使用时长", "QTUseConfigEdit_3",
                "wtc-wtp-formplugin");
        ctrlArr[0] = new QTAttItemFilterUtils.QTControlInfo("useduration", useItemName);
        String freeItemName = ResManager.loadKDString("定额冻结时长", "QTUseConfigEdit_4",
                "wtc-wtp-formplugin");
        ctrlArr[1] = new QTAttItemFilterUtils.QTControlInfo("freeze", freeItemName);
    }

    @Override
    public void registerListener(EventObject e) {
        // Both lookup fields share this plugin as listener; beforeF7Select tells them apart by
        // property name.
        BasedataEdit useDuration = this.getControl("useduration");
        useDuration.addBeforeF7SelectListener(this);
        BasedataEdit freeze = this.getControl("freeze");
        freeze.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // 处理前端页面的数字字段，延迟数为0的话，不显示
        int startDelay = this.getModel().getDataEntity().getInt("startdelay");
        // For example a stored startdelay of 0 sets sstartdelay to null, while 3 shows as 3.
        Integer showStartDelay = startDelay == 0 ? null : startDelay;
        this.getModel().setValue("sstartdelay", showStartDelay);
        int endDelay = this.getModel().getDataEntity().getInt("enddelay");
        Integer showEndDelay = endDelay == 0 ? null : endDelay;
        this.getModel().setValue("senddelay", showEndDelay);

    }

    @Override
    public void afterBindData(EventObject e) {
        // Only shows fields when a flag is set; the hide path is not called here, as it would also
        // null the delay values loaded in beforeBindData.
        if (this.getModel().getDataEntity().getBoolean("sdelay")) {
            showStartDelayControls();
        }
        if (this.getModel().getDataEntity().getBoolean("edelay")) {
            showEndDelayControls();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        if ("useduration".equals(propertyName) || "freeze".equals(propertyName)) {
            // Without an effective date there is no date to filter quota items by, so the picker
            // is cancelled with a message.
            Date startDate = this.getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。",
                        "QTUseConfigEdit_1", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            // Limits the selectable quota items by the effective date read above.
            evt.setCustomQFilters(Collections.singletonList(qFilter));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Reads the flag from the data entity after the change rather than from the change set.
        if ("sdelay".equals(propertyName)) {
            if (this.getModel().getDataEntity().getBoolean("sdelay")) {
                showStartDelayControls();
            } else {
                hideStartDelayControls();
            }

        } else if ("edelay".equals(propertyName)) {
            if (this.getModel().getDataEntity().getBoolean("edelay")) {
                showEndDelayControls();
            } else {
                hideEndDelayControls();
            }
        }

    }

    /**
     * 显示开始延迟相关字段
     */
    private void showStartDelayControls() {
        ((FieldEdit) this.getControl("sstartdelay")).setMustInput(true);
        ((FieldEdit) this.getControl("startdelayunit")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "sstartdelay", "startdelayunit");
    }

    /**
     * Value and unit are nulled as well as hidden, so on save the stored delay falls back to 0.
     */
    private void hideStartDelayControls() {
        ((FieldEdit) this.getControl("sstartdelay")).setMustInput(false);
        ((FieldEdit) this.getControl("startdelayunit")).setMustInput(false);
        this.getModel().setValue("sstartdelay", null);
        this.getModel().setValue("startdelayunit", null);
        this.getView().setVisible(Boolean.FALSE, "sstartdelay", "startdelayunit");
    }

    /**
     * 显示结束延迟相关字段
     */
    private void showEndDelayControls() {
        ((FieldEdit) this.getControl("senddelay")).setMustInput(true);
        ((FieldEdit) this.getControl("enddelayunit")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "senddelay", "enddelayunit");
    }

    /**
     * Mirror of hideStartDelayControls for the end delay fields.
     */
    private void hideEndDelayControls() {
        ((FieldEdit) this.getControl("senddelay")).setMustInput(false);
        ((FieldEdit) this.getControl("enddelayunit")).setMustInput(false);
        this.getModel().setValue("senddelay", null);
        this.getModel().setValue("enddelayunit", null);
        this.getView().setVisible(Boolean.FALSE, "senddelay", "enddelayunit");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // For save-and-new the original operation key is used instead, so it can match the cases
        // below.
        String operateKey = ((FormOperate) source).getOperateKey();
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // Stops before any field is written when either quota item is empty.
                if (QTAttitemService.checkAttitemEmpty(dataEntity, this.getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                // 把相关延迟为空的，设置为0
                Object sStartDelay = dataEntity.get("sstartdelay");
                // An empty display field is stored as 0, so a hidden start delay saves startdelay
                // as 0.
                this.getModel().setValue("startdelay", sStartDelay == null ? 0 : sStartDelay);
                Object sEndDelay = dataEntity.get("senddelay");
                this.getModel().setValue("enddelay", sEndDelay == null ? 0 : sEndDelay);

                // 校验关联定额项目首个版本的生效日期
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                if (errMsg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(errMsg);
                }
                if (QTAttitemService.checkAttitemEqual(dataEntity, this.getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                break;
        }
    }


}
