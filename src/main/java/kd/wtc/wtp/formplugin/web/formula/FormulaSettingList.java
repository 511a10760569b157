/*
 * List plugin for calculation groups that changes list ordering only when opened in
 * history-version mode.
 */
package kd.wtc.wtp.formplugin.web.formula;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @desc: 计算组列表插件
 */
public class FormulaSettingList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        String option = (String) this.getView().getFormShowParameter().getCustomParam("option");
        if (WTCStringUtils.equals("showhisversion", option)) {
            // With option "showhisversion", rows are sorted by effective date descending, so the
            // newest version comes first.
            event.setOrderBy("bsed desc");
        }

    }
}
