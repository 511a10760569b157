/*
 * Edits the rule's entry rows (swshiftbaseset, swshiftpolicy, limitscope and its calculdes
 * preview) through the modal form wtp_swshiftruledialog rather than in the grid. The toolbar add
 * and copy buttons, and the editentry and viewentry operations, open that dialog with the row's
 * values as custom parameters. The close callback writes the returned values into the edited row
 * or a newly created row. calculdes is rebuilt from limitscope on bind and after each dialog
 * return. No dialog opens while bsed is empty. When opened to insert a new version, all entry rows
 * are removed after binding.
 */
package kd.wtc.wtp.formplugin.web.swshift.rule;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

public class SwShiftRuleEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(SwShiftRuleEdit.class);

    private static final String ADDROWENTRY = "addrowentry";
    /**
     * Also passed to the dialog as the operation name, so a copy is reported back as "copyentry".
     */
    private static final String COPYENTRY = "copyentry";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 为工具栏添加按钮点击事件监听
        addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 适用条件反编译展示
        setCalculdes();
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        // Only the "his_action" value "open_insert_new_data_page" clears the entries.
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        if(isNewVersion){
            IDataModel model = this.getModel();
            // Deletion runs in init mode, and updateView is needed afterwards so the grid shows
            // the now empty entry.
            model.beginInit();
            model.deleteEntryData("entryentity");
            model.endInit();
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 适用条件反编译展示
     */
    private void setCalculdes() {
        // 1、获取字段数据
        DynamicObjectCollection entryDys = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 2、遍历明细
        if (WTCCollections.isNotEmpty(entryDys)) {
            // The loop index is the row index, so each preview is written into the same row it was
            // built from.
            for (int i = 0; i < entryDys.size(); i++) {
                DynamicObject entryDy = entryDys.get(i);
                String limitScope = entryDy.getString("limitscope");
                // Rows with an empty limitscope keep whatever calculdes they already hold.
                if (!HRStringUtils.isEmpty(limitScope)) {
                    getModel().setValue("calculdes", RulePreviewUtil.getConditionPreviewStr(limitScope), i);
                }
            }
        }
    }


    /**
     * 工具栏点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case ADDROWENTRY:
                // A null row sends only the operation "newentry", so the dialog opens blank and
                // its result is appended as a new row.
                this.openDialog(null, "newentry");
                break;
            case COPYENTRY:
                copyEntry();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Handled after the operation so the grid's focus row identifies the row to edit or view.
        if (StringUtils.equalsAny(afterDoOperationEventArgs.getOperateKey(), "editentry", "viewentry")) {
            EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.getEntryData().getDataEntitys();
            int focusRow = entryGrid.getEntryState().getFocusRow();
            // A focus row of -1 (none) or one beyond the loaded rows opens nothing.
            if (focusRow >= 0 && entryGrid.getEntryData().getDataEntitys().length > focusRow) {
                DynamicObject entryDy = entryGrid.getEntryData().getDataEntitys()[focusRow];
                openDialog(entryDy, afterDoOperationEventArgs.getOperateKey());
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id matches the one given to CloseCallBack in openDialog; any other return
        // type, including null, is ignored.
        if (closedCallBackEvent.getActionId().equals("wtp_swshiftruledialog") && closedCallBackEvent.getReturnData() instanceof Map) {
            // 1、接收
            Map<String, String> returnMap = (Map) closedCallBackEvent.getReturnData();
            int index;
            // 2、是否编辑
            String operate = returnMap.get("operate");
            if ("editentry".equals(operate)) {
                // entryseq is the 1-based seq, so seq 3 maps to index 2. Any other operation
                // (newentry, copyentry) appends a row, so a copy becomes an extra row holding the
                // dialog's values.
                index = Integer.parseInt(returnMap.get("entryseq")) - 1;
            } else {
                index = getModel().createNewEntryRow("entryentity");
            }
            // 3、行号超出分录行数则不处理
            int enteyRowCount = getModel().getEntryRowCount("entryentity");
            // A new row's index is always below the count, so this only stops an edit whose seq no
            // longer matches a row.
            if (index >= enteyRowCount) {
                return;
            }

            // 4、回写
            String limitScope = returnMap.get("limitscope");
            // The dialog must return both ids as numeric strings; Long.parseLong throws on null or
            // non-numeric text.
            getModel().setValue("swshiftbaseset", Long.parseLong(returnMap.get("swshiftbaseset")), index);
            getModel().setValue("swshiftpolicy", Long.parseLong(returnMap.get("swshiftpolicy")), index);
            getModel().setValue("limitscope", limitScope, index);
            // The preview is only regenerated when the returned limitscope is non-empty.
            if (HRStringUtils.isNotEmpty(limitScope)) {
                // 5、反编译展示
                getModel().setValue("calculdes", RulePreviewUtil.getConditionPreviewStr(limitScope), index);
            }

        }
    }

    /**
     * 对班制规则按钮 复制
     */
    private void copyEntry() {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();
        // Exactly one selected row within the loaded data is required; none, several or an
        // out-of-range index shows a tip instead.
        if (selectRows == null || selectRows.length != 1 || selectRows[0] >= dataEntitys.length) {
            getView().showTipNotification(SwShiftKDString.chooseOneRowTip());
        } else {
            this.openDialog(entryGrid.getEntryData().getDataEntitys()[selectRows[0]], COPYENTRY);
        }
    }


    /**
     * 打开自定义表单，增删改都需要唤醒表单
     *
     * @param entryDy   数据源
     * @param operation 自定义的操作状态
     */
    private void openDialog(DynamicObject entryDy, String operation) {
        // The bsed check comes first, so add, copy, edit and view are all blocked until bsed is
        // filled.
        if (isHasBsed()) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtp_swshiftruledialog");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "wtp_swshiftruledialog"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 传递操作状态
        formShowParameter.setCustomParam("operate", operation);
        if (entryDy != null) {
            // The row's id, seq, base data ids and condition are sent as strings; the close
            // callback uses entryseq to find the row again.
            formShowParameter.setCustomParam("basedataid", entryDy.getString("id"));
            formShowParameter.setCustomParam("entryseq", entryDy.getString("seq"));
            formShowParameter.setCustomParam("swshiftbaseset",
                    String.valueOf(WTCDynamicObjectUtils.getBaseDataId(entryDy, "swshiftbaseset")));
            formShowParameter.setCustomParam("swshiftpolicy",
                    String.valueOf(WTCDynamicObjectUtils.getBaseDataId(entryDy, "swshiftpolicy")));
            formShowParameter.setCustomParam("limitscope",
                    entryDy.getString("limitscope"));
        }
        // 非单据界面，直接取当前界面状态
        OperationStatus viewStatus = getView().getFormShowParameter().getStatus();
        if (getView().getFormShowParameter() instanceof BillShowParameter) {
            // 单据界面，判断单据状态
            BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
            // ADDNEW and EDIT bills open the dialog editable; every other bill status opens it
            // read-only.
            if (BillOperationStatus.ADDNEW == showParameter.getBillStatus() || BillOperationStatus.EDIT == showParameter.getBillStatus()) {
                // 新增/修改单据
                viewStatus = OperationStatus.EDIT;
            } else {
                // 其他操作均为不可编辑
                viewStatus = OperationStatus.VIEW;
            }
        }
        formShowParameter.setStatus(viewStatus);
        getView().showForm(formShowParameter);
    }

    private boolean isHasBsed() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("bsed");
        // A null bsed shows a tip and returns true, which makes openDialog stop.
        if (date == null) {
            this.getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            return true;
        }
        return false;
    }

}
