package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 页面打开参数工具
 */
public final class WTCSheetUtil {

    private WTCSheetUtil() {
    }

    /**
     * A parameter for showing formId in the given way, in the container targetKey (for
     * InContainer; null otherwise), with the close callback, custom parameters and status.
     */
    public static FormShowParameter showFormParameter(ShowType showType, String targetKey, String formId,
                                                      CloseCallBack closeCallBack, Map<String, ?> params,
                                                      OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCloseCallBack(closeCallBack);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setStatus(status);
        return parameter;
    }
}
