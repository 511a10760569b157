/*
 * Drives a dialog that lists, per business-data type, how many records block stopping attendance
 * for one file and how many of them the current user may process. Inputs come from the custom
 * params boid, startdate, enddate, stopatttips and businessData. The first load takes total counts
 * from businessData, while refresh recomputes them through AttFileCheckService. Each load also
 * queries the permitted check data, caches its bill numbers per type in the page cache and
 * rebuilds the entry grid. Row operations read those cached bill numbers to jump to the matching
 * data page, and OK returns MessageBoxResult.OK to the parent and closes the dialog.
 */
package kd.wtc.wtp.formplugin.web.attfile.stopattendance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileStopAttendanceDlgPlugin extends HRDynamicFormBasePlugin {
    /**
     * Bill-backed business-data types; only these have bill numbers cached and looked up for
     * jumping, and apart from VA they lose the batch-change row operation.
     */
    private static final List<String> billCheckBusDataTypes = Arrays.asList(
            FileCheckBusDataEnum.OT.getKey(), FileCheckBusDataEnum.BATCH_VA.getKey(), FileCheckBusDataEnum.VA.getKey(),
            FileCheckBusDataEnum.BUS.getKey(), FileCheckBusDataEnum.SUP.getKey(), FileCheckBusDataEnum.SWS.getKey());

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"refresh", "btnok"});
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 顶部提示信息
        initTopTips(customParams);
        // 分录数据
        initEntryData(customParams, false);
    }

    /**
     * 顶部提示信息
     * @param customParams  传递参数
     */
    private void initTopTips(Map<String, Object> customParams) {
        Label label = (Label)this.getControl("tips");
        String tips = String.valueOf(customParams.get("stopatttips"));
        label.setText(tips);
    }

    /**
     * 分录数据初始化
     * @param customParams  传递参数
     */
    private void initEntryData(Map<String, Object> customParams, boolean isRefresh) {
        Map<String, Integer> allDataMap;
        // 页面传递的数据对象id
        Long boId = JSON.parseObject(String.valueOf(customParams.get("boid")),Long.class);
        // 考勤档案的开始日期
        Date startDate = JSON.parseObject(String.valueOf(customParams.get("startdate")),Date.class);
        // 考勤档案的结束日期
        Date endDate = JSON.parseObject(String.valueOf(customParams.get("enddate")),Date.class);
        // 待处理数量
        if (isRefresh) {
            // Refresh counts all check data by passing false, unlike the permitted query below,
            // which passes true.
            allDataMap = AttFileHelper.getCheckMap(AttFileCheckService.getInstance().getStopAttCheckDataMap(
                    Collections.singletonList(boId), false, startDate, endDate),true);

            boolean isNoData = WTCCollections.isEmpty(allDataMap);
            // With no pending data the OK button is shown and cancel hidden; otherwise cancel is
            // shown and OK hidden.
            this.getView().setVisible(isNoData, new String[]{"btnok"});
            this.getView().setVisible(!isNoData, new String[]{"btncancel"});
        } else {
            Object businessData = customParams.get("businessData");
            if (businessData == null) {
                // On first load without businessData the method stops before caching bill numbers
                // or filling the grid.
                return;
            }
            // Parsing into a LinkedHashMap keeps the key order of the passed JSON, so grid rows
            // follow that order.
            allDataMap = JSON.parseObject(String.valueOf(businessData),LinkedHashMap.class);
        }

        // 查询有权限的校验数据
        Map<String, List<DynamicObject>> stopAttCheckDataMap = AttFileCheckService.getInstance().getStopAttCheckDataMap(
                Collections.singletonList(boId), true, startDate, endDate);
        // 可处理数量
        Map<String, Integer> hasAuthDataMap = AttFileHelper.getCheckMap(stopAttCheckDataMap,true);
        // 获取业务数据单号
        cacheBillNoMap(stopAttCheckDataMap);
        // 刷新分录
        refreshEntryData(allDataMap, hasAuthDataMap);
    }

    /**
     * 获取业务数据单号
     * @param stopAttCheckDataMap
     */
    private void cacheBillNoMap(Map<String, List<DynamicObject>> stopAttCheckDataMap) {
        Map<String, List<String>> stopAttCheckDataBillNoMap = Maps.newHashMapWithExpectedSize(stopAttCheckDataMap.size());
        for (Map.Entry<String, List<DynamicObject>> mapEntry : stopAttCheckDataMap.entrySet()) {
            // Only bill-backed types are cached; for example a SIGN_CARD entry is skipped, and
            // null records within a list are dropped.
            if(!billCheckBusDataTypes.contains(mapEntry.getKey())) {
                continue;
            }
            List<DynamicObject> dyList = mapEntry.getValue();
            List<String> billNoList = dyList.stream().filter(Objects::nonNull).map(dy -> dy.getString("billno")).collect(Collectors.toList());
            stopAttCheckDataBillNoMap.put(mapEntry.getKey(), billNoList);
        }
        // Read back as JSON in afterDoOperation when a row operation needs bill numbers.
        this.getPageCache().put("businessBillNumberData", JSONArray.toJSONString(stopAttCheckDataBillNoMap));
    }

    /**
     * 刷新分录
     * @param allDataMap    待处理数量
     * @param hasAuthDataMap    可处理数量
     */
    private void refreshEntryData(Map<String, Integer> allDataMap, Map<String, Integer> hasAuthDataMap) {
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        entryEntity.clear();
        // The collection was just cleared, so index starts at 0 and tracks the grid row of each
        // added entry for hideOperateItems.
        int index = entryEntity.size();
        for (Map.Entry<String, Integer> mapEntry : allDataMap.entrySet()) {
            FileCheckBusDataEnum busDataEnum = FileCheckBusDataEnum.getEnumByCode(mapEntry.getKey());
            // Codes with no matching enum add no row and do not advance index.
            if (busDataEnum == null) {
                continue;
            }

            DynamicObject entryDy = entryEntity.addNew();
            entryDy.set("checkbustype", busDataEnum.getKey());
            entryDy.set("businessdatatype", busDataEnum.getDescription());
            entryDy.set("tobeprocessednum", mapEntry.getValue());
            Integer hasAuthNum = hasAuthDataMap.get(busDataEnum.getKey());
            // A type absent from the permitted map shows 0 processable records.
            if (hasAuthNum == null) {
                entryDy.set("processablenum", 0);
            } else {
                entryDy.set("processablenum", hasAuthNum);
            }

            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            // SIGN_CARD rows keep only failuredata; other rows lose failuredata, and bill-backed
            // rows except VA also lose changebatchbill, so VA alone keeps batch change.
            if (FileCheckBusDataEnum.SIGN_CARD == busDataEnum) {
                entryGrid.hideOperateItems("operatecolunm", index, Arrays.asList("changebill", "changebatchbill"));
            } else {
                entryGrid.hideOperateItems("operatecolunm", index, Collections.singletonList("failuredata"));
                if (billCheckBusDataTypes.contains(busDataEnum.getKey()) && FileCheckBusDataEnum.VA != busDataEnum) {
                    entryGrid.hideOperateItems("operatecolunm", index, Collections.singletonList("changebatchbill"));
                }
            }

            index++;
        }
        // The new rows reach the client only after updateView on the entry grid.
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Jumps happen only after an operation that reports success.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "failuredata":
            case "changebill":  // 变更单据  or 批量变更单据
            case "changebatchbill":
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", rowIndex);
                if (entryRowEntity == null) {
                    return;
                }

                // 业务数据单号
                List<String> billNoList = Lists.newArrayListWithExpectedSize(0);
                String checkBusType = entryRowEntity.getString("checkbustype");
                FileCheckBusDataEnum busDataEnum = FileCheckBusDataEnum.getEnumByCode(checkBusType);
                // SIGN_CARD and ATT_PUSH skip the bill-number lookup and the empty check, so they
                // jump with an empty list.
                if(FileCheckBusDataEnum.SIGN_CARD != busDataEnum && FileCheckBusDataEnum.ATT_PUSH != busDataEnum) {
                    if (billCheckBusDataTypes.contains(checkBusType)) {
                        String billNoMapJson = this.getPageCache().get("businessBillNumberData");
                        if(HRStringUtils.isNotEmpty(billNoMapJson)) {
                            Map<String, List<String>> billNoMap = JSONObject.parseObject(billNoMapJson, Map.class);
                            // Batch change on a VA row uses the BATCH_VA bill numbers; every other
                            // case uses the row's own type.
                            if (FileCheckBusDataEnum.VA.getKey().equals(checkBusType) && "changebatchbill".equals(operateKey)) {
                                billNoList = billNoMap.get(FileCheckBusDataEnum.BATCH_VA.getKey());
                            } else {
                                billNoList = billNoMap.get(checkBusType);
                            }
                        }
                    }
                    // Any type other than SIGN_CARD and ATT_PUSH that has no cached bill numbers,
                    // including types outside the bill-backed list, ends here with a tip instead
                    // of a jump.
                    if (WTCCollections.isEmpty(billNoList)) { // 业务数据无单号时提示无需跳转
                        this.getView().showTipNotification(AttFileKDString.getNotNeedJumpTips(busDataEnum.getDescription()));
                        return;
                    }
                }
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                // 页面传递的数据对象id
                Long boId = JSON.parseObject(String.valueOf(customParams.get("boid")),Long.class);
                // 考勤档案的开始日期
                Date startDate = JSON.parseObject(String.valueOf(customParams.get("startdate")),Date.class);
                // 考勤档案的结束日期
                Date endDate = JSON.parseObject(String.valueOf(customParams.get("enddate")),Date.class);
                // The row type, the single boid, the file date range, the bill numbers and the
                // operation key decide which page is opened.
                AttFileHelper.jumpToCheckDataPage(entryRowEntity.getString("checkbustype"), Collections.singletonList(boId),
                        startDate, endDate, billNoList, this.getView(), operateKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // The refresh control is a Label and btnok a Button, so the source type is checked before
        // reading the key.
        if (source instanceof Label) {
            String key = ((Label)source).getKey();
            if("refresh".equals(key)) {
                initEntryData(this.getView().getFormShowParameter().getCustomParams(),true);
            }
        } else if (source instanceof Button) {
            String key = ((Button)source).getKey();
            if ("btnok".equals(key)) {
                this.getView().returnDataToParent(MessageBoxResult.OK);
                this.getView().close();
            }
        }
    }
}
