/*
 * Drives the abnormal-push threshold settings form: the openblock field decides whether the
 * threshold panel is shown and whether a notice template must be entered. This is applied after
 * data binding and again on each change to that field. The template picker is limited to templates
 * whose msgentity is wtte_epblockrecord, through a before-F7 listener registered when the control
 * exists.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * <p>考勤制度－考勤异常提醒设置/阈值设置功能插件
 */
public class ExPushBlockSettingPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    public static final String OPEN_BLOCK = "openblock";//开启阈值提醒
    public static final String THRESHOLD_FLEX = "flexpanelap22";//阈值设置面板
    public static final String BLOCK_NOTICE_TMP = "noticetpl";//告警异常类型的消息模板
    public static final String BLOCK_NOTICE_ENTITY = "wtte_epblockrecord";//告警异常类型的消息实体

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit msgTemplate = getControl(BLOCK_NOTICE_TMP);
        // The listener is attached only if the form has the template control, and the filter in
        // beforeF7Select depends on this registration.
        if (msgTemplate != null) {
            msgTemplate.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        if (OPEN_BLOCK.equals(name)) {
            //设置阈值设置面板显隐情况
            thresholdValue();
        }
        // Runs for every property change, not only openblock, so the model cache is refreshed
        // after each edit.
        this.getModel().updateCache();
    }

    @Override
    public void afterBindData(EventObject event) {
        //设置阈值设置面板显隐情况
        thresholdValue();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (BLOCK_NOTICE_TMP.equals(key)) {
            //消息模板只能选择告警异常记录实体的模板
            QFilter qFilter = new QFilter("msgentity", QCP.equals, BLOCK_NOTICE_ENTITY);//告警异常类型的消息实体
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    /**
     * 设置阈值设置面板显隐情况,开启阈值提醒必录
     */
    private void thresholdValue(){
        // A false value hides the panel and makes the template optional, while true shows the
        // panel and makes the template required.
        boolean openBlock = this.getModel().getDataEntity().getBoolean(OPEN_BLOCK);
        this.getView().setVisible(openBlock, THRESHOLD_FLEX);
        BasedataEdit dateEdit = this.getControl(BLOCK_NOTICE_TMP);
        dateEdit.setMustInput(openBlock);
    }

}
