/*
 * Drives an edit form with three entries: associated shift periods, target type periods and
 * cumulative trigger periods. On new data each empty entry gets one row, and on binding and on
 * each shift change the shift rows get check marks copied from four flags of the chosen shift
 * period. Lookups for the three fields hide items already chosen in their entry, and tab changes
 * show only the add and delete buttons of the visible entry. The tipflag field carries the overlap
 * result of TimeCombinationUtils from property changes into the save checks, which also require at
 * least one row overall and cap row counts.
 */
package kd.wtc.wtp.formplugin.web.timesplit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.timecombination.TimeCombinationUtils;

/**
 * @desc     编辑页面插件
 */
public class TimeCombinationPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, TabSelectListener {

    /**
     * Set true when TimeCombinationUtils reports a conflict. It is written by setShiftPeriod,
     * verifyTargetTypePeriod and the save checks, and read both on save and after every property
     * change, so a value from an earlier check stays until one of those runs again.
     */
    private boolean tipflag = false;
    TimeCombinationUtils verifyUtils = new TimeCombinationUtils();
    /**
     * Row limit shown in the limit messages. Adding a row is refused once 5 rows exist, while
     * saving passes 6, so a save is refused only above 5 rows.
     */
    private static final int ENTRYMAXNUM = 5;
    /**
     * Counts conflict tips shown on property change. It is only ever incremented, so that tip
     * appears at most once for this plugin instance.
     */
    private int num = 0;

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The tab listener swaps the visible entry buttons; see tabSelected.
        final Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        this.addItemClickListeners("trial", "close");
        // 关联班次时段F7过滤
        final BasedataEdit shiftEdit = this.getView().getControl("shiftinner");
        shiftEdit.addBeforeF7SelectListener(this);
        // All three lookups route to beforeF7Select, which tells them apart by property name.
        final BasedataEdit typeEdit = this.getView().getControl("typeid");
        typeEdit.addBeforeF7SelectListener(this);
        final BasedataEdit totalEdit = this.getView().getControl("totalid");
        totalEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 关联班次时段保存时校验
        if (StringUtils.equals(operateKey, "save") || StringUtils.equals(operateKey, "submit") || StringUtils.equals(operateKey, "submitandaudit")) {
            //校验时段是否有重复
            DynamicObjectCollection shiftDynamicObjectCollection = this.getModel().getEntryEntity("shiftperiodentry");
            // The overlap check runs only for a non-empty entry. When both entries are empty,
            // tipflag keeps whatever the last property change set.
            if (shiftDynamicObjectCollection.size() > 0) {
                tipflag = verifyUtils.verifyShiftPeriod(shiftDynamicObjectCollection);
            }
            //校验目标类型时段是否有重复
            DynamicObjectCollection typeDynamicObjectCollection = this.getModel().getEntryEntity("datetypeentry");
            if (typeDynamicObjectCollection.size() > 0) {
                // The call comes before the ||, so the target type check always runs and a shift
                // conflict found above is not lost.
                tipflag = verifyUtils.verifyTargetTypePeriod(typeDynamicObjectCollection) || tipflag;
            }
            // Cancelling does not stop the later checks, so one save can show several tips.
            if (tipflag) {
                getView().showTipNotification(new LocaleString(
                        ResManager.loadKDString("添加的时段与列表中已有时段存在冲突，请检查时段配置后重新选择。" ,"TimeCombinationPlugin_0", "wtc-wtp-formplugin", new Object[0])).toString(), 2000);
                args.setCancel(true);
            }
            DynamicObjectCollection triggerDynamicObjectCollection = this.getModel().getEntryEntity("triggerperiodentry");
            //三个分录校验空行
            if (shiftDynamicObjectCollection.size() == 0 && typeDynamicObjectCollection.size() == 0 && triggerDynamicObjectCollection.size() == 0) {
                getView().showTipNotification(new LocaleString(
                        ResManager.loadKDString("关联班次时段、目标类型时段和累计触发时段至少填一条数据。" ,"TimeCombinationPlugin_1", "wtc-wtp-formplugin", new Object[0])).toString(), 2000);
                args.setCancel(true);
            }
            String timeCombinationSaveOp_2 = new LocaleString(
                    ResManager.loadKDString("关联班次时段最多只能添加%d条数据。", "TimeCombinationPlugin_2", "wtc-wtp-formplugin",
                            new Object[0])).toString();
            // The limit passed here is 6, so a save is cancelled only when an entry has 6 or more
            // rows. With 5 rows the save goes ahead, which matches the 5 in the message.
            entryNumCheck("shiftperiodentry", args,
                    String.format(Locale.ROOT, timeCombinationSaveOp_2, ENTRYMAXNUM), 6);
            String timeCombinationSaveOp_3 = new LocaleString(
                    ResManager.loadKDString("累计触发时段最多只能添加%d条数据。", "TimeCombinationPlugin_3", "wtc-wtp-formplugin",
                            new Object[0])).toString();
            entryNumCheck("triggerperiodentry", args,
                    String.format(Locale.ROOT, timeCombinationSaveOp_3, ENTRYMAXNUM), 6);
        } else if (StringUtils.equals(operateKey, "newentry_shift")) {
            String timeCombinationSaveOp_2 = new LocaleString(
                    ResManager.loadKDString("关联班次时段最多只能添加%d条数据。", "TimeCombinationPlugin_2", "wtc-wtp-formplugin",
                            new Object[0])).toString();
            // Passing 5 refuses the add once 5 rows exist, so this button keeps the entry at 5
            // rows at most.
            entryNumCheck("shiftperiodentry", args,
                    String.format(Locale.ROOT, timeCombinationSaveOp_2, ENTRYMAXNUM), ENTRYMAXNUM);
        } else if (StringUtils.equals(operateKey, "newentry_trigger")) {
            String timeCombinationSaveOp_3 = new LocaleString(
                    ResManager.loadKDString("累计触发时段最多只能添加%d条数据。", "TimeCombinationPlugin_3", "wtc-wtp-formplugin",
                            new Object[0])).toString();
            entryNumCheck("triggerperiodentry", args,
                    String.format(Locale.ROOT, timeCombinationSaveOp_3, ENTRYMAXNUM), ENTRYMAXNUM);
        }
    }

    /**
     * Cancels the operation and shows the message when the named entry already has maxNum or more
     * rows. For maxNum 5, an entry with 5 rows is refused and one with 4 goes ahead.
     */
    private void entryNumCheck(final String entryName, final BeforeDoOperationEventArgs args, final String message, final int maxNum) {
        DynamicObjectCollection triggerperiodentry = this.getView().getModel().getEntryEntity(entryName);
        //分录行数达到上限时取消操作
        if (triggerperiodentry.size() >= maxNum) {
            args.setCancel(true);
            this.getView().showTipNotification(message, 2000);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Each branch gathers the items already chosen in its entry, including the row being
        // edited, and passes them as a not in filter so the lookup does not offer them again. With
        // nothing chosen, no filter is set.
        final String filedKey = beforeF7SelectEvent.getProperty().getName();
        // 关联班次时段控制
        if (StringUtils.equals(filedKey, "shiftinner")) {
            final List<Long> shiftlist = getF7List("shiftperiodentry", "shiftinner");
            if (shiftlist.isEmpty()) {
                // Returning leaves the lookup unfiltered. The branches test different keys, so
                // leaving the method early skips no other branch.
                return;
            }
            final ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(
                    new QFilter("wtbd_shiftinner" + "." + "id", "not in", shiftlist));
        }
        // 目标类型时段控制
        if (StringUtils.equals(filedKey, "typeid")) {
            final List<Long> typelist = getF7List("datetypeentry", "typeid");
            if (typelist.isEmpty()) {
                return;
            }
            final ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(
                    new QFilter("wtbd_shiftinner" + "." + "id", "not in", typelist));
        }
        // 累计触发时段控制
        if (StringUtils.equals(filedKey, "totalid")) {
            final List<Long> totallist = getF7List("triggerperiodentry", "totalid");
            if (totallist.isEmpty()) {
                return;
            }
            final ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(
                    new QFilter("wtp_tritotal" + "." + "id", "not in", totallist));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        //字段属性变化针对带时判断时间类型来打对号
        if (propertyName.equals("shiftinner")) {
            // Recomputes the marks and tipflag over all rows, then refreshes the grid so the new
            // marks show.
            setShiftPeriod();
            this.getView().updateView("shiftperiodentry");
        }
        if (propertyName.equals("typeid")) {
            verifyTargetTypePeriod();
        }
        // Runs after every property change, not only the two fields above, because tipflag
        // persists between events.
        if (tipflag && num == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("添加的时段与列表中已有时段存在冲突，请检查时段配置后重新选择。" , "TimeCombinationPlugin_0", "wtc-wtp-formplugin", new Object[0]));
            num++;
        }
    }

    //关联班次时段行业标题设置
    public void setShiftPeriod() {
        // The conflict state is refreshed before the marks, so propertyChanged sees the result for
        // the current rows.
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("shiftperiodentry");
        tipflag = verifyUtils.verifyShiftPeriod(dynamicObjectCollection);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject dynamicObjectTime = dynamicObject.getDynamicObject("shiftinner");
            if (dynamicObjectTime != null) {
                // Marks are cleared first so that a row whose shift changed does not keep the old
                // shift's marks. Rows with no shift chosen keep their marks untouched.
                dynamicObject.set("shiftstart", "");
                dynamicObject.set("shiftend", "");
                dynamicObject.set("shiftoff", "");
                dynamicObject.set("shiftrest", "");
                // Each of the four boolean flags on the chosen item maps to one mark column. For
                // example, flags true, false, false, true give marks in shiftstart and shiftrest
                // only.
                if (dynamicObjectTime.getBoolean("shiftstarttime")) {
                    dynamicObject.set("shiftstart", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftendtime")) {
                    dynamicObject.set("shiftend", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftofftime")) {
                    dynamicObject.set("shiftoff", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftresttime")) {
                    dynamicObject.set("shiftrest", "✔");
                }
            }
        }
    }

    /**
     * Only refreshes tipflag from the target type rows; the tip itself is shown by
     * propertyChanged.
     */
    public void verifyTargetTypePeriod() {
        tipflag = verifyUtils.verifyTargetTypePeriod(this.getModel().getEntryEntity("datetypeentry"));
    }

    /**
     * Collects the masterid of the chosen item in each row, in entry order, and skips rows with
     * nothing chosen. For rows A, blank, B the result is A's and B's masterid.
     */
    private List<Long> getF7List(String entryName, String key) {
        List<Long> list = new ArrayList<>();
        DynamicObjectCollection dynamicObjectCollectionShift = this.getModel().getEntryEntity(entryName);
        for (DynamicObject dynamicObject : dynamicObjectCollectionShift) {
            DynamicObject dynamicObjectShift = dynamicObject.getDynamicObject(key);
            if(dynamicObjectShift == null){
                continue;
            }
            // Items are identified by masterid, and these values are what beforeF7Select puts in
            // its not in filter.
            Long shiftid = dynamicObjectShift.getLong("masterid");
            list.add(shiftid);
        }
        return list;
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Only the shift entry buttons stay visible when data is bound, the same state tabSelected
        // sets for the shift tab.
        this.getView().setVisible(Boolean.FALSE, new String[]{"newentry_target", "deleteentry_target","newentry_trigger","deleteentry_trigger"});
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("shiftperiodentry");
        // Unlike setShiftPeriod, this loop only sets marks and never clears them. Rows with no
        // shift, or with a false flag, keep their current values.
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject dynamicObjectTime = dynamicObject.getDynamicObject("shiftinner");
            if (dynamicObjectTime != null) {
                if (dynamicObjectTime.getBoolean("shiftstarttime")) {
                    dynamicObject.set("shiftstart", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftendtime")) {
                    dynamicObject.set("shiftend", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftofftime")) {
                    dynamicObject.set("shiftoff", "✔");
                }
                if (dynamicObjectTime.getBoolean("shiftresttime")) {
                    dynamicObject.set("shiftrest", "✔");
                }
            }

        }
        // Refreshes the grid so the marks set on the rows are shown.
        this.getView().updateView("shiftperiodentry");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // 新增时为空分录各创建一行
        ArrayList<String> entryList = Lists.newArrayList("shiftperiodentry", "datetypeentry", "triggerperiodentry");
        // Each entry starts with one row. A blank row still counts for the save check, so a new
        // form passes the at-least-one-row check unless rows are deleted.
        entryList.forEach(entryName -> {
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(entryName);
            if (dynamicObjectCollection.isEmpty()) {
                this.getModel().createNewEntryRow(entryName);
            }
        });
    }

    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // Each of the three tab keys shows its own entry's add and delete buttons and hides the
        // other four. An unknown key changes nothing.
        switch (subTabKey) {
            case "shiftperiod":
                tabSwitch(Lists.newArrayList("newentry_shift", "deleteentry_shift"), Lists.newArrayList("newentry_target", "deleteentry_target","newentry_trigger","deleteentry_trigger"));
                break;
            case "targettypeperiod":
                tabSwitch(Lists.newArrayList("newentry_target", "deleteentry_target"), Lists.newArrayList("newentry_shift", "deleteentry_shift","newentry_trigger","deleteentry_trigger"));
                break;
            case "triggerperiod":
                tabSwitch(Lists.newArrayList("newentry_trigger", "deleteentry_trigger"), Lists.newArrayList("newentry_shift", "deleteentry_shift", "newentry_target","deleteentry_target"));
                break;
            default:
                break;
        }
    }

    private void tabSwitch(List<String> displayList, List<String> hiddenList) {
        IFormView view = this.getView();
        for (String buttonKey : displayList) {
            view.setVisible(Boolean.TRUE, new String[]{buttonKey});
        }
        for (String buttonKey : hiddenList) {
            view.setVisible(Boolean.FALSE, new String[]{buttonKey});
        }
    }
}
