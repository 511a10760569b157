/*
 * Limits the message template F7 of an attendance confirm rule form to templates of the chosen
 * message scheme, and cancels the F7 with a tip when no scheme is set; one shared instance holds
 * no state.
 */
package kd.wtc.wtp.business.attconfirm;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 考勤确认规则的公共处理：消息模板按所选消息方案过滤
 */
public class AttConfirmHelper {
    private static final AttConfirmHelper INSTANCE = new AttConfirmHelper();

    public static AttConfirmHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 消息模板 F7 只列出所选消息方案下的模板；未选消息方案时提示并取消
     *
     * @param templateKey      模板字段
     * @param schemeNumberPath 消息方案编码的属性路径
     * @param schemeKey        消息方案字段
     */
    public void beforeF7Select(BeforeF7SelectEvent event, IDataModel model, IFormView view, String templateKey,
                               String schemeNumberPath, String schemeKey) {
        // Events for other F7 fields return untouched, so a plug-in can pass every F7 event here.
        if (!HRStringUtils.equals(templateKey, event.getProperty().getName())) {
            return;
        }
        String schemeNumber = model.getDataEntity().getString(schemeNumberPath);
        // Both the scheme field and its number at schemeNumberPath must be set, so the filter
        // below always gets a non-empty number.
        if (model.getValue(schemeKey) == null || HRStringUtils.isEmpty(schemeNumber)) {
            view.showTipNotification(ResManager.loadKDString("请先选择消息方案。", "AttConfirmHelper_0", "wtc-wtp-business"));
            event.setCancel(true);
            return;
        }
        event.addCustomQFilter(new QFilter("msgscheme.number", "=", schemeNumber));
    }
}
