/*
 * Keeps a rich-text answer in sync with the answer_tag field. afterBindData loads the stored text
 * into the editor. Before save, submit or submitandaudit, the editor's HTML is checked and written
 * back. The operation is cancelled with a tip when the answer holds only empty paragraphs, line
 * breaks or non-breaking spaces.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 常见问题维护界面
 */
public class AttCommProblemEdit extends HRDataBaseEdit {

    private final static String RICHTEXT_EDITOR = "richtexteditorap";
    private final static String ANSER_TAG = "answer_tag";


    @Override
    public void afterBindData(EventObject eventObject) {
        String largeText = (String) this.getModel().getValue(ANSER_TAG);
        RichTextEditor richTextEditor = this.getControl(RICHTEXT_EDITOR);
        richTextEditor.setText(largeText);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only these three keys copy the editor text back, so every other operation leaves the
        // model value as last bound.
        if (StringUtils.equalsAny(operateKey, "save", "submit", "submitandaudit")) {
            RichTextEditor richTextEditor = this.getControl(RICHTEXT_EDITOR);
            String editorText = richTextEditor.getText();
            if (isHtmlEmpty(editorText)) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写答案内容。", "AttCommProblemEdit_0", "wtc-wtp-formplugin",new Object[0]));
                args.setCancel(true);
                return;
            }
            this.getModel().setValue(ANSER_TAG, editorText);
        }
    }

    private boolean isHtmlEmpty(String editorText){
        String newString = editorText.replaceAll("<p>", "");
        newString = newString.replaceAll("</p>", "");
        newString = newString.replaceAll("\n", "");
        newString = newString.replaceAll("\\u00A0", "");
        return StringUtils.isBlank(newString);
    }
}
