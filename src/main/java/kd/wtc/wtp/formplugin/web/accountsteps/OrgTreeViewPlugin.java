/*
 * Drives a dialog where the user picks a phase type, names a phase and ticks steps in a list, then
 * returns one phase description to the calling form. The caller's custom parameters steer it:
 * "accounttype" narrows the phase-type lookup, an "event" of "editphase" pre-fills the type, name
 * and ticked rows, and "steps" carries the phase's earlier steps as JSON. On OK, returnData loads
 * the ticked step records, checks result-type order, builds StepVo and PhaseVo objects and runs
 * validateData. Only when that passes are event, position and data sent to the parent and the
 * dialog closed.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.list.StandardF7FormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.constants.account.AccountConstants;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.StepVo;

/**
 * @class: OrgTreeViewPlugin
 * @description: 选择流程阶段
 */
public class OrgTreeViewPlugin extends StandardF7FormPlugin implements AccountConstants, BeforeF7SelectListener {
    /**
     * Bound to the step entity; both returnData and validateData load step records through it by
     * id.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtp_accountsteps");

    /**
     * Key of the confirm button, compared case-insensitively in beforeClick.
     */
    private static final String KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //确认按钮绑定点击事件
        Button btn = this.getControl(KEY_OK);
        // Click registration is skipped when no control with this key is found.
        if (btn != null) {
            btn.addClickListener(this);
        }
        // The phase-type field gets this plugin as its lookup listener so that beforeF7Select can
        // narrow the choices.
        BasedataEdit accountTypeSelect = this.getControl("phasetype");
        accountTypeSelect.addBeforeF7SelectListener(this);
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only lookups opened from the phasetype field are filtered; other fields keep their
        // default lookup.
        if(HRStringUtils.equals("phasetype",beforeF7SelectEvent.getProperty().getName())){
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String accountType = (String) customParams.get("accounttype");
            // With no account type passed, the lookup stays unfiltered.
            if(!HRStringUtils.isEmpty(accountType)){
                //按方案类型过滤阶段类型
                QFilter filter = new QFilter("accounttype","like","%"+accountType+"%");
                // The pattern has wildcards on both sides, so it is a substring match: accounttype
                // "2" matches a stored "1,2" and also "12".
                beforeF7SelectEvent.addCustomQFilter(filter);
            }
        }

    }
    @Override
    public void beforeBindData(EventObject ob) {
        super.beforeBindData(ob);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String) customParams.get("event");
        if (HRStringUtils.equals(event, "editphase")) {
            // The caller must pass the id as a Long, or this cast throws; setting it before
            // binding makes the field show the current phase type.
            Long phaseId = (Long) customParams.get("phasetype.id");
            this.getModel().setValue("phasetype", phaseId);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String) customParams.get("event");
        if (HRStringUtils.equals(event, "editphase")) {
            // A flag in the page cache, keyed by page id, marks that pre-filling is done, so later
            // runs of afterBindData leave the user's edits to the name and the ticks alone.
            String flag = this.getPageCache().get(this.getView().getPageId());
            if (!HRStringUtils.equals(flag, "true")) {
                Object phaseName = customParams.get("phasenamelang");
                // Only the ids of the earlier steps are used here, to mark matching list rows as
                // ticked.
                List<StepVo> steps = JSON.parseArray((String) customParams.get("steps"), StepVo.class);
                this.getModel().setValue("phasename", phaseName);

                BillList billlist = this.getControl("billlistap");
                ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
                for (StepVo stepVo : steps) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow();
                    listSelectedRow.setPrimaryKeyValue(stepVo.getIdLong());
                    listSelectedRows.add(listSelectedRow);
                }
                // Rows are marked as ticked before the refresh so the reloaded list shows them
                // checked.
                billlist.putSelectedRows(listSelectedRows);
                this.getPageCache().put(this.getView().getPageId(), "true");
                billlist.refreshData();
            }
        }
    }

    /**
     * Runs the OK logic for the confirm button and then cancels the default click handling for any
     * button.
     */
    public void beforeClick(BeforeClickEvent evt) {
        if (evt.getSource() instanceof Button) {
            Button btn = (Button)evt.getSource();
            if (KEY_OK.equalsIgnoreCase(btn.getKey())) {
                this.returnData(evt);
            }
            //取消本次点击的默认处理
            evt.setCancel(true);
        }
    }

    /**
     * Builds the phase from the form and the ticked rows; on a result-type error or a failed
     * validation it returns early, leaving the dialog open.
     */
    private void returnData(BeforeClickEvent evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String)customParams.get("event");
        // The position is not read here; it is only passed back to the parent.
        Integer position = (Integer)customParams.get("position");
        Boolean del = (Boolean)customParams.get("del");
        // When the caller sends no "del" flag, the phase counts as deletable; "move" is defaulted
        // the same way further down.
        if (Objects.isNull(del)) {
            del = Boolean.TRUE;
        }
        OrmLocaleValue phaseName = (OrmLocaleValue)this.getModel().getValue("phasename");
        String phaseNumber = this.getModel().getDataEntity().getString("phasetype.number");
        Long phaseId = this.getModel().getDataEntity().getLong("phasetype.id");
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        List<Long> selectedRowsIdList = new ArrayList<>(selectedRows.size());
        for(ListSelectedRow item:selectedRows){
            selectedRowsIdList.add((Long) item.getPrimaryKeyValue());
        }
        QFilter qFilter = new QFilter("id","in",selectedRowsIdList);
        // One batch load for all ticked ids. The array may come back in any order, so the loop
        // below walks the ticked ids to keep the user's order.
        DynamicObject[] dynamicObjectList = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<StepVo> steps = new ArrayList<>(dynamicObjectList.length);
        List<StepVo> stepList = JSON.parseArray((String)customParams.get("steps"), StepVo.class);
        //已处理步骤的结果类型
        Set<String> stepTypeSet = Sets.newHashSetWithExpectedSize(16);
        for (final Long object : selectedRowsIdList) {
            DynamicObject dynamicObject = Arrays.asList(dynamicObjectList).stream()
                                                .filter(ob -> ob.getLong("id") == object)
                                                .findFirst().orElse(null);
            // Ids that match no loaded record are skipped silently.
            if (dynamicObject == null) {
                continue;
            }
            // The first loaded record with result type "0", in load order, not tick order; it is
            // used only to name a step in the error text.
            DynamicObject firstPrjValue = Arrays.asList(dynamicObjectList).stream()
                                                .filter(ob -> HRStringUtils.equals(ob.getString("resulttype"), "0"))
                                                .findFirst().orElse(null);
            String resultType = dynamicObject.getString("resulttype");
            // A step with result type "1" may not come after any step already accepted with type
            // "0". For ticks A(0), B(1): on reaching B the set holds "0", so the error shows and
            // nothing is returned; ticks B(1), A(0) pass.
            if (firstPrjValue != null && HRStringUtils.equals(resultType, "1") && stepTypeSet.contains("0")) {
                getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s中%2$s结果类型为时间对，不能位于结果类型为项目值的步骤%3$s之后。",
                        "OrgTreeViewPlugin_5", "wtc-wtp-formplugin"),phaseName, dynamicObject.getString("name"), firstPrjValue.getString("name")));
                return;
            }
            steps.add(this.builtStepVo(dynamicObject, stepList, event));
            stepTypeSet.add(resultType);
        }
        PhaseVo phaseVo = new PhaseVo();
        // Plain string of the multilingual name, used for the empty and duplicate checks; the
        // localized value is kept separately as phaseNameLang.
        String curPhaseName = this.getModel().getDataEntity().getString("phasename");
        phaseVo.setPhase(curPhaseName);
        phaseVo.setPhaseNameLang(phaseName);
        phaseVo.setPhasenumber(phaseNumber);
        phaseVo.setPhaseId(phaseId);
        phaseVo.setDel(del);
        Boolean move = (Boolean)customParams.get("move");
        if (Objects.isNull(move)) {
            move = Boolean.TRUE;
        }
        phaseVo.setMove(move);
        this.setPhaseHighProp(phaseVo, event, customParams);
        phaseVo.setSteps(steps);
        List<PhaseVo> phases = new ArrayList<>(1);
        phases.add(phaseVo);
        // Validation runs on the finished PhaseVo so it sees the final step list; true means an
        // error was already shown.
        Boolean flag = this.validateData(evt, phaseVo);
        if (flag) {
            return;
        }
        Map<String, Object> response = new HashMap<>(16);
        response.put("event", event);
        response.put("position", position);
        response.put("data", phases);
        // The response carries a single-element phase list under "data", with the caller's event
        // and position echoed back.
        this.getView().returnDataToParent(response);
        this.getView().close();
    }

    /**
     * Copies the step record into a StepVo; the start date becomes a "yyyy-MM-dd" string while the
     * end date stays a Date. When the caller's earlier steps hold the same id and the event is not
     * "addphase", their move, del and no-return settings are kept; otherwise they default to true,
     * true and "1".
     */
    private StepVo builtStepVo(DynamicObject dynamicObject, List<StepVo> stepList, String event) {
        StepVo stepVo = new StepVo();
        stepVo.setId(dynamicObject.getLong("id"));
        stepVo.setStep(dynamicObject.getString("name"));
        stepVo.setSyspreset(dynamicObject.getBoolean("issyspreset"));
        stepVo.setIndex(dynamicObject.getInt("index"));
        stepVo.setBitindex(dynamicObject.getInt("bitindex"));
        stepVo.setStartdate(HRDateTimeUtils.format(dynamicObject.getDate("bsed"), "yyyy-MM-dd"));
        stepVo.setEnddate(dynamicObject.getDate("bsled"));
        stepVo.setResulttype(dynamicObject.getString("resulttype"));
        stepVo.setCalrule(dynamicObject.getString("calrule"));
        StepVo newStepVo = CollectionUtils.isEmpty(stepList) ? null : stepList.stream().filter((ob) -> {
            return ob.getIdLong().longValue() == dynamicObject.getLong("id");
        }).findFirst().orElse(null);
        if (newStepVo != null && !HRStringUtils.equals(event, "addphase")) {
            stepVo.setMove(newStepVo.getMove());
            stepVo.setDel(newStepVo.getDel());
            stepVo.setNoReturnHandler(newStepVo.getNoReturnHandler());
        } else {
            stepVo.setMove(Boolean.TRUE);
            stepVo.setDel(Boolean.TRUE);
            stepVo.setNoReturnHandler("1");
        }

        stepVo.setDesc(dynamicObject.getString("description"));
        return stepVo;
    }

    /**
     * For "addphase" the phase gets result handling "1", no-return handling "1" and is editable;
     * any other event copies these from the custom params, which yields null for missing keys.
     */
    private void setPhaseHighProp(PhaseVo phaseVo, String event, Map<String, Object> customParams) {
        if (HRStringUtils.equals(event, "addphase")) {
            phaseVo.setPhaseResultDeal("1");
            phaseVo.setNoReturnHandler("1");
            phaseVo.setEdit(Boolean.TRUE);
        } else {
            phaseVo.setPhaseResultDeal((String)customParams.get("phaseresultdeal"));
            phaseVo.setNoReturnHandler((String)customParams.get("noreturnhandler"));
            phaseVo.setEdit((Boolean)customParams.get("edit"));
        }

    }

    /**
     * Returns TRUE to reject, after cancelling the click and showing one error. Checks run in
     * order: empty name, a name already used by another phase, no steps, then removal of an
     * earlier step that may not be deleted.
     */
    private Boolean validateData(BeforeClickEvent evt, PhaseVo phaseVo) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<StepVo> stepList = JSON.parseArray((String)customParams.get("steps"), StepVo.class);
        List<Long> orginSteps = CollectionUtils.isEmpty(stepList) ? Collections.emptyList() : (List)stepList.stream().map(StepVo::getIdLong).collect(Collectors.toList());
        List<StepVo> steps = phaseVo.getSteps();
        String phase = phaseVo.getPhase();
        if (HRStringUtils.isEmpty(phase)) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("阶段名称不能为空。", "OrgTreeViewPlugin_1", "wtc-wtp-formplugin"));
            return Boolean.TRUE;
        } else {
            // 方案中各阶段名称应不同
            List<String> otherPhaseNames = (List<String>)customParams.get("otherphasenames");
            if (!CollectionUtils.isEmpty(otherPhaseNames) && otherPhaseNames.contains(phase)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("阶段与方案中其他阶段名称重复，请调整后重试。", "OrgTreeViewPlugin_2", "wtc-wtp-formplugin"));
                return Boolean.TRUE;
            } else if (CollectionUtils.isEmpty(steps)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("至少选择一条数据。", "OrgTreeViewPlugin_3", "wtc-wtp-formplugin"));
                return Boolean.TRUE;
            } else {
                List<Long> newStepIds = steps.stream().map(StepVo::getIdLong).collect(Collectors.toList());
                // With no earlier steps, as for a new phase, there is nothing to protect.
                if (!CollectionUtils.isEmpty(orginSteps)) {
                    // 原有步骤中不可删除的步骤不能被移除
                    QFilter qFilter = new QFilter("id","in",orginSteps);
                    // Earlier steps are reloaded by id, so only those still stored are checked.
                    DynamicObject[] dynamicObjectList = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});

                    for (DynamicObject dynamicObject : dynamicObjectList) {
                        StepVo stepVo = stepList.stream().filter((ob) -> ob.getIdLong().longValue() == dynamicObject.getLong("id")).findFirst().orElse(null);
                        // An earlier step with del false must stay selected. With earlier steps 10
                        // (del false) and 11 (del true), keeping only 11 is rejected naming step
                        // 10, while keeping only 10 passes.
                        if (stepVo != null && !stepVo.getDel() && !newStepIds.contains(dynamicObject.getLong("id"))) {
                            evt.setCancel(true);
                            this.getView().showErrorNotification(ResManager.loadKDString("步骤: %s,不可删除", "OrgTreeViewPlugin_4", "wtc-wtp-formplugin", new Object[]{dynamicObject.getString("name")}));
                            return Boolean.TRUE;
                        }
                    }
                }

                // All checks passed; returnData may send the phase back.
                return Boolean.FALSE;
            }
        }
    }
}
