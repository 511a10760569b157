/*
 * Renders one fertility card embedded by the detail form. It reads the "fertilitydata" JSON and
 * the card "index" from the show parameters, fills mode, child count and birthday, and labels the
 * card with its number.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtp.constants.attfile.AttFileBaseKDString;

public class AttendPersonFertilityDetailPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // String.valueOf turns a missing parameter into non-empty text, so the parsed map can
        // still come back null and is checked below.
        String object = String.valueOf(customParams.get("fertilitydata"));
        if (HRStringUtils.isNotEmpty(object)){
            Map<String, Object> map = JSON.parseObject(object, Map.class);
            if (map != null){
                this.getModel().setValue("fertilitymode", map.get("procreatmode"));
                this.getModel().setValue("childrennumber", map.get("childrennumber"));
                Object birthDayObject = map.get("birthday");
                if (birthDayObject != null){
                    // The birthday arrives as a Long of epoch milliseconds after the JSON round
                    // trip and is shown as a yyyy-MM-dd string.
                    this.getModel().setValue("birthday",
                            HRDateTimeUtils.format(
                                    HRDateTimeUtils.convertDate((Long)birthDayObject),
                                    "yyyy-MM-dd"
                            ));
                }
            }
        }
        
        // The index is the parent's 1-based card number; the label text is built from it.
        Object index = customParams.get("index");
        Label label = this.getControl("labelap");
        label.setText(AttFileBaseKDString.getFertilityInfoTips(String.valueOf(index)));
    }
}
