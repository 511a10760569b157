/*
 * Fills a simpler discard confirmation form that has no grid. On new data it reads
 * coordinationType and other custom parameters and writes text into labels labelap2, labelap3 and
 * labelap1. Its OK button returns "success" to the parent and closes the form. Type 1210 builds
 * one tip through AttFileHelper in mode "S"; type 1110 shows a rollback message; any other type
 * shows the normal discard message. In the last two cases the warntext list is split so that
 * notice entries join the first label and all others go to the second.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 作废校验页面
 */
public class AttFileBaseDiscardConfirmSPlugin extends AbstractFormPlugin {
    private static final Log log = LogFactory.getLog(AttFileBaseDiscardConfirmSPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // This registration is what sends OK presses to beforeClick.
        Button btnOk = (Button) this.getControl("btnok");
        btnOk.addClickListener(this);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        // 获取按钮标识
        String key = source.getKey();
        // The parent list's closedCallBack re-runs discard only when it receives exactly
        // "success".
        if ("btnok".equals(key)) {
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        // 设置页面初始化数据
        setTabDetail();
    }

    /**
     * 设置页面初始化数据
     */
    private void setTabDetail() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        long coordinationType = Long.parseLong((String)formShowParameter.getCustomParam("coordinationType"));
        // coordinationType must be a numeric String, otherwise Long.parseLong throws.
        if (1210L == coordinationType) {
            String personName = (String)formShowParameter.getCustomParam("person.name");
            Object customParam = formShowParameter.getCustomParam("discard_bo");
            // 作废的考勤档案BOID
            Set<Long> discardFileSet = new HashSet<>();
            if (customParam != null) {
                // The JSONArray is converted into a set, so duplicate BO ids collapse and a
                // missing parameter gives an empty set.
                discardFileSet.addAll(((JSONArray) customParam).toJavaList(Long.class));
            }
            String tips = AttFileHelper.getDiscardPageTopTipsByCoordination((Long)formShowParameter.getCustomParam("person.id"), personName, "S", discardFileSet);
            // Only labelap2 is set in this branch; labelap3 and labelap1 keep whatever text the
            // form defines.
            Label firstLabel = this.getView().getControl("labelap2");
            firstLabel.setText(tips);
        } else if (1110L == coordinationType) {
            // 回滚提示
            String rollbackBaseMsg = AttFileKDString.rollbackBaseMsg();
            @SuppressWarnings("unchecked")
            List<String> warnMsgList = (List<String>) formShowParameter.getCustomParam("warntext");
            StringBuilder firstStr = new StringBuilder(rollbackBaseMsg);
            StringBuilder secondStr = new StringBuilder();
            if (CollectionUtils.isNotEmpty(warnMsgList)){
                // 找到请知晓，将其放到第一个label中去
                for (int i=0; i< warnMsgList.size(); i++) {
                    String msg = warnMsgList.get(i);
                    // Here an entry counts as the notice only on an exact match. Example: ["x",
                    // notice, "y"] gives a first label of rollbackBaseMsg followed by notice, and
                    // a second label of "xy", with order kept within each label.
                    if (msg.equals(AttFileKDString.pleaseNotice())){
                        firstStr.append(msg);
                    }else {
                        secondStr.append(msg);
                    }
                }
            }
            Label firstLabel = this.getView().getControl("labelap2");
            firstLabel.setText(firstStr.toString());
            Label secondLabel = this.getView().getControl("labelap3");
            secondLabel.setText(secondStr.toString());
            Label thirdLabel = this.getView().getControl("labelap1");
            // The third label always shows the discard confirmation question in this branch.
            thirdLabel.setText(AttFileKDString.discardConfirm());
        } else {
            // 获取作废业务数据校验依赖的参数
            String personName = (String)formShowParameter.getCustomParam("person.name");
            String number = (String)formShowParameter.getCustomParam("number");
            String text = AttFileKDString.discardNormalAttBase(personName, number);
            // 获取作废前提醒信息
            @SuppressWarnings("unchecked")
            List<String> warnMsgs = (List<String>)formShowParameter.getCustomParam("warntext");
            StringBuilder firstStr = new StringBuilder(text);
            StringBuilder secondStr = new StringBuilder();
            if (CollectionUtils.isNotEmpty(warnMsgs)) {
                //请知晓，将其放到第一个label中去
                for (String msg : warnMsgs) {
                    // Unlike the rollback branch, this uses a substring match, so any entry
                    // containing the needNotice text is moved to the first label.
                    if (msg.contains(AttFileKDString.needNotice())) {
                        firstStr.append(msg);
                    } else {
                        secondStr.append(msg);
                    }
                }
            }
            Label labelap2 = this.getView().getControl("labelap2");
            labelap2.setText(firstStr.toString());
            Label labelap3 = this.getView().getControl("labelap3");
            labelap3.setText(secondStr.toString());
            Label labelap1 = this.getView().getControl("labelap1");
            labelap1.setText(AttFileKDString.discardConfirm());
        }
    }

}
