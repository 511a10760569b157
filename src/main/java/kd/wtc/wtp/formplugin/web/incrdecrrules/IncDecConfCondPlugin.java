/*
 * Runs a child form that edits one increase/decrease condition of a rule. The form holds condition
 * rows (condsubentryentity), each with attendance items, a relation and a value, plus either a
 * list of embedded result sub-pages or a serial-limit block. beforeBindData reads the parent's
 * custom parameters (createorg, triggertype, seriallimit, isAdd and the load_* JSON payloads),
 * fills the model, and then shows or hides panels for trigger type "D" versus the serial-limit
 * setting. The page ids of the result sub-pages are kept in the "resultcache" page cache;
 * COND_SERVICE opens the pages and getResult/checkResult read them back. The "sure" operation
 * proceeds only once the IS_SYN page-cache flag is present; it then validates and afterDoOperation
 * hands returnData's map to the parent. F7 listeners limit item lookups by the parent's bsed date
 * and exclude items already chosen in another role on this form.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCondService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;

/**
 * @Description: 增减规则 增减条件
 */
public class IncDecConfCondPlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants, BeforeF7SelectListener {

    /**
     * Fields that must be filled when serial limit is on and the trigger-item option is checked;
     * checkSure flags each one that is empty or an Integer 0, and propertyChanged hides a flagged
     * field's tip once it gets a non-null value.
     */
    private static final String[] IS_TRIGGER_ITEM_EMPTY_FIELDS = {"curattitem", "battitem", "indecrrel", "indecrvalue",
            "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult"};
    /**
     * Subset required when serial limit is on but the trigger-item option is off: current item,
     * base item, relation and value only.
     */
    private static final String[] IS_NOT_TRIGGER_ITEM_EMPTY_FIELDS = {"curattitem", "battitem", "indecrrel", "indecrvalue"};

    /**
     * Service obtained through getInstance; used here to clear and list the "resultcache"
     * sub-views, to close a single sub-view, and to build the item query filters for the F7
     * lookups.
     */
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();
    /**
     * Service used to open result sub-pages, check the condition logic, move copied results, and
     * render the condition and result text that goes back to the parent.
     */
    private final IncDecConfCondService COND_SERVICE = IncDecConfCondService.getInstance();

    // 关闭
    private static final String BUTTON_CLOSE = "close";
    // 取消
    private static final String BUTTON_CANCEL = "cancel";
    // 确定
    private static final String BUTTON_SURE = "sure";
    // 条件panel
    private static final String CONDFLEX = "condflex";
    // 详细panel
    private static final String DETAILFLEX = "detailflex";
    // 增减条件
    private static final String PARENTFLEX = "parentflex";
    // 增减结果
    private static final String ADDFLEX = "addflex";
    // 连续限制条件panel
    private static final String SERIALLIMITPANEL = "seriallimitpanel";
    // 触发条件panel
    private static final String TRIGGERPANEL = "triggerpanel";
    // 是否以项目明细为触发条件
    private static final String ISTRIGGERITEM = "istriggeritem";
    // 以项目明细为触发条件panel
    private static final String ISTRIGGERITEMPANEL = "istriggeritempanel";


    /**
     * Sets the form up from the parent's parameters before the first render. The lock state
     * decides whether only the close button or the editing buttons show. A new rule (isAdd true)
     * gets one empty result page; otherwise setValue reloads the saved data. setValue runs before
     * isTriggerItemShow because that method reads the istriggeritem value that setValue loads.
     */
    @Override
    public void beforeBindData(EventObject ee) {
        super.beforeBindData(ee);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String createOrg = (String)formShowParameter.getCustomParam("createorg");
        if (HRStringUtils.isNotEmpty(createOrg)) {
            // createorg comes in as a String and is also passed on as a String to every result
            // page; Long.parseLong throws NumberFormatException if it is not numeric.
            this.getModel().setValue("createorg", Long.parseLong(createOrg));
        }

        boolean lock = false;
        // With no parent view there is nothing to ask, so the form is treated as unlocked.
        if (this.getView().getParentView() != null) {
            lock = WTCHisService.isLock(this.getView().getParentView());
        }

        // close is visible only when locked; the next line shows cancel, sure and the two
        // advconbar items only when unlocked.
        this.getView().setVisible(lock, new String[]{"close"});
        this.getView().setVisible(lock ? false : true, new String[]{"cancel", "sure", "advconbaritemap", "advconbaritemap1"});
        String triggerType = (String)formShowParameter.getCustomParam("triggertype");
        this.getModel().setValue("triggertype", triggerType);
        Boolean isAdd = (Boolean)formShowParameter.getCustomParam("isAdd");
        // isAdd may be absent; null counts as false and leads to reloading saved data. The true
        // argument marks the page as the first one, just as setValueOfResult passes true for index
        // 0.
        if (isAdd != null && isAdd) {
            this.COND_SERVICE.openResultPage(this.getView(), true, this, (Map)null);
        } else {
            this.setValue(triggerType, createOrg);
        }

        // Exact match on "D"; a null or any other trigger type goes to the serial-limit branch.
        if (HRStringUtils.equals("D", triggerType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"condflex", "detailflex", "triggerpanel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"parentflex", "addflex"});
        } else {
            Boolean serialLimitCus = (Boolean)formShowParameter.getCustomParam("seriallimit");
            // A missing seriallimit parameter is treated as false, which shows the result panels
            // instead of the serial-limit panel.
            boolean serialLimit = serialLimitCus != null && serialLimitCus;
            this.serialLimitShow(serialLimit);
            this.isTriggerItemShow();
        }

        // Runs after the layout above, so a locked form keeps its condition rows visible but
        // read-only and loses the area for adding results.
        if (lock) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"addflex"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"condattitem", "condrel", "condvalue"});
        }

    }

    /**
     * Loads the saved condition rows, the serial-limit block and the result pages from the show
     * parameters. All model writes sit between beginInit and endInit, so they are applied as one
     * initialization of the model.
     */
    private void setValue(String triggerType, String createOrg) {
        IDataModel model = this.getModel();
        model.beginInit();
        JSONArray jsonArray = (JSONArray)this.getView().getFormShowParameter().getCustomParam("load_cond_sub_view");
        if (jsonArray != null) {
            // Existing rows are deleted and exactly jsonArray.size() new rows are created, so loop
            // index i writes to row i; for example, three payload entries fill rows 0, 1 and 2.
            model.deleteEntryData("condsubentryentity");
            model.batchCreateNewEntryRow("condsubentryentity", jsonArray.size());

            for(int index = 0; index < jsonArray.size(); ++index) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                model.setValue("limitno", jsonObject.get("limitno"), index);
                model.setValue("condrel", jsonObject.get("condrel"), index);
                model.setValue("condvalue", jsonObject.get("condvalue"), index);
                // condattitem is a multi-select field; setItem turns its JSON entries into the id
                // array the model expects.
                JSONArray itemArr = jsonObject.getJSONArray("condattitem");
                this.setItem(itemArr, index, model);
            }
        }

        this.setValueOfSerialLimit(model);
        this.setValueOfResult(triggerType, createOrg);
        model.endInit();
    }

    /**
     * Each JSON element wraps the base data under "fbasedataid", and ids are collected in payload
     * order. The row's datatype and unit come only from the first element (ii == 0), the same rule
     * propertyChangedOfConfItem applies to item 0. An element without fbasedataid leaves a null
     * slot at its position, and if that element is the first one, datatype and unit are not set.
     */
    private void setItem(JSONArray itemArr, int index, IDataModel model) {
        if (itemArr != null) {
            Object[] idArr = new Object[itemArr.size()];

            for(int ii = 0; ii < itemArr.size(); ++ii) {
                JSONObject each = itemArr.getJSONObject(ii);
                JSONObject fbasedataid = each.getJSONObject("fbasedataid");
                if (fbasedataid != null) {
                    if (ii == 0) {
                        model.setValue("datatype", fbasedataid.get("datatype"), index);
                        model.setValue("unit", fbasedataid.get("unit"), index);
                    }

                    idArr[ii] = fbasedataid.getLong("id");
                }
            }

            model.setValue("condattitem", idArr, index);
        }

    }

    /**
     * Restores the serial-limit block from the single JSON object "load_item_sub_view". The
     * base-data fields curattitem, battitem and triggeritem arrive as nested objects, and only
     * their id is written; the other fields are copied as they are. When the payload is absent,
     * every field keeps its default.
     */
    private void setValueOfSerialLimit(IDataModel model) {
        JSONObject json = (JSONObject)this.getView().getFormShowParameter().getCustomParam("load_item_sub_view");
        if (json != null) {
            model.setValue("seriallimit", json.get("seriallimit"));
            model.setValue("serialperiod", json.getString("serialperiod"));
            model.setValue("shifttype", json.get("shifttype"));
            JSONObject curItem = json.getJSONObject("curattitem");
            if (curItem != null) {
                model.setValue("curattitem", curItem.get("id"));
            }

            model.setValue("daytype", json.get("daytype"));
            // battitem is written after curattitem, so the saved base item wins over any copy that
            // propertyChanged makes from curattitem into battitem.
            JSONObject bItem = json.getJSONObject("battitem");
            if (bItem != null) {
                model.setValue("battitem", bItem.get("id"));
            }

            model.setValue("indecrrel", json.get("indecrrel"));
            model.setValue("indecrvalue", json.get("indecrvalue"));
            model.setValue("istriggeritem", json.get("istriggeritem"));
            model.setValue("triggercomp", json.get("triggercomp"));
            model.setValue("triggerval", json.get("triggerval"));
            // A missing triggeritem object writes null and so clears the field instead of
            // throwing.
            model.setValue("triggeritem", Optional.ofNullable(json.getJSONObject("triggeritem"))
                    .map(item -> item.get("id"))
                    .orElseGet(() -> null));
            model.setValue("triggersign", json.get("triggersign"));
            model.setValue("triggerresult", json.get("triggerresult"));
        }

    }

    /**
     * Each entry of "load_result_sub_view" becomes a parameter map and one result sub-page; only
     * index 0 is opened with true. The unit is taken from the nested resultitem object, not from
     * the entry. The current trigger type and create org are copied into every page.
     */
    private void setValueOfResult(String triggerType, String createOrg) {
        JSONArray resultArr = (JSONArray)this.getView().getFormShowParameter().getCustomParam("load_result_sub_view");
        if (resultArr != null) {
            for(int index = 0; index < resultArr.size(); ++index) {
                JSONObject jsonObject = resultArr.getJSONObject(index);
                Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
                JSONObject item = jsonObject.getJSONObject("resultitem");
                resultMap.put("resultitem", item.get("id"));
                resultMap.put("resultrel", jsonObject.get("resultrel"));
                resultMap.put("resultvalue", jsonObject.get("resultvalue"));
                resultMap.put("unit", item.get("unit"));
                resultMap.put("triggertype", triggerType);
                resultMap.put("createorg", createOrg);
                this.COND_SERVICE.openResultPage(this.getView(), index == 0, this, resultMap);
            }
        }

    }

    /**
     * Switches between the two layouts. With serial limit on, the serial-limit, detail and trigger
     * panels show, the result panels hide, and the four serial fields become mandatory. With it
     * off, the reverse applies and only seriallimit stays mandatory.
     */
    private void serialLimitShow(boolean serialLimit) {
        if (serialLimit) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"seriallimitpanel", "detailflex", "triggerpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"parentflex", "addflex"});
            this.setFieldsMustInput(true, "seriallimit", "shifttype", "daytype", "serialperiod");
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"parentflex", "addflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"seriallimitpanel", "detailflex", "triggerpanel"});
            this.setFieldsMustInput(true, "seriallimit");
            this.setFieldsMustInput(false, "shifttype", "daytype", "serialperiod");
        }

    }

    /**
     * Shows the trigger-item panel and makes its five fields mandatory only when istriggeritem is
     * checked. When it is unchecked, each of the five fields is reset to its FieldProp default, or
     * to null for a property that is not a FieldProp. The panel is then refreshed with updateView
     * so the cleared values are displayed.
     */
    private void isTriggerItemShow() {
        IDataModel model = this.getModel();
        boolean isTriggerItem = model.getDataEntity().getBoolean("istriggeritem");
        this.getView().setVisible(isTriggerItem, new String[]{"istriggeritempanel"});
        this.setFieldsMustInput(isTriggerItem, "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult");
        if (!isTriggerItem) {
            Map<String, IDataEntityProperty> fields = model.getDataEntityType().getFields();
            model.beginInit();
            Stream.of(new String[]{"triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult"}).forEach(key -> {
                IDataEntityProperty prop = fields.get(key);
                Object defaultVal = prop instanceof FieldProp ? ((FieldProp)prop).getDefValue() : null;
                model.setValue(key, defaultVal);
            });
            model.endInit();
            this.getView().updateView("istriggeritempanel");
        }

    }

    /**
     * Each name must belong to a FieldEdit control on this form, because the cast is made without
     * a check.
     */
    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        for (String fieldName : fieldNames) {
            ((FieldEdit) this.getControl(fieldName)).setMustInput(flag);
        }
    }

    /**
     * Handles changes to several fields. Turning seriallimit on drops all cached result sub-pages,
     * since serial-limit mode stores its result in its own fields. Turning it off opens a fresh
     * first result page. Both cases then re-apply the layout and the trigger-item state. A new
     * curattitem is copied into battitem as its default, and a required field that receives a
     * value has its error tip hidden.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        super.propertyChanged(ee);
        String key = ee.getProperty().getName();
        if (HRStringUtils.equals("seriallimit", key)) {
            boolean serialLimit = this.getModel().getDataEntity().getBoolean("seriallimit");
            if (serialLimit) {
                this.COMMON_SERVICE.clearCache(this.getView(), "resultcache", "resultaddflex");
            } else {
                this.COND_SERVICE.openResultPage(this.getView(), true, this, (Map)null);
            }

            this.serialLimitShow(serialLimit);
            this.isTriggerItemShow();
        } else if (HRStringUtils.equals("condattitem", key)) {
            this.propertyChangedOfConfItem();
        } else if (HRStringUtils.equals("curattitem", key)) {
            this.getModel().setValue("battitem", this.getModel().getValue("curattitem"));
        } else if (HRStringUtils.equals("istriggeritem", key)) {
            this.isTriggerItemShow();
        } else if (Arrays.asList(IS_TRIGGER_ITEM_EMPTY_FIELDS).contains(key) && this.getModel().getValue(key) != null) {
            WTCFormUtils.hideFieldTips(this.getView(), new String[]{key});
        }
    }

    /**
     * Acts on the current row of condsubentryentity. The checks for more than five items and for
     * mixed units only show a notification here; checkSure is what blocks confirmation on them.
     * The row's datatype and unit are then copied from item 0, whatever the warnings were.
     */
    private void propertyChangedOfConfItem() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("condsubentryentity");
        if (entryEntity != null && !entryEntity.isEmpty()) {
            int row = this.getModel().getEntryCurrentRowIndex("condsubentryentity");
            DynamicObject each = entryEntity.get(row);
            DynamicObjectCollection item = each.getDynamicObjectCollection("condattitem");
            if (item != null && !item.isEmpty()) {
                if (item.size() > 5) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.maxItem());
                }

                // Collecting the units into a set counts the distinct ones; for example, items
                // with units u1, u1 and u2 give a set of size 2, which triggers the mixed-unit
                // warning.
                Set<String> set = (Set)item.stream().map(dd -> dd.getString("fbasedataid.unit")).collect(Collectors.toSet());
                if (set.size() > 1) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.sameUnit());
                }

                this.getModel().setValue("datatype", item.get(0).get("fbasedataid.datatype"), row);
                this.getModel().setValue("unit", item.get(0).get("fbasedataid.unit"), row);
            }
        }

    }

    /**
     * Registers this plugin as the F7 listener for curattitem, condattitem and triggeritem, and as
     * the click listener for sure. triggeritem is cast and used without a null check, so that
     * control must exist on the form.
     */
    @Override
    public void registerListener(EventObject eventobject) {
        super.registerListener(eventobject);
        BasedataEdit attItem = (BasedataEdit)this.getView().getControl("curattitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit mulBasedataEdit = (MulBasedataEdit)this.getView().getControl("condattitem");
        if (mulBasedataEdit != null) {
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }

        Button button = (Button)this.getView().getControl("sure");
        if (button != null) {
            button.addClickListener(this);
        }

        ((BasedataEdit)this.getControl("triggeritem")).addBeforeF7SelectListener(this);
    }

    /**
     * Narrows each item lookup to items valid at the parent's bsed date and cancels the lookup
     * when there is no parent or no date. The three fields exclude one another's choices, so one
     * item cannot be picked as the current item, a condition item and the trigger item at the same
     * time. A "not in" filter is added only when there is something to exclude.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeBindData(beforeF7SelectEvent);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            beforeF7SelectEvent.setCancel(true);
        } else {
            Date beSd = (Date)parentView.getModel().getValue("bsed");
            if (beSd == null) {
                beforeF7SelectEvent.setCancel(true);
            } else {
                String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
                // The true argument asks for the entity with its entry rows, which the scan of
                // condition items below reads.
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                if (HRStringUtils.equals("curattitem", key)) {
                    // The current item is limited to the DETAIL_ITEM type.
                    beforeF7SelectEvent.addCustomQFilter(this.COMMON_SERVICE.getQFilter(Collections.singletonList(AttItemItemType.DETAIL_ITEM.type), beSd));
                    // Gathers the ids of the items in every condition row, not only the current
                    // row, and skips entries whose fbasedataid is null.
                    List<Object> ignoreItems = (List)dataEntity.getDynamicObjectCollection("condsubentryentity").stream().flatMap((entry) -> {
                        return entry.getDynamicObjectCollection("condattitem").stream();
                    }).map((entry) -> {
                        return entry.getDynamicObject("fbasedataid");
                    }).filter(Objects::nonNull).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                    Optional.ofNullable(dataEntity.getDynamicObject("triggeritem"))
                            .map(DataEntityBase::getPkValue)
                            .ifPresent(ignoreItems::add);
                    if (CollectionUtils.isNotEmpty(ignoreItems)) {
                        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
                    }
                } else if (HRStringUtils.equals("condattitem", key)) {
                    String triggerType = (String)this.getModel().getValue("triggertype");
                    // Trigger type "D" selects the variant of the condition-item filter that
                    // getQFilterOfCond builds when its flag is true.
                    boolean isProid = HRStringUtils.equals("D", triggerType);
                    beforeF7SelectEvent.addCustomQFilter(this.COMMON_SERVICE.getQFilterOfCond(isProid, beSd));
                    // Only the current item and the trigger item are excluded; nulls are dropped
                    // before their primary keys are read.
                    List<Object> ignoreItems = (List)Lists.newArrayList(new DynamicObject[]{dataEntity.getDynamicObject("curattitem"), dataEntity.getDynamicObject("triggeritem")}).stream().filter(Objects::nonNull).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(ignoreItems)) {
                        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
                    }
                } else if (HRStringUtils.equals("triggeritem", key)) {
                    // The trigger item may be either a detail item or a detail-sum item, unlike
                    // the current item, which must be a detail item.
                    beforeF7SelectEvent.addCustomQFilter(this.COMMON_SERVICE.getQFilter(Lists.newArrayList(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}), beSd));
                    List<Object> ignoreItems = (List)dataEntity.getDynamicObjectCollection("condsubentryentity").stream().flatMap((entry) -> {
                        return entry.getDynamicObjectCollection("condattitem").stream();
                    }).map((entry) -> {
                        return entry.getDynamicObject("fbasedataid");
                    }).filter(Objects::nonNull).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                    Optional.ofNullable(dataEntity.getDynamicObject("curattitem")).map(DataEntityBase::getPkValue).ifPresent(ignoreItems::add);
                    if (CollectionUtils.isNotEmpty(ignoreItems)) {
                        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
                    }
                }
            }

        }
    }

    /**
     * Routes sure to its own validation and enforces limits of 10 on condition rows and result
     * pages. Because the check is size >= 10, a form with 9 rows may add a tenth row, while a form
     * with 10 rows is stopped with a tip.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        String operateKey = ((FormOperate)source).getOperateKey();
        if (HRStringUtils.equals("sure", operateKey)) {
            this.beforeDoOperationOfSure(args);
        } else if (HRStringUtils.equals("newentry", operateKey)) {
            DynamicObjectCollection cond = this.getModel().getDataEntity(true).getDynamicObjectCollection("condsubentryentity");
            if (cond != null && cond.size() >= 10) {
                this.getView().showTipNotification(IncDecConfKDStringHelper.condMax());
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals("addresult", operateKey)) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            // Here the result cache is read as a Map; its size is the number of open result
            // sub-pages.
            Map<String, String> regularTimeCache = (Map)pageCache.get("resultcache", Map.class);
            if (regularTimeCache != null && regularTimeCache.size() >= 10) {
                this.getView().showTipNotification(IncDecConfKDStringHelper.resultMax());
                args.setCancel(true);
            } else {
                // Opens a result page that is not the first one (false).
                this.COND_SERVICE.openResultPage(this.getView(), false, this, (Map)null);
            }
        }

    }

    /**
     * When the IS_SYN flag is absent, it asks IncDecConfCondCusPlugin to send a "sure" get-data
     * event and cancels this run. When the flag is present, it clears the flag first, so the next
     * click starts the handshake again, and then runs two checks in order: the condition logic
     * over the rows and logicstr, then checkSure. A failure in either cancels the operation.
     */
    private void beforeDoOperationOfSure(BeforeDoOperationEventArgs args) {
        String isSyn = this.getPageCache().get("IS_SYN");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (isSyn == null) {
            IncDecConfCondCusPlugin.sendGetDataEvent(this.getView(), "sure");
            args.setCancel(true);
        } else {
            this.getPageCache().put("IS_SYN", null);
            DynamicObjectCollection limitCollect = this.getModel().getEntryEntity("condsubentryentity");
            boolean validCondition = this.COND_SERVICE.isValidCondition(this.getView(), limitCollect, dataEntity.getString("logicstr"));
            if (!validCondition) {
                args.setCancel(true);
            } else {
                if (!this.checkSure(dataEntity)) {
                    args.setCancel(true);
                }

            }
        }
    }

    /**
     * After sure, it sends the map built by returnData to the parent and closes this form; without
     * a parent view it does nothing.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals("sure", operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Map<String, Object> resultMap = this.returnData(dataEntity);
            this.getView().returnDataToParent(resultMap);
            this.getView().close();
        }

    }

    /**
     * Handles only the callbacks of result sub-pages, whose action ids start with
     * "resultactionid". Return data with op "delete" removes that single sub-view from the cache
     * and from resultaddflex, and op "copy" passes the action id to moveData. A null return map is
     * ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        HashMap<String, Object> resultMap = (HashMap)closedCallBackEvent.getReturnData();
        if (resultMap == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.startsWith("resultactionid")) {
            String opKey = (String)resultMap.get("op");
            if (HRStringUtils.equals("delete", opKey)) {
                this.COMMON_SERVICE.closeOneSubView(this.getView(), "resultcache", actionId, "resultaddflex");
            } else if (HRStringUtils.equals("copy", opKey)) {
                this.COND_SERVICE.moveData(this.getView(), actionId, this);
            }
        }

    }

    /**
     * Builds the map returned to the parent. For trigger type "D", and for other types with serial
     * limit off, the results come from the live sub-pages. With serial limit on, 13 fields are
     * copied from the entity and the result text is rendered from the entity instead. conddata
     * holds the row collection object itself.
     */
    public Map<String, Object> returnData(DynamicObject dataEntity) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection limitCollect = dataEntity.getDynamicObjectCollection("condsubentryentity");
        resultMap.put("conditionstr", this.COND_SERVICE.condShow(limitCollect, dataEntity.getString("logicstr"), dataEntity.getString("logictype")));
        resultMap.put("logictype", dataEntity.get("logictype"));
        resultMap.put("logicstr", dataEntity.get("logicstr"));
        resultMap.put("conddata", limitCollect);
        String triggerType = dataEntity.getString("triggertype");
        resultMap.put("triggertype", triggerType);
        if (HRStringUtils.equals("D", triggerType)) {
            getResult(resultMap);
            resultMap.put("resultstr", this.COND_SERVICE.resultShow(this.getView()));
        } else {
            boolean serialLimit = dataEntity.getBoolean("seriallimit");
            resultMap.put("seriallimit", serialLimit);
            if (serialLimit) {
                Stream.of(new String[]{"serialperiod", "shifttype", "curattitem", "daytype", "battitem", "indecrrel", "indecrvalue", "istriggeritem", "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult"}).forEach(key -> {
                    resultMap.put(key, dataEntity.get(key));
                });
                resultMap.put("resultstr", this.COND_SERVICE.resultShow(dataEntity));
            } else {
                this.getResult(resultMap);
                resultMap.put("resultstr", this.COND_SERVICE.resultShow(this.getView()));
            }
        }

        // Runs on every path, including "D": when the trigger-item option is off, the five trigger
        // keys are set to their defaults, which overwrites any values the serial-limit branch
        // copied.
        boolean isTriggerItem = dataEntity.getBoolean("istriggeritem");
        if (!isTriggerItem) {
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            Stream.of(new String[]{"triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult"}).forEach(key -> {
                IDataEntityProperty prop = (IDataEntityProperty)properties.get(key);
                if (null != prop) {
                    Object defaultVal = prop instanceof FieldProp ? ((FieldProp)prop).getDefValue() : null;
                    resultMap.put(key, defaultVal);
                }

            });
        }

        return resultMap;
    }

    /**
     * Walks the page ids in cache order and collects each live sub-view's data entity under
     * "resultdata"; an id whose view no longer exists is skipped.
     */
    private void getResult(Map<String, Object> resultMap) {
        List<String> cacheList = this.COMMON_SERVICE.getCacheList(this.getView(), "resultcache");
        List<DynamicObject> resultList = Lists.newArrayListWithCapacity(cacheList.size());

        for (String pageId : cacheList) {
            IFormView subView = this.getView().getView(pageId);
            if (subView != null) {
                DynamicObject result = subView.getModel().getDataEntity();
                resultList.add(result);
            }
        }

        resultMap.put("resultdata", resultList);
    }

    /**
     * Requires at least one cached page id, then checks every live result sub-view for an item, a
     * relation and a value within range. It stops at the first failure with a message. An id whose
     * view no longer exists is skipped and does not fail the check.
     */
    private boolean checkResult() {
        List<String> cacheList = this.COMMON_SERVICE.getCacheList(this.getView(), "resultcache");
        if (cacheList != null && !cacheList.isEmpty()) {
            for (String pageId : cacheList) {
                IFormView subView = this.getView().getView(pageId);
                if (subView != null) {
                    DynamicObject result = subView.getModel().getDataEntity();
                    DynamicObject item = result.getDynamicObject("resultitem");
                    if (HRObjectUtils.isEmpty(item)) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.resultItem());
                        return false;
                    }

                    String rel = result.getString("resultrel");
                    if (HRStringUtils.isEmpty(rel)) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.rel());
                        return false;
                    }

                    BigDecimal value = result.getBigDecimal("resultvalue");
                    if (value == null) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.value());
                        return false;
                    }

                    // Zero is allowed here: -1 fails, 0 and 9999999999.99 pass, and 10000000000
                    // fails. checkSure applies a range to indecrvalue that excludes zero.
                    if (value.compareTo(BigDecimal.ZERO) < 0 || value.compareTo(new BigDecimal("9999999999.99")) > 0) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.incValue());
                        return false;
                    }
                }
            }

            return true;
        } else {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.result());
            return false;
        }
    }

    /**
     * Requires at least one condition row. Each row needs items, a relation, a value, at most five
     * items and a single unit, and the first failure stops the check with a message. After the
     * rows pass, type "D" and non-serial forms are checked through checkResult. A serial-limit
     * form must fill the required field set for its trigger option and pass the range checks
     * below.
     */
    private boolean checkSure(DynamicObject dataEntity) {
        DynamicObjectCollection limitCollect = this.getModel().getEntryEntity("condsubentryentity");
        if (limitCollect != null && !limitCollect.isEmpty()) {
            for(DynamicObject dy : limitCollect) {
                DynamicObjectCollection condItem = dy.getDynamicObjectCollection("condattitem");
                if (condItem == null || condItem.isEmpty()) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.item());
                    return false;
                }

                String condRef = dy.getString("condrel");
                if (HRStringUtils.isEmpty(condRef)) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.rel());
                    return false;
                }

                BigDecimal condValue = dy.getBigDecimal("condvalue");
                if (condValue == null) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.value());
                    return false;
                }

                if (condItem.size() > 5) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.maxItem());
                    return false;
                }

                // The unit is read through the fbasedataid path of each selected item; two or more
                // distinct units reject the row.
                Set<String> set = (Set)condItem.stream().map(dd -> {
                    return dd.getString("fbasedataid.unit");
                }).collect(Collectors.toSet());
                if (set.size() > 1) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.sameUnit());
                    return false;
                }
            }

            String triggerType = dataEntity.getString("triggertype");
            if (HRStringUtils.equals("D", triggerType)) {
                return this.checkResult();
            } else {
                boolean serialLimit = dataEntity.getBoolean("seriallimit");
                if (serialLimit) {
                    boolean isTriggerItem = dataEntity.getBoolean("istriggeritem");
                    // The trigger option chooses between the nine-field list and the four-field
                    // list.
                    String[] emptyFields = isTriggerItem ? IS_TRIGGER_ITEM_EMPTY_FIELDS : IS_NOT_TRIGGER_ITEM_EMPTY_FIELDS;
                    // A field counts as empty when HRObjectUtils.isEmpty says so or when it holds
                    // Integer 0, so a zero integer selection is rejected like a blank one.
                    emptyFields = Arrays.stream(emptyFields).filter((field) -> {
                        Object val = dataEntity.get(field);
                        return HRObjectUtils.isEmpty(val) || val instanceof Integer && Objects.equals(val, Integer.valueOf(0));
                    }).toArray(String[]::new);
                    Map<String, IDataEntityProperty> fields = this.getModel().getDataEntityType().getFields();
                    if (ArrayUtils.isNotEmpty(emptyFields)) {
                        WTCFormUtils.showFieldTips(this.getView(), WTCCommonMessages.NON_NULL.load(), emptyFields);
                        // Every empty field gets a tip, and the message lists their display names,
                        // each wrapped in 【】 and joined with 、; for example, two missing fields
                        // read as "【A】、【B】".
                        this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写{0}。", "IncDecConfKDStringHelper_76", "wtc-wtp-business", new Object[]{Arrays.stream(emptyFields).map((field) -> {
                            return "【" + fields.get(field).getDisplayName().getLocaleValue() + "】";
                        }).collect(Collectors.joining("、"))}));
                        return false;
                    } else {
                        BigDecimal inDecrValue = dataEntity.getBigDecimal("indecrvalue");
                        // indecrvalue must lie in (0, 9999999999.99]; for example, 0 fails and 0.5
                        // passes.
                        if (inDecrValue.compareTo(BigDecimal.ZERO) > 0 && inDecrValue.compareTo(new BigDecimal("9999999999.99")) <= 0) {
                            // With the trigger option on, indecrvalue may not exceed triggerval;
                            // for example, indecrvalue 3 with triggerval 2 fails, and 2 with 2
                            // passes.
                            if (isTriggerItem && inDecrValue.compareTo(dataEntity.getBigDecimal("triggerval")) > 0) {
                                this.getView().showErrorNotification(IncDecConfKDStringHelper.triggerVal(dataEntity.getInt("triggerval"), inDecrValue));
                                return false;
                            } else {
                                // triggerresult is range-checked whether or not the trigger option
                                // is on, with the same (0, 9999999999.99] bounds as indecrvalue.
                                BigDecimal triggerResult = dataEntity.getBigDecimal("triggerresult");
                                if (triggerResult.compareTo(BigDecimal.ZERO) > 0 && triggerResult.compareTo(new BigDecimal("9999999999.99")) <= 0) {
                                    return true;
                                } else {
                                    this.getView().showErrorNotification(ResManager.loadKDString("“{0}”允许调整的范围为(0,9999999999.99]。", "IncDecConfKDStringHelper_77", "wtc-wtp-business", new Object[]{fields.get("triggerresult").getDisplayName().getLocaleValue()}));
                                    return false;
                                }
                            }
                        } else {
                            this.getView().showErrorNotification(IncDecConfKDStringHelper.incValue());
                            return false;
                        }
                    }
                } else {
                    return this.checkResult();
                }
            }
        } else {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.cond());
            return false;
        }
    }
}
