/*
 * Fills a mobile view of a common attendance question with its question text, HTML answer and
 * last-modified time, and refuses to open it when the record is gone. beforeBindData takes these
 * values from the show parameters when the caller passed an answer, and otherwise from the bound
 * data model. preOpenForm runs before binding and, for any form id other than
 * wtp_attcommproblem_mob, checks that the wtp_attcommproblem record behind the bill's primary key
 * still exists.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 移动端考勤常见问题内容查看界面
 */
public class MobileCommProblemFormPlugin extends AbstractMobFormPlugin {
    /**
     * Control keys of the answer HTML box, the question label and the time label; the two public
     * tags are shared by the custom parameters and the model fields.
     */
    private static final String HTML_AP = "answerap";
    private static final String PROBLEM_AP = "labelquestion";
    private static final String MODIFYTIME_AP = "labeltime";
    public static final String ANSWER_TG = "answer_tag";
    public static final String PROBLEM_TG = "question";

    @Override
    public void beforeBindData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String answerValue;
        String questionValue;
        Label label = (Label) this.getControl(MODIFYTIME_AP);
        // Custom parameters are used only when an answer is present; a question passed without an
        // answer is ignored, and all three values then come from the model.
        if (customParams != null && customParams.get(ANSWER_TG) != null) {
            answerValue = (String) customParams.getOrDefault(ANSWER_TG, "");
            questionValue = (String) customParams.getOrDefault(PROBLEM_TG, "");
            String modifyTime =(String) customParams.getOrDefault("modifytime", "");
            // The passed time is text in yyyy-MM-dd HH:mm:ss form, so it is parsed to a Date
            // before being shown in the system time zone and user format, as the model branch does
            // with its stored Date.
            label.setText(WTCInteDateUtil.formatBySysTzAndUserFmt(WTCDateUtils.str2Date(modifyTime, "yyyy-MM-dd HH:mm:ss")));
        } else {
            answerValue = (String) this.getModel().getValue(ANSWER_TG);
            questionValue = (String) this.getModel().getValue(PROBLEM_TG);
            Date modifyTime = (Date) this.getModel().getValue("modifytime");
            label.setText(WTCInteDateUtil.formatBySysTzAndUserFmt(modifyTime));
        }
        Html answer = (Html) this.getControl(HTML_AP);
        answer.setConent(answerValue);
        Label question = (Label) this.getControl(PROBLEM_AP);
        question.setText(questionValue);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        FormShowParameter formShowParameter = preOpenFormEventArgs.getFormShowParameter();
        // This form id opens without the existence check; every other id is treated as a mobile
        // bill whose primary key is a Long.
        if (StringUtils.equals("wtp_attcommproblem_mob", formShowParameter.getFormId())) {
            return;
        }
        Long pkId = (Long) ((MobileBillShowParameter) formShowParameter).getPkId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attcommproblem");
        boolean exists = serviceHelper.isExists(pkId);
        if (!exists) {
            this.getView().showMessage(ResManager.loadKDString("数据已不存在，请刷新。", "MobileCommProblemFormPlugin_0", "wtc-wtp-formplugin", new Object[0]));
            // Cancelling keeps the form from opening after the user is told to refresh.
            preOpenFormEventArgs.setCancel(true);
        }
    }
}
