/*
 * Edit-form plugin for a supplementary-clock count-limit rule that works in one of two modes
 * chosen by limittype. "A" edits header limits through the backup fields countbak and
 * abovecountbak. "B" edits a grid of per-reason rows through a modal wtp_countsetbyreason form.
 * Adding or editing a row opens that form and passes the reason ids already used by other rows.
 * closedCallBack turns the returned object into a one-row TableValueSetter, whose condition and
 * result text come from the description builders, and then either overwrites the row index kept in
 * the page cache or appends a new row. beforeDoOperation copies the backups back into count and
 * abovecount, and beforeClosed clears business-changed flags on row fields.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtp.enums.supple.CountLimitAttItemEnum;
import kd.wtc.wtp.constants.supple.SuppleConstants;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * 补卡法规限制 编辑页面插件
 */
public class SuppleCountLimitEdit extends HRDataBaseEdit implements SuppleConstants, BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        // The parent registration runs first. The plugin then subscribes itself to both lookup
        // fields so that beforeF7Select can narrow their lists.
        super.registerListener(evt);
        //考勤项目
        BasedataEdit attItem = this.getControl("attitem");
        // The control can be absent from the layout, so the listener is attached only when it
        // exists.
        if(attItem != null){
            attItem.addBeforeF7SelectListener(this);
        }

        //超限考勤项目
        BasedataEdit aboveAttItem = this.getControl("aboveattitem");
        if(aboveAttItem != null){
            aboveAttItem.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        DynamicObjectCollection dynamicObjectCollection;
        TableValueSetter tableValueSetter;
        int index;
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String limitType = dataEntity.getString("limittype");
        // In by-reason mode, the condition and result text of every row is rebuilt from the row's
        // stored fields before binding, so the grid shows descriptions derived from the current
        // values.
        if("B".equals(limitType)){//按补卡事由限制

            dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            // The setter holds one row per entity, in the same order, so setter row i belongs to
            // entity i in the loop below.
            tableValueSetter = this.getTableValueSetter(dynamicObjectCollection);
            for(index = 0; index < dynamicObjectCollection.size(); ++index) {
                DynamicObject dataTemp = dynamicObjectCollection.get(index);
                dataTemp.set("condition", tableValueSetter.get("condition", index));
                dataTemp.set("result", tableValueSetter.get("result", index));
            }

        }else {//按卡片限制
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            OperationStatus status = formShowParameter.getStatus();
            // Only a new record gets the default attendance item; an existing record keeps its
            // stored value.
            if (OperationStatus.ADDNEW.equals(status)) {
                model.setValue("attitem",CountLimitAttItemEnum.RC_1010_S.getId());
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        //是否允许超限
        String allowAbove = dataEntity.getString("allowabove");
        // The panel is enabled only for the exact value "1"; any other value, including null,
        // disables it.
        this.getView().setEnable("1".equals(allowAbove), "abovepanel");


        String limitType = dataEntity.getString("limittype");
        // Each panel is shown only for its own code, so a limittype that is neither "A" nor "B"
        // hides both panels.
        this.getView().setVisible("A".equals(limitType), "bycardpanel");
        this.getView().setVisible("B".equals(limitType), "byreasonpanel");
        //次数为0时备份字段显示为空
        this.setAllowNullDefaultIntValue("count","countbak");
        this.setAllowNullDefaultIntValue("abovecount","abovecountbak");

        // The backup values written above go through the model, so the changed flag is reset to
        // keep them from counting as user edits.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String limitType = dataEntity.getString("limittype");
        // No operation key is checked, so this copy runs before every operation on the form, not
        // only before save.
        if ("A".equals(limitType)){
            //从备份字段恢复次数，不允许超限时超限次数置为0
            dataEntity.set("count",this.getModel().getValue("countbak"));
            String allowAbove = dataEntity.getString("allowabove");
            // Only the exact value "0" forces abovecount to 0; any other value copies
            // abovecountbak, even if that backup is empty.
            if ("0".equals(allowAbove)){
                dataEntity.set("abovecount",0);
            }else {
                dataEntity.set("abovecount",this.getModel().getValue("abovecountbak"));
            }
        }else {
            //非按卡片限制时次数置为0
            dataEntity.set("count",0);
            dataEntity.set("abovecount",0);
        }
    }

    /**
     * 行操作处理
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        FormShowParameter showParameter = null;
        // A new row passes reason id 0. Ids gathered from rows are always above 0, so nothing is
        // removed from the exclusion list. Example: rows with reasons 5 and 7 pass selectReasonId
        // [5, 7].
        if ("addentry".equals(operateKey)) {
            showParameter = this.getCountSetByReasonForm(0L);
            this.getView().showForm(showParameter);
        } else if ("editentry".equals(operateKey)) { // 如果是编辑
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // With no selection the method returns before the updateView call at its end.
            if (selectRows.length == 0) {
                return;
            }
            int selectRowIndex = selectRows[0];
            EntryData entryData = entryGrid.getEntryData();
            DynamicObject[] dataEntitys = entryData.getDataEntitys();
            DynamicObject dataEntity = dataEntitys[selectRowIndex];
            DynamicObject reasonDy = dataEntity.getDynamicObject("reason");//补卡事由
            Long reasonId = 0L;
            if (reasonDy != null) {
                reasonId = reasonDy.getLong("id");
            }
            showParameter = this.getCountSetByReasonForm(reasonId);
            this.setEntryDataParam(dataEntity,showParameter);
            // The row index goes to both the child form and the page cache. closedCallBack reads
            // only the cache, and the add path never writes the cache, which is how an edit is
            // told apart from an add.
            showParameter.setCustomParam("selectRowIndex", selectRowIndex);
            showParameter.setCustomParam("reasonDy", dataEntity);
            this.getPageCache().put("selectRowIndex", String.valueOf(selectRowIndex));
            this.getView().showForm(showParameter);
        }
        // This refresh runs for every operation key that reaches this point, not only for the two
        // row operations.
        this.getView().updateView("flexpanelap");
    }

    private void setEntryDataParam(DynamicObject dataEntity, FormShowParameter showParameter) {
        // Reference fields may hold either a DynamicObject or a raw id, so getDynamicObjectId
        // turns both into a Long, with 0 standing for empty.
        showParameter.setCustomParam("reason", this.getDynamicObjectId(dataEntity.get("reason")));
        showParameter.setCustomParam("enticountsco", dataEntity.get("enticountsco"));
        showParameter.setCustomParam("enticount", dataEntity.get("enticount"));
        showParameter.setCustomParam("entiattitem",this.getDynamicObjectId(dataEntity.get("entiattitem")));
        showParameter.setCustomParam("entiallowabove", dataEntity.get("entiallowabove"));
        showParameter.setCustomParam("entiabovecount",dataEntity.get("entiabovecount"));
        showParameter.setCustomParam("entiaboveattitem", this.getDynamicObjectId(dataEntity.get("entiaboveattitem")));
    }

    /**
     * Null gives 0 and a DynamicObject gives its id. Any other value is cast to Long and must
     * already be a Long.
     */
    private Long getDynamicObjectId(Object dy){
        if(dy == null){
            return 0L;
        }
        if(dy instanceof DynamicObject){
            return ((DynamicObject)dy).getLong("id");
        }
        return (Long)dy;
    }

    /**
     * 补卡法规限制（按补卡事由）
     */
    private FormShowParameter getCountSetByReasonForm(Long reasonId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_countsetbyreason");
        showParameter.setCaption(SuppleKDString.byReasonLimit());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //补卡事由不允许重复
        List<Long> reasonIds = this.getSelectedReasonIds();
        // When no row has a reason yet, the selectReasonId parameter is not set at all.
        if (!CollectionUtils.isEmpty(reasonIds)) {
            // reasonId is a Long, so this calls remove(Object) and not remove(int index). It drops
            // the first matching id, which lets the edited row keep its own reason. Example:
            // editing reason 7 with [5, 7] leaves [5].
            reasonIds.remove(reasonId);
            showParameter.setCustomParam("selectReasonId", reasonIds);
        }
        // The action id given here is the same string that closedCallBack compares against.
        CloseCallBack closeCallBack = new CloseCallBack(this, "wtp_countsetbyreason");
        showParameter.setCloseCallBack(closeCallBack);
        return showParameter;
    }

    /**
     * 属性值变化监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only the first change entry is read, which holds the new value for these single-value
        // header fields.
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if("limittype".equals(name)){

            boolean isLimitByCard = "A".equals(newValue);
            this.getView().setVisible(isLimitByCard, "bycardpanel");
            this.getView().setVisible(!isLimitByCard, "byreasonpanel");

            //按卡片时 如果考勤项目为空时 给默认值
            Object attItem = getModel().getValue("attitem");
            // The default is applied only when switching to by-card mode with an empty attendance
            // item.
            if(isLimitByCard && (attItem == null)){
                getModel().setValue("attitem", CountLimitAttItemEnum.RC_1010_S.getId());
            }

            //根据是否允许超限设置超限面板及默认值
            boolean isAllowAbove = "1".equals(this.getModel().getDataEntity().getString("allowabove"));
            this.allowAboveChanged(isAllowAbove);

            // When leaving by-card mode, the backups are cleared. beforeDoOperation then zeroes
            // count and abovecount for this mode.
            if (!isLimitByCard){
                //清空备份字段，保存时再处理对应字段
                getModel().setValue("countbak",null);//按次数
                getModel().setValue("abovecountbak",null);//超限
            }

        }else if("allowabove".equals(name)){

            boolean isAllowAbove = "1".equals(newValue);
            this.allowAboveChanged(isAllowAbove);
        }
    }

    /**
     * 自定义表单回调函数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("wtp_countsetbyreason".equals(actionId)) {
            // The cached index is read and then removed at once, so a later add cannot overwrite a
            // row by reusing an old index.
            String selectRowIndex = this.getPageCache().get("selectRowIndex");
            this.getPageCache().remove("selectRowIndex");
            //子页面的返回值
            DynamicObject returnData = (DynamicObject)closedCallBackEvent.getReturnData();
            // Null return data means the child form closed without returning a row, so the grid is
            // left unchanged. The cache was already cleared above.
            if (returnData == null) {
                return;
            }
            if (HRStringUtils.isNotEmpty(selectRowIndex)) {
                // Edit path: the returned object becomes a one-row setter, which is copied field
                // by field into the cached row index.
                TableValueSetter tableValueSetter = this.getTableValueSetter(Lists.newArrayList(returnData));
                copyTableValueSetter2DynamicObject(tableValueSetter, Integer.parseInt(selectRowIndex));
            } else {
                //批量新增分录行
                AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
                TableValueSetter tableValueSetter = this.getTableValueSetter(Lists.newArrayList(returnData));
                // The new row is created from the same one-row setter while the model is in its
                // init mode, between beginInit and endInit.
                dataModel.beginInit();
                dataModel.batchCreateNewEntryRow("entryentity", tableValueSetter);
                dataModel.endInit();
            }
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 事前F7选择
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propKey = beforeF7SelectEvent.getProperty().getName();

        // Both lookup fields get the same filter.
        if ("attitem".equals(propKey) || "aboveattitem".equals(propKey)){
            //只允许选择 datatype 为 0 的考勤项目
            beforeF7SelectEvent.addCustomQFilter(new QFilter("datatype","=","0"));
        }
    }

    private void copyTableValueSetter2DynamicObject(TableValueSetter tableValueSetter, int selectRowIndex) {
        List<String> fields = tableValueSetter.getFields();
        int rowIndex = 0;
        IDataModel model = this.getModel();
        // rowIndex stays 0 because the setter built from the callback holds exactly one row.
        for (String field : fields) {
            Object obj = tableValueSetter.get(field, rowIndex);
            // A Long 0 is how getPkValue and getDynamicObjectId mark an empty reference, so it
            // becomes null and clears the field. Counts are int values boxed as Integer, not Long,
            // so a 0 count is still written as 0.
            if (obj instanceof Long && ((Long)obj).longValue() == 0L) {
                model.setValue(field, null, selectRowIndex);
            } else {
                model.setValue(field, tableValueSetter.get(field, rowIndex), selectRowIndex);
            }
        }
    }

    private TableValueSetter getTableValueSetter(List<DynamicObject> dynamicObjects) {
        // The column order here must match the order of values in addRow below, or values land in
        // the wrong columns.
        TableValueSetter tableValueSetter = new TableValueSetter(new String[]{"condition", "result","reason",
                "enticountsco","enticount","entiattitem","entiallowabove","entiabovecount","entiaboveattitem"});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject reason = dynamicObject.getDynamicObject("reason");//补卡事由
            String entiCountSco = dynamicObject.getString("enticountsco");//次数核算周期
            Object entiCountObj = dynamicObject.get("enticount");
            // A null count becomes 0. A non-null value is cast from Object to int and so must be
            // an Integer.
            int entiCount = entiCountObj == null ? 0 : (int)entiCountObj;//补卡限制次数
            DynamicObject entiAttItem = dynamicObject.getDynamicObject("entiattitem");//考勤项目
            String entiAllowAbove = dynamicObject.getString("entiallowabove");//允许超限
            // An empty allow-above flag is treated as "0", and that "0" is also what gets stored
            // in the row.
            if (HRStringUtils.isEmpty(entiAllowAbove)){
                entiAllowAbove = "0";
            }
            Object entiAboveCountObj = dynamicObject.get("entiabovecount");
            int entiAboveCount = entiAboveCountObj == null ? 0 : (int)entiAboveCountObj;//超限次数
            DynamicObject entiAboveAttItem = dynamicObject.getDynamicObject("entiaboveattitem");//超限考勤项目
            
            String reasonName = reason.getString("name");
            String condition = MessageFormat.format(SuppleKDString.suppleReason(), reasonName);
            // The stored code is turned into its display name. The name is null when no combo item
            // has that code.
            String entiCountScoName = getComboItemNameByValue(entiCountSco, "enticountsco");
            String result = "";
            // The template is picked in steps. Any value other than "1" uses the not-allowed text.
            // "1" with no attendance item uses getAllowItemNullDesc, and "1" with an item uses
            // getAllowItemNotNullDesc. Example: "1", item set, no above item, above count 0 leads
            // to haveAttItemAbove0.
            if(!"1".equals(entiAllowAbove)){
                result = this.getNotAllowDesc(entiAttItem,entiCountScoName,entiCount);
            }else if(entiAttItem == null ){
                result = this.getAllowItemNullDesc(entiAboveAttItem,entiAboveCount,entiCountScoName,entiCount);
            }else{
                result = this.getAllowItemNotNullDesc(entiAttItem,entiAboveAttItem,entiAboveCount,entiCount,entiCountScoName);
                
            }
            // References are stored as primary keys, with 0 for an empty reference, which
            // copyTableValueSetter2DynamicObject later turns back into null.
            tableValueSetter.addRow(new Object[]{condition, result,this.getPkValue(reason),
                    entiCountSco,entiCount,this.getPkValue(entiAttItem),entiAllowAbove,entiAboveCount,this.getPkValue(entiAboveAttItem)});
        }
        return tableValueSetter;
    }

    /**
     * 不允许超限的描述
     */
    private String getNotAllowDesc(DynamicObject entiAttItem,String entiCountScoName,int entiCount){
        String result;
        // Without an attendance item, the template gets only the period name and the count; with
        // one, the item name is added as a third argument.
        if(entiAttItem == null){
            result = MessageFormat.format(SuppleKDString.noAttItemNotAbove(),
                    entiCountScoName,entiCount);
        }else {
            String entiAttItemName = entiAttItem.getString("name");
            result = MessageFormat.format(SuppleKDString.haveAttItemNotAbove(),
                    entiCountScoName,entiCount,entiAttItemName);
        }
        return result;

    }

    /**
     * 允许超限，考勤项目为空的描述
     */
    private String getAllowItemNullDesc(DynamicObject entiAboveAttItem,int entiAboveCount,
                                        String entiCountScoName,int entiCount){
        String result;
        if(entiAboveAttItem == null) {
            // A zero or negative above count picks the "0" template, which leaves the above count
            // out of its arguments. Example: count 2 and above count 0 give arguments (period, 2,
            // period).
            if (entiAboveCount <= 0) {
                result = MessageFormat.format(SuppleKDString.notAttItemAbove0(),
                        entiCountScoName,entiCount,entiCountScoName);
            } else {
                result = MessageFormat.format(SuppleKDString.notAttItemAbove(),
                        entiCountScoName,entiCount,entiCountScoName,entiAboveCount);
            }
        }else {
            String entiAboveAttItemName = entiAboveAttItem.getString("name");
            // The same zero-or-less rule applies, but the above item name is added as the last
            // argument.
            if (entiAboveCount <= 0) {
                result = MessageFormat.format(SuppleKDString.noAttItemAboveHavaAboveItem0(),
                        entiCountScoName,entiCount,entiCountScoName,
                        entiAboveAttItemName);
            } else {
                result = MessageFormat.format(SuppleKDString.noAttItemAboveHavaAboveItem(),
                        entiCountScoName,entiCount,entiCountScoName,entiAboveCount,
                        entiAboveAttItemName);
            }

        }
        return result;
    }

    /**
     * 允许超限，考勤项目不为空的描述
     */
    private String getAllowItemNotNullDesc(DynamicObject entiAttItem, DynamicObject entiAboveAttItem,
                                           int entiAboveCount,int entiCount,String entiCountScoName){
        String result;
        String entiAttItemName = entiAttItem.getString("name");
        // The attendance item is non-null here, because the caller sends null items to
        // getAllowItemNullDesc.
        if(entiAboveAttItem == null){
            if (entiAboveCount <= 0) {
                result = MessageFormat.format(SuppleKDString.haveAttItemAbove0(),
                        entiCountScoName,entiCount,entiAttItemName,entiCountScoName);
            } else {
                result = MessageFormat.format(SuppleKDString.haveAttItemAbove(),
                        entiCountScoName,entiCount,entiAttItemName,
                        entiCountScoName,entiAboveCount);
            }
        }else {
            String entiAboveAttItemName = entiAboveAttItem.getString("name");
            // Both items present: an above count that is zero or less drops it, and the arguments
            // become (period, count, item, period, above item).
            if (entiAboveCount <= 0) {
                result = MessageFormat.format(SuppleKDString.allAttItemAbove0(),
                        entiCountScoName,entiCount,entiAttItemName,entiCountScoName,
                        entiAboveAttItemName);
            } else {
                result = MessageFormat.format(SuppleKDString.allAttItemAbove(),
                        entiCountScoName,entiCount,entiAttItemName,entiCountScoName,entiAboveCount,
                        entiAboveAttItemName);
            }
        }
        return result;
    }
    
    /**
     * Null gives 0, the empty marker used across the plugin; otherwise the primary key is cast to
     * Long.
     */
    private Long getPkValue(DynamicObject dy){
        if(dy == null){
            return 0L;
        }
        return (Long) dy.getPkValue();
    }

    /**
     * 将下拉列表型的下拉项的值转换成名称
     */
    private String getComboItemNameByValue(String value, String fieldKey) {
        // The names come from the combo field's own item list, so fieldKey must be a combo control
        // on this form.
        ComboEdit comboEdit = this.getControl(fieldKey);
        ComboProp comboProp = (ComboProp) comboEdit.getProperty();
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        String name = null;
        for (ValueMapItem valueMapItem : comboItems) {
            // The first item whose value equals the code wins. A null or unmatched value falls
            // through, and the method returns null.
            if (valueMapItem.getValue().equals(value)) {
                name = valueMapItem.getName().getLocaleValue();
                break;
            }
        }
        return name;
    }

    private List<Long> getSelectedReasonIds() {
        DynamicObjectCollection reasonCountColl = this.getModel().getEntryEntity("entryentity");
        // Without an entry collection, an empty list is returned.
        List<Long> reasonIds = new ArrayList<>(0);
        if (reasonCountColl != null) {
            // Rows without a reason map to 0 and are filtered out. Duplicate ids are kept.
            reasonIds = reasonCountColl.stream()	// 分录行集合流
                    .mapToLong(reasonCountDy -> {
                        DynamicObject reasonDy = reasonCountDy.getDynamicObject("reason");
                        if (reasonDy != null) {
                            return (Long) reasonDy.getPkValue();
                        } else {
                            return 0L;
                        }
                    })	// 转化为补卡事由id流
                    .filter(reasonId -> reasonId > 0L)	// 过滤出不为0的补卡事由id
                    .boxed()	// 转化为 Stream<Long>
                    .collect(Collectors.toList());	// 转化为补卡事由id集合
        }
        return reasonIds;
    }

    /**
     * 处理是否允许超限勾选时的控件状态及默认值
     */
    private void allowAboveChanged(boolean isAllowAbove){
        // Enabling the panel also defaults the above item only when it is empty, so a value the
        // user already chose is kept.
        this.getView().setEnable(isAllowAbove, "abovepanel");
        if (isAllowAbove){
            //超限考勤项目为空时给默认值
            Object aboveAttItem = getModel().getValue("aboveattitem");
            if(aboveAttItem == null){
                getModel().setValue("aboveattitem", CountLimitAttItemEnum.RC_1020_S.getId());
            }
        }else {
            // 不允许超限时清空超限考勤项目和超限次数
            getModel().setValue("aboveattitem",null);
            getModel().setValue("abovecountbak",null);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent args) {
        super.beforeClosed(args);
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Flags are cleared only when the model reports changes and the grid has at least one row.
        if (this.getModel().getDataChanged() && !CollectionUtils.isEmpty(dynamicObjectCollection)){
            List<String> prop = Lists.newArrayList("reason", "enticountsco","enticount","entiattitem",
                    "entiallowabove","entiabovecount","entiaboveattitem");
            // On every row, the business-changed flags of the listed entry fields are cleared, so
            // edits limited to these fields are no longer marked as changed.
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                setDataChangedFalse(dynamicObject,prop);
            }

        }
    }

    private void setDataChangedFalse(DynamicObject dataEntity, List<String> propList) {
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        String id = "_id";
        for (String prop : propList) {
            IDataEntityProperty iDataEntityProperty = properties.get(prop);
            // Names that are not on the row's entity type are skipped instead of failing.
            if (iDataEntityProperty != null) {
                // A reference property has a companion property named with the suffix "_id", for
                // example reason_id for reason, and its flag is cleared too. A plain property has
                // only its own flag cleared.
                if (iDataEntityProperty instanceof DynamicComplexProperty) {
                    IDataEntityProperty iDataEntityPropertyId = properties.get(prop + id);
                    if (iDataEntityPropertyId != null) {
                        dataEntityState.setBizChanged(iDataEntityPropertyId.getOrdinal(), false);
                    }
                }
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
    }

    private void setAllowNullDefaultIntValue(String fromProp, String toProp){
        // The integer is copied into the backup field, but zero is written as null. Example:
        // abovecount 0 leaves abovecountbak empty, while 4 writes 4.
        int value = this.getModel().getDataEntity().getInt(fromProp);
        if(0 == value){
            this.getModel().setValue(toProp,null);
        }else {
            this.getModel().setValue(toProp,value);
        }
    }

}
