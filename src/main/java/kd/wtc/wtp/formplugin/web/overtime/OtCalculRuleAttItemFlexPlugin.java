/*
 * Manages the compensation modes of an overtime calculation rule on a parent form. When
 * "isempchoice" is off, the rule's attendance items sit directly on this form. When it is on, each
 * compensation mode is a child form shown in its own flex panel, and the ChildInfo list (page id,
 * index, org, date) lives in OtRuleCalculCacheService. Most methods that touch that list wrap the
 * work in getLock/unLock inside try/finally and show the service's tip when the lock is refused.
 * beforeBindData seeds the list, afterBindData and addNewAttItem open children, closedCallBack
 * drops closed ones and renumbers the rest, and save validates either every child or this form.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtType;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OtRuleCalculCacheService;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.common.ot.ChildInfo;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * 调休加班单加班规则设置--动态表单插件 原值方式插件
 */
public class OtCalculRuleAttItemFlexPlugin extends HRDynamicFormBasePlugin implements AfterF7SelectListener {

    private static final Log LOG = LogFactory.getLog(OtCalculRuleAttItemFlexPlugin.class);

    /**
     * Model fields holding the rule's own items when employee choice is off; cleanAttItem nulls
     * each of them whenever the choice flag changes.
     */
    private static final Set<String> ATTITEM_SET = Sets.newHashSet("otcompenmode", "originalprj", "originalconf", "originalcalprj","overtimesub",
            "subprj", "bfroundingrule", "resultprj");
    /**
     * Panel holding this form's single set of items; it is visible only while employee choice is
     * off.
     */
    private static final String KEY_ATTITEMFLEXDEFAULT = "attitemflexdefault";
    /**
     * Container that receives one inserted flex panel per child, each keyed by that child's page
     * id.
     */
    private static final String KEY_ATTITEMFLEXX = "attitemflex";
    /**
     * Same key as BUTTON_ADDITEM; this one registers the click listener and matches the clicked
     * control, the other toggles visibility.
     */
    private static final String KEY_ADDITEM = "additem";
    private static final String BUTTON_ADDITEM = "additem";

    /**
     * Seeds the cached ChildInfo list from the "singleInfo" custom param before binding. An empty
     * map or empty CHILD_PARAM starts an empty list. Otherwise the JSON is parsed, the indexes are
     * normalized, and each entry gets a new random page id, which later serves as both its panel
     * key and its child form's page id.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> map = (Map<String, Object>) formShowParameter.getCustomParam("singleInfo");
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        // When the lock is refused, nothing is seeded, and the try is never entered, so unLock
        // only runs after a successful getLock.
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            if (CollectionUtils.isEmpty(map)) {
                //新加模版，把childinfo初始化
                cacheService.setChildInfoWithLock(new ArrayList<>(10));
                return;
            }
            // The map is expected to carry a Boolean under isempchoice whenever CHILD_PARAM is
            // non-empty, because it is unboxed below.
            Boolean choice = (Boolean) map.get("isempchoice");
            this.getModel().setValue("isempchoice", choice);
            String customParamJson = (String) map.get("CHILD_PARAM");
            if (HRStringUtils.isEmpty(customParamJson)) {
                //新加模版，把childinfo初始化
                cacheService.setChildInfoWithLock(new ArrayList<>(10));
                //子页面无内容
                return;
            }

            List<ChildInfo> childInfoList = JSON.parseArray(customParamJson, ChildInfo.class);
            fixIndex(childInfoList);
            for (ChildInfo childInfo: childInfoList) {
                childInfo.setPageId(UUID.randomUUID().toString());
            }

            cacheService.setChildInfoWithLock(childInfoList);

            // With choice off, only the first entry's values are copied onto this form; the rest
            // stay only in the cache.
            if (!choice) {
                //不启用员工自主选择且有内容
                OverworkRuleUtil.synChildInfoToView(this.getModel(), childInfoList.get(0));
            }
        } finally {
            cacheService.unLock();
        }
    }

    /**
     * Normalizes stored indexes to zero-based positions. If every entry shares one index (say
     * three entries all at 1), they become 0, 1, 2 in list order; otherwise each is shifted down
     * by one, so 1, 2, 3 becomes 0, 1, 2. A one-entry list always takes the first branch and gets
     * 0.
     */
    private void fixIndex(List<ChildInfo> childInfoList) {
        if (CollectionUtils.isEmpty(childInfoList)) {
            return;
        }
        //index全部相同时按顺序重新编号，否则统一减一
        Set<Integer> indexSet = childInfoList.stream().map(ChildInfo::getIndex).collect(Collectors.toSet());
        if (indexSet.size() == 1) {
            for(int i = 0; i < childInfoList.size(); i++) {
                childInfoList.get(i).setIndex(i);
            }

        } else {
            for(ChildInfo childInfo: childInfoList) {
                childInfo.setIndex(childInfo.getIndex() - 1);
            }
        }
    }

    /**
     * Renders children only when employee choice is on: for each cached entry, a panel is inserted
     * at its list position and its child form is opened there. The add button and the default
     * panel always get opposite visibility.
     */
    @Override
    public void afterBindData(EventObject e) {
        //渲染布局,初始化下拉
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        List<ChildInfo> childInfoList = cacheService.getChildInfoListWithLock();
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            if (CollectionUtils.isEmpty(childInfoList)) {
                return;
            }

            //员工选择是否显示，是否显示默认项
            Boolean cus = (Boolean) this.getModel().getValue("isempchoice");
            this.getView().setVisible(cus, new String[]{BUTTON_ADDITEM});
            this.getView().setVisible(!cus, new String[]{KEY_ATTITEMFLEXDEFAULT});
            if(cus) {
                // 动态表单赋值
                for (int i = 0; i < childInfoList.size(); i++) {
                    this.initAttItemFlex(childInfoList.get(i), i);
                }

            }
        } finally {
            cacheService.unLock();
        }
    }

    /**
     * Only the isempchoice field is handled; other properties fall through.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch(name) {
            case "isempchoice":
                handleCustomCompentChange(args);
                break;
            default:
        }
    }

    /**
     * Applies preset default items for a preset overtime type; other types leave values untouched.
     * With choice off the defaults go onto this form. With choice on, each child view looked up by
     * page id receives them, and sendFormAction pushes that child's changes to the client.
     */
    private void handleChangeOtType(Long otTypeId) {
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            if (PreDataOtType.PRESET_ARR.contains(otTypeId)) {
                //isempchoice已经改变后的值；
                Boolean cus = (Boolean) this.getModel().getValue("isempchoice");
                if (!cus) {
                    OverworkRuleUtil.setDefaultVal(getView(), otTypeId);
                } else {
                    Set<String> childKeySet = cacheService.getChildInfoListWithLock().stream().map(ChildInfo::getPageId).collect(Collectors.toSet());
                    for (String childKey: childKeySet) {
                        IFormView childView = this.getView().getView(childKey);
                        OverworkRuleUtil.setDefaultVal(childView, otTypeId);
                        this.getView().sendFormAction(childView);
                    }
                }
            }
        } finally {
            cacheService.unLock();
        }

    }

    /**
     * Toggling employee choice discards every current item: the fields are nulled, and the child
     * panels and cached list are cleared. Turning it on starts one fresh child. Turning it off
     * refills this form from the selected type's defaults, passing 0 when no type is selected.
     */
    private void handleCustomCompentChange(PropertyChangedArgs args) {
        Boolean cus = (Boolean) this.getModel().getValue("isempchoice");
        this.getView().setVisible(cus, new String[]{BUTTON_ADDITEM});
        this.getView().setVisible(!cus, new String[]{KEY_ATTITEMFLEXDEFAULT});
        this.cleanAttItem();
        if (cus) {
            this.addNewAttItem();
        } else {
            DynamicObject otType = (DynamicObject) this.getModel().getValue("ottype");
            Long otTypeId = otType == null ? 0L : otType.getLong("id");
            OverworkRuleUtil.setDefaultVal(this.getView(), otTypeId);
        }
    }



    /**
     * The fields are nulled before the lock is requested, so they are cleared even when the lock
     * is refused; the panels and the list are reset only under the lock.
     */
    private void cleanAttItem() {
        //默认
        for (String attItem: ATTITEM_SET) {
            this.getModel().setValue(attItem, null);
        }
        Container flexPanel = this.getView().getControl(KEY_ATTITEMFLEXX);
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            //清空flex，初始化childinfo
            Set<String> childKey = cacheService.getChildInfoListWithLock().stream().map(ChildInfo::getPageId).collect(Collectors.toSet());
            // Deleting by page id works because dynamicFlex keys every child panel with that
            // child's page id.
            flexPanel.deleteControls(childKey.toArray(new String[0]));
            // Refreshes the container so the client drops the removed panels.
            this.getView().updateView(KEY_ATTITEMFLEXX);
            List<ChildInfo> childInfos = new ArrayList<>(10);
            cacheService.setChildInfoWithLock(childInfos);
        } finally {
            cacheService.unLock();
        }

    }

    /**
     * Hooks this plugin's afterF7Select to the ottype lookup so duplicates can be rejected and
     * defaults applied.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{KEY_ADDITEM});

        BasedataEdit ottype = this.getControl("ottype");
        ottype.addAfterF7SelectListener(this);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if(HRStringUtils.equals(key, KEY_ADDITEM)) {
            this.addNewAttItem();
        }
    }

    /**
     * actionId is the page id given to the CloseCallBack when the child was opened. Entries whose
     * view still exists and which are not the closed child are kept and renumbered 0, 1, 2…; the
     * others are removed from the list and their panels deleted. For example, closing the second
     * of three children leaves indexes 0 and 1, so the titles show 1 and 2.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            //把关闭的childflex删掉
            List<ChildInfo> childInfoList = cacheService.getChildInfoListWithLock();
            int index = 0;
            for(Iterator<ChildInfo> iterator = childInfoList.iterator(); iterator.hasNext();) {
                ChildInfo childInfo = iterator.next();
                IFormView childView = this.getView().getView(childInfo.getPageId());
                if (childView != null && !HRStringUtils.equals(childInfo.getPageId(), actionId)) {
                    //重新给未关闭区域内的index编号
                    childInfo.setIndex(index);
                    // Setting index on the child fires its propertyChanged, which rewrites the
                    // child's title; sendFormAction then pushes that update to the client.
                    childView.getModel().setValue("index", index);
                    this.getView().sendFormAction(childView);
                    index++;
                } else {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    iterator.remove();
                    Container flexPanel = this.getView().getControl(KEY_ATTITEMFLEXX);
                    flexPanel.deleteControls(new String[]{childInfo.getPageId()});
                }
            }
            cacheService.setChildInfoWithLock(childInfoList);
        } finally {
            cacheService.unLock();
        }
    }

    /**
     * Only the "save" operation is validated; a cancelled event stops the save.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {

        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            if("save".equals(operateKey)){
                this.validateAttItem(evt);
            }
        }
    }

    /**
     * Lock refusal also cancels the save. With choice on, the list must be non-empty, and each
     * child is checked in list order with the key set {otcompenmode}. The first failure stops the
     * loop and pushes that child's view so its messages reach the client. With choice off, this
     * form is checked with an empty prefix and an empty key set.
     */
    private void validateAttItem(BeforeDoOperationEventArgs evt) {
        Boolean cus = (Boolean) this.getModel().getValue("isempchoice");
        boolean result = true;

        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            evt.setCancel(true);
            return;
        }
        try{
            if(cus) {
                List<ChildInfo> childInfoList = cacheService.getChildInfoListWithLock();
                if (CollectionUtils.isEmpty(childInfoList)) {
                    this.getView().showTipNotification(ResManager.loadKDString("员工自选时至少保留一条补偿方式。",
                            "OtCalculRuleAttItemFlexPlugin_1", "wtc-wtp-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }

                //逐个校验补偿方式的必录项
                for (ChildInfo childInfo: childInfoList) {
                    //=====非空校验=====
                    String title = ResManager.loadKDString("补偿方式{0}：",
                            "OtCalculRuleAttItemFlexPlugin_0", "wtc-wtp-formplugin", new Object[0]);
                    IFormView view = this.getView().getView(childInfo.getPageId());
                    // The prefix number is the stored index plus one, so index 2 yields a prefix
                    // numbered 3.
                    title = MessageFormat.format(title, childInfo.getIndex() + 1);
                    result = OverworkRuleUtil.vailMustInputAttItem(title, view, Sets.newHashSet("otcompenmode"));
                    if(!result) {
                        this.getView().sendFormAction(view);
                        break;
                    }
                }
            } else {
                //如果未开启员工自选
                result = OverworkRuleUtil.vailMustInputAttItem("", this.getView(), Collections.emptySet());
            }

            if(!result) {
                evt.setCancel(true);
            }
        } finally {
            cacheService.unLock();
        }

    }

    /**
     * Inserts the panel at the given position, then opens wtp_otcalculruleitem with the ChildInfo
     * JSON as CHILD_PARAM and the parent's status. The same page id is passed to the show
     * parameters, set as the form's page id, and used as the close-callback action id that
     * closedCallBack compares against.
     */
    private void initAttItemFlex(ChildInfo childInfo, int index) {
        this.dynamicFlex(childInfo, index);
        HashMap<String, String> param = Maps.newHashMapWithExpectedSize(16);
        String otRuleAttItemParamJson = JSON.toJSONString(childInfo);
        param.put("CHILD_PARAM", otRuleAttItemParamJson);
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer,
                childInfo.getPageId(), "wtp_otcalculruleitem", new CloseCallBack(this, childInfo.getPageId()),
                param, this.getView().getFormShowParameter().getStatus());
        parameter.setPageId(childInfo.getPageId());
        this.getView().showForm(parameter);
    }

    /**
     * Appends a new child. Its index equals the current list size, so with two existing children
     * it gets 2 and its title shows 3. It carries this form's creation org id (0 when unset) and
     * bsed, plus any preset defaults. The list is saved to the cache before the child form is
     * shown.
     */
    private void addNewAttItem() {
        // 动态加补偿方式
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            return;
        }
        try{
            List<ChildInfo> childInfoList = cacheService.getChildInfoListWithLock();;
            int index = childInfoList.size();
            DynamicObject createOrg = (DynamicObject)this.getModel().getValue("createorg");
            Long orgId = createOrg == null ? 0L:createOrg.getLong("id");
            Date bsed = (Date) this.getModel().getValue("bsed");
            ChildInfo childInfo = new ChildInfo(java.util.UUID.randomUUID().toString(), index, orgId, bsed);
            // 新增行默认赋值
            setDefaultValForNew(childInfo);
            this.dynamicFlex(childInfo, index);
            childInfoList.add(childInfo);
            cacheService.setChildInfoWithLock(childInfoList);

            HashMap<String, String> param = Maps.newHashMapWithExpectedSize(16);
            String otRuleAttItemParamJson = JSON.toJSONString(childInfo);
            param.put("CHILD_PARAM", otRuleAttItemParamJson);
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer,
                    childInfo.getPageId(), "wtp_otcalculruleitem", new CloseCallBack(this, childInfo.getPageId()),
                    param, this.getView().getFormShowParameter().getStatus());
            parameter.setPageId(childInfo.getPageId());
            this.getView().showForm(parameter);
        } finally {
            cacheService.unLock();
        }
    }

    /**
     * Applies only to preset overtime types. It copies four mapped item ids from getOtTypeMapping
     * onto the ChildInfo before serialization, so the child shows them on open through
     * synChildInfoToView.
     */
    private void setDefaultValForNew(ChildInfo childInfo) {
        DynamicObject otTypeDy = (DynamicObject) this.getModel().getValue("ottype");
        if (otTypeDy == null) {
            return;
        }
        Long otTypeId = otTypeDy.getLong("id");
        if (PreDataOtType.PRESET_ARR.contains(otTypeId)) {
            Map<String, Long> attendItem = OverworkRuleUtil.getOtTypeMapping(otTypeId);
            childInfo.setOriginalPrj(attendItem.get("originalprj"));
            childInfo.setOriginalCalPrj(attendItem.get("originalcalprj"));
            childInfo.setSubPrj(attendItem.get("subprj"));
            childInfo.setResultPrj(attendItem.get("resultprj"));
        }
    }

    /**
     * Builds panel metadata keyed by the child's page id, with a zero bottom margin, and inserts
     * its control at position index so the panel order follows the list order.
     */
    public void dynamicFlex(ChildInfo childInfo, int index) {
        // 动态加flex panel布局
        Container flexPanel = this.getView().getControl(KEY_ATTITEMFLEXX);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(childInfo.getPageId());
        Margin margin = new Margin();
        margin.setBottom("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
    }

    /**
     * An ottype already used by another row of the parent's overworkcalentry is cleared with a
     * tip; otherwise its defaults are applied. The primary key comes from the selected row or,
     * failing that, from the typed input, which must then parse as a long.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit)event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        if(HRStringUtils.equals(fieldKey, "ottype")) {
            ListSelectedRow listSelectedRow = event.getListSelectedRow();
            String inputValue = (String)event.getInputValue();
            if (HRStringUtils.isNotEmpty(inputValue) || listSelectedRow != null) {
                Long pk = listSelectedRow != null ? (Long)listSelectedRow.getPrimaryKeyValue() : Long.valueOf(Long.parseLong((String)event.getInputValue()));
                if (this.getTypeSet().contains(pk)) {
                    this.getModel().setValue("ottype", null);
                    this.getView().showTipNotification(ResManager.loadKDString("已存在该加班类型的规则。",
                            "OtCalculRuleAttItemFlexPlugin_2", "wtc-wtp-formplugin", new Object[0]));
                } else {
                    this.handleChangeOtType(pk);
                }
            }
        }
    }

    /**
     * Collects the ottype ids of the parent entry rows. When rowIndex is given, the row being
     * edited is excluded by comparing its one-based seq minus one with the zero-based rowIndex.
     * For example, rowIndex 2 skips seq 3, so a row never conflicts with its own type.
     */
    private Set<Long> getTypeSet() {
        IFormView parentView = this.getView().getParentView();
        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("overworkcalentry");
        Integer rowIndex = (Integer) this.getView().getFormShowParameter().getCustomParam("rowIndex");
        Set<Long> seq;
        if (rowIndex != null) {
            seq = (Set)entryEntity.stream().filter((e) -> e.getInt("seq") - 1 != rowIndex).map((e) -> e.getLong("ottype.id")).collect(Collectors.toSet());
        } else {
            seq = (Set)entryEntity.stream().map((e) -> e.getLong("ottype.id")).collect(Collectors.toSet());
        }

        return seq;
    }


}
