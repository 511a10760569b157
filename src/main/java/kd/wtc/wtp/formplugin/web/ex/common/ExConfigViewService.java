/*
 * Static helpers that exception-configuration form plugins call to move data between a form header
 * (punchcardshow, dealtypeshow, originalitemshowtwo), the rows of "entryentity", and a modal
 * detail form. addExConfigDetail and editExConfigDetail pack the header and row data into a
 * parameter map and open the detail form with a CloseCallBack. The plugin then passes the returned
 * map to detailClosedCallBack, which appends a row, or to editDetailClosedCallBack, which
 * overwrites a row; both write through setValue. getListByEntry and setEntryByList turn the rows
 * into a list of maps and back using the same keys. The rest covers required-field checks, page
 * tips, operator filtering for the condition control and header defaults.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.utils.TypeOperatorsUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataPunchCardPair;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * 异常配置视图操作工具包
 */
public class ExConfigViewService {

    /**
     * Throwing here stops instantiation even through reflection; every method in the class is
     * static.
     */
    private ExConfigViewService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 处理一下条件筛选列的显示
     *
     * @param view
     */
    public static void dealWithConditionShow(IFormView view) {
        //根据条件筛选是否启用来判断是否需要展示该列
        boolean enableExcept = ExConditionFilterService.showCondition();
        // This only hides the column. Nothing in this class makes it visible again.
        if (!enableExcept) {
            //不展示该列
            view.setVisible(Boolean.FALSE, new String[]{"conditionfiltershow"});
        }
    }

    /**
     * 原始项目赋值
     *
     * @param exAttributeId
     * @param model
     */
    public static void setOrgItemShow(long exAttributeId, IDataModel model) {
        // A zero id means no exception attribute is chosen, so originalitem keeps its current
        // value.
        if (exAttributeId == 0L) {
            return;
        }
        model.setValue("originalitem", ExRefConfigHelper.getOriItemId(exAttributeId));
    }

    /**
     * 结果项目赋值
     *
     * @param exAttributeId
     * @param model
     */
    public static void setResultItemShow(long exAttributeId, IDataModel model) {
        if (exAttributeId == 0L) {
            return;
        }
        // The result item is written only when the lookup gives a non-null, non-zero id. Otherwise
        // attitems keeps its current value.
        Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
        if (resultItemId != null && resultItemId != 0L) {
            // attitems is set from an array of ids, so the single id is wrapped in a one-element
            // array.
            Object[] itemDataArr = new Object[]{resultItemId};
            model.setValue("attitems", itemDataArr);
            return;
        }
    }

    /**
     * 处理新增子表数据
     *
     * @param model
     * @param view
     * @param args
     * @param plugin
     */
    public static void dealWithAdd(IDataModel model, IFormView view, BeforeDoOperationEventArgs args, IFormPlugin plugin) {
        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
        //存在不限条件的行时不允许新增
        for (DynamicObject dy : entryData) {
            String conditionShow = dy.getString("conditionfiltershow");
            if (HRStringUtils.equals(conditionShow, ExConditionFilterService.getUnLimitStr())) {
                //有数据无法新增
                view.showTipNotification(ExKDStringHelper.conditionPareError());
                // Cancelling the operation and returning here means the detail form is never
                // opened.
                args.setCancel(true);
                return;
            }
        }
        addExConfigDetail(plugin, model, view);
    }


    /**
     * 展示详情页面
     *
     * @param plugin
     * @param model
     * @param view
     */
    public static void addExConfigDetail(IFormPlugin plugin, IDataModel model, IFormView view) {
        HashMap<String, Object> map = new HashMap<>(16);
        // getExAttId may fall back to the parent form's attribute, or to 0 when none is found.
        map.put("exAttributeId", getExAttId(model, view));
        map.put("dealtypeshow", model.getValue("dealtypeshow"));
        //判断详情页是否展示条件列
        boolean showCondition = judgeShowCondition(model);
        map.put("showcondition", showCondition);
        DynamicObject oriDy = (DynamicObject) model.getValue("originalitemshowtwo");
        // The parameter map is built before this check, but without an original item the form is
        // not shown and only a tip appears.
        if (oriDy == null) {
            view.showTipNotification(ExKDStringHelper.oriItem());
            return;
        }
        // The id is passed as a string, so the detail form must read it back as text.
        map.put("originalitemshowtwo", String.valueOf(oriDy.getLong("id")));
        // The full detail form is used only when judgeShowCondition allows condition rows;
        // otherwise the variant without the condition column opens.
        String formId = showCondition ? "wtp_exconfiguredetail" : "wtp_exconfigdetailnocon";
        //第一页状态要保持一致
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, formId, new CloseCallBack(plugin, "wtp_exconfiguredetail"), map, view.getFormShowParameter().getStatus());
        parameter.setCaption(ResManager.loadKDString("异常项目设置", "PageWtpExConfigDetailCaption", "wtc-wtp-formplugin"));
        view.showForm(parameter);
    }

    /**
     * Looks up the attribute id on this model first. If that gives 0 and the parent form is
     * wtp_exconfig, the parent's model is used; any other parent, or none, yields 0. Example: a
     * child with no attribute under wtp_exconfig whose attribute is 42 returns 42.
     */
    private static long getExAttId(IDataModel model, IFormView view) {
        long exAttributeId = ExConfigService.getExAttributeId(model);
        if (exAttributeId != 0L) {
            return exAttributeId;
        }
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return exAttributeId;
        }
        if (HRStringUtils.equals("wtp_exconfig", parentView.getFormShowParameter().getFormId())) {
            exAttributeId = ExConfigService.getExAttributeId(parentView.getModel());
        }
        return exAttributeId;
    }


    /**
     * 判断是否显示条件列
     *
     * @param model
     * @return
     */
    private static boolean judgeShowCondition(IDataModel model) {
        // Returns true only when condition filtering is enabled and either no exattribute is set
        // or the attribute is category A. Example: filtering on and a category B attribute gives
        // false, so the no-condition form opens.
        DynamicObject exAttribute = model.getDataEntity()
                .getDynamicObject("exattribute");
        boolean isShow = ExConditionFilterService.showCondition();
        if (exAttribute == null) {
            return isShow;
        }
        return ExConfigService.isCategoryA(exAttribute.getLong("id")) && isShow;
    }

    /**
     * 打开详情
     *
     * @param plugin
     * @param model
     * @param view
     * @param opKey
     */
    public static void editExConfigDetail(IFormPlugin plugin, IDataModel model, IFormView view, String opKey) {
        int entryCurrentRowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        DynamicObject dy = entryEntity.get(entryCurrentRowIndex);
        String dealTypeShow = (String) model.getValue("dealtypeshow");
        // dealtypeshow "A" is treated as the non-step mode; any other value, including "B", counts
        // as step.
        boolean isNotStep = HRStringUtils.equals("A", dealTypeShow);
        // When the current row has no rule summary for the active mode, its value fields are
        // cleared so the detail form opens blank. The non-step case also resets dealmethod to "B".
        // These writes go straight to the row object and stay even if the original-item check
        // below returns early.
        if (isNotStep && dy.getString("aruleshow") == null) {
            dy.set("culvalue", null);
            dy.set("maxvalue", null);
            dy.set("dealmethod", "B");
            dy.set("appointvalue", null);
            dy.set("roundrule", null);
        }
        if (!isNotStep && dy.getString("bruleshow") == null) {
            dy.set("culvalue", null);
            dy.set("maxvalue", null);
            dy.set("roundrule", null);
        }
        HashMap<String, Object> map = new HashMap<>(16);
        // The row object itself, not a copy of its fields, is handed to the detail form.
        map.put("exconfigdetail", dy);
        map.put("dealtypeshow", model.getValue("dealtypeshow"));
        DynamicObject oriDy = (DynamicObject) model.getValue("originalitemshowtwo");
        if (oriDy == null) {
            view.showTipNotification(ExKDStringHelper.oriItem());
            return;
        }
        map.put("originalitemshowtwo", String.valueOf(oriDy.getLong("id")));
        boolean showCondition = judgeShowCondition(model);
        map.put("showcondition", showCondition);
        String formId = showCondition ? "wtp_exconfiguredetail" : "wtp_exconfigdetailnocon";
        OperationStatus status = view.getFormShowParameter().getStatus();
        // The "see" operation always opens read-only, even when the current form is editable.
        if (HRStringUtils.equals(opKey, "see")) {
            status = OperationStatus.VIEW;
        }
        // The action id is derived from the row index so the close handler can tell which row to
        // pass to editDetailClosedCallBack.
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, formId, new CloseCallBack(plugin, ExConfigService.getEditActionId(entryCurrentRowIndex)), map, status);
        parameter.setCaption(ResManager.loadKDString("异常项目设置", "PageWtpExConfigDetailCaption", "wtc-wtp-formplugin"));
        view.showForm(parameter);
    }

    /**
     * 处理一下计算方式变更
     *
     * @param dealTypeShow
     * @param categoryB
     * @param model
     */
    public static void dealTypeChange(String dealTypeShow, boolean categoryB, IDataModel model) {
        //阶梯方式不处理，其余情况只保留第一行
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        // Step mode keeps all rows.
        if (isStep) {
            return;
        }
        // Rows are also kept when condition filtering is enabled and the attribute is not category
        // B, since each condition can have its own row.
        if (!categoryB && ExConditionFilterService.showCondition()) {
            return;
        }
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // Deletes from the last index down so the indexes still to be visited do not shift; row 0
        // always stays. Example: with 3 rows, rows 2 and then 1 are deleted. An empty entry is
        // left as it is.
        for (int row = entryEntity.size() - 1; row >= 0; row--) {
            if (row != 0) {
                model.deleteEntryRow("entryentity", row);
            }
        }
    }

    /**
     * 关闭关于添加详情的回调
     *
     * @param returnData
     * @param model
     * @param view
     */
    public static void detailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        // A null map means the dialog was closed without returning data, so nothing is added.
        if (returnData == null) {
            return;
        }
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        int row = 0;
        // The new row's index is the current row count, because batchCreateNewEntryRow appends at
        // the end. Example: with 2 rows the returned data lands in row 2.
        if (entryEntity != null) {
            //确认是从第几行新增
            row = entryEntity.size();
        }
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", 1);
        setValue(returnData, model, row);
        model.endInit();
        // The values were set inside the init bracket, so the grid is refreshed explicitly to show
        // them.
        view.updateView("entryentity");
    }

    /**
     * 编辑详情关闭之后的回调
     *
     * @param returnData
     * @param model
     * @param view
     * @param row
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view, int row) {
        // Closing without data leaves the row as it was. Otherwise all fields that setValue covers
        // are overwritten, and any key missing from the map becomes null.
        if (returnData == null) {
            return;
        }
        model.beginInit();
        setValue(returnData, model, row);
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * 根据列表设置单据体行
     *
     * @param list
     * @param model
     */
    public static void setEntryByList(List<Map<String, Object>> list, IDataModel model) {
        // An empty list leaves the existing rows untouched instead of clearing them.
        if (list.isEmpty()) {
            return;
        }
        model.beginInit();
        // A non-empty list replaces all rows: old rows are deleted and exactly list.size() new
        // rows are created before filling.
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", list.size());
        int row = 0;
        for (Map<String, Object> map : list) {
            //处理表头的数据
            if (row == 0) {
                model.setValue("punchcardshow", map.get("punchcard"));
                model.setValue("dealtypeshow", map.get("dealtype"));
                model.setValue("originalitemshowtwo", map.get("originalitem"));
            }
            setValue(map, model, row);
            row++;
        }
        model.endInit();
    }

    /**
     * 填充值
     *
     * @param returnData
     * @param model
     * @param row
     */
    private static void setValue(Map<String, Object> returnData, IDataModel model, int row) {
        // Copies 19 keys into the given row. These keys must match both getListByEntry and the map
        // the detail form returns. A key the map lacks writes null.
        model.setValue("conditionfiltershow", returnData.get("conditionfiltershow"), row);
        model.setValue("conditionfilter", returnData.get("conditionfilter"), row);
        model.setValue("are", returnData.get("are"), row);
        model.setValue("culvalue", returnData.get("culvalue"), row);
        model.setValue("culunit", returnData.get("culunit"), row);
        model.setValue("bre", returnData.get("bre"), row);
        model.setValue("maxvalue", returnData.get("maxvalue"), row);
        model.setValue("maxunit", returnData.get("maxunit"), row);
        model.setValue("roundrule", returnData.get("roundrule"), row);
        model.setValue("appointvalue", returnData.get("appointvalue"), row);
        model.setValue("appointunit", returnData.get("appointunit"), row);
        model.setValue("dealmethod", returnData.get("dealmethod"), row);
        model.setValue("originalitem", returnData.get("originalitem"), row);
        model.setValue("dealtype", returnData.get("dealtype"), row);
        model.setValue("attitems", returnData.get("attitems"), row);
        model.setValue("aruleshow", returnData.get("aruleshow"), row);
        model.setValue("aresultshow", returnData.get("aresultshow"), row);
        model.setValue("bruleshow", returnData.get("bruleshow"), row);
        model.setValue("bresultshow", returnData.get("bresultshow"), row);
    }

    /**
     * 获取单据体数据的list
     *
     * @param view
     * @return
     */
    public static List<Map<String, Object>> getListByEntry(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // Header values are read once and copied into every row map. originalitem, by contrast,
        // comes from each row.
        Object punchCardShow = model.getValue("punchcardshow");
        Object dealTypeShow = model.getValue("dealtypeshow");
        // An empty entry yields an empty list, which setEntryByList then ignores.
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            //条件筛选
            map.put("conditionfiltershow", dy.get("conditionfiltershow"));
            map.put("conditionfilter", dy.get("conditionfilter"));

            //无阶梯
            map.put("are", dy.get("are"));
            map.put("culvalue", dy.get("culvalue"));
            map.put("culunit", dy.get("culunit"));

            //阶梯
            map.put("bre", dy.get("bre"));
            map.put("maxvalue", dy.get("maxvalue"));
            map.put("maxunit", dy.get("maxunit"));
            //圆整规则
            map.put("roundrule", dy.get("roundrule"));
            map.put("dealmethod", dy.get("dealmethod"));
            map.put("appointvalue", dy.get("appointvalue"));
            map.put("appointunit", dy.get("appointunit"));

            //取表头的数据
            map.put("punchcard", punchCardShow);
            //原始项目
            map.put("originalitem", dy.get("originalitem"));
            //结果项目
            map.put("attitems", dy.get("attitems"));
            //计算方式
            map.put("dealtype", dealTypeShow);
            map.put("aruleshow", dy.get("aruleshow"));
            map.put("aresultshow", dy.get("aresultshow"));
            map.put("bruleshow", dy.get("bruleshow"));
            map.put("bresultshow", dy.get("bresultshow"));
            list.add(map);
        }
        return list;
    }

    /**
     * 获取校验标准
     *
     * @param view
     * @return
     */
    public static Map<String, Object> getMapOfAbs(IFormView view) {
        IDataModel model = view.getModel();
        // Holds the three header values that setAbsValue later writes back under the same keys.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        map.put("punchcardshow", model.getValue("punchcardshow"));
        map.put("originalitem", model.getValue("originalitem"));
        map.put("attitems", model.getValue("attitems"));
        return map;
    }

    /**
     * 处理异常配置存储时的校验标准
     *
     * @param map
     */
    public static void setAbsValue(Map<String, Object> map, IDataModel model) {
        // Restores the values saved by getMapOfAbs. A missing key writes null into that header
        // field.
        model.setValue("punchcardshow", map.get("punchcardshow"));
        model.setValue("originalitem", map.get("originalitem"));
        model.setValue("attitems", map.get("attitems"));
    }

    /**
     * 设置校验标准
     *
     * @param map
     */
    public static void setAbsValueOfView(Map<String, Object> map, IDataModel model) {
        //打卡项目
        model.setValue("punchcardshow", ((JSONObject) map.get("punchcardshow")).get("id"));
        model.setValue("originalitem", ((JSONObject) map.get("originalitem")).get("id"));
        JSONArray attItems = (JSONArray) map.get("attitems");
        //设置结果项目
        setResultItem(attItems, model);
    }

    /**
     * 设置结果校验值
     *
     * @param attItems
     * @param model
     */
    public static void setResultItem(JSONArray attItems, IDataModel model) {
        // Each element is expected as {"fbasedataid":{"id":…}}, and ids keep the array order. A
        // null array leaves attitems unchanged, while an empty array sets an empty id list.
        if (attItems != null) {
            Object[] ids = new Object[attItems.size()];
            for (int j = 0; j < attItems.size(); j++) {
                JSONObject object = attItems.getJSONObject(j);
                Object id = object.getJSONObject("fbasedataid").get("id");
                ids[j] = id;
            }
            model.setValue("attitems", ids);
        }
    }

    /**
     * 设置结果校验值
     *
     * @param attItems
     * @param model
     * @param row
     */
    public static void setResultItem(JSONArray attItems, IDataModel model, int row) {
        // Same extraction as the header version, but the ids go to attitems on the given row.
        if (attItems != null) {
            Object[] ids = new Object[attItems.size()];
            for (int j = 0; j < attItems.size(); j++) {
                JSONObject object = attItems.getJSONObject(j);
                Object id = object.getJSONObject("fbasedataid").get("id");
                ids[j] = id;
            }
            model.setValue("attitems", ids, row);
        }
    }

    /**
     * 处理条件控件的比较操作符
     *
     * @param view
     * @param controlKey
     */
    public static void dealWithCondition(IFormView view, String controlKey) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(1);
        // The operator lists are copied into a new map, so replacing the "enum" entry does not
        // change the map that TypeOperatorsUtil returned. The lists themselves are shared but are
        // not modified.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = TypeOperatorsUtil.getComparisonOperatorsMap();
        Map<String, List<Map<String, String>>> newMap = Maps.newHashMapWithExpectedSize(16);
        Set<Map.Entry<String, List<Map<String, String>>>> entries = comparisonOperatorsMap.entrySet();
        for (Map.Entry<String, List<Map<String, String>>> next : entries) {
            newMap.put(next.getKey(), next.getValue());
        }
        // Only enum operators are narrowed, to the four equality and membership operators; every
        // other type keeps its full list.
        List<Map<String, String>> list = newMap.get("enum");
        if (list != null) {
            //枚举类型只保留等于、不等于、包含、不包含
            List<Map<String, String>> needList = Lists.newArrayListWithCapacity(2);
            for (Map<String, String> map : list) {
                String value = map.get("value");
                if (HRStringUtils.equals(RuleOperatorEnum.EQUAL.getValue(), value) ||
                        HRStringUtils.equals(RuleOperatorEnum.NOT_EQUAL.getValue(), value) ||
                        HRStringUtils.equals(RuleOperatorEnum.IN.getValue(), value) ||
                        HRStringUtils.equals(RuleOperatorEnum.NOT_IN.getValue(), value)) {
                    needList.add(map);
                }
            }
            newMap.put("enum", needList);
        }
        // The filtered operator map is pushed to the client control as "comparisonOpt" through its
        // "updateData" method.
        data.put("comparisonOpt", newMap);
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(controlKey, "updateData", new Object[]{data});
    }

    /**
     * 设置操作列的显示
     *
     * @param view
     * @param opView
     */
    public static void setOpColumnShow(IFormView view, IFormView opView) {
        // A null view counts as unlocked. A locked view shows the read-only operation column and
        // hides the editable one, and the reverse when unlocked. The visibility is set on opView,
        // which may differ from the view that was checked.
        boolean isView = false;
        if (view != null) {
            isView = WTCHisService.isLock(view);
        }
        opView.setVisible(isView, "operationcolumnapsee");
        opView.setVisible(!isView, "operationcolumnap");
    }

    /**
     * 清空单据体的数据
     *
     * @param view
     */
    public static void clearEntryData(IFormView view) {
        // Removes every row without creating replacements, then refreshes the grid so the empty
        // entry appears.
        IDataModel model = view.getModel();
        model.beginInit();
        //清空数据
        model.deleteEntryData("entryentity");
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * 设置条件控件为查看状态
     *
     * @param control
     */
    public static void setFormStatus(TargetCondition control) {
        // A null control is ignored, so callers need not check whether the condition control
        // exists.
        if (control == null) {
            return;
        }
        control.setPageState("VIEW");
    }

    /**
     * 设置条件控件为编辑状态
     *
     * @param control
     */
    public static void setFormStatusOfEdit(TargetCondition control) {
        if (control == null) {
            return;
        }
        control.setPageState("EDIT");
    }

    /**
     * 校验
     *
     * @param keyList
     * @param dataEntity
     * @param view
     * @return
     */
    public static boolean check(List<String> keyList, DynamicObject dataEntity, IFormView view) {
        // Each key is read from dataEntity and judged; one error tip is shown for each empty
        // field, and false is returned if any field is empty. Example: keys [a, b] with a = "" and
        // b a DynamicObject with id 5 give one tip on a and false.
        List<String> errorKeyList = Lists.newArrayListWithCapacity(keyList.size());
        for (String key : keyList) {
            Object obj = dataEntity.get(key);
            judeErrorList(obj, key, errorKeyList);
        }
        if (errorKeyList.isEmpty()) {
            return true;
        }
        List<FieldTip> tipsList = errorKeyList.stream().map(key -> {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ExKDStringHelper.fillInError());
            //设置提示对应的字段
            fieldTip.setFieldKey(key);
            //设置控件提示信息类型
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            //设置控件提示信息级别
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            return fieldTip;
        }).collect(Collectors.toList());
        view.showFieldTips(tipsList);
        return false;
    }

    /**
     * Empty means null, "", a DynamicObject with id 0, an empty collection, Integer 0, or a
     * BigDecimal equal to zero by compareTo, so 0.00 counts. Values of other types, such as Long,
     * are never flagged.
     */
    private static void judeErrorList(Object obj, String key, List<String> errorKeyList) {
        if (obj == null) {
            errorKeyList.add(key);
        } else if (obj instanceof String) {
            if (HRStringUtils.equals("", (String) obj)) {
                errorKeyList.add(key);
            }
        } else if (obj instanceof DynamicObject) {
            if (((DynamicObject) obj).getLong("id") == 0L) {
                errorKeyList.add(key);
            }
        } else if (obj instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) obj).isEmpty()) {
                errorKeyList.add(key);
            }
        } else if (obj instanceof Integer) {
            if ((int) obj == 0) {
                errorKeyList.add(key);
            }
        } else if (obj instanceof BigDecimal) {
            if (BigDecimal.ZERO.compareTo((BigDecimal) obj) == 0) {
                errorKeyList.add(key);
            }
        }
    }


    /**
     * 设置应用模型tips提示
     *
     * @param map
     * @param view
     */
    public static void setTips(Map<String, String> map, IFormView view) {
        // With no page number given, the prompts of the wtp_exconfig page are used.
        setTips(map, view, "wtp_exconfig");
    }

    /**
     * 设置应用模型tips提示
     *
     * @param map
     * @param view
     * @param pageNumber
     */
    public static void setTips(Map<String, String> map, IFormView view, String pageNumber) {
        // Keys in the map are control keys and values are prompt keys. A null or empty map skips
        // even the page-level tips.
        if (map == null || map.isEmpty()) {
            return;
        }
        // 获取当前页面的提示文案
        Map<String, String> promptMap = getPromptMap(view, pageNumber);
        WTCFormUtils.setTips(view, promptMap);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> next : entries) {
            String key = next.getKey();
            String value = next.getValue();
            Control control = view.getControl(key);
            // A control gets a tip only if it supports tips and its prompt key resolves. Advanced
            // containers go through WTCFormUtils instead of addTips.
            if (control instanceof TipsSupport && value != null && promptMap.get(value) != null) {
                Tips tips = new Tips();
                tips.setType("text");
                tips.setContent(new LocaleString(promptMap.get(value)));
                if (control instanceof AdvContainer) {
                    WTCFormUtils.setAdvContainerTips(view, key, tips);
                } else {
                    ((TipsSupport) control).addTips(tips);
                }
            }
        }
    }


    /**
     * 获取当前页面的提示文案
     *
     * @param view
     * @param pageNumber
     * @return
     */
    public static Map<String, String> getPromptMap(IFormView view, String pageNumber) {
        // The control map names a single page, so the prompt map returned holds only that page's
        // texts.
        Map<String, Set<String>> controlMap = WTCFormUtils.createControlMap(new String[]{pageNumber});
        return WTCFormUtils.getPromptMap(view, controlMap, null, null, null, Boolean.TRUE);
    }

    /**
     * 设置打卡计算项目的默认值
     *
     * @param model
     */
    public static void setDefaultCard(IDataModel model) {
        // The preset punch-card pair is applied only when the field is empty, so an existing
        // choice is kept.
        Object value = model.getValue("punchcardshow");
        if (value == null) {
            model.setValue("punchcardshow", PreDataPunchCardPair.PD_1010_S);
        }
    }

    /**
     * 更新规则
     *
     * @param view
     */
    public static void updateRuleShow(IFormView view) {
        IDataModel model = view.getModel();
        Object ori = model.getValue("originalitemshowtwo");
        // Without a header original item the rows are left as they are.
        if (ori == null) {
            return;
        }
        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
        for (int index = 0; index < entryData.size(); index++) {
            DynamicObject eachDy = entryData.get(index);
            // originalitem is written straight onto the row object before the rule texts are built
            // from that row, so both texts reflect the header's current item.
            eachDy.set("originalitem", ori);
            model.setValue("aruleshow", ExConfigService.getNoStepRuleStr(eachDy), index);
            model.setValue("bruleshow", ExConfigService.getStepRuleStr(eachDy), index);
        }
        view.updateView("entryentity");
    }

}
