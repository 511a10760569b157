/*
 * Asks the user to confirm before saving an attendance-file record that stops attendance.
 * beforeDoOperation cancels the first save. It then either opens a modal dialog that carries the
 * check results or shows an OK/Cancel message box, and both use the callback id "stopAttendance".
 * When the user accepts, confirmCallBack or closedCallBack puts the page-cache flag
 * "stopAttendanceConfirm" and invokes save again. beforeDoOperation sees that flag, removes it and
 * lets the second save run. Without the flag the re-invoked save would be cancelled and prompt
 * again.
 */
package kd.wtc.wtp.formplugin.web.attfile.stopattendance;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * description: 考勤档案停止考勤确认客户端插件
 *
 */
public class AttFileStopAttendanceEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key decides whether this plugin acts; only "save" on a stop-attendance
        // entity is intercepted.
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        //停止考勤生效校验，进行确认页面加载
        if ("save".equals(operateKey) && AttFileHelper.isStopAttendance(getModel().getDataEntity())) {
            // A "true" flag means this save was started by one of the two confirmation callbacks.
            String stopAttendanceConfirm = this.getPageCache().get("stopAttendanceConfirm");
            if ("true".equals(stopAttendanceConfirm)) {
                // Removing the flag here makes the next ordinary save prompt again instead of
                // skipping confirmation.
                this.getPageCache().remove("stopAttendanceConfirm");
                return;
            }
            // The save stays cancelled until the user confirms through the dialog or the message
            // box.
            args.setCancel(true);
            DynamicObject pageDy = this.getModel().getDataEntity();
            long boId = getModel().getDataEntity().getLong("boid");
            Date startDate = pageDy.getDate("bsed");
            Date endDate = pageDy.getDate("bsled");
            // Check data is gathered for this one boid over the bsed to bsled range and reduced to
            // a map. A non-empty map selects the detailed dialog, and an empty one selects the
            // plain message box.
            Map<String, Integer> allDataMap = AttFileHelper.getCheckMap(AttFileCheckService.getInstance().getStopAttCheckDataMap(Collections
                .singletonList(boId), false, startDate, endDate), true);
            if (WTCCollections.isNotEmpty(allDataMap)) {
                this.genShowStopAttendanceConfirmDlg(allDataMap);
            } else {
                this.getView().showConfirm(this.getStopAttendanceTips(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("stopAttendance", this));
            }

        }
    }

    /**
     * Builds the prompt text from name, number and both dates formatted in the system time zone
     * and the user's format. The same text feeds the message box and the dialog's "stopatttips"
     * parameter.
     */
    private String getStopAttendanceTips() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String name = dataEntity.getString("name");
        String number = dataEntity.getString("number");
        String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(dataEntity.getDate("bsed"));
        String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(dataEntity.getDate("bsled"));
        return AttFileKDString.getStopAttendanceTips(name, number, startDateStr, endDateStr);
    }

    /**
     * 生成表单并显示
     */
    private void genShowStopAttendanceConfirmDlg(Map<String, Integer> checkDataMap) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wtp_stopattconfirmdlg");
        // The map and the dates are passed as JSON strings so the dialog receives plain string
        // parameters.
        parameter.setCustomParam("businessData", JSON.toJSONString(checkDataMap));
        parameter.setCustomParam("stopatttips", this.getStopAttendanceTips());
        DynamicObject dataEntity = this.getModel().getDataEntity();
        parameter.setCustomParam("boid", dataEntity.getLong("boid"));
        parameter.setCustomParam("startdate", JSON.toJSONString(dataEntity.getDate("bsed")));
        parameter.setCustomParam("enddate", JSON.toJSONString(dataEntity.getDate("bsled")));
        // The action id must equal the one closedCallBack checks, or the dialog's answer is
        // ignored.
        CloseCallBack closeCallBack = new CloseCallBack(this, "stopAttendance");
        parameter.setCloseCallBack(closeCallBack);
        int entrySize = checkDataMap.size();
        // resetBusiFormSize installs a new OpenStyle, replacing the one set above, so it sets
        // Modal again itself.
        resetBusiFormSize(entrySize, parameter);
        this.getView().showForm(parameter);
    }

    /**
     * 根据数据行数动态设置弹框的大小
     *
     * @param entrySize 分录大小
     * @param parameter showparam
     */
    private static void resetBusiFormSize(int entrySize, FormShowParameter parameter) {
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        //提示行高度
        int highBase = 350;
        //每行35px
        highBase += (35 * entrySize);
        cssValue.setWidth("643px");
        cssValue.setHeight(highBase + "px");

        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        parameter.setOpenStyle(style);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes result from the "stopAttendance" box resumes the save; any other answer
        // leaves it cancelled.
        if ("stopAttendance".equals(callBackId) && MessageBoxResult.Yes == event.getResult()) {
            this.getPageCache().put("stopAttendanceConfirm", "true");
            this.getView().invokeOperation("save");

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackId = closedCallBackEvent.getActionId();
        // The dialog confirms by returning MessageBoxResult.OK as its return data; any other
        // return data, including none, leaves the save cancelled.
        if ("stopAttendance".equals(callBackId) && MessageBoxResult.OK == closedCallBackEvent.getReturnData()) {
            this.getPageCache().put("stopAttendanceConfirm", "true");
            this.getView().invokeOperation("save");
        }
    }
}
