/*
 * Drives the vacation rule edit form, whose rows in the entry grid "entryentity" are each edited
 * in the modal form "wtp_vacalculrule". The row operations newentry, editrow and copyentryrow are
 * checked in beforeDoOperation through checkEffDate. afterDoOperation then builds the modal's
 * parameters from the row and opens it with the close callback "btnok". closedCallBack writes the
 * map the modal returns into an existing or new row. Save-type actions require at least one row
 * and check that every referenced base set, change set and attendance item takes effect no later
 * than the rule's own "bsed".
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseModel;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

/**
 * 假期规则编辑页面
 */
public class VacationRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    /**
     * Loaders for the three referenced entity types, looked up by id in checkPrjValite so each
     * referenced record's "firstbsed" can be compared with the rule's date.
     */
    private static final HRBaseServiceHelper ATTITEM = new HRBaseServiceHelper("wtbd_attitem");
    private static final HRBaseServiceHelper BASESET = new HRBaseServiceHelper("wtp_vabaseset");
    private static final HRBaseServiceHelper CHANGESET = new HRBaseServiceHelper("wtp_vachangeset");

    @Override
    public void registerListener(EventObject e) {
        // The hyperlink listener makes hyperLinkClick fire for grid cells, and the toolbar item
        // listener makes beforeItemClick run for "tbmain" buttons.
        super.registerListener(e);
        ((EntryGrid) this.getControl("entryentity")).addHyperClickListener(this);
        super.addItemClickListeners("tbmain");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Custom parameters of the opening call; "his_action" decides below whether the rows are
        // kept.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long boId = (Long) customParams.get("boid");

        // 添加到页面上
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!entryEntity.isEmpty()) {
            // Each stored row keeps its raw condition strings, which are copied into the display
            // fields along with a readable preview from RulePreviewUtil.
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject dynamicObject = entryEntity.get(index);
                String condition = dynamicObject.getString("daterangecondition");
                this.getModel().setValue("daterange", condition, index);
                this.getModel().setValue("calculname",
                    RulePreviewUtil.getConditionPreviewStr(condition), index);
                String limitCondition = dynamicObject.getString("limitscope");
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(limitCondition);
                this.getModel().setValue("calculdes", conditionPreviewStr, index);
                this.getModel().setValue("limitscope", limitCondition, index);
            }
        }

        // 处理新版本：清空分录
        String hisAction = (String) customParams.get("his_action");
        // When the page opens as a new data version, all rows are deleted after the fill loop, so
        // the new version starts with an empty grid.
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        if (isNewVersion) {
            this.getModel().deleteEntryData("entryentity");
        }
        // 设置修改标识
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "newentry":
            case "editrow":
            case "copyentryrow":
                // Row operations need an effective date and, for copy and edit, a row selection,
                // because afterDoOperation reads the selected or focused row.
                this.checkEffDate(args);
                break;
            case "save":
            case "submit":
            case "confirmchange":
            case "submitandaudit":
                // The two checks are independent, so both messages can appear at once, and either
                // one cancels the save.
                DynamicObjectCollection entity = this.getView().getModel()
                    .getEntryEntity("entryentity");
                if (CollectionUtils.isEmpty(entity)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请添加至少一行数据到计算规则中。",
                        "VacationRuleEdit_1", "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                // checkPrjValite shows its own notification and returns true only when it built a
                // non-blank message.
                if (checkPrjValite()) {
                    args.setCancel(true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The same checks run at toolbar click time, which also covers "bar_saveandnew", a key
        // that does not appear in the operation switch.
        if ("bar_save".equals(itemKey) || "bar_submit".equals(itemKey) || "confirmchange".equals(itemKey)
                || "bar_saveandnew".equals(itemKey)) {
            DynamicObjectCollection entity = this.getView().getModel()
                    .getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(entity)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请添加至少一行数据到计算规则中。",
                        "VacationRuleEdit_1", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
            }
            if (checkPrjValite()) {
                evt.setCancel(true);
            }
        }
    }

    /**
     * 校验规则项目与假期规则生效时间
     */
    private boolean checkPrjValite() {
        //考勤项目
        Map<Long, String> map = Maps.newHashMapWithExpectedSize(16);
        //一次基数集
        Map<Long, String> vaBase = Maps.newHashMapWithExpectedSize(16);
        //二次基数集
        Map<Long, String> vaChange = Maps.newHashMapWithExpectedSize(16);
        //查询出所有的分录记录
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("entryentity");
        //获取Map对象
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // References that are null are skipped. The three item fields share one map because
            // all of them load through ATTITEM. A repeated id keeps one key holding the last name
            // seen.
            getMap(dynamicObject, "vabasesetid", vaBase);
            getMap(dynamicObject, "vachangesetid", vaChange);
            getMap(dynamicObject, "vaitem", map);
            getMap(dynamicObject, "roundruleitem", map);
            getMap(dynamicObject, "resultitem", map);
        }

        //构造数据源
        List<Tuple<Map<Long, String>, HRBaseServiceHelper>> tuples = new ArrayList<>();
        // Each tuple pairs a set of ids with the helper that loads those ids, so getErrMsg handles
        // all three types in one loop.
        tuples.add(new Tuple<>(vaBase, BASESET));
        tuples.add(new Tuple<>(vaChange, CHANGESET));
        tuples.add(new Tuple<>(map, ATTITEM));

        // Blank covers both a null result, when the rule has no effective date, and an empty one,
        // when no referenced record is late.
        return StringUtils.isNotBlank(getErrMsg(tuples));
    }

    /**
     * 获取Map对象 设计此方法是为了重复利用
     *
     * @param dynamicObject 数据
     * @param prjKey        要处理的Key值
     * @param map           要放数据的Map对象
     */
    private void getMap(DynamicObject dynamicObject, String prjKey, Map<Long, String> map) {
        DynamicObject prj = dynamicObject.getDynamicObject(prjKey);
        if (prj != null) {
            // The name is kept so the error message can list offending records by name.
            map.put(prj.getLong("id"), prj.getString("name"));
        }
    }

    /**
     * 构造错误消息
     *
     * @param tuples 要处理的数据
     * @return 错误消息
     */
    private String getErrMsg(List<Tuple<Map<Long, String>, HRBaseServiceHelper>> tuples) {
        // With no effective date on the rule there is nothing to compare against, so the check
        // passes and checkEffDate reports the missing date instead.
        Date firstDate = this.getModel().getDataEntity().getDate("bsed");
        if (firstDate == null) {
            return null;
        }

        //转换时间
        LocalDate firstLDate = WTCDateUtils.toLocalDate(firstDate);
        //错误消息对象
        StringBuilder errMsg = new StringBuilder();
        // The separator is localized and is also the text trimmed from the end below.
        String separater = ResManager.loadKDString("、",
                "VacationRuleEdit_2", "wtc-wtp-formplugin", new Object[0]);
        for (Tuple<Map<Long, String>, HRBaseServiceHelper> tuple : tuples) {
            Map<Long, String> map = tuple.getKey();
            HRBaseServiceHelper helper = tuple.getValue();
            // All referenced records of one type are loaded in a single batch call keyed by id.
            Map<Long, DynamicObject> prjMap = getMap(map.keySet(), helper);

            //检查项目生效日期
            map.forEach((key, value) -> {
                DynamicObject dy = prjMap.get(key);
                if (dy != null) {
                    Date prjFirstDate = dy.getDate("firstbsed");
                    if (prjFirstDate != null) {
                        //将项目的生效日期转成LocalDate进行比对
                        LocalDate prjFirstLDate = WTCDateUtils.toLocalDate(prjFirstDate);
                        if (prjFirstLDate.isAfter(firstLDate)) {
                            errMsg.append(value).append(separater);
                        }
                    }
                }
            });
        }

        if (!StringUtils.isEmpty(errMsg)) {
            // This removes the trailing separator, for example "A、B、" becomes "A、B", before the
            // fixed suffix is appended.
            errMsg.replace(errMsg.lastIndexOf(separater), errMsg.length(), "");
            errMsg.append(ResManager.loadKDString("生效日期应早于或等于休假规则生效日期，请调整。", "VacationRuleEdit_3"
                    , "wtc-wtp-formplugin", new Object[0]));
            this.getView().showErrorNotification(errMsg.toString());
        }
        // Returns an empty string when nothing was appended, which checkPrjValite treats as no
        // error.
        return errMsg.toString();
    }

    /**
     * 为了避免重复写代码，做的封装
     *
     * @param pkIds   主键ID
     * @param helper  Helper 对象
     * @return ID-Value键值对
     */
    private Map<Long, DynamicObject> getMap(Set<Long> pkIds, HRBaseServiceHelper helper) {
        // 设置初始容器
        Map<Long, DynamicObject> prjMap = Maps.newHashMapWithExpectedSize(16);
        // 拿出指定的数据
        DynamicObject[] dys = helper.loadDynamicObjectArray(pkIds.toArray());
        // A null or empty load result gives an empty map, so every id of that type is skipped in
        // getErrMsg.
        if (dys == null || dys.length <= 0) {
            return prjMap;
        }
        for (DynamicObject dy : dys) {
            prjMap.put(dy.getLong("id"), dy);
        }
        return prjMap;
    }

    /**
     * 回调函数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Runs on every child close, whatever action or data it returns.
        this.getView().setEnable(Boolean.FALSE, "createorg");
        String actionId = event.getActionId();
        // 这里返回对象是Map
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();

        // A child that returns no data leaves the rows unchanged.
        if (returnData == null) {
            return;
        }
        if ("btnok".equals(actionId)) {
            // A returned rowIndex means an edit of that row. Without one, as for new and copied
            // rows, a row is appended and filled.
            Integer rowIndex = (Integer) returnData.get("rowIndex");
            if (rowIndex != null) {
                // 更新行
                updateEntryRow(returnData, rowIndex);
            } else {
                rowIndex = this.getModel().createNewEntryRow("entryentity");
                updateEntryRow(returnData, rowIndex);
            }
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 更新指定行
     */
    private void updateEntryRow(Map<String, Object> returnData, Integer rowIndex) {
        // Only the string "true" (any case) applies the values. Otherwise nothing is written, so
        // an appended row stays blank.
        if (!Boolean.parseBoolean((String) returnData.get("bar_change"))) {
            // 这里没有修改全部按照原始数据处理
            return;
        }
        // 如果是调整请进来
        DataEntityPropertyCollection properties = this.getModel().getEntryEntity("entryentity").
                getDynamicObjectType().getProperties();
        // Every property of the entry type is looked up by name in the returned map. Only non-null
        // values overwrite, so keys the child omits keep their current values.
        for (IDataEntityProperty property : properties) {
            Object targetValue = returnData.get(property.getName());
            if (targetValue != null) {
                this.getModel().setValue(property.getName(), targetValue, rowIndex);
            }
        }
        // Reset after any applied change, whatever value the child returned for this key.
        this.getModel().setValue("basedataid", 0, rowIndex);
    }

    /**
     * 检查生效时间是否填写
     *
     * @param args
     */
    private void checkEffDate(BeforeDoOperationEventArgs args) {
        // Returning early here skips the selection checks, so a missing date is the only message
        // shown.
        if (this.getModel().getValue("bsed") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。",
                    "VacationRuleEdit_4", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // newentry needs no selection. Copy needs exactly one row, while edit accepts several and
        // later uses only the focused row.
        if ("copyentryrow".equals(operateKey) || "editrow".equals(operateKey)) {
            if (ObjectUtils.isEmpty(selectedRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "VacationRuleEdit_5", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                if (selectedRows.length > 1 && "copyentryrow".equals(operateKey)) { //若是选择了多条时，且执行复制行时，将会提示无法批量复制
                    this.getView().showTipNotification(ResManager.loadKDString("无法批量复制。",
                            "VacationRuleEdit_9", "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        BaseModel source = (BaseModel) eventObject.getSource();
        source.getDataEntity();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String name = evt.getOperateKey();
        // This runs after the operation passed beforeDoOperation, so the modal opens only when the
        // validation did not cancel it.
        if ("copyentryrow".equals(name) || "newentry".equals(name) || "editrow".equals(name)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            if (("copyentryrow".equals(name) || "editrow".equals(name)) && ObjectUtils.isEmpty(selectedRows)) {
                return;
            }
            if ("copyentryrow".equals(name)) {
                // A copy uses the first selected row and passes no rowIndex, so the child is
                // flagged as a copy and its result is appended as a new row.
                DynamicObject dynamicObject = entryEntity.get(selectedRows[0]);
                FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, null, name);
                openCalculRule(formShowParameter, null);
                return;
            }

            if ("newentry".equals(name)) {
                openCalculRule(getFormShowCustom(null, null, name), null);
                return;
            }

            if ("editrow".equals(name)) {
                int rowIndex = entryGrid.getEntryState().getFocusRow();
                // Guards against a focus row that is missing (-1) or outside the current rows.
                if (rowIndex < 0 || entryEntity.size() <= rowIndex) {
                    return;
                }
                DynamicObject dynamicObject = entryEntity.get(rowIndex);
                FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, rowIndex, name);
                // An edit opens in EDIT status and carries its row index, which the child is
                // expected to return so closedCallBack updates that row.
                formShowParameter.setCustomParam("editrow", "editrow");
                openCalculRule(formShowParameter, OperationStatus.EDIT);
            }
        }
    }

    /**
     * 构造计算规则弹窗的参数
     */
    private FormShowParameter getFormShowCustom(DynamicObject dynamicObject, Integer rowIndex, String type) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置状态
        formShowParameter.setCustomParam("datastatus", getModel().getValue("datastatus"));
        // 已选的假期类型
        List<Long> filterSet = (List<Long>) this.getModel().getEntryEntity("entryentity").stream()
                .map(dy -> dy.getLong("vatype.id")).collect(Collectors.toList());
        if(rowIndex!=null)
            filterSet.remove(rowIndex.intValue());

        Map<String, Object> map = new HashMap<>(16);
        DynamicObject org = (DynamicObject) this.getModel().getValue("createorg");
        map.put("bsed", this.getModel().getValue("bsed"));
        map.put("vatypeset", filterSet);
        // The "singleInfo" map also receives "createorg" and the row fields below, after it is set
        // as a parameter.
        formShowParameter.setCustomParam("singleInfo", map);
        formShowParameter.setCustomParam("status", this.getModel().getValue("status"));

        if (org != null) {
            map.put("createorg", org.getPkValue());
        }
        // A new row gets only the date, the used-type list and the organization.
        if (dynamicObject == null) {
            return formShowParameter;
        }
        // A copy leaves out "vatype", and its filter list still contains the source row's type, so
        // the copied row needs a different type.
        if (!"copyentryrow".equals(type)) {
            setSingleBaseId(dynamicObject, map, "vatype");
        }
        setSingleBaseId(dynamicObject, map, "vabasesetid");
        setSingleBaseId(dynamicObject, map, "vachangesetid");
        setSingleBaseId(dynamicObject, map, "attpolicy");
        map.put("limitscope", dynamicObject.getString("limitscope"));
        map.put("calculname", dynamicObject.getString("calculname"));
        map.put("daterange", dynamicObject.getString("daterangecondition"));

        setSingleBaseId(dynamicObject, map, "vaitem");
        setSingleBaseId(dynamicObject, map, "roundrule");
        setSingleBaseId(dynamicObject, map, "roundruleitem");
        setSingleBaseId(dynamicObject, map, "resultitem");
        map.put("basedataid", dynamicObject.get("basedataid"));
        setSingleBaseId(dynamicObject, map, "deductrule");
        map.put("isquota", dynamicObject.get("isquota"));
        map.put("isdisposable", dynamicObject.get("isdisposable"));
        map.put("isnonquotaapply", dynamicObject.get("isnonquotaapply"));
        map.put("issplit", dynamicObject.get("issplit"));

        setSingleBaseId(dynamicObject, map, "timebyshiftitem");
        setSingleBaseId(dynamicObject, map, "timebydayitem");
        // 设置行索引
        formShowParameter.setCustomParam("rowIndex", rowIndex);
        // A null index can only come from a copy here, since new rows returned earlier.
        if (rowIndex == null) {
            // 当前属于复制
            formShowParameter.setCustomParam("copyentryrow", Boolean.TRUE);
        }
        return formShowParameter;
    }

    /**
     * Stores only the id of a referenced object, and nothing when the reference is empty.
     */
    private void setSingleBaseId(DynamicObject dynamicObject, Map<String, Object> map, String key) {
        DynamicObject single = dynamicObject.getDynamicObject(key);
        if (single != null) {
            map.put(key, single.getLong("id"));
        }
    }

    private void openCalculRule(FormShowParameter formShowParameter, OperationStatus operationStatus) {
        if (formShowParameter == null) {
            formShowParameter = new FormShowParameter();
        }
        formShowParameter.setFormId("wtp_vacalculrule");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Defaults to ADDNEW. The "btnok" callback id matches the action checked in
        // closedCallBack.
        formShowParameter.setStatus(operationStatus == null ? OperationStatus.ADDNEW : operationStatus);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "btnok"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String name = hyperLinkClickEvent.getFieldName();
        // Clicking the vacation type link opens the row's calculation rule read-only, with the
        // same parameters as an edit.
        if ("vatype".equals(name)) {
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
            FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, rowIndex, name);
            openCalculRule(formShowParameter, OperationStatus.VIEW);
        }
    }

    /**
     * 清除分录中条件字段的修改标识
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // These condition fields are set programmatically in afterBindData and so could count as
        // user changes when the form closes.
        List<String> prop =  Lists.newArrayList("daterange", "limitscope", "daterangecondition");
        // Walks the rows of the full data entity so that the flags on every row are cleared.
        DynamicObjectCollection entries = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entries) {
            setDataChangedFalse(entry,prop);
        }
    }

    /**
     * Clears the business-changed flag by property ordinal for each listed name that exists on the
     * entity type. For a complex (reference) property it also clears the companion "<name>_id"
     * property. Names that are missing are skipped.
     */
    private static void setDataChangedFalse(DynamicObject dataEntity, List<String> propList) {
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        String _id = "_id";
        for (String prop : propList) {
            IDataEntityProperty iDataEntityProperty = properties.get(prop);
            if (iDataEntityProperty==null){
                continue;
            }
            if (iDataEntityProperty instanceof DynamicComplexProperty) {
                IDataEntityProperty iDataEntityProperty_id = properties.get(prop + _id);
                if (iDataEntityProperty_id!=null){
                    dataEntityState.setBizChanged(iDataEntityProperty_id.getOrdinal(), false);
                }
            }
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
    }


}
