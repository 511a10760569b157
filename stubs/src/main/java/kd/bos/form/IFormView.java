// Stand-in for the host platform's form view: what a person sees and what the plug-in may change on it.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.bill.OperationStatus;
import java.util.Map;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    /** The open view of the page id, or null. */
    IFormView getView(String pageId);

    /** The open view of that page, reached without handing events to its plug-ins. */
    IFormView getViewNoPlugin(String pageId);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames);

    IPageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    /** A tip shown for the given milliseconds. */
    void showTipNotification(String message, int duration);

    void showMessage(String message);

    void showErrorMessage(String message, String title);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    /** A confirm with its detail, button names and a custom value that the answer hands back. */
    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, java.util.Map<Integer, String> btnNameMaps, String customValue);
    void showFieldTip(FieldTip fieldTip);

    void showFieldTips(List<FieldTip> fieldTips);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

    void setStatus(kd.bos.bill.OperationStatus status);

    /** Keeps the changed show parameter for the page's later requests; in memory it is kept already. */
    void cacheFormShowParameter();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    <T> T getService(Class<T> type);

    /** Sends the view's pending actions to the client; in memory there is nothing to send. */
    void sendFormAction(IFormView view);

    void setReturnData(Object data);

    Object getReturnData();

    void showLoading(LocaleString text);

    void hideLoading();
}
