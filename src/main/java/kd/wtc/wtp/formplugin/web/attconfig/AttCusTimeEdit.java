/*
 * Drives a custom attendance item form built from three parts: a main item ("attitem"), an entry
 * of component items ("attitemcus" rows in "attcustimeattentity"), and a condition panel whose
 * rows each pair "existatt" with "nocountatt". afterBindData rebuilds the panel from the
 * "condentity" entry, and ConditionPanelUtils adds or removes panel rows on clicks and operations.
 * Its chosen condition ids are checked before entry rows are deleted or the main item is
 * re-picked. Both F7 pickers are limited by the effective date "bsed" and the create org.
 * getQFilterForF7 feeds both the typed lookup and the custom add-row list, whose closed callback
 * fills the entry. Changing the use org, or moving "bsed" earlier, clears the dependent data.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtp.common.attend.AttConfigRes;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.formplugin.web.attconfig.utils.AttConfigEditUtils;
import kd.wtc.wtp.formplugin.web.attconfig.utils.AttConfigPageCache;
import kd.wtc.wtp.formplugin.web.attconfig.utils.ConditionPanelUtils;

/**
 * Description 自定义出勤项目
 */
public class AttCusTimeEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {


    /**
     * Runs after data binding and turns the stored condition entry back into panel rows.
     */
    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        //根据条件分录重建条件表达式面板
        ConditionPanelUtils.deleteAllConditions(getView());
        // The panel is emptied first so rebinding never stacks rows twice. Only the first row's
        // existatt is tested; when it is set, every row's existatt and nocountatt primary keys
        // become one panel row each.
        DynamicObjectCollection col = getModel().getEntryEntity("condentity");
        if (col != null && !col.isEmpty() && col.get(0).getDynamicObject("existatt") != null) {
            for (DynamicObject dy : col) {
                //存在出勤项目是必录
                Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
                params.put("existatt", dy.getDynamicObject("existatt").getPkValue());
                params.put("nocountatt", dy.getDynamicObject("nocountatt").getPkValue());
                ConditionPanelUtils.addConditionRow(getView(), params);
            }
        }
        // "attitem" is disabled when the record has a non-zero id (already saved) or when a
        // non-empty "his_action" parameter marks a history view. Components and conditions are
        // built on top of that item.
        String hisVersion = (String) getView().getFormShowParameter().getCustomParam("his_action");
        Long id = (Long) getModel().getValue("id");
        //已保存的数据或历史版本不允许修改出勤项目
        if ((id != null && id != 0L) || HRStringUtils.isNotEmpty(hisVersion)) {
            getView().setEnable(false, "attitem");
        }
    }

    /**
     * Any save operation first hands the view to AttConfigEditUtils.saveAttCusTime. The operation
     * key then picks an entry-level check, and a second switch sets whether the condition rows'
     * delete buttons are visible.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IFormView view = this.getView();
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if (WTCFormUtils.isSave(args)) {
            AttConfigEditUtils.saveAttCusTime(view, args);
        }
        // 检查明细校验
        switch (key) {
            // 添加行
            case "newentry":
                // A new entry row is refused until a main item is set, and the empty field is
                // highlighted.
                if (getModel().getValue("attitem") == null) {
                    args.setCancel(true);
                    view.showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
                    WTCFormUtils.showFieldEmptyWarning(this.getView(), "attitem");
                }
                break;
            // 删除行
            case "deleteentry":
                // Deleting is cancelled when any selected entry row's item is used in a condition;
                // the message lists those item names.
                String items = getSelectedItemsInConditions();
                if (StringUtils.isNotBlank(items)) {
                    args.setCancel(true);
                    view.showTipNotification(String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL_COND.load(), items));
                }
                break;
            // 删除条件
            case "deletecon":
                ConditionPanelUtils.deleteCondition(view);
                break;
            // 重写添加行F7界面
            case "addentry":
                // Adding a row opens the custom list from showAddEntryF7 instead of the standard
                // one.
                showAddEntryF7();
                break;
            default:
                break;
        }

        // 控制条件行删除按钮的可见性
        switch (key) {
            // After submit or confirm-change, each condition sub-page in the page cache loses its
            // "deletecon" button. sendFormAction pushes that change for each sub-view, and
            // unsubmit shows the buttons again.
            case "submit":
            case "confirmchange":
                Map<String, String> conditionMap = AttConfigPageCache.get(view).getConditionMap();
                conditionMap.keySet().forEach(pageId -> {
                    IFormView row = view.getView(pageId);
                    row.setVisible(false, "deletecon");
                    view.sendFormAction(row);
                });
                break;
            case "unsubmit":
                Map<String, String> rowMap = AttConfigPageCache.get(view).getConditionMap();
                rowMap.keySet().forEach(pageId -> {
                    IFormView row = view.getView(pageId);
                    row.setVisible(true, "deletecon");
                    view.sendFormAction(row);
                });
                break;
            default:
        }
    }


    /**
     * Both "attitem" and "attitemcus" F7s route to beforeF7Select, and clicks on the entry grid's
     * hyperlink cells route to hyperLinkClick.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("addcondition");
        BasedataEdit attItemEdit = getControl("attitem");
        attItemEdit.addBeforeF7SelectListener(this);
        BasedataEdit attItemCusEdit = getControl("attitemcus");
        attItemCusEdit.addBeforeF7SelectListener(this);
        // 分录出勤项目编码超链接
        EntryGrid attendAttItemGrid = getControl("attcustimeattentity");
        attendAttItemGrid.addHyperClickListener(this);
    }

    /**
     * "addcondition" needs a main item. Passing null params adds an empty condition row.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("addcondition".equals(key)) {
            DynamicObject attItem = (DynamicObject) getModel().getValue("attitem");
            if (attItem == null) {
                getView().showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
                WTCFormUtils.showFieldEmptyWarning(this.getView(), "attitem");
                return;
            }
            ConditionPanelUtils.addConditionRow(getView(), null);
        }
    }


    /**
     * For "attitem", a missing "bsed" cancels the picker, yet the caption and content checks below
     * still run.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        Date date = getModel().getDataEntity().getDate("bsed");
        switch (key) {
            case "attitem":
                if (date == null) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
                    event.setCancel(true);
                } else {
                    addBsedQfilter(date, event);
                }
                event.getFormShowParameter().setCaption(ResManager.loadKDString("出勤项目", "AttCusTimeEdit_0", "wtc-wtp-formplugin"));
                List<String> items = new ArrayList<>();
                // Re-picking the main item is blocked while components or conditions exist. With
                // both present, the two labels are joined by the ideographic comma, and updateView
                // restores the field's shown value.
                if (!getChosenAttItemCusIds().isEmpty()) {
                    items.add(AttConfigRes.ATTCUSTIME.load());
                }
                if (!ConditionPanelUtils.getChosenConditionIds(getView()).isEmpty()) {
                    items.add(AttConfigRes.COND.load());
                }
                if (!items.isEmpty()) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL.load(), String.join(AttConfigRes.IDEOGRAPHIC_COMMA.load(), items)));
                    event.setCancel(true);
                    this.getView().updateView("attitem");
                    return;
                }
                break;
            case "attitemcus":
                if (date == null) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
                    event.setCancel(true);
                } else {
                    addBsedQfilter(date, event);
                }
                // A click on "attitemcus" is cancelled and replaced by the custom add-row list.
                // Typed lookup ("getLookUpList") instead gets the shared filter plus exclusion of
                // items already in the entry, so one item cannot appear twice.
                if ("click".equals(event.getSourceMethod())) {
                    // 点击时改用自定义的添加行F7界面
                    event.setCancel(true);
                    showAddEntryF7();
                } else if ("getLookUpList".equals(event.getSourceMethod())) {
                    QFilter filter = getQFilterForF7();
                    if (filter != null) {
                        filter.and(new QFilter("id", "not in", getChosenAttItemCusIds()));
                        event.addCustomQFilter(filter);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only items whose first effective date is on or before the form's "bsed" and scopes the
     * list to the create org. "createorg" must be set, since its primary key is read directly.
     */
    private void addBsedQfilter(Date date, BeforeF7SelectEvent beforeF7SelectEvent) {
        if (date != null) {
            QFilter qFilter = new QFilter("firstbsed", "<=", date);
            //构建自定义过滤
            Long org = (Long) getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();

            beforeF7SelectEvent.addCustomQFilter(qFilter);

            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setUseOrgId(org);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Clicking the item-number cell opens the detail view of that row's "attitemcus" item.
        if ("attitemnumber".equals(event.getFieldName())) {
            Object id = getModel().getEntryEntity("attcustimeattentity")
                    .get(event.getRowIndex()).getDynamicObject("attitemcus").getPkValue();
            WTCFormUtils.showDetailView(getView(), "wtbd_attitem", id);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs event) {

        String key = event.getProperty().getName();
        // Events with an empty change set are ignored.
        if (event.getChangeSet() == null || event.getChangeSet().length <= 0) {
            return;
        }
        // Changing the use org drops every condition row.
        if ("useorg".equals(key)){
         ConditionPanelUtils.deleteAllConditions(getView());
        }
        // Only an earlier date clears data. For example, moving "bsed" back one month empties the
        // entry, the main item and the conditions, because items picked under the later date may
        // have a first effective date after the new one. Moving it later, or setting it when it
        // was empty, keeps everything.
        if ("bsed".equals(key)) {
            Object o = event.getChangeSet()[0].getOldValue();
            if (o != null) {
                Date oldDate = (Date) o;
                Date newEffStartDate = getModel().getDataEntity().getDate("bsed");
                if (newEffStartDate != null && newEffStartDate.before(oldDate)) {
                    getModel().deleteEntryData("attcustimeattentity");
                    getModel().setValue("attitem", null);
                    ConditionPanelUtils.deleteAllConditions(getView());
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // When the add-row list closes, its selection is written into new "attitemcus" entry rows.
        super.closedCallBack(event);
        //添加行F7关闭后回填分录
        WTCFormUtils.addEntryClosedCallBack(getView(), "attitemcus", event);
    }


    /**
     * Ids of the "attitemcus" values already present in the entry.
     */
    private List<Long> getChosenAttItemCusIds() {
        return WTCFormUtils.getChosenIds(getModel(), "attcustimeattentity", "attitemcus");
    }

    // 获取分录被勾选的出勤项目被构成表达式手工点选的出勤项目
    private String getSelectedItemsInConditions() {
        // Maps selected grid row indexes to their "attitemcus" values and keeps those whose id is
        // a chosen condition id. The result is their names joined by the ideographic comma, or an
        // empty string when none match.
        List<Long> conIds = ConditionPanelUtils.getChosenConditionIds(getView());
        DynamicObjectCollection entity = getModel().getEntryEntity("attcustimeattentity");
        return Arrays.stream(((EntryGrid) this.getControl("attcustimeattentity")).getSelectRows()).mapToObj(id -> entity.get(id).getDynamicObject("attitemcus")).filter(dy -> dy != null && conIds.contains(dy.getLong("id"))).map(dy -> dy.getString("name")).collect(Collectors.joining(AttConfigRes.IDEOGRAPHIC_COMMA.load()));
    }

    /**
     * The list opens only when getQFilterForF7 returns a filter. A null means a tip was already
     * shown. The list is scoped to the create org.
     */
    private void showAddEntryF7() {
        ListShowParameter parameter = WTCFormUtils.getListShowParameterAddEntry(this, "attitemcus", null, null);
        Long org = (Long) getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
        parameter.setUseOrgId(org);
        QFilter filter = getQFilterForF7();
        if (filter != null) {
            parameter.getListFilterParameter().setFilter(filter);
            parameter.setCustomParam("isorginattitem",Boolean.TRUE);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Guards run in order: missing "bsed", missing main item, then selected rows still used in
     * conditions. Each guard shows a tip and returns null.
     */
    private QFilter getQFilterForF7() {
        Date date = getModel().getDataEntity().getDate("bsed");
        if (date == null) {
            this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
            return null;
        }
        DynamicObject attItem = (DynamicObject) getModel().getValue("attitem");
        if (HRObjectUtils.isEmpty(attItem)) {
            getView().showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
            WTCFormUtils.showFieldEmptyWarning(this.getView(), "attitem");
            return null;
        }
        String items = getSelectedItemsInConditions();
        if (StringUtils.isNotBlank(items)) {
            getView().showTipNotification(String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL_COND.load(), items));
            return null;
        }
        // Candidates share the main item's datatype, exclude the main item itself, and have a
        // first effective date on or before "bsed". The chained clause limits items with issave
        // true to detail or detail-sum types and or-s in items with issave false.
        List<Long> ids = Collections.singletonList(attItem.getLong("id"));
        QFilter qFilter = new QFilter("datatype", "=", attItem.get("datatype"))
                .and(new QFilter("id", "not in", ids))
                .and(new QFilter("firstbsed", "<=", date));
        qFilter.and(AttItemFilterHelper.issaveQFilter(true)
                .and(AttItemFilterHelper.itemtypeQFilter(AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type))
                .or(AttItemFilterHelper.issaveQFilter(false)));
        return qFilter;
    }

}
