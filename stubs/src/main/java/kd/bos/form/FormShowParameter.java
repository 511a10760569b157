// Stand-in for the host platform's parameters of a form to show.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter implements Serializable {
    private boolean showTitle = true;
    private boolean hasRight;
    private static final long serialVersionUID = 1L;

    private String formId;
    private String caption;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Object pkId;
    private static final java.util.concurrent.atomic.AtomicLong PAGES = new java.util.concurrent.atomic.AtomicLong();

    /** A new parameter has its page id already, as the platform's has. */
    private String pageId = "page" + PAGES.incrementAndGet();
    private String parentPageId;
    private CloseCallBack closeCallBack;
    private Object copyPkId;
    private OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The form's name, as its metadata gives it. */
    public String getFormName() {
        return kd.bos.host.FormMeta.of(formId).getCaption();
    }

    /** The form's configuration, from its metadata. */
    public FormConfig getFormConfig() {
        return new FormConfig(new kd.bos.dataentity.entity.LocaleString(kd.bos.host.FormMeta.of(formId).getCaption()));
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /** Host side: the stored row that a new form starts as a copy of, or null. */
    public Object getCopyPkId() {
        return copyPkId;
    }

    public void setCopyPkId(Object copyPkId) {
        this.copyPkId = copyPkId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** The map becomes the parameters themselves, so what is put into it later is passed too; null gives none. */
    public void setCustomParams(Map<String, Object> params) {
        customParams = params == null ? new LinkedHashMap<>() : params;
    }

    @Override
    public String toString() {
        return formId + (pkId == null ? "" : " pk=" + pkId) + " status=" + status
                + " show=" + openStyle.getShowType() + (customParams.isEmpty() ? "" : " params=" + customParams);
    }
}
