/*
 * Sets hover tips on the rule detail form by pairing each label or container key with the field
 * whose tip it shows. The first group uses the form's own tips, while the maximum-value label
 * takes its tip from the wtp_exrule values field.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * 影响范围字段的提示
 */
public class ExConfigureDetailTipsPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject obj) {
        super.beforeBindData(obj);
        //左右控件的对应关系
        Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
        map.put("confitionflex", "conditionfiltershow");
        map.put("originalitemlabel", "originalitemshow");
        map.put("culvaluelabel", "culvalue");
        map.put("dealmethodlabel", "dealmethod");
        map.put("attitemslabel", "attitems");
        ExConfigViewService.setTips(map, getView());
        //部分展示提示
        Map<String, String> map2 = Maps.newHashMapWithExpectedSize(2);
        map2.put("maxvaluelabel", "values");
        ExConfigViewService.setTips(map2, getView(), "wtp_exrule");
    }
}
