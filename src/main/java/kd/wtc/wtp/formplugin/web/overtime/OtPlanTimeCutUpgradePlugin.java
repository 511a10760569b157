/*
 * Fills two upgrade-preview grids with the legacy time-cut types passed in through the form's
 * custom parameters. For the main grid, it also appends the matching new wtp_timecut schemes as
 * numbered rows of the entryentity collection. initialize registers the plugin as the bind
 * listener of both grids, so dataGridBindData runs per grid and tells them apart by control key.
 * afterBindData then shows or hides the grids and step panels by how many legacy types were
 * passed. The donothing operation hands an open_timecut_list flag back to the parent form.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.control.grid.DataGridRow;
import kd.bos.form.control.grid.DataGridRowBuilder;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.common.kdstring.TimeCutKDString;
import kd.wtc.wtp.constants.timecut.TimeCutConstants;

/**
 * @Description 时长处理升级
 */
public class OtPlanTimeCutUpgradePlugin extends HRDataBaseEdit implements DataGridBindDataListener {


    /**
     * Both grids are registered before any binding happens, so that dataGridBindData receives the
     * bind event of each of them.
     */
    @Override
    public void initialize() {

        DataGrid dataGrid = getControl("datagridap");
        dataGrid.addBindDataListener(this);

        DataGrid datagridapdef = getControl("datagridapdef");
        datagridapdef.addBindDataListener(this);
    }

    /**
     * Builds the rows for whichever grid raised the event, since the parameter key and the name
     * column differ per grid. A grid with any other key leaves oldCtType null, so nothing is bound
     * for it.
     */
    @Override
    public void dataGridBindData(DataGridBindDataEvent evt) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object oldCtType = null;
        String oldCtName = null;

        DataGrid source = (DataGrid) evt.getSource();
        if ("datagridap".equals(source.getKey())) {
            oldCtType = customParams.get("oldTimeCutType");
            oldCtName = "oldtimecutname";
        } else if ("datagridapdef".equals(source.getKey())) {
            oldCtType = customParams.get("oldTimeCutTypeDef");
            oldCtName = "oldtimecutname1";
        }


        // A missing parameter skips all binding, and a parameter that is present but not a List
        // also binds no rows.
        if (oldCtType != null) {
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtp_timecut");
            // 已有的条目
            DynamicObjectCollection entryDys = getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");

            // 步骤序号从已有条目之后按照 1,2,3...展开
            int step = entryDys.size() + 1;

            List<Object> list = new ArrayList<>();

            // 集合类型
            if (oldCtType instanceof List) {

                List oldCtTypes = (List) oldCtType;

                // Collects the ids of the new schemes that replace the legacy types; a type absent
                // from OLD_AND_NEW_MAP adds no id.
                ArrayList timeCutIds = new ArrayList(oldCtTypes.size());
                // 表格行构造器
                DataGridRowBuilder builder = evt.getDataGridRowBuilder();
                for (int i = 0; i < oldCtTypes.size(); i++) {
                    Object ctType = oldCtTypes.get(i);
                    // 已下线的老方案改新
                    if (TimeCutConstants.OLD_AND_NEW_MAP.containsKey(ctType)) {
                        Long timeCutId = TimeCutConstants.OLD_AND_NEW_MAP.get((Integer) ctType);

                        timeCutIds.add(timeCutId);

                    }

                    // 老方案原样展示
                    if (TimeCutConstants.OLD_TC_NAME.containsKey(ctType)) {
                        String oldTimeCutName = TimeCutConstants.OLD_TC_NAME.get((Integer) ctType).loadKDString();

                        DataGridRow row = builder.buildRow();
                        // rk and seq come from the position in the legacy list, not from the count
                        // of rows built. With types at positions 0 and 2 shown and position 1
                        // missing from OLD_TC_NAME, seq reads 1 and 3.
                        row.setValue("rk", i);
                        row.setValue("seq", i + 1);
                        row.setValue(oldCtName, oldTimeCutName);
                        list.add(row.get());
                    }

                }

                // Only the main grid appends rows to entryentity; the default-rule grid shows
                // legacy names alone.
                if ("datagridap".equals(source.getKey())) {
                    // Rows appended by an earlier binding are dropped first so they are not added twice.
                    String appendedFrom = getPageCache().get("appendedFrom");
                    // The cache holds the entry count from before the last append. With 2 original
                    // rows it holds "2", so after 3 appended rows the 5 rows are cut back to 2 and
                    // step becomes 3 again.
                    if (appendedFrom != null) {
                        int from = Integer.parseInt(appendedFrom);
                        while (entryDys.size() > from) {
                            entryDys.remove(entryDys.size() - 1);
                        }
                        step = entryDys.size() + 1;
                    }
                    // Records the base count before appending, so the next binding can trim back
                    // to it.
                    getPageCache().put("appendedFrom", String.valueOf(entryDys.size()));
                    // Loads the replacement schemes in one query by the collected ids; the loop
                    // numbers them in the order the returned array holds them.
                    DynamicObject[] timeCuts = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", timeCutIds).toArray());
                    for (int i = 0; i < timeCuts.length; i++) {
                        DynamicObject timeCutDy = timeCuts[i];
                        // Each loaded scheme needs at least one timecutentry row, and only the
                        // first row feeds the condition text and the duration type.
                        DynamicObject timeCutEntry = timeCutDy.getDynamicObjectCollection("timecutentry").get(0);

                        DynamicObject dynamicObject = entryDys.addNew();
                        // Numbering continues after the existing rows: with 2 rows present step is
                        // 3, so the loaded schemes get 3, 4 and so on.
                        dynamicObject.set("integerfield", i + step);// 序号
                        dynamicObject.set("textfield", "√");// 步骤填写标识
                        dynamicObject.set("timecutname", timeCutDy.get("name"));// 新时长处理方案
                        dynamicObject.set("timecutcond", setConditionStr(timeCutDy.getDynamicObjectCollection("timecutentry").get(0)));// 使用条件
                        dynamicObject.set("ctdatetypetime", timeCutEntry.get("datetypetime.name")); //自动识别时长类型
                    }
                }

                // Only the legacy-name rows go to the grid, while the new schemes appear through
                // entryentity.
                evt.setData(list);
            }
        }
    }

    /**
     * 根据旧方案数量显示或隐藏步骤、表格和按钮
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Both parameters are cast to List, so when present they must be lists. An absent one
        // defaults to empty, which hides its grid below.
        List oldCtType = (List) customParams.getOrDefault("oldTimeCutType", Collections.EMPTY_LIST);
        List oldCtTypeDef = (List) customParams.getOrDefault("oldTimeCutTypeDef", Collections.EMPTY_LIST);

        if (oldCtType.size() < 1) {
            this.getView().setVisible(false, new String[]{"datagridap"});
        }

        if (oldCtTypeDef.size() < 1) {
            this.getView().setVisible(false, new String[]{"flexdatagridapdef"});
        }


        // More than one legacy type shows the multi-scheme steps and fills the count label. Zero
        // or one falls into the else branch, which also hides the OK button.
        if (oldCtType.size() > 1) {
            this.getView().setVisible(false, new String[]{"step21"});
            this.getView().setVisible(false, new String[]{"step211"});
            this.getView().setVisible(false, new String[]{"step31"});
            this.getView().setVisible(false, new String[]{"step311"});
            Label entryCount = this.getView().getControl("entrycount");
            entryCount.setText(String.valueOf(oldCtType.size()));
        } else {
            this.getView().setVisible(false, new String[]{"step22"});
            this.getView().setVisible(false, new String[]{"step221"});
            this.getView().setVisible(false, new String[]{"step32"});
            this.getView().setVisible(false, new String[]{"step321"});
            this.getView().setVisible(false, new String[]{"step421"});
            this.getView().setVisible(false, new String[]{"btnok"});
        }

        // 不显示默认规则的Tips提示
        Object unShowDefTips = this.getView().getFormShowParameter().getCustomParam("unShowDefTips");
        // Only an explicit Boolean true hides the default-rule tips; null keeps them visible.
        if (unShowDefTips != null && (Boolean) unShowDefTips) {
            this.getView().setVisible(false, new String[]{"step3112", "labelap5211"});
        }
    }

    /**
     * 处理升级方案后向父页面返回数据
     *
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        String operateKey = evt.getOperateKey();
        // Only the donothing operation returns data to the parent; other operation keys pass
        // through.
        if ("donothing".equals(operateKey)) {
            Map<String, Object> returnData = new HashMap<>(1);
            returnData.put("open_timecut_list",Boolean.TRUE);
            this.getView().returnDataToParent(returnData);
            // Pushes the parent view's pending form actions in this same response, after the data
            // has been handed to it.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Builds the readable usage condition of one timecutentry row. Each non-empty before-day, day
     * and after-day condition gets its label prefix plus preview text. The three fields must hold
     * Strings, and when all are empty the result is an empty string.
     */
    private String setConditionStr(DynamicObject entry) {
        String beforeStr = null;
        String dayStr = null;
        String afterStr = null;
        Object beforeCond = entry.get("beforedaycond");
        Object dayCond = entry.get("daycond");
        Object afterCond = entry.get("afterdaycond");
        if (beforeCond != null && WTCStringUtils.isNotEmpty((String) beforeCond)) {
            beforeStr = TimeCutKDString.getBeforeDayStr() + RulePreviewUtil.getConditionPreviewStr((String) beforeCond);
        }
        if (dayCond != null && WTCStringUtils.isNotEmpty((String) dayCond)) {
            dayStr = TimeCutKDString.getDayStr() + RulePreviewUtil.getConditionPreviewStr((String) dayCond);
        }
        if (afterCond != null && WTCStringUtils.isNotEmpty((String) afterCond)) {
            afterStr = TimeCutKDString.getAfterDayStr() + RulePreviewUtil.getConditionPreviewStr((String) afterCond);
        }

        // Null parts are left out here, so when only day and after-day are set, two parts are
        // joined by one common symbol, in before, day, after order.
        List<String> conditionStr = new ArrayList<>();
        if (WTCStringUtils.isNotEmpty(beforeStr)) {
            conditionStr.add(beforeStr);
        }
        if (WTCStringUtils.isNotEmpty(dayStr)) {
            conditionStr.add(dayStr);
        }
        if (WTCStringUtils.isNotEmpty(afterStr)) {
            conditionStr.add(afterStr);
        }

        return String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), conditionStr);
    }
}
