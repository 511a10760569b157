/*
 * List plugin for the task list that refreshes the list after a discard or execute operation. A
 * discard refreshes only when its result is a success. After execute, a non-empty message stored
 * under the operation variable "rollbackFileOnly" is shown in a confirm box first, and
 * confirmCallBack refreshes once that box is closed with the matching callback id.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 任务清单  列表插件
 */
public class CoordinationTaskList extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "discard":
                // A null or failed result leaves the list as it is.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "execute":
                //执行后若操作返回了提示信息，则先确认再刷新
                FormOperate source = (FormOperate) args.getSource();
                // The message comes from the operation option's variables, not from the operation
                // result, so execute refreshes or prompts whether or not it succeeded.
                String msgTip = (String) source.getOption().getVariables().get("rollbackFileOnly");
                if (WTCStringUtils.isNotEmpty(msgTip)) {
                    // The callback id matches the check in confirmCallBack, which runs the
                    // deferred refresh.
                    this.getView().showConfirm(msgTip, MessageBoxOptions.OK,
                            new ConfirmCallBackListener("rollbackFileOnly", this));
                }else{
                    this.getView().invokeOperation("refresh");
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Other callback ids fall through to the parent handling only.
        if ("rollbackFileOnly".equals(callBackId)) {
            this.getView().invokeOperation("refresh");
        }
    }
}
