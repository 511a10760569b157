/*
 * Edit-form plugin for a time-resolve record, built around an entry grid of combination rows and
 * result columns. When the chosen time combination changes, timeCombineChanged enumerates every
 * allowed mix of the combination's shift periods and date types into entry rows, and captions one
 * result column per trigger period. After a successful save, submit or submit-and-audit,
 * afterDoOperation rewrites the wtp_columnmap rows that tie each result column name to a trigger
 * total. afterBindData reads those rows back to restore the column captions when an existing
 * record is opened. The timesystem value separately switches which item fields are visible and
 * required.
 */
package kd.wtc.wtp.formplugin.web.timeresolve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 时间解析单编辑界面插件
 */
public class TimeResolveEdit extends HRDataBaseEdit {


    private static final String WTP_TIMECOMBINATION = "wtp_timecombination";
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Entity holding one row per trigger-period result column of a time-resolve record: the record
     * id, the trigger total id and the grid column key.
     */
    private static final String WTP_COLUMNMAP = "wtp_columnmap";
    /**
     * Column keys are built as this prefix plus (index + 2), so the first trigger period maps to
     * "result2", the second to "result3", and so on.
     */
    private static final String RESULT_WTP_COLUMN_PREFIX = "result";
    /**
     * Entity that afterBindData queries by id only to read the trigger total's display name for a
     * column caption.
     */
    private static final String WTP_TRITOTAL = "wtp_tritotal";

    @Override
    public void afterBindData(EventObject evt) {
        // Resetting the view by time system and then resetting the columns happens before the
        // saved mappings are applied, so the captions read from wtp_columnmap override the
        // defaults set by initEntryColumn.
        super.afterBindData(evt);
        //重绑切换
        swithToView();
        //初始化分录列
        initEntryColumn();
        OperationStatus viewStatus = this.getView().getFormShowParameter().getStatus();
        // A new record has no id and no saved column mappings yet, so only the default columns set
        // above are shown.
        if (OperationStatus.ADDNEW.equals(viewStatus)) {
            return;
        }
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        List<Control> items = entryGrid.getItems();
        // Indexes the grid columns by key so that each saved columnname can be matched to its
        // FieldEdit; a saved name with no matching grid column is skipped.
        Map<String, Control> map = new HashMap<>(16);
        for (Control control : items) {
            map.put(control.getKey(), control);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(WTP_COLUMNMAP);
        QFilter[] qFilters = new QFilter[]{
                new QFilter("timeresolve", "=",
                        Long.parseLong(this.getModel().getValue("id").toString()))
        };
        String selectProp = "columnname,totalid";
        DynamicObject[] objects = hrBaseServiceHelper.query(selectProp, qFilters);
        //重命名第一个result列
        if (objects.length > 0) {
            // Any saved mapping means the record had at least one trigger period, so column 2 is
            // relabelled the same way timeCombineChanged does.
            renameFirstResultCColumn();
        }
        //计算项变化情况
        HRBaseServiceHelper hrBaseServiceHelper2 = new HRBaseServiceHelper(WTP_TRITOTAL);
        Arrays.stream(objects).forEach(object -> {
            if (map.containsKey(object.get("columnname"))) {
                FieldEdit fieldEdit = (FieldEdit) map.get(object.get("columnname"));
                fieldEdit.setVisible("", true);
                // One query per mapped column; queryOne's result is dereferenced directly, so each
                // saved totalid is expected to still resolve to a wtp_tritotal row.
                DynamicObject dynamicObject = hrBaseServiceHelper2.queryOne("name",
                        new QFilter[]{
                                new QFilter("id", "=", object.getLong("totalid"))
                        });
                fieldEdit.setCaption(new LocaleString(dynamicObject.getString("name")));
            }
        });
    }

    /**
     * 初始化分录列
     */
    private void initEntryColumn() {
        // Hides every grid column, then shows only items 0, 1 and 2, giving item 2 the generic
        // parse-result caption; the grid must have at least three items or get(2) throws.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.getItems().forEach(oo -> {
            FieldEdit fieldEdit = (FieldEdit) oo;
            fieldEdit.setVisible("", false);
        });
        FieldEdit fieldEdit0 = (FieldEdit) entryGrid.getItems().get(0);
        fieldEdit0.setVisible("", true);
        FieldEdit fieldEdit1 = (FieldEdit) entryGrid.getItems().get(1);
        fieldEdit1.setVisible("", true);
        //解析结果
        FieldEdit fieldEdit2 = (FieldEdit) entryGrid.getItems().get(2);
        fieldEdit2.setVisible("", true);
        fieldEdit2.setCaption(new LocaleString(
                ResManager.loadKDString("解析结果",
                        "TimeResolveEdit_0", "wtc-wtp-formplugin",
                        new Object[0])));
    }

    /**
     * 重命名第一个result列
     */
    private void renameFirstResultCColumn() {
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        // Reuses grid item 2 as the first result column with the non-cumulative trigger period
        // caption; it is called only when at least one trigger period exists.
        FieldEdit fieldEdit2 = (FieldEdit) entryGrid.getItems().get(2);
        fieldEdit2.setVisible("", true);
        fieldEdit2.setCaption(new LocaleString(
                ResManager.loadKDString("非累计触发时段",
                        "TimeResolveEdit_1", "wtc-wtp-formplugin",
                        new Object[0])));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String key = evt.getProperty().getName();
        // Only timesystem and timecombine react here; other property changes fall through to the
        // empty default branch.
        switch (key) {
            case "timesystem":
                swithToView();
                break;
            case "timecombine":
                timeCombineChanged();
                break;
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The mapping is rewritten only when the operation key is one of the three listed and the
        // operation result reports success, so a failed save leaves the previous mappings
        // untouched.
        boolean isAppointKey = (HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "submit")
                || HRStringUtils.equals(operateKey, "submitandaudit"))
                && afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (isAppointKey) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(WTP_COLUMNMAP);
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            long timeresolveId = dataEntity.getLong("id");
            //根据timeresolve删除对应的列名映射数据
            QFilter[] delqFilters = new QFilter[]{
                    new QFilter("timeresolve", "=", timeresolveId)
            };
            // Deleting first and then inserting replaces the record's whole mapping set, so
            // columns from a previously chosen combination do not linger after the combination
            // changes.
            hrBaseServiceHelper.deleteByFilter(delqFilters);
            DynamicObject[] dynamicObjects = getColumnmapDOs(dataEntity, timeresolveId);
            hrBaseServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 组装映射关系
     *
     * @param dataEntity   解析单
     * @param timeresolveId 解析单ID
     * @return 映射关系实体
     */
    private DynamicObject[] getColumnmapDOs(DynamicObject dataEntity, long timeresolveId) {
        // Reads the trigger period entries of the saved combination in their stored order; index i
        // becomes column "result" + (i + 2), matching grid item i + 3 captioned in
        // timeCombineChanged. The timecombine reference is dereferenced without a null check.
        DynamicObject timecombine = dataEntity.getDynamicObject("timecombine");
        Object id = timecombine.getLong("id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(WTP_TIMECOMBINATION);
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "=", id)
        };
        String selectProp = "triggerperiodentry.totalid,triggerperiodentry.totalid.name";
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(selectProp, qFilters);
        DynamicObjectCollection triggerperiodentry =
                dynamicObject.getDynamicObjectCollection("triggerperiodentry");
        MainEntityType columnMapType = MetadataServiceHelper.getDataEntityType(
                WTP_COLUMNMAP);
        // One mapping object per trigger entry; with no trigger entries an empty array is returned
        // and save stores nothing.
        int size = triggerperiodentry.size();
        DynamicObject[] dynamicObjects = new DynamicObject[size];
        for (int i = 0; i < size; i++) {
            long totalId = triggerperiodentry.get(i).getDynamicObject(
                    "totalid").getLong("id");
            DynamicObject dy = new DynamicObject(columnMapType);
            dy.set("timeresolve", timeresolveId);
            dy.set("totalid", totalId);
            dy.set("columnname", RESULT_WTP_COLUMN_PREFIX + (i + 2));
            dynamicObjects[i] = dy;
        }
        return dynamicObjects;
    }

    /**
     * 时间组合发生变化
     */
    private void timeCombineChanged() {
        IDataModel model = this.getModel();
        DynamicObject timecombine =
                model.getDataEntity().getDynamicObject("timecombine");
        // Clearing the combination empties the entry grid and leaves the column layout unchanged.
        if (timecombine == null) {
            model.deleteEntryData(ENTRYENTITY);
            return;
        }
        Object id = timecombine.getLong("id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(WTP_TIMECOMBINATION);
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "=", id)
        };
        // One query fetches all three entry collections of the combination: shift periods with
        // their inner shift, date types and trigger totals.
        String selectProp = "shiftperiodentry.shiftinner,shiftperiodentry.shiftinner.name,"
                + "shiftperiodentry.shiftinner.shiftstarttime,shiftperiodentry.shiftinner.shiftendtime,"
                + "shiftperiodentry.shiftinner.shiftofftime,shiftperiodentry.shiftinner.shiftresttimedatetypeentry,"
                + "datetypeentry.typeid,datetypeentry.typeid.name,"
                + "triggerperiodentry.totalid,triggerperiodentry.totalid.name";
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(selectProp, qFilters);
        //先获取所有的排列组合
        DynamicObjectCollection shiftperiodentry =
                dynamicObject.getDynamicObjectCollection("shiftperiodentry");
        DynamicObjectCollection datetypeentry =
                dynamicObject.getDynamicObjectCollection("datetypeentry");
        List<List<DoWrapper>> subsets = getSubsets(shiftperiodentry, datetypeentry);
        // List.sort is stable, so rows are ordered by subset size while keeping the enumeration
        // order within each size, e.g. [], [A], [B], [X], [A,X], [B,X].
        subsets.sort(Comparator.comparingInt(List::size));
        setSubsetsToEntry(model, subsets);
        //处理触发时段结果列
        DynamicObjectCollection triggerperiodentry =
                dynamicObject.getDynamicObjectCollection("triggerperiodentry");
        int size = triggerperiodentry.size();
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        //初始化分录信息
        initEntryColumn();
        // Any trigger period relabels item 2; each trigger period i is then shown at grid item i +
        // 3 with its total's name, so the grid needs at least size + 3 items.
        if (triggerperiodentry.size() > 0) {
            //重命名第一个result列
            renameFirstResultCColumn();
        }
        for (int i = 0; i < size; i++) {
            String caption = triggerperiodentry.get(i).getDynamicObject(
                    "totalid").getString("name");
            FieldEdit fieldEdit = (FieldEdit) entryGrid.getItems().get(i + 3);
            fieldEdit.setCaption(new LocaleString(caption));
            fieldEdit.setVisible("", true);
        }
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * 设置进分录
     *
     * @param model   数据模型
     * @param subsets 明细分录输入
     */
    private void setSubsetsToEntry(IDataModel model, List<List<DoWrapper>> subsets) {
        AbstractFormDataModel model2 = (AbstractFormDataModel) model;
        // Existing rows are removed first, and the new rows are built in one TableValueSetter and
        // created in a single batchCreateNewEntryRow call between beginInit and endInit.
        model2.deleteEntryData(ENTRYENTITY);
        TableValueSetter vs = new TableValueSetter();
        model2.beginInit();
        for (int i = 0; i < subsets.size(); i++) {
            List<DoWrapper> rowData = subsets.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            List<DoWrapper> shiftPeriods =
                    rowData.stream().filter(ee -> ee.getType() == 1).collect(Collectors.toList());
            List<DoWrapper> dateTypes =
                    rowData.stream().filter(ee -> ee.getType() == 2).collect(Collectors.toList());
            StringBuilder shiftPeriodId = new StringBuilder();
            StringBuilder shiftPeriodName = new StringBuilder();
            if (shiftPeriods.size() > 0) {
                for (DoWrapper shiftPeriod : shiftPeriods) {
                    shiftPeriodId.append(shiftPeriod.getDynamicObject()
                            .getDynamicObject("shiftinner")
                            .getLong("id"))
                            .append('*');
                    shiftPeriodName.append(shiftPeriod.getDynamicObject()
                            .getDynamicObject("shiftinner")
                            .getString("name")).append('+');
                }
                // Removes the trailing '*' and '+' separators; this is done only inside the
                // non-empty guard because deleteCharAt on an empty builder would throw.
                shiftPeriodId.deleteCharAt(shiftPeriodId.length()-1);
                shiftPeriodName.deleteCharAt(shiftPeriodName.length()-1);
            }
            StringBuilder dateTypeId = new StringBuilder();
            StringBuilder dateTypeName = new StringBuilder();
            if (dateTypes.size() > 0) {
                for (DoWrapper dateType : dateTypes) {
                    dateTypeId.append(dateType.getDynamicObject()
                            .getDynamicObject("typeid")
                            .getLong("id")).append('*');
                    dateTypeName.append(dateType.getDynamicObject()
                            .getDynamicObject("typeid")
                            .getString("name")).append('+');
                }
                dateTypeId.deleteCharAt(dateTypeId.length()-1);
                dateTypeName.deleteCharAt(dateTypeName.length()-1);
            }
            // The id key is always "shiftIds+dateTypeIds", e.g. shift 10 with date types 20 and 30
            // gives "10+20*30", a date-type-only row gives "+20", and the empty subset gives "+".
            String compositionId = shiftPeriodId.append('+').append(dateTypeId).toString();
            String composition = null;
            // Display text joins names with '+' and omits the missing part, e.g. "Early+Holiday";
            // the empty subset shows the localized default label.
            if (shiftPeriodName.length() == 0 && dateTypeName.length() == 0) {
                composition = ResManager.loadKDString("默认", "TimeResolveEdit_2",
                        "wtc-wtp-formplugin", new Object[0]);
            } else if (dateTypeName.length() == 0) {
                composition = shiftPeriodName.toString();
            } else if (shiftPeriodName.length() == 0) {
                composition = dateTypeName.toString();
            } else {
                composition = shiftPeriodName.append('+').append(dateTypeName).toString();
            }
            tableValueSetter.set("compositionid", compositionId, i);
            tableValueSetter.set("composition", composition, i);
        }
        model2.batchCreateNewEntryRow(ENTRYENTITY, vs);
        this.getView().updateView(ENTRYENTITY);
        model2.endInit();
    }

    /**
     * 获取所有的子集数据(包括空集,每个子集最多包含一个时段)
     *
     * @param shiftperiodentry 时段
     * @param datetypeentry    日期类型
     * @return 所有的子集
     */
    private List<List<DoWrapper>> getSubsets(DynamicObjectCollection shiftperiodentry,
                                             DynamicObjectCollection datetypeentry) {
        List<DoWrapper> allEntrys = new ArrayList<>();
        // Shift periods are tagged type 1 and date types type 2; the tag is what the single-shift
        // rule and setSubsetsToEntry filter on.
        shiftperiodentry.stream().forEach(ee -> allEntrys.add(new DoWrapper(ee, 1)));
        datetypeentry.stream().forEach(ee -> allEntrys.add(new DoWrapper(ee, 2)));
        List<List<DoWrapper>> res = new ArrayList<>();
        //初始为空集
        List<DoWrapper> list = new ArrayList<>();
        res.add(list);
        // Builds the power set iteratively: each element is appended to a copy of every subset
        // collected so far. For example, shifts A and B with date type X go [[]] → [[],[A]] →
        // [[],[A],[B]] (A+B rejected) → adds [X],[A,X],[B,X], giving 6 rows in all, that is
        // (shifts + 1) × 2^dateTypes.
        for (DoWrapper dy : allEntrys) {
            List<List<DoWrapper>> newRes = new ArrayList<>(10);
            for (List<DoWrapper> subList : res) {
                //复制一份,不修改原子集
                List<DoWrapper> list1 = new ArrayList<>(subList);
                list1.add(dy);
                //对list1进行数据验证，只能有一个type=1
                if (list1.stream().filter(oo -> oo.getType() == 1).count() > 1) {
                    continue;
                }
                newRes.add(new ArrayList<>(list1));
            }
            // New subsets are collected separately and appended after the inner loop, because
            // adding to res while iterating over it would throw ConcurrentModificationException.
            res.addAll(newRes);
        }
        return res;
    }

    /**
     * dfs实现
     *
     * @param shiftperiodentry 时段
     * @param datetypeentry    日期类型
     * @return 子集合
     */
    private List<List<DoWrapper>> getSubsets2(DynamicObjectCollection shiftperiodentry,
                                             DynamicObjectCollection datetypeentry) {
        List<DoWrapper> allEntrys = new ArrayList<>();
        shiftperiodentry.forEach(ee -> allEntrys.add(new DoWrapper(ee, 1)));
        datetypeentry.forEach(ee -> allEntrys.add(new DoWrapper(ee, 2)));
        List<List<DoWrapper>> res = new ArrayList<>();
        // Enumerates every subset of all entries by backtracking, with no limit on the number of
        // shift periods, so n entries yield 2^n lists.
        dfs(0, res, allEntrys, new ArrayList<>());
        return res;
    }

    /**
     * 当前所有子集合
     *
     * @param ii    当前下标
     * @param res   结果集
     * @param nums  所有可选数据
     * @param list  中间交换数据
     */
    private void dfs(int ii, List<List<DoWrapper>> res, List<DoWrapper> nums,
                     ArrayList<DoWrapper> list) {
        // Each call first records the current partial list as a subset and then extends it with
        // each later element. For [A, B] this yields [], [A], [A, B], [B]; the list is copied
        // because the same list is mutated as the recursion unwinds.
        res.add(new ArrayList<>(list));
        for (int j = ii; j < nums.size(); j++) {
            // 将当前元素添加到临时结果
            list.add(nums.get(j));
            dfs(j + 1, res, nums, list);
            // 将当前元素从临时结果移除
            list.remove(list.size() - 1);
        }
    }


    /**
     * 重绑类型
     */
    private void swithToView() {
        // The timesystem value "1" selects standardTimeView, "2" compositeTimeView and "3"
        // unTimeView; any other value, including null, leaves field visibility and required flags
        // as they are.
        if ("1".equals(this.getModel()
                .getValue("timesystem"))) {
            standardTimeView();
        } else if ("2".equals(this.getModel()
                .getValue("timesystem"))) {
            compositeTimeView();
        } else if ("3".equals(this.getModel()
                .getValue("timesystem"))) {
            unTimeView();
        }
    }

    /**
     * 标准时间制绑定视图
     */
    public void standardTimeView() {
        // Hides timeaddway, timetotalitem, attaddtritotal and balanceitem and clears their
        // required flags, leaving shouldattitem as the only shown and required item among these
        // five.
        this.getView().setVisible(Boolean.FALSE,
                "timeaddway", "timetotalitem",
                "attaddtritotal", "balanceitem");

        FieldEdit timeaddway = this.getControl("timeaddway");
        timeaddway.setMustInput(Boolean.FALSE);

        FieldEdit timetotalitem = this.getControl("timetotalitem");
        timetotalitem.setMustInput(Boolean.FALSE);

        FieldEdit attaddtritotal = this.getControl("attaddtritotal");
        attaddtritotal.setMustInput(Boolean.FALSE);

        FieldEdit balanceitem = this.getControl("balanceitem");
        balanceitem.setMustInput(Boolean.FALSE);

        this.getView().setVisible(Boolean.TRUE,
                "shouldattitem");

        FieldEdit shouldattitem = this.getControl("shouldattitem");
        shouldattitem.setMustInput(Boolean.TRUE);
    }

    /**
     * 复合时间制绑定视图
     */
    public void compositeTimeView() {
        this.getView().setVisible(Boolean.FALSE,
                "");

        // Shows all five item fields and marks timeaddway, shouldattitem, timetotalitem and
        // attaddtritotal as required; balanceitem's required flag is not touched in this method.
        this.getView().setVisible(Boolean.TRUE,
                "timeaddway",
                "shouldattitem",
                "timetotalitem",
                "attaddtritotal",
                "balanceitem");

        FieldEdit timeaddway = this.getControl("timeaddway");
        timeaddway.setMustInput(Boolean.TRUE);

        FieldEdit shouldattitem = this.getControl("shouldattitem");
        shouldattitem.setMustInput(Boolean.TRUE);

        FieldEdit timetotalitem = this.getControl("timetotalitem");
        timetotalitem.setMustInput(Boolean.TRUE);

        FieldEdit attaddtritotal = this.getControl("attaddtritotal");
        attaddtritotal.setMustInput(Boolean.TRUE);
    }

    /**
     * 无时间制绑定视图
     */
    public void unTimeView() {
        // Hides all five item fields and clears each one's required flag.
        this.getView().setVisible(Boolean.FALSE,
                "timeaddway",
                "timetotalitem",
                "attaddtritotal",
                "balanceitem",
                "shouldattitem");

        FieldEdit timeaddway = this.getControl("timeaddway");
        timeaddway.setMustInput(Boolean.FALSE);

        FieldEdit timetotalitem = this.getControl("timetotalitem");
        timetotalitem.setMustInput(Boolean.FALSE);

        FieldEdit attaddtritotal = this.getControl("attaddtritotal");
        attaddtritotal.setMustInput(Boolean.FALSE);

        FieldEdit balanceitem = this.getControl("balanceitem");
        balanceitem.setMustInput(Boolean.FALSE);

        FieldEdit shouldattitem = this.getControl("shouldattitem");
        shouldattitem.setMustInput(Boolean.FALSE);
    }
}
