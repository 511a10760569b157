package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * 增减配置（wtp_incdecconf）：规则行由条件页（wtp_incdeccond）维护；“无条件”（C）和“定期定时”（B）两种触发方式的
 * 明细放在容器里的子页面（wtp_incdecconfno、wtp_incdecconftime）中，保存时写回规则行。
 */
public final class IncDecConfService {

    public static final String COND_FORM = "wtp_incdeccond";
    public static final String TIME_FORM = "wtp_incdecconftime";
    public static final String NO_COND_FORM = "wtp_incdecconfno";
    /** The plug-in that the sub pages call back to when the service opens them on its own. */
    private static final String EDIT_PLUGIN = "kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecConfEdit";
    /** The fields of a rule row that the condition page returns besides its conditions and results. */
    private static final List<String> ROW_FIELDS = Arrays.asList("conditionstr", "resultstr", "logictype", "logicstr",
            "seriallimit", "serialperiod", "shifttype", "curattitem", "daytype", "battitem", "indecrrel", "indecrvalue",
            "istriggeritem", "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult");
    private static final BigDecimal MAX_VALUE = new BigDecimal("9999999999.99");

    private static final IncDecConfService INSTANCE = new IncDecConfService();

    private final IncDecConfCommonService common = IncDecConfCommonService.getInstance();
    private final IncDecConfCondService cond = IncDecConfCondService.getInstance();

    private IncDecConfService() {
    }

    public static IncDecConfService getInstance() {
        return INSTANCE;
    }

    /** A configuration without a trigger type takes D for a period (suit type 2), else A (by set). */
    public void setInitValue(DynamicObject data) {
        String triggerType = data.getString("triggertype");
        if (triggerType == null || triggerType.isEmpty()) {
            data.set("triggertype", "2".equals(data.getString("suittype")) ? "D" : "A");
        }
    }

    /** The texts of the rule rows are written again from their conditions and results. */
    public void replaceResultStrAndCondStr(DynamicObject data) {
        for (DynamicObject row : data.getDynamicObjectCollection("entryentity")) {
            DynamicObjectCollection conds = row.getDynamicObjectCollection("condsubentryentity");
            if (!conds.isEmpty()) {
                row.set("conditionstr", cond.condShow(conds, row.getString("logicstr"), row.getString("logictype")));
            }
            DynamicObjectCollection results = row.getDynamicObjectCollection("resultsubentryentity");
            if (!results.isEmpty()) {
                StringBuilder text = new StringBuilder();
                for (DynamicObject result : results) {
                    text.append(text.length() == 0 ? "" : ";").append(cond.resultText(result));
                }
                row.set("resultstr", text.toString());
            } else if (row.getBoolean("seriallimit")) {
                row.set("resultstr", cond.resultShow(row));
            }
        }
    }

    /** A locked (read-only) configuration keeps its trigger, condition and rules as they are. */
    public void setFormStatus(IFormView view) {
        view.setEnable(!WTCHisService.isLock(view), "triggertypeshow", "targetconditionap", "entryentity");
    }

    public void setFormStatusOfEdit(IFormView view) {
        view.setEnable(Boolean.TRUE, "triggertypeshow", "targetconditionap", "entryentity");
    }

    /** The rule rows offer "edit" on an editable configuration and "condsee" (see only) on a locked one. */
    public void setOpColumnShow(IFormView view) {
        boolean lock = WTCHisService.isLock(view);
        view.setVisible(!lock, "edit");
        view.setVisible(lock, "condsee");
    }

    /** Whether a rule (wtp_incdecrule) refers to the configuration and its stored rules hold a serial limit. */
    public boolean serialLimit(long boId) {
        if (boId == 0L) {
            return false;
        }
        boolean referenced = new HRBaseServiceHelper("wtp_incdecrule")
                .isExists(new QFilter("wtp_rulessettingentity.incdecconfig.boid", "=", boId));
        DynamicObject stored = new HRBaseServiceHelper("wtp_incdecconf").queryOne(boId);
        return referenced && stored != null && stored.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> row.getBoolean("seriallimit"));
    }

    /**
     * Opens the condition page for a new rule row, or for the current row (edit, or condsee to see
     * it), with what the row holds; it calls back with actionId wtp_incdeccond (new) or
     * wtp_incdeccond and the row index.
     */
    public void openItemPage(IFormView view, boolean isAdd, String operateKey) {
        DynamicObject data = view.getModel().getDataEntity(true);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(COND_FORM);
        DynamicObject org = data.getDynamicObject("createorg");
        if (org != null) {
            param.setCustomParam("createorg", String.valueOf(org.getPkValue()));
        }
        param.setCustomParam("triggertype", "2".equals(data.getString("suittype")) ? "D"
                : data.getString("triggertypeshow"));
        param.setCustomParam("isAdd", isAdd);
        String actionId = COND_FORM;
        if (!isAdd) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection("entryentity");
            int index = view.getModel().getEntryCurrentRowIndex("entryentity");
            if (index < 0 || index >= rows.size()) {
                return;
            }
            DynamicObject row = rows.get(index);
            param.setCustomParam("load_cond_sub_view", row.getDynamicObjectCollection("condsubentryentity"));
            param.setCustomParam("load_item_sub_view", row);
            param.setCustomParam("load_result_sub_view", row.getDynamicObjectCollection("resultsubentryentity"));
            param.setCustomParam("seriallimit", row.getBoolean("seriallimit"));
            param.setCustomParam("logictype", row.getString("logictype"));
            param.setCustomParam("logicstr", row.getString("logicstr"));
            actionId = COND_FORM + index;
            if ("condsee".equals(operateKey)) {
                param.setStatus(OperationStatus.VIEW);
            }
        }
        param.setCloseCallBack(new CloseCallBack(EDIT_PLUGIN, actionId));
        view.showForm(param);
    }

    /** The condition page returned a new rule: it becomes a new row. */
    public void closedCallBackOfAdd(Map<String, Object> result, IDataModel model, IFormView view) {
        DynamicObjectCollection rows = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        fillRow(rows.addNew(), result);
        rows.get(rows.size() - 1).set("seq", (long) rows.size());
        model.setDataChanged(true);
        view.updateView("entryentity");
    }

    /** The condition page returned an edited rule: it replaces the row named by the actionId. */
    public void closedCallBackOfEdit(Map<String, Object> result, IDataModel model, IFormView view, String actionId) {
        int index = Integer.parseInt(actionId.substring(COND_FORM.length()));
        fillRow(model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(index), result);
        model.setDataChanged(true);
        view.updateView("entryentity");
    }

    @SuppressWarnings("unchecked")
    private static void fillRow(DynamicObject row, Map<String, Object> result) {
        for (String key : ROW_FIELDS) {
            row.set(key, result.get(key));
        }
        DynamicObjectCollection conds = row.getDynamicObjectCollection("condsubentryentity");
        conds.clear();
        Object condData = result.get("conddata");
        if (condData instanceof List) {
            for (DynamicObject cond : (List<DynamicObject>) condData) {
                conds.add(cond.copy());
            }
        }
        DynamicObjectCollection results = row.getDynamicObjectCollection("resultsubentryentity");
        results.clear();
        Object resultData = result.get("resultdata");
        if (resultData instanceof List) {
            for (DynamicObject data : (List<DynamicObject>) resultData) {
                DynamicObject target = results.addNew();
                target.set("resultitem", data.get("resultitem"));
                target.set("resultrel", data.get("resultrel"));
                target.set("resultvalue", data.get("resultvalue"));
            }
        }
    }

    /** A condition that limits the dates must be complete; none at all passes. */
    public boolean checkDataTime(IFormView view, String conditionJson) {
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return true;
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        if (!info.isSuccess()) {
            view.showErrorNotification(String.join(",", info.getMsgList()));
        }
        return info.isSuccess();
    }

    /** Whether the condition limits a date (a parameter of a date type). */
    public boolean haveDataTime(String conditionJson) {
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return false;
        }
        RuleConditionInfo rule = WTCSerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        List<ConditionInfo> conditions = rule == null ? null : rule.getConditionList();
        return conditions != null && conditions.stream()
                .anyMatch(c -> c.getParamType() != null && c.getParamType().toLowerCase().contains("date"));
    }

    /**
     * The details of the open sub pages (no condition, or regular time) become the rule rows. Each
     * needs its item (in force on the effective date), relation and value, in (0, 9999999999.99],
     * and a regular-time page its time.
     */
    public boolean checkAndSave(IFormView view, String cacheKey, boolean isTime) {
        List<String> pageIds = common.getCacheList(view, cacheKey);
        Date bsed = view.getModel().getDataEntity(true).getDate("bsed");
        DynamicObjectCollection rows = new DynamicObjectCollection(view.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity").getDynamicObjectType(), null);
        for (String pageId : pageIds) {
            IFormView subView = view.getView(pageId);
            if (subView == null) {
                continue;
            }
            DynamicObject detail = subView.getModel().getDataEntity();
            DynamicObject item = detail.getDynamicObject("curattitem");
            String message = null;
            if (item == null) {
                message = IncDecConfKDStringHelper.resultItem();
            } else if (isTime && detail.get("regulartime") == null) {
                message = IncDecConfKDStringHelper.regularTime();
            } else if (detail.getString("indecrrel") == null || detail.getString("indecrrel").isEmpty()) {
                message = IncDecConfKDStringHelper.rel();
            } else if (detail.get("indecrvalue") == null) {
                message = IncDecConfKDStringHelper.value();
            } else if (detail.getBigDecimal("indecrvalue").signum() <= 0
                    || detail.getBigDecimal("indecrvalue").compareTo(MAX_VALUE) > 0) {
                message = IncDecConfKDStringHelper.incValue();
            } else if (bsed != null && item.getDate("firstbsed") != null && item.getDate("firstbsed").after(bsed)) {
                message = IncDecConfKDStringHelper.itemBsEd(item.getString("name"));
            }
            if (message != null) {
                view.showErrorNotification(message);
                return false;
            }
            DynamicObject row = rows.addNew();
            row.set("seq", (long) rows.size());
            row.set("curattitem", item);
            row.set("indecrrel", detail.get("indecrrel"));
            row.set("indecrvalue", detail.getBigDecimal("indecrvalue"));
            row.set("resultstr", "【" + IncDecConfCondService.name(item) + "】" + detail.getString("indecrrel")
                    + IncDecConfCondService.number(detail.get("indecrvalue")));
            if (isTime) {
                row.set("regulartime", detail.get("regulartime"));
            }
        }
        if (rows.isEmpty()) {
            view.showErrorNotification(IncDecConfKDStringHelper.emptyEntry());
            return false;
        }
        DynamicObjectCollection entry = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        entry.clear();
        entry.addAll(rows);
        view.updateView("entryentity");
        return true;
    }

    /** The detail sub pages follow the configuration's lock: read-only, without copy and delete. */
    public void refreshSubView(IFormView view, String cacheKey, boolean isTime) {
        boolean lock = WTCHisService.isLock(view);
        for (String pageId : common.getCacheList(view, cacheKey)) {
            IFormView subView = view.getView(pageId);
            if (subView != null) {
                subView.setEnable(!lock, "curattitem", "indecrrel", "indecrvalue");
                if (isTime) {
                    subView.setEnable(!lock, "regulartime");
                }
                subView.setVisible(!lock, "copy", "delete");
            }
        }
    }

    /** Opens a regular-time detail page; the first one replaces those shown before. */
    public void openRegularTimePage(IFormView view, boolean first) {
        openDetailPage(view, EDIT_PLUGIN, first, true, null);
    }

    /** Opens a no-condition detail page; the first one replaces those shown before. */
    public void openNotCondPage(IFormView view, boolean first) {
        openDetailPage(view, EDIT_PLUGIN, first, false, null);
    }

    private void openDetailPage(IFormView view, Object plugin, boolean first, boolean isTime, DynamicObject data) {
        String cacheKey = isTime ? "regulartimecache" : "notcondcache";
        String flexKey = isTime ? "regulartimeaddflex" : "notaddflex";
        if (first) {
            common.clearCache(view, cacheKey, flexKey);
        }
        Map<String, Object> params = new HashMap<>(4);
        DynamicObject org = view.getModel().getDataEntity().getDynamicObject("createorg");
        if (org != null) {
            params.put("createorg", String.valueOf(org.getPkValue()));
        }
        if (data != null) {
            params.put(isTime ? "load_time_sub_view" : "load_notcond_sub_view", data);
        }
        common.openSubPage(view, plugin, isTime ? TIME_FORM : NO_COND_FORM,
                isTime ? "regulartimeactionid" : "notcondactionid", cacheKey, flexKey, params);
    }

    /** On load, each rule row shows in its own no-condition page (one empty page when there is none). */
    public void loadNotCondSub(Object plugin, IFormView view) {
        loadSub(plugin, view, false);
    }

    /** On load, each rule row shows in its own regular-time page (one empty page when there is none). */
    public void loadTimeSub(Object plugin, IFormView view) {
        loadSub(plugin, view, true);
    }

    private void loadSub(Object plugin, IFormView view, boolean isTime) {
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        common.clearCache(view, isTime ? "regulartimecache" : "notcondcache", isTime ? "regulartimeaddflex" : "notaddflex");
        if (rows.isEmpty()) {
            openDetailPage(view, plugin, false, isTime, null);
        }
        for (DynamicObject row : rows) {
            openDetailPage(view, plugin, false, isTime, row);
        }
    }

    public void clearRegularTimeCache(IFormView view, String cacheKey, String flexKey) {
        common.clearCache(view, cacheKey, flexKey);
    }

    /**
     * A detail page asked for a copy: it comes back with its data (item, relation, value, time), and
     * a second page holds the same.
     */
    public void moveData(IFormView view, String actionId, Object plugin, String prefix, String cacheKey, String flexKey,
                         String formId, boolean isTime) {
        String pageId = common.getCache(view, cacheKey).get(actionId);
        IFormView old = pageId == null ? null : view.getView(pageId);
        if (old == null) {
            return;
        }
        DynamicObject data = old.getModel().getDataEntity();
        common.closeOneSubView(view, cacheKey, actionId, flexKey);
        openDetailPage(view, plugin, false, isTime, data);
        openDetailPage(view, plugin, false, isTime, data);
    }
}
