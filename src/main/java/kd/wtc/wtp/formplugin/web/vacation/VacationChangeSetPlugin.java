/*
 * Drives the vacation change settings form. The "iscloudchangeval" checkbox decides whether
 * "changeval" is required, and "iscloudchangetype" decides whether the "entryentity" grid of
 * vacation types holds rows. The grid is emptied when that box is off: when it is toggled off, on
 * "confirmchange", and after a successful save-and-new. Vacation types are picked either through
 * the row field's own picker, which hides types already in the grid, or through a multi-select
 * lookup list opened by "addentry". That list's selection comes back through closedCallBack.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * @Description: 假期变更设置插件
 */
public class VacationChangeSetPlugin extends HRDataBaseEdit  implements BeforeF7SelectListener {

    /**
     * Used both as the control key and as the grid row property key; the ".masterid" and ".id"
     * suffixes read sub-values of the selected record.
     */
    private static final String VOTYPENUMBER = "votypenumber";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The cast assumes the control is a BasedataEdit; registering here makes beforeF7Select
        // run each time this field's picker opens.
        BasedataEdit fieldEdit = (BasedataEdit)this.getView().getControl(VOTYPENUMBER);
        // add a beforef7select listener to field. 添加beforef7select 监听
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Applied before binding so that a loaded record whose box is already checked shows
        // "changeval" as required at once.
        toControlField("iscloudchangeval","changeval");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String evtKey = args.getProperty().getName();//发生变化的属性的key
        if ("iscloudchangeval".equals(evtKey)) { // 是否开启-修改假期数据
            toControlField("iscloudchangeval","changeval");
        } else if ("iscloudchangetype".equals(evtKey)) {// 是否开启-修改假期类型
            toSetBillValue("iscloudchangetype");
        }
    }

    // 设置字段是否必录
    private void toControlField(String byKey, String controlKey) {
        // getControl may give null when the control is not on the form, in which case the required
        // flag is simply left alone.
        FieldEdit control = (FieldEdit)getControl(controlKey);
        if (control != null) {
            control.setMustInput(isTrue(byKey));
        }
    }

    private void toSetBillValue(String isCloudChangeType) {
        // Turning the box off deletes every row. Turning it on keeps existing rows and adds one
        // blank row only when the grid is empty, so toggling on repeatedly never stacks blank
        // rows.
        if (!this.isTrue(isCloudChangeType)) {
            // 清空分录数据
            this.getModel().deleteEntryData("entryentity");
        } else {
            // 判断分录数据是否有数据
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if(entryEntity.size() == 0) {
                // 如果分录有数据则直接显示，没有数据则增加一个空行
                this.getModel().createNewEntryRow("entryentity");
            }
        }
    }




    private boolean isTrue(String fieldKey) {
        // Boolean.TRUE.equals makes a null or non-Boolean value count as false.
        return Boolean.TRUE.equals(getModel().getValue(fieldKey));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 获取分录的值
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // With an empty grid no filter is set, so the picker shows its unfiltered list.
        if (entryEntity != null && entryEntity.size() != 0) {
            List<Long> courseIdList = new ArrayList<>();
            for (DynamicObject dynamicObject : entryEntity) {
                if (dynamicObject.getDynamicObject(VOTYPENUMBER) != null) {
                    // Rows without a type are skipped. For example, rows holding types with
                    // masterid 10 and 12 give the filter "masterid not in [10, 12]", so both are
                    // hidden from the picker.
                    long masterId = dynamicObject.getLong(VOTYPENUMBER + ".masterid");
                    courseIdList.add(masterId);
                }
            }
            QFilter filter = new QFilter("masterid", "not in", courseIdList);
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    /**
     * 事件：操作之前
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key selects which branch below applies; addEntryRow reads the same key
        // again on its own.
        String key = ((FormOperate) args.getSource()).getOperateKey(); //当前点击按钮的operationkey
        //如果是_确认变更_按钮，且未开启修改假期类型，删除分录数据
        if ("confirmchange".equals(key)
                    && !isTrue("iscloudchangetype")) {

            // Rows are removed before the operation itself runs, so "confirmchange" proceeds with
            // an empty grid when changing types is off.
            this.getModel().deleteEntryData("entryentity");
        }
        // 自定义按钮_添加分录_弹出选择框
        addEntryRow(args);
    }

    /**
     * 操作之后
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // 操作失败则不处理
        if (afterDoOperationEventArgs.getOperationResult() != null
                && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // A null result is treated as success and falls through. After save-and-new, the
            // checkbox is reset to false and the grid is cleared. The model is then marked
            // unchanged so the fresh bill starts clean.
            return;
        }
        // 获取保存并新增按钮的操作
        Object source = afterDoOperationEventArgs.getSource();
        // 判断操作是否是保存并新增
        if (source instanceof SaveAndNew) {

            // 将是否开启-修改假期类型重置为false
            this.getModel().setValue("iscloudchangetype",Boolean.FALSE);

            // 清空分录
            toSetBillValue("iscloudchangetype");
            // 标记数据未修改
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 可输入基础资料分录
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The shared utility receives the row field key and the close event; the lookup opened in
        // addEntryRow registers the "addentry" callback that arrives here.
        WTCFormUtils.addEntryClosedCallBack(this.getView(),VOTYPENUMBER,event);
    }

    /**
     * 添加分录时弹出假期类型多选列表
     * @param args
     */
    private void addEntryRow(BeforeDoOperationEventArgs args) {
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("addentry".equals(operateKey)) {
            IFormView view = getView();
            BasedataEdit edit = (BasedataEdit) view.getControl(VOTYPENUMBER);
            BasedataProp prop = (BasedataProp) edit.getProperty();
            // The field's base entity id becomes the list's bill form, so the lookup lists the
            // same type of record the row field holds.
            String formId = prop.getBaseEntityId();
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("bos_listf7");
            StyleCss styleCss = new StyleCss();
            styleCss.setHeight("580");
            styleCss.setWidth("960");
            parameter.getOpenStyle().setInlineStyleCss(styleCss);
            parameter.setLookUp(true);
            // The creating organisation of the current bill is used as the list's use org.
            parameter.setUseOrgId(this.getModel().getDataEntity().getLong("createorg.id"));

            // 加载前面过滤，基础资料只可选状态是'启用'以及状态是'已审核'的数据
            QFilter qFilters = new QFilter("enable", "=", Boolean.TRUE)
                    .and("status", "=", "C");
            parameter.getListFilterParameter().setFilter(qFilters);

            parameter.setShowTitle(false);
            parameter.setMultiSelect(true);
            //弹框中标记分录已选中的数据
            IDataModel model = view.getModel();
            BasedataEdit control = (BasedataEdit) view.getControl(VOTYPENUMBER);
            // The grid key comes from the field property's parent, not a literal, so it follows
            // whichever entry holds the field.
            String entryKey = control.getProperty().getParent().getName();
            // Rows whose type ids are 5 and 7 make the list open with 5 and 7 already ticked; rows
            // without a type add nothing.
            parameter.setSelectedRows(model.getEntryEntity(entryKey).stream().filter(dy -> dy.get(VOTYPENUMBER) != null).map(dy -> dy.getLong(String.join(".", VOTYPENUMBER,"id"))).toArray(Long[]::new));
            // The "addentry" action id links this popup to closedCallBack when it closes.
            parameter.setCloseCallBack(new CloseCallBack(this, "addentry"));
            parameter.setHasRight(true);
            getView().showForm(parameter);
        }
    }
}
