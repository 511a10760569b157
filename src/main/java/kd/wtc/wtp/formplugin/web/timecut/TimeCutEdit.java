/*
 * Edit form for a list of time-cut configurations held in the "timecutentry" grid, where rows are
 * never typed into directly. The addentry and edit operations, and clicks on the configname
 * hyperlink, open the wtp_timecutconfig form modally and pass the row's fields in the "entry_info"
 * custom parameter. When that form closes, closedCallBack writes the returned values into the row
 * named by "rowIndex", or into a new row if none was sent. After binding and after each
 * write-back, setConditionStr rebuilds the row's "conditionstr" summary from its three day
 * conditions. Saving is refused while the grid has no rows.
 */
package kd.wtc.wtp.formplugin.web.timecut;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.business.timecut.TimeCutValidatorHelper;
import kd.wtc.wtp.common.kdstring.TimeCutKDString;
import kd.wtc.wtp.constants.timecut.TimeCutConstants;

/**
 * @description 班次切割编辑面板
 */
public class TimeCutEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    @Override
    public void afterBindData(EventObject e) {
        // Summaries are rebuilt for every row after binding, so rows loaded with the bill get
        // joiners and spacing that match the current language.
        super.afterBindData(e);
        DynamicObjectCollection entries = this.getModel().getEntryEntity("timecutentry");
        for (int i = 0; i < entries.size(); i++) {
            setConditionStr(i);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(TimeCutConstants.CLICK_ID);
        EntryGrid formulaEntryGrid = (EntryGrid) this.getView().getControl("timecutentry");
        // Without this registration hyperLinkClick is never called for the grid's links.
        formulaEntryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "saveandnew":
                DynamicObjectCollection entity = this.getView().getModel().getEntryEntity("timecutentry");
                // An empty grid cancels save, submit and saveandnew alike; other operations pass
                // through untouched.
                if (CollectionUtils.isEmpty(entity)) {
                    this.getView().showErrorNotification(TimeCutKDString.getNeedOneStr());
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        switch (evt.getOperateKey()) {
            case "addentry":
                // No row object and no "rowIndex" are passed here, so the close callback sees a
                // null index and appends a new row.
                this.getView().showForm(openConfigPage(OperationStatus.ADDNEW, null));
                break;
            case "edit":
                EntryGrid entryGrid = (EntryGrid) this.getControl("timecutentry");
                // The focused row decides which entry is edited, and its index travels to the
                // dialog so the returned data overwrites that same row.
                int rowIndex = entryGrid.getEntryState().getFocusRow();
                DynamicObject dynamicObject = this.getModel().getEntryEntity("timecutentry").get(rowIndex);
                FormShowParameter showParameter = openConfigPage(OperationStatus.EDIT, dynamicObject);
                showParameter.getCustomParams().put("rowIndex", rowIndex);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only a notice is shown here; the remaining rows keep their existing summaries.
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                "OverWorkRuleEdit_5", "wtc-wtp-formplugin", new Object[0]));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        // The action id matches the one set in openConfigPage, and empty return data leaves the
        // grid as it is.
        if ("wtp_timecutconfig".equals(actionId) && WTCMaps.isNotEmpty(returnData)) {
            Integer rowIndex = (Integer) returnData.get("rowIndex");
            if (rowIndex == null) {
                IEntryOperate entryOperate = this.getModel();
                // createNewEntryRow returns the index of the row it adds, so updateEntryRow fills
                // that new row.
                rowIndex = entryOperate.createNewEntryRow("timecutentry");
            }
            updateEntryRow(returnData, rowIndex);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String name = args.getFieldName();
        if ("configname".equals(name)) {
            int rowIndex = args.getRowIndex();
            DynamicObject dynamicObject = this.getModel().getEntryEntity("timecutentry").get(rowIndex);
            // A link click opens the dialog read-only with the row's values, and it also passes
            // "rowIndex", so any data returned overwrites that row.
            FormShowParameter showParameter = openConfigPage(OperationStatus.VIEW, dynamicObject);
            Map<String, Object> customParams = showParameter.getCustomParams();
            customParams.put("rowIndex", rowIndex);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 打开配置页面
     */
    private FormShowParameter openConfigPage(OperationStatus operationStatus, DynamicObject entryDy) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtp_timecutconfig");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id is what closedCallBack checks before it applies returned data.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "wtp_timecutconfig"));
        formShowParameter.setStatus(operationStatus);
        HashMap<String, Object> entryInfo = new HashMap<>(16);
        // The dialog always gets a creating org, taken from the bill if it is set and from the
        // current request's org if not.
        DynamicObject org = (DynamicObject) getModel().getValue("createorg");
        if (org != null) {
            entryInfo.put("createorg", org.getPkValue());
        } else {
            entryInfo.put("createorg", RequestContext.get().getOrgId());
        }
        // ADDNEW opens with only the org; EDIT and VIEW also carry the row's field values.
        if (operationStatus == OperationStatus.EDIT || operationStatus == OperationStatus.VIEW) {
            setEntryInfoToEditPage(entryInfo, entryDy);
        }
        formShowParameter.setCustomParam("entry_info", entryInfo);
        return formShowParameter;
    }

    //更新分录
    private void updateEntryRow(Map<String, Object> returnData, Integer rowIndex) {
        // Each returned value is written to the given row under the same key that
        // setEntryInfoToEditPage sent out.
        this.getModel().setValue("configname", returnData.get("configname"), rowIndex);
        this.getModel().setValue("configdes", returnData.get("configdes"), rowIndex);
        this.getModel().setValue("beforedaycond", returnData.get("beforedaycond"), rowIndex);
        this.getModel().setValue("daycond", returnData.get("daycond"), rowIndex);
        this.getModel().setValue("afterdaycond", returnData.get("afterdaycond"), rowIndex);
        this.getModel().setValue("datetypetime", returnData.get("datetypetime"), rowIndex);
        this.getModel().setValue("iscutattitem", returnData.get("iscutattitem"), rowIndex);
        this.getModel().setValue("cutattitem", returnData.get("cutattitem"), rowIndex);
        // The summary is rebuilt only after all three conditions are written, because it reads
        // them back from the row.
        setConditionStr(rowIndex);
        // The grid is refreshed so that the changed row values appear on screen.
        getView().updateView("timecutentry");
    }

    /**
     * 跳转到编辑页面的参数
     */
    private void setEntryInfoToEditPage(Map<String, Object> entryInfo, DynamicObject entryDy) {
        entryInfo.put("configname", entryDy.get("configname"));
        entryInfo.put("configdes", entryDy.get("configdes"));
        entryInfo.put("beforedaycond", entryDy.get("beforedaycond"));
        entryInfo.put("daycond", entryDy.get("daycond"));
        entryInfo.put("afterdaycond", entryDy.get("afterdaycond"));
        // For datetypetime and cutattitem only the ".id" of the referenced object is sent; the
        // other fields are sent as stored.
        entryInfo.put("datetypetime", entryDy.get("datetypetime.id"));
        entryInfo.put("iscutattitem", entryDy.get("iscutattitem"));
        entryInfo.put("cutattitem", entryDy.get("cutattitem.id"));
    }

    /**
     * 设置条件串
     */
    private void setConditionStr(Integer rowIndex) {
        DynamicObject entry = this.getModel().getEntryEntity("timecutentry").get(rowIndex);
        String beforeStr = null;
        String dayStr = null;
        String afterStr = null;
        Object beforeCond = entry.get("beforedaycond");
        Object dayCond = entry.get("daycond");
        Object afterCond = entry.get("afterdaycond");
        // Chinese locales join label and preview with nothing, and all other locales insert a
        // single space, which is reused in the joiner below.
        String emptyStr = (Lang.zh_TW != Lang.get() && Lang.zh_CN != Lang.get()) ? " " : "";
        // A condition adds a part only if it is non-null and emptyCondition rejects it as empty;
        // it is cast to String, so stored conditions are expected to be strings.
        if (Objects.nonNull(beforeCond) && !TimeCutValidatorHelper.emptyCondition((String) beforeCond)) {
            beforeStr = TimeCutKDString.getBeforeDayStr() + emptyStr + RulePreviewUtil.getConditionPreviewStr((String) beforeCond);
        }
        if (Objects.nonNull(dayCond) && !TimeCutValidatorHelper.emptyCondition((String) dayCond)) {
            dayStr = TimeCutKDString.getDayStr() + emptyStr + RulePreviewUtil.getConditionPreviewStr((String) dayCond);
        }
        if (Objects.nonNull(afterCond) && !TimeCutValidatorHelper.emptyCondition((String) afterCond)) {
            afterStr = TimeCutKDString.getAfterDayStr() + emptyStr + RulePreviewUtil.getConditionPreviewStr((String) afterCond);
        }

        // Parts keep the fixed order before-day, day, after-day, and skipped ones leave no gap.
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
        // The joiner is the common symbol, the localized "and", and the optional space. With
        // before and after set and day empty in English this gives "<before label>
        // <preview1><symbol><and> <after label> <preview2>", and with no conditions it gives an
        // empty string.
        this.getModel().setValue("conditionstr", String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol() + SceneCfgKDString.and() + emptyStr, conditionStr), rowIndex);
    }
}
