/*
 * Drives the edit form for a time-period combination bill: it shows, hides and makes required a
 * set of dependent fields according to the 'calctype' and 'totaltype' values. It also keeps the
 * 'attitem' picker from offering items already in the entry grid, and it blocks 'unaudit' while
 * trigger entries still point at the bill. afterBindData first hides all five dependent fields,
 * then initView shows again the ones the loaded values call for. propertyChanged applies the same
 * rules on each edit, but it also clears the values of hidden fields through
 * hideFieldAndResetValue.
 */
package kd.wtc.wtp.formplugin.web.timesplit;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 时段组合
 */
public class TimeTotalPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 选择考勤项目时排除已添加的项目
        BasedataEdit attitem = (BasedataEdit) this.getView().getControl("attitem");
        // The control may be absent from the view, so the listener is attached only when it is
        // found; beforeF7Select then runs each time its picker opens.
        if (Objects.nonNull(attitem)) {
            attitem.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // All five dependent fields start hidden, so initView only has to show the ones the
        // current calctype and totaltype need.
        this.getView().setVisible(false, "calchours", "offtype", "totaldatetype", "totaltype", "calchoursave");
        initView();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Calctype 'A' needs calchours and offtype, and calctype 'B' needs totaldatetype and
        // totaltype. calchoursave is needed only when calctype is 'B' and totaltype is 'A'. Each
        // branch that does not apply hides its fields, drops their required flag and clears their
        // value, so stale input is not saved.
        if (HRStringUtils.equals(name, "calctype")) {
            if (HRStringUtils.equals((String) getModel().getValue("calctype"), "A")) {
                FieldEdit control = (FieldEdit) this.getControl("calchours");
                control.setMustInput(true);
                FieldEdit control2 = (FieldEdit) this.getControl("offtype");
                control2.setMustInput(true);
                this.getView().setVisible(true, "calchours", "offtype");

                // calchoursave is cleared here, and the check further down decides it again; with
                // calctype 'A' that check fails and hides it once more.
                hideFieldAndResetValue("calchoursave", true);

            } else {
                hideFieldAndResetValue("calchours", true);
                hideFieldAndResetValue("offtype", true);
            }
            if (HRStringUtils.equals((String) getModel().getValue("calctype"), "B")) {
                FieldEdit control = (FieldEdit) this.getControl("totaldatetype");
                control.setMustInput(true);
                FieldEdit control2 = (FieldEdit) this.getControl("totaltype");
                control2.setMustInput(true);
                this.getView().setVisible(true, "totaldatetype", "totaltype");
            } else {
                hideFieldAndResetValue("totaldatetype", true);
                hideFieldAndResetValue("totaltype", true);
            }
            if (HRStringUtils.equals((String) getModel().getValue("totaltype"), "A") && HRStringUtils.equals((String) getModel().getValue("calctype"), "B")) {
                FieldEdit control = (FieldEdit) this.getControl("calchoursave");
                control.setMustInput(true);
                this.getView().setVisible(true, "calchoursave");
            } else {
                hideFieldAndResetValue("calchoursave", true);
            }
        }else if(HRStringUtils.equals(name, "totaltype")){
            if (HRStringUtils.equals((String) getModel().getValue("totaltype"), "A") && HRStringUtils.equals((String) getModel().getValue("calctype"), "B")) {
                FieldEdit control = (FieldEdit) this.getControl("calchoursave");
                control.setMustInput(true);
                this.getView().setVisible(true, "calchoursave");
            } else {
                hideFieldAndResetValue("calchoursave", true);
            }
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt){
        super.beforeItemClick(evt);
        // Before unaudit, this counts rows in t_wtam_triggerentry whose ftotalid equals this
        // bill's id. A count above zero cancels the click and shows an error.
        if("unaudit".equals(evt.getOperationKey())){
            Long id = (Long)this.getModel().getValue("id");
            // 查询引用该时段组合的触发条目数
            String sql = "select count(1) as counts from t_wtam_triggerentry where ftotalid = ?";
            // -5 is the JDBC BIGINT type code, which matches the Long id.
            SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FTOTALID", -5, id)};
            ResultSetHandler<Integer> callBackHanlder = (rs) -> {
                try {
                    if (rs.next()) {
                        return rs.getInt("counts");
                    }
                } catch (Throwable e) {
                    // sneakyThrow never returns; it rethrows the original exception unwrapped,
                    // even a checked one.
                    throw sneakyThrow(e);
                }
                // When the query yields no row this gives -1, which is not above zero, so the
                // operation goes on.
                return -1;
            };
            Integer formList = (Integer)DB.query(DBRoute.of("wtc"), sql, params, callBackHanlder);
            if (formList > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("存在时段组合数据，无法反审核。", "TimeTotalPlugin_0", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Collects the ids of items already chosen in the entry rows, skipping rows with no item,
        // and puts a 'not in' filter on the picker list so an item cannot be added twice. For
        // example, rows holding items 10, nothing and 12 give the filter ID not in [10, 12].
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        // 已添加的id集合
        List<Long> idList = entryentity.stream().map( ee -> {
            if(ee.getDynamicObject("attitem") == null){
                return null;
            }
            return (Long) ee.getLong("attitem.id");
        }).filter(Objects::nonNull).collect(Collectors.toList());
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        QFilter filter = new QFilter("ID", "not in", idList);
        listShowParameter.getListFilterParameter().setFilter(filter);
    }

    private void initView() {

        // Unlike propertyChanged, this only shows fields and makes them required. It never clears
        // values, so loaded data is kept, and fields hidden in afterBindData stay hidden unless a
        // branch here shows them.
        if (HRStringUtils.equals((String) getModel().getValue("calctype"), "A")) {
            FieldEdit control = (FieldEdit) this.getControl("calchours");
            control.setMustInput(true);
            FieldEdit control2 = (FieldEdit) this.getControl("offtype");
            control2.setMustInput(true);
            this.getView().setVisible(true, "calchours", "offtype");
            this.getView().setVisible(false, "calchoursave");
            FieldEdit calchoursave = (FieldEdit) this.getControl("calchoursave");
            calchoursave.setMustInput(false);
        }
        if (HRStringUtils.equals((String) getModel().getValue("calctype"), "B")) {
            FieldEdit control = (FieldEdit) this.getControl("totaldatetype");
            control.setMustInput(true);
            FieldEdit control2 = (FieldEdit) this.getControl("totaltype");
            control2.setMustInput(true);
            this.getView().setVisible(true, "totaldatetype", "totaltype");
            // calchoursave is shown only when calctype is 'B' and totaltype is 'A', the same rule
            // propertyChanged applies.
            if (HRStringUtils.equals((String) getModel().getValue("totaltype"), "A")) {
                FieldEdit control3 = (FieldEdit) this.getControl("calchoursave");
                control3.setMustInput(true);
                this.getView().setVisible(true, "calchoursave");
            }
        }
    }

    /**
     * Drops the required flag before hiding, so a hidden empty field does not block a save. When
     * resetFlag is true it also sets the model value to null, and every caller shown passes true.
     */
    private void hideFieldAndResetValue(String key, boolean resetFlag) {
        FieldEdit field = (FieldEdit) this.getControl(key);
        field.setMustInput(false);
        this.getView().setVisible(false, key);
        if (resetFlag) {
            getModel().setValue(key, null);
        }
    }

    // 将受检异常原样抛出，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is unchecked, so the original Throwable leaves here
        // unchanged. The RuntimeException return type lets callers write 'throw sneakyThrow(e)'.
        throw (T) thrown;
    }
}
