/*
 * Provides an F7 filter helper, fetched as an application-context bean through getInstance, that
 * limits one named F7 field to records whose firstbsed is not after the host form's bsed and
 * cancels the lookup when bsed is empty.
 */
package kd.wtc.wtp.formplugin.web.swshift.util;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 灵活班次表单工具类
 */
public class SwShiftFormUtils {

    private static final Log LOG = LogFactory.getLog(SwShiftFormUtils.class);
    /**
     * Resolved once when the class loads, so getInstance returns this same bean on every call.
     */
    private static final SwShiftFormUtils INS = (SwShiftFormUtils) WTCAppContextHelper.getBean(SwShiftFormUtils.class);

    public static SwShiftFormUtils getInstance() {
        return INS;
    }

    /**
     * 过滤逻辑：按生效日期过滤首次生效日期不晚于该日期的数据，生效日期为空时取消选择
     *
     * @param plugin
     * @param beforeF7SelectEvent
     * @param property            需要过滤的F7字段标识
     */
    public void beforeF7SelectBsed(AbstractFormPlugin plugin, BeforeF7SelectEvent beforeF7SelectEvent, String property) {
        // Events from any other F7 control return at once with no filter, because the source key
        // must equal property.
        String f7Key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        if (!StringUtils.equals(property, f7Key)) {
            return;
        }
        IFormView view = plugin.getView();
        Object bsedObj = view.getModel().getValue("bsed");
        // With no bsed the lookup is cancelled after a tip is shown, rather than offering
        // unfiltered records.
        if (bsedObj == null) {
            view.showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        // Records whose firstbsed equals bsed are included, since the comparison is "<=".
        beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", bsedObj));

    }
}
