/*
 * Builds the result page for generating a batch of attendance periods from data the calling page
 * passes in. The "successTag" flag picks the layout. On failure, the page shows the reason, a
 * failure image and the failList entries, and hides the success panel. On success, it shows the
 * period begin date, the number string and the successList entries, and hides the failure panel.
 * Each message string becomes a key label and a value label inside a column flex panel built in
 * memory. The designs of the title label, the image and the panel are then pushed to the client as
 * control metadata.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;

public class AttPeriodBatchAddTips extends AbstractFormPlugin {

    private static final String HTML_BR_STR = "<br/>";
    private static final String PERIOD_BEGIN_DATE = "periodbegindate";
    private static final String NUMSTR = "numStr";
    private static final String FAIL_INFO = "failmsg";
    private static final String IMAGE_KEY = "imageap";
    private static final String SUCCESSFLEX_KEY = "successflex";
    private static final String FAILFLEX_KEY = "failflex";
    private static final String FAILTITLE_KEY = "failtitle";
    private static final String SUCCESS_IMAGE_PATH = "/images/pc/emotion/hr_chenggong_168_96.png";
    private static final String FAIL_IMAGE_PATH = "/images/pc/emotion/hr_shibai_168_96.png";
    private static final String TITLE_LABEL = "title";
    private static final String FAIL_TITLE_COLOR = "#FB2323";
    private static final String SUCCESS_TITLE_COLOR = "#1BA854";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        //主页面传递过来的数据
        FormShowParameter parameter = getView().getFormShowParameter();
        Map<String, Object> map = parameter.getCustomParams();
        // The "data" map must hold "msgMap" and "title", plus "failurReason" on failure or
        // "periodBeginDate" and "numStr" on success.
        Map<String, Object> dataMap = (Map)map.get("data");
        // "successTag" must be present: the cast unboxes it, so a null value throws
        // NullPointerException.
        boolean tag = (boolean) parameter.getCustomParams().get("successTag");
        JSONObject msgMap = (JSONObject) dataMap.get("msgMap");
        String title = (String)dataMap.get("title");
        //添加控件
        FlexPanelAp flexPanelAp = createFlex();
        ImageAp imageAp = new ImageAp();
        imageAp.setKey(IMAGE_KEY);
        // Both the fore colour and the back colour of this label get the same constant,
        // FAIL_TITLE_COLOR or SUCCESS_TITLE_COLOR, depending on the branch.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey("labelap");
        Label label = (Label) this.getView().getControl(TITLE_LABEL);
        label.setText(title);
        // Exactly one of the two flex panels stays visible, which keeps the failure fields and the
        // success fields from showing together.
        if(!tag){
            labelAp.setForeColor(FAIL_TITLE_COLOR);
            labelAp.setBackColor(FAIL_TITLE_COLOR);
            getModel().setValue(FAIL_INFO, dataMap.get("failurReason"));
            getModel().setValue(FAILTITLE_KEY,
                    ResManager.loadKDString("该批次生成失败", "AttPeriodBatchAddTips_0", "wtc-wtp-formplugin", new Object[0]));
            imageAp.setImageKey(FAIL_IMAGE_PATH);
            //失败信息
            JSONArray failList = (JSONArray) msgMap.get("failList");
            for (int i = 0; i < failList.size(); i++) {
                // The loop index makes the keys unique, so entries 0 and 1 become key0/value0 and
                // key1/value1.
                createLable(failList.getString(i), flexPanelAp, i);
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{SUCCESSFLEX_KEY});
        } else{
            labelAp.setForeColor(SUCCESS_TITLE_COLOR);
            labelAp.setBackColor(SUCCESS_TITLE_COLOR);
            this.getView().setVisible(Boolean.FALSE, new String[]{FAILFLEX_KEY});
            //成功信息
            JSONArray successList = (JSONArray) msgMap.get("successList");
            imageAp.setImageKey(SUCCESS_IMAGE_PATH);
            getModel().setValue(PERIOD_BEGIN_DATE, dataMap.get("periodBeginDate"));
            getModel().setValue(NUMSTR, dataMap.get("numStr"));
            // With no success list no labels are added, but the metadata updates below still run.
            if(successList != null){
                for (int i = 0; i < successList.size(); i++) {
                    createLable(successList.getString(i), flexPanelAp, i);
                }
            }
        }
        // Replaces the client-side metadata of the controls keyed "labelap", "imageap" and
        // "flexpanelap2" with the designs built above; without these calls the in-memory changes
        // never reach the page.
        getView().updateControlMetadata(labelAp.getKey(), labelAp.createControl());
        getView().updateControlMetadata(imageAp.getKey(), imageAp.createControl());
        getView().updateControlMetadata(flexPanelAp.getKey(), flexPanelAp.createControl());
    }

    /**
     * Splits one message on "<br/>": the text before it becomes a grey key label and the text
     * after it a darker value label with an 8px bottom margin. For "A<br/>B", key i shows "A" and
     * value i shows "B". The string must contain the separator, or split[1] throws
     * ArrayIndexOutOfBoundsException, and any text after a second separator is dropped.
     */
    private void createLable(String str, FlexPanelAp flexPanelAp, int i ){
        String[] split = str.split(HTML_BR_STR);
        LabelAp keyEdit = new LabelAp();
        keyEdit.setKey("key" + i);
        keyEdit.setName(new LocaleString(split[0]));
        keyEdit.setFontSize(14);
        keyEdit.setForeColor("#999999");
        flexPanelAp.getItems().add(keyEdit);

        LabelAp vauleEdit = new LabelAp();
        vauleEdit.setName(new LocaleString(split[1]));
        vauleEdit.setKey("value" + i);
        vauleEdit.setFontSize(14);
        vauleEdit.setForeColor("#333333");
        Style style = withMargin("0px","0px","8px","0px");
        vauleEdit.setStyle(style);
        flexPanelAp.getItems().add(vauleEdit);
    }

    /**
     * A column panel that does not wrap, with items packed from the top; its key and id are the
     * same value, so the metadata update in afterCreateNewData targets it by that key.
     */
    private FlexPanelAp createFlex() {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        //设定控件基础属性
        flexPanelAp.setKey("flexpanelap2");
        flexPanelAp.setId("flexpanelap2");
        flexPanelAp.setDirection("column");
        flexPanelAp.setAlignItems("sretch");
        flexPanelAp.setJustifyContent("flex-start");
        flexPanelAp.setWrap(false);
        return flexPanelAp;
    }

    /**
     * Builds a Style that sets only margins, with the arguments in CSS order: top, right, bottom,
     * left.
     */
    private Style withMargin(String top, String right, String bottom, String left) {
        Style style = new Style();
        Margin margin = new Margin();

        margin.setTop(top);
        margin.setRight(right);
        margin.setBottom(bottom);
        margin.setLeft(left);

        style.setMargin(margin);

        return style;
    }

}
