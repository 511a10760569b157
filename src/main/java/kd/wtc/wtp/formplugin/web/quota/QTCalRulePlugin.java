/*
 * A popup form edits one quota calculation rule row that belongs to a parent form's entry grid.
 * When the popup opens, the row values passed in the "entryRow" parameter are loaded into the
 * model. While the user edits, lookup filters and change handlers keep the quota type consistent
 * with the generation config and unique among the parent's rows. On save, the required configs and
 * the attendance item units are checked. The values are then returned to the parent together with
 * "rowIndex", and the popup closes.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.enums.quota.QTTypleUnitEnum;

public class QTCalRulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, AfterF7SelectListener {
    /**
     * Maps each config field key to its localized column label, so the unit-mismatch message can
     * name the config in which the item was found.
     */
    private static final Map<String,String> QT_RULE_ENTRY_COLUMN_NAME_MAP=Maps.newHashMap();

    static {
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put("qtgenconfig", ResManager.loadKDString("生成配置", "QTCalRulePlugin_2", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put("qtuseconfig", ResManager.loadKDString("使用配置", "QTCalRulePlugin_3", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put("qtoverdraw", ResManager.loadKDString("透支配置", "QTCalRulePlugin_4", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put("qtcarrydown", ResManager.loadKDString("结转配置", "QTCalRulePlugin_5", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put("toconvert", ResManager.loadKDString("离职折算", "QTCalRulePlugin_6", "wtc-wtp-formplugin"));
    }
    @Override
    public void registerListener(EventObject object){
        super.registerListener(object);
        // Every key in QT_RULE_ENTRY must be a basedata control on this form, because each control
        // is cast to BasedataEdit before the listeners are attached.
        QTRuleConstants.QT_RULE_ENTRY.forEach( item -> ((BasedataEdit) this.getControl(item)).addBeforeF7SelectListener(this));
        QTRuleConstants.QT_RULE_ENTRY.forEach( item -> ((BasedataEdit) this.getControl(item)).addAfterF7SelectListener(this));
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        IFormView parentView = this.getView().getParentView();
        // The date filter applies only when a parent view exists and the field is not in the
        // exclude list, and it keeps records whose firstbsed is on or before the parent's bsed.
        if (parentView != null && !QTRuleConstants.F7_CUSTOM_QFILTER_EXCLUDE.contains(fieldKey)) {
            Date bsed = parentView.getModel().getDataEntity().getDate("bsed");
            QFilter filter = new QFilter("firstbsed", "<=", bsed);
            evt.addCustomQFilter(filter);
        }
        // The record already selected in this field is left out of the lookup, so opening the
        // lookup again offers only other records.
        Object object = this.getModel().getValue(fieldKey);
        if (object != null) {
            Long value = ((DynamicObject) object).getLong("id");
            if (value != null) {
                evt.addCustomQFilter(new QFilter("id", "!=", value));
            }
        }
    }
    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {

    }
    @Override
    public void beforeBindData(EventObject event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "entryRow" parameter must be passed for every operation, including a new row,
        // because "createorg" is read from it below whatever the operation is.
        Map<String, Object> map = (Map)formShowParameter.getCustomParam("entryRow");
        String operation = (String)formShowParameter.getCustomParam("operation");
        // For edit, view and copy, each rule field and the description are filled from the
        // parent's row before the data is bound.
        if (HRStringUtils.equals(operation, "editrow") || HRStringUtils.equals(operation, "viewrow") || HRStringUtils.equals(operation, "copyrow")) {
            QTRuleConstants.QT_RULE_ENTRY.forEach(sign -> {
                this.getModel().setValue(sign, map.get(sign));
            });
            this.getModel().setValue("ruledesc", map.get("ruledesc"));
        }
        Object createOrg = map.get("createorg");
        // A row without an organization falls back to the organization of the current request.
        if (createOrg == null) {
            this.getModel().setValue("createorg", RequestContext.get().getOrgId());
        } else {
            this.getModel().setValue("createorg", createOrg);
        }

        //当复制一行时需重新选择一个定额类型
        if (HRStringUtils.equals(operation, "copyrow")) {
            // Setting null fires propertyChanged with a null new value, which returns at once, so
            // no lookup or duplicate check runs for these resets.
            this.getModel().setValue("qttype", null);
            this.getModel().setValue("qtgenconfig", null);
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        if (args.isCancel()) {
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the save operation is validated, and every other operation passes through
        // unchanged.
        if ("save".equals(operateKey)) {
            DynamicObject genConfig = getModel().getDataEntity().getDynamicObject("qtgenconfig");
            DynamicObject carryDwon = getModel().getDataEntity().getDynamicObject("qtcarrydown");
            DynamicObject useConfig = getModel().getDataEntity().getDynamicObject("qtuseconfig");

            //生成配置、结转配置、使用配置均需填写，且考勤项目单位需与定额类型单位一致
            if (genConfig != null && carryDwon != null && useConfig != null) {
                // A true result means a unit mismatch was found and the error messages have
                // already been shown, so the save is only cancelled here.
                boolean flag = checkAttItemUnit(this.getModel().getDataEntity(), this.getView());
                if (flag) {
                    args.setCancel(true);
                }
            } else {
                // If any of the three configs is missing, the save is cancelled without a message
                // from this method.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            if ("save".equals(operateKey)) {
                // Each rule field and the description are returned, with "rowIndex" copied
                // unchanged from the show parameter, so the parent can tell which row the values
                // belong to.
                Map<String, Object> returnData = new HashMap(16);
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                QTRuleConstants.QT_RULE_ENTRY.forEach(sign -> {
                    returnData.put(sign, model.getValue(sign));
                });
                returnData.put("ruledesc", model.getValue("ruledesc"));
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                returnData.put("rowIndex", formShowParameter.getCustomParam("rowIndex"));
                this.getView().returnDataToParent(returnData);
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Only the first entry of the change set is read, and a cleared or absent value returns
        // early, so clearing a field never triggers a lookup or a duplicate check.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(),0).map(ChangeData::getNewValue).orElse(null);
        if (newValue == null) {
            return;
        }
        if ("qtgenconfig".equals(propertyName)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtgenconfig");
            QFilter[] qFilters = {new QFilter("id", "=", ((DynamicObject) newValue).get("id"))};
            // Only the qttype field of the chosen generation config is loaded, and the quota type
            // is then derived from it so the two fields stay in step.
            DynamicObject dynamicObject = helper.queryOne("qttype", qFilters);
            DynamicObject qtType = dynamicObject.getDynamicObject("qttype");
            // Setting qttype here fires propertyChanged again for "qttype", so a derived quota
            // type also goes through the duplicate check below.
            this.getModel().setValue("qttype", qtType);
            // When the derived quota type has gentype "B", both conversion fields are cleared.
            if ("B".equals(qtType.getString("gentype"))) {
                //离职折算
                this.getModel().setValue("inconvert", null);
                this.getModel().setValue("toconvert", null);
            }
        } else if ("qttype".equals(propertyName)) {
            // If another row of the parent already uses this quota type, both fields are reset and
            // a tip is shown. The resets fire propertyChanged with null, so the handler does not
            // loop.
            if (getTypeSet().contains(((DynamicObject) newValue).getLong("id"))) {
                getModel().setValue("qtgenconfig", null);
                getModel().setValue("qttype", null);
                getView().showTipNotification(ResManager.loadKDString("已存在该定额类型的规则，请重新选择。", "QTCalRulePlugin_0", "wtc-wtp-formplugin"));
            }
        }
    }
    /**
     * Collects the quota type ids used in the parent's "entryentity". Without a parent the set is
     * empty, so no duplicate is ever reported.
     */
    private Set<Long> getTypeSet() {
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return Collections.emptySet();
        }

        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
        Integer rowIndex = (Integer)this.getView().getFormShowParameter().getCustomParam("rowIndex");
        Set<Long> seq;
        if (rowIndex != null) {
            seq = entryEntity.stream().filter((e) -> {
                // The seq value is 1-based while rowIndex is 0-based, so rowIndex 2 skips the row
                // with seq 3, which is the row being edited, and lets it keep its own type.
                // Without a rowIndex, every row counts.
                return e.getInt("seq") - 1 != rowIndex;
            }).map((e) -> {
                return e.getLong("qttype.id");
            }).collect(Collectors.toSet());
        } else {
            seq = entryEntity.stream().map((e) -> {
                return e.getLong("qttype.id");
            }).collect(Collectors.toSet());
        }

        return seq;
    }

    /**
     * 校验结算规则配置页面，考勤项目的单位同定额类型的单位是否匹配
     */
    private boolean checkAttItemUnit(DynamicObject dataEntity, IFormView view) {
        //将所有考勤项目id收集
        Set<Long> itemIds = Sets.newHashSetWithExpectedSize(16);
        //考勤项目保存在哪些页面
        Map<String,List<String>> pageIds = Maps.newHashMapWithExpectedSize(16);
        // Maps each config field on the rule to the list of attendance item fields stored on that
        // config.
        pageIds.put("qtuseconfig",QTRuleConstants.QT_USE_CONFIG_ITEM_FILE);
        pageIds.put("qtoverdraw",QTRuleConstants.QT_OVERDRAW_ITEM_FILE);
        pageIds.put("qtcarrydown",QTRuleConstants.QT_CARRY_DOWN_ITEM_FILE);
        pageIds.put("toconvert",QTRuleConstants.TO_CONVERT_ITEM_FILE);
        //定额类型
        DynamicObject qtType = dataEntity.getDynamicObject("qttype");
        //合并一个考勤项目的名称
        Map<Long,Map<String,String>> itemName = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : pageIds.entrySet()) {
            //页面名称
            String fileKey = entry.getKey();
            for (String attItemFile : entry.getValue()) {
                //考勤项目
                long attItemId = dataEntity.getLong(fileKey + "." + attItemFile + "." + "id");
                String attItemName = dataEntity.getString(fileKey + "." + attItemFile + "." + "name");
                if (0L != attItemId) {
                    itemIds.add(attItemId);
                    Map<String, String> map = itemName.get(attItemId) == null ? new HashMap<>() : itemName.get(attItemId);
                    map.put(fileKey,attItemName);
                    itemName.put(attItemId,map);
                }
            }
        }
        DynamicObject genConfig = dataEntity.getDynamicObject("qtgenconfig");
        DynamicObjectCollection genConfigEntry = genConfig.getDynamicObjectCollection("entryentity");
        // Items from the generation config are read from each row of its own entry. A later row
        // that uses the same item overwrites that item's "qtgenconfig" name.
        for(DynamicObject dynamicObject : genConfigEntry) {
            for (String attItemFile : QTRuleConstants.QT_GEN_CONFIG_ITEM_FILE) {
                long attItemId = dynamicObject.getLong(attItemFile + "." + "id");
                String attItemName = dynamicObject.getString(attItemFile + "." + "name");
                if (0L != attItemId) {
                    itemIds.add(attItemId);
                    //变动项名称
                    Map<String, String> map = itemName.get(attItemId) == null ? new HashMap<>() : itemName.get(attItemId);
                    map.put("qtgenconfig",attItemName);
                    itemName.put(attItemId,map);
                }
            }
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attitem");
        // All referenced items are loaded in a single query, and their units are compared with the
        // quota type's unit.
        DynamicObject[] attItems = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", itemIds)});

        for (DynamicObject attItem : attItems) {
            String qtTypleUnit = qtType.getString("unit");
            // A unit code with no matching enum skips the check for that item, so no mismatch is
            // reported for it.
            QTTypleUnitEnum qtTypleUnitEnum = QTTypleUnitEnum.getEnumByCode(qtTypleUnit);
            String ItemTypleUnit = attItem.getString("unit");
            //存在定额类型的单位跟考勤项目的单位不匹配
            if (null != qtTypleUnitEnum && !qtTypleUnitEnum.getItemCode().equals(ItemTypleUnit)) {
                Map<String, String> nameMap = itemName.get(attItem.getLong("id"));
                if (nameMap != null) {
                    for (Map.Entry<String,String> entry : nameMap.entrySet()) {
                        String configName = QT_RULE_ENTRY_COLUMN_NAME_MAP.get(entry.getKey());
                        String itemNameTemp = entry.getValue();
                        String qtTypleName = qtType.getString("name");
                        view.showErrorNotification(ResManager.loadKDString("{0}“{1}”项目的单位和“{2}”定额类型的单位“{3}”不一致，请统一后再保存。", "QTCalRulePlugin_7", "wtc-wtp-formplugin",
                                configName,itemNameTemp,qtTypleName,qtTypleUnitEnum.getDesc()));
                    }
                    // The method stops after the first mismatched item that has names recorded,
                    // once it has shown one message for each config that uses the item. Later
                    // mismatched items are not reported on this save.
                    return true;
                }
            }
        }
        return false;
    }
}
