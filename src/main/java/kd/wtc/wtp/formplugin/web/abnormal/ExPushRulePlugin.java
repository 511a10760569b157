/*
 * Drives the edit form of an exception-push rule. It switches which date panel is shown, narrows
 * the F7 pick lists, blocks save and submit until the form is complete, and stores a person-range
 * condition kept in an embedded child form. Binding opens the child person-filter form in the
 * "flexperscope" container and caches its page id under "childpageid". The validation before an
 * operation and the saving after it both read the condition back from that child view, so binding
 * must run first. The page-cache key "tplscene" passes the chosen template scene id from binding
 * and from property changes to the message-template F7 filter. On each push-setting row, the
 * recipient-plugin field is enabled only while that row's recipient value contains ",C,".
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseModel;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.common.ex.ExPushRuleConstants;

/**
 * 异常推送规则编辑插件
 */
public class ExPushRulePlugin extends HRDataBaseEdit implements BeforeF7SelectListener, ExPushRuleConstants {

    private static final Log logger = LogFactory.getLog(JudgeConditionService.class);

    /**
     * Routes the F7 opening of four basedata fields to this plugin's beforeF7Select, which tells
     * them apart by property name.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册F7
        BasedataEdit attendEdit = this.getView().getControl("attenditem");
        attendEdit.addBeforeF7SelectListener(this);
        BasedataEdit msgEdit = this.getView().getControl("msgtemplate");
        msgEdit.addBeforeF7SelectListener(this);
        BasedataEdit recipientPlugin = this.getView().getControl("recipientplugin");
        recipientPlugin.addBeforeF7SelectListener(this);
        BasedataEdit dataRange = this.getView().getControl("datarange");
        dataRange.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 加载人员范围，复制时取源单id
        long id = this.getView().getModel().getDataEntity().getLong("id");
        Boolean isCopy = (Boolean) this.getView().getFormShowParameter().getCustomParam("iscopy");
        if (isCopy != null && isCopy && this.getView().getParentView() != null && id == 0) {
            String selectIdStr = this.getView().getParentView().getPageCache().get("select_id");
            if (HRStringUtils.isNotEmpty(selectIdStr)) {
                // Long.parseLong throws NumberFormatException if the cached text is not a whole
                // number.
                id = Long.parseLong(selectIdStr);
            }
        }
        setPersonRange(id);
        // Sets the panels at bind time so the visible panel and required fields already match the
        // loaded pushdatarange before any edit.
        setDataRangeFlex();
        // Caches the scene id as text so the msgtemplate F7 can filter without reading the entity
        // again; a missing scene is stored as null, which beforeF7Select reads as no scene.
        DynamicObject tplScene = getModel().getDataEntity().getDynamicObject("tplscene");
        if (tplScene != null) {
            this.getView().getPageCache().put("tplscene", String.valueOf(tplScene.getLong("id")));
        } else {
            this.getView().getPageCache().put("tplscene", null);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Sets each loaded row's recipient-plugin state from its recipient value, e.g. ",A,C,"
        // enables the field and ",A,B," or null disables it.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("pussetentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            String recipient = dynamicObject.getString("recipient");
            boolean containsOther = recipient != null && recipient.contains(",C,");
            super.getView().setEnable(containsOther, i, "recipientplugin");
        }
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);
        BaseModel model = (BaseModel) eventObject.getSource();
        DynamicObject dataEntity = model.getDataEntity();
        // Keeps the source record's exdataid in this page's cache as text; nothing is cached when
        // the copied value is null.
        Object exDataId = dataEntity.get("exdataid");
        if (exDataId == null) {
            return;
        }
        this.getPageCache().put("exdataid", exDataId.toString());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The property name decides which filter applies; any other property opens its list
        // unchanged.
        String entityId = beforeF7SelectEvent.getProperty().getName();
        if ("attenditem".equals(entityId)) {
            ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
            // Attendance items are single-select and limited to saved items of the duration data
            // type whose item type is detail or detail-sum. addFilterParam also hides items
            // already used in other messetentity rows.
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            addFilterParam(beforeF7SelectEvent, "messetentity", "attenditem", qFilter);
        } else if ("msgtemplate".equals(entityId)) {
            String tplScene = this.getView().getPageCache().get("tplscene");
            QFilter qFilter;
            // With no cached scene, the filter still compares the scene id against 0 instead of
            // leaving the template list unfiltered by scene.
            if (tplScene == null) {
                 qFilter = new QFilter("msgscenevalue.fbasedataid", "=", 0L);
            } else {
                qFilter = new QFilter("msgscenevalue.fbasedataid", "=", Long.valueOf(tplScene));
            }
            // Templates already chosen in other pussetentity rows are excluded as well.
            addFilterParam(beforeF7SelectEvent, "pussetentity", "msgtemplate", qFilter);
        } else if ("recipientplugin".equals(entityId)) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            //控制单选
            listShowParameter.setMultiSelect(false);
            // Limits the recipient-plugin list to entries registered under the exception-push
            // recipient service interface.
            QFilter qFilter = new QFilter("interface", "=", PreInterfaceRegister.PD_EXPUSHRECIPIENTSERVICE);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if ("datarange".equals(entityId)) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            //控制单选
            listShowParameter.setMultiSelect(false);
            // Limits the data-range list to entries registered under the exception-push data-range
            // interface.
            QFilter qFilter = new QFilter("interface", "=", PreInterfaceRegister.PD_EXPUSHDATARANGE);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        switch (name) {
            case "pushdatarange":
                // Switching the push data range swaps the visible date panel and resets which date
                // fields are required.
                setDataRangeFlex();
                break;
            case "tplscene":
                // A new scene makes the chosen templates invalid, so all push-setting rows are
                // cleared and one blank row is created. The cached scene id is then refreshed so
                // the next template F7 filters by the new scene.
                getView().getModel().deleteEntryData("pussetentity");
                int[] createNewEntryRowIndex = getView().getModel().batchCreateNewEntryRow("pussetentity", 1);
                DynamicObject tplScene = getModel().getDataEntity().getDynamicObject("tplscene");
                if (tplScene != null) {
                    this.getView().getPageCache().put("tplscene", String.valueOf(tplScene.getLong("id")));
                } else {
                    this.getView().getPageCache().put("tplscene", null);
                }
                // Each new row has an empty recipient, so its plugin field starts disabled,
                // matching the afterBindData rule.
                for (int i : createNewEntryRowIndex) {
                    // 添加行默认置灰
                    super.getView().setEnable(Boolean.FALSE, i, "recipientplugin");
                }
                break;
            case "recipient":
                handleChangeRecipient(propertyChangedArgs);
                break;
            default:
                break;
        }
    }

    private void handleChangeRecipient(PropertyChangedArgs propertyChangedArgs) {
        // Only the first entry of the change set is used; an empty or null set changes nothing.
        if (propertyChangedArgs.getChangeSet() == null || propertyChangedArgs.getChangeSet().length <= 0) {
            return;
        }
        String newValue = (String) propertyChangedArgs.getChangeSet()[0].getNewValue();
        int index = propertyChangedArgs.getChangeSet()[0].getRowIndex();
        boolean containsOther = newValue != null && newValue.contains(",C,");
        super.getView().setEnable(containsOther, index, "recipientplugin");
        // When ",C," is dropped, the plugin value is cleared as well, so a disabled field does not
        // keep a stale choice.
        if (!containsOther) {
            getModel().setValue("recipientplugin", null, index);
        }
    }

    /**
     * 操作执行前事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Checks run in a fixed order: message settings, date fields, templates, date order, then
        // person range. The first failure shows its tip, cancels the operation and stops.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        List<String> operate = Arrays.asList("save", "submit", "submitandaudit");
        // Only save, submit and submitandaudit are checked; any other operation passes through
        // untouched.
        if (!operate.contains(operateKey)) {
            // 跳出 非目标操作不进行校验
            return;
        }
        // Only the first message-setting row is checked; later rows may be blank without blocking
        // the save.
        DynamicObjectCollection mesColl = getModel().getDataEntity(true).getDynamicObjectCollection("messetentity");
        // 查询不到首行，即行数为0，认为消息设置未填
        if (mesColl.size() == 0 || mesColl.get(0).get("attenditem") == null) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“消息设置”。", "ExPushRulePlugin_0", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        // 选择日期校验
        List<String> fieldNames = new ArrayList(4);
        Object pushDataRange = getModel().getDataEntity().get("pushdatarange");
        // Monthly mode (A) needs the four month fields and weekly mode (B) the four week fields.
        // Modes C and D add nothing here, since setDataRangeFlex marks their fields as required
        // instead.
        if ("A".equals(pushDataRange)) {
            fieldNames = Arrays.asList("startmonth", "startdays", "endmonth", "enddays");
        } else if ("B".equals(pushDataRange)) {
            fieldNames = Arrays.asList("startweektype", "startweek", "endweektype", "endweek");
        }
        for (String fieldName : fieldNames) {
            Object fieldValue = getModel().getDataEntity().get(fieldName);
            // A field counts as filled when it is non-null and its text form is not empty.
            if (fieldValue != null && !StringUtils.isEmpty(fieldValue.toString())) {
                continue;
            }
            getView().showTipNotification(ResManager.loadKDString("“选择日期”字段填写不完整。", "ExPushRulePlugin_1", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        DynamicObjectCollection pusObjColl = getModel().getDataEntity(true).getDynamicObjectCollection("pussetentity");
        // 查询不到首行，即行数为0，认为消息模板未填
        if (pusObjColl.size() == 0 || pusObjColl.get(0).get("msgtemplate") == null) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“消息模板”。", "ExPushRulePlugin_2", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        // 校验日期大小
        if (checkDate(pushDataRange)) {
            args.setCancel(Boolean.TRUE);
            return;
        }
        // 获取人员范围并校验
        String childPageId = this.getPageCache().get("childpageid");
        IFormView childView = this.getView().getView(childPageId);
        TargetCondition targetCondition = childView.getControl("targetconditionap");
        String value = targetCondition.getValue();
        if (value == null) {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "ExPushRulePlugin_3", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        // The "is_or_isSub" operator is rejected by a plain text search of the JSON, before it is
        // parsed.
        if (value.contains("is_or_isSub")) {
            getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "ExPushRulePlugin_6", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        // 将json转换为dto
        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(value, RuleConditionInfo.class);
        List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
        if(conditionExpressList.size() == 0){
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "ExPushRulePlugin_3", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(Boolean.TRUE);
            return;
        }
        // An empty result map counts as a pass; otherwise "isSucess" false blocks the operation
        // and shows the map's "errorMsg".
        Map<String, Object> stringObjectMap = JudgeConditionService.checkConfigJson(value);
        if (!stringObjectMap.isEmpty() && !(boolean) stringObjectMap.get("isSucess")) {
            getView().showTipNotification(stringObjectMap.get("errorMsg").toString());
            args.setCancel(Boolean.TRUE);
            return;
        }
    }

    /**
     * 校验日期大小
     * @param object 日期类型
     * @return 开始日期晚于结束日期时返回true
     */
    private boolean checkDate(Object object) {
        // Monthly mode compares the month codes first. Start B with end A is rejected, and start A
        // with end B is accepted without looking at the days. Equal codes fall through to a day
        // comparison, e.g. both A with start day 20 and end day 10 is rejected.
        if ("A".equals(object)) {
            Object startMonthStr = getModel().getDataEntity().get("startmonth");
            Object endMonthStr = getModel().getDataEntity().get("endmonth");

            if ("B".equals(startMonthStr) && "A".equals(endMonthStr)) {
                getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin", new Object[0]));
                return true;
            }
            if ("A".equals(startMonthStr) && "B".equals(endMonthStr)) {
                return false;
            }

            Object startDaysStr = getModel().getDataEntity().get("startdays");
            Object endDaysStr = getModel().getDataEntity().get("enddays");
            // Integer.parseInt throws for a null or non-numeric value; beforeDoOperation checks
            // that these fields are filled before calling here.
            int startDays = Integer.parseInt(startDaysStr.toString());
            int endDays = Integer.parseInt(endDaysStr.toString());
            if (endDays < startDays) {
                getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin", new Object[0]));
                return true;
            }
        } else if ("B".equals(object)) {
            Object startWeekTypeStr = getModel().getDataEntity().get("startweektype");
            Object endWeekTypeStr = getModel().getDataEntity().get("endweektype");
            // Weekly mode applies the same A/B rule to the week-type codes before comparing week
            // values.
            if ("B".equals(startWeekTypeStr) && "A".equals(endWeekTypeStr)) {
                getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin", new Object[0]));
                return true;
            }
            if ("A".equals(startWeekTypeStr) && "B".equals(endWeekTypeStr)) {
                return false;
            }

            Object startWeekStr = getModel().getDataEntity().get("startweek");
            Object endWeekStr = getModel().getDataEntity().get("endweek");
            int startWeek = Integer.parseInt(startWeekStr.toString());
            int endWeek = Integer.parseInt(endWeekStr.toString());
            // A week value of 1 is remapped to 16 before comparing, so 1 orders after every other
            // value. For example, start 1 and end 7 become 16 and 7 and are rejected, while start
            // 2 and end 1 become 2 and 16 and pass.
            if (startWeek == 1) {
                startWeek = 16;
            }
            if (endWeek == 1) {
                endWeek = 16;
            }
            if (endWeek < startWeek) {
                getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * 按推送数据范围切换选择日期面板
     */
    private void setDataRangeFlex() {
        // All date fields are made optional first, so switching modes never leaves the previous
        // panel's fields required.
        List<String> monthNotMust = Arrays.asList("startmonth", "startdays", "endmonth", "enddays", "startweektype", "startweek", "endweektype", "endweek", "stepdays", "datarange");
        // 先取消所有日期字段必填
        setFieldMustInput(monthNotMust, false);
        // A按月、B按周、C按天、D按时间段，仅显示对应面板
        Object pushDataRange = getModel().getDataEntity().get("pushdatarange");
        // Each branch hides all four panels, then shows the one for its mode. Mode C also makes
        // stepdays required and mode D datarange; an unknown or empty mode shows no panel.
        if ("A".equals(pushDataRange)) {
            getView().setVisible(Boolean.FALSE, new String[]{"flexmonth", "flexweek", "flexdays", "flexdatarange"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexmonth"});
        } else if ("B".equals(pushDataRange)) {
            getView().setVisible(Boolean.FALSE, new String[]{"flexmonth", "flexweek", "flexdays", "flexdatarange"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexweek"});
        } else if ("C".equals(pushDataRange)) {
            getView().setVisible(Boolean.FALSE, new String[]{"flexmonth", "flexweek", "flexdays", "flexdatarange"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexdays"});
            List<String> monthMust = Collections.singletonList("stepdays");
            setFieldMustInput(monthMust, true);
        } else if ("D".equals(pushDataRange)) {
            getView().setVisible(Boolean.FALSE, new String[]{"flexmonth", "flexweek", "flexdays", "flexdatarange"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexdatarange"});
            List<String> monthMust = Collections.singletonList("datarange");
            setFieldMustInput(monthMust, true);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"flexmonth", "flexweek", "flexdays", "flexdatarange"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // After a successful save, submit or submitandaudit, the person-range condition is stored
        // and the view refreshed. A failed result returns before any refresh.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        List<String> operate = Arrays.asList("save", "submit", "submitandaudit");
        List<String> otherOperate = Arrays.asList("unsubmit", "unaudit");
        if (operate.contains(operateKey)) {
            boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if (!isSuccess){
                return;
            }
            String childPageId = this.getPageCache().get("childpageid");
            IFormView childView = this.getView().getView(childPageId);
            TargetCondition targetCondition = childView.getControl("targetconditionap");
            String value = targetCondition.getValue();
            Long pkValue = (Long) getModel().getDataEntity().getPkValue();
            if (value != null) {
                // Stores the condition JSON for this metanumber and primary key. The saved record
                // is then reloaded to set its exdataid to its own id and written back.
                PersonFilterServiceImpl.getInstance().updateConfig("wtp_expushrule", value, pkValue);
                HRBaseServiceHelper exPushHelper = new HRBaseServiceHelper("wtp_expushrule");
                long id = getModel().getDataEntity().getLong("id");
                QFilter qFilter = new QFilter("id", "=", id);
                DynamicObject configDyn = exPushHelper.loadDynamicObject(new QFilter[]{qFilter, qFilter});
                configDyn.set("exdataid", id);
                exPushHelper.updateOne(configDyn);
            }
            getView().updateView();
        }
        // Disables the plugin field on the last row, which is the row just added, e.g. three rows
        // give index 2.
        if ("pusnewentry".equals(operateKey)) {
            int size = getModel().getEntryEntity("pussetentity").size();
            if(size == 0){
                this.getView().setEnable(Boolean.FALSE, size, "recipientplugin");
            }else {
                this.getView().setEnable(Boolean.FALSE, size - 1, "recipientplugin");
            }
        }
        // After unsubmit or unaudit the view is redrawn so the form reflects the new status.
        if (otherOperate.contains(operateKey)) {
            getView().updateView();
        }
    }

    private void setPersonRange(long id) {
        // 查询人员范围配置
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
                "wtbd_perfilterconfig");
        // Looks up the stored conditions for this form's metanumber and the given id; for an
        // unsaved record without a copy source, the id is 0.
        QFilter qFilter = new QFilter("metanumber", "=", "wtp_expushrule");
        QFilter filter = new QFilter("basedataid", "=", id);
        DynamicObject conditions = hrBaseServiceHelper.queryOne("conditions", new QFilter[]{qFilter, filter});

        FormShowParameter formShowParameter = new FormShowParameter();
        // The child form inherits the parent's status, but it is forced to view mode whenever the
        // record's status field is not "A".
        formShowParameter.setStatus(this.getView().getFormShowParameter().getStatus());
        formShowParameter.setFormId("wtbd_personfilter");
        formShowParameter.getOpenStyle().setTargetKey("flexperscope");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 单据状态不为A时以查看态打开人员范围
        String status = "A";
        if (!status.equals(this.getModel().getDataEntity().get("status"))) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }

        // showForm has to come first, because only then do the page id and the child view exist to
        // be cached and filled.
        this.getView().showForm(formShowParameter);
        String pageId = formShowParameter.getPageId();
        this.getPageCache().put("childpageid", pageId);
        // When no stored conditions are found, the child control keeps its default value.
        if (Objects.nonNull(conditions)) {
            IFormView childView = this.getView().getView(pageId);
            TargetCondition targetCondition = childView.getControl("targetconditionap");
            targetCondition.setValue(conditions.getString("conditions"));
        }
    }

    private void addFilterParam(BeforeF7SelectEvent beforeF7SelectEvent, String entityName, String baseName, QFilter filter) {
        // When the entry collection is null, neither the exclusion nor the passed filter is
        // applied to the list.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entityName);
        if (null == entryEntity) {
            return;
        }
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<Long> itemParam = filterParamToList(entryEntity, baseName);
        // Builds "id not in" over the ids already chosen in the entry, ANDs the caller's filter
        // onto it, and replaces the list filter with the result.
        QFilter qFilter = new QFilter("id", "not in", itemParam);
        qFilter.and(filter);
        formShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * 将分录中数据 转换为{@code List<Long>}用于过滤条件（排除已添加数据）
     *
     * @param entryEntity
     * @param paramName
     * @return 分录中包含的数据list
     */
    public List<Long> filterParamToList(DynamicObjectCollection entryEntity, String paramName) {
        // Collects the id of each row's basedata value and skips empty rows, e.g. rows holding
        // item 5, nothing, item 9 give [5, 9]; duplicates are kept.
        List<Long> filterDoc = entryEntity.stream()
                .map(entry -> {
                    DynamicObject course = entry.getDynamicObject(paramName);
                    if (null != course) {
                        return course.getLong("id");
                    } else {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return filterDoc;
    }

    /**
     * 设置对应字段必填
     *
     * @param mustInputFieldList 字段集合
     * @param flag               必填状态
     */
    private void setFieldMustInput(List<String> mustInputFieldList, boolean flag) {
        // Only controls that are FieldEdit are changed; missing keys and other control types are
        // skipped without error.
        for (String field : mustInputFieldList) {
            Control control = this.getView().getControl(field);
            if (control instanceof FieldEdit) {
                FieldEdit fieldEdit = (FieldEdit) control;
                fieldEdit.setMustInput(flag);
            }
        }
    }
}
