/*
 * Exercises the condition-logic custom control on the condition page. New condition rows get "T"
 * labels by position and are relabelled after a delete, and the control is told about each change.
 * A "getData" event from the control writes the expression and its type back into the model.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.mvc.form.FormView;

/**
 * The condition page's logic control: row labels and the expression it returns.
 */
public class IncDecConfCondCusPluginTest {

    @Test
    public void rowsAreLabelledAndRelabelledAndTheControlHearsOfIt() {
        FormView conf = IncDecTestSupport.newConf();
        conf.invokeOperation("add");
        FormView cond = conf.getLastChild();
        // Three new rows receive labels T01 to T03 by position.
        for (int i = 0; i < 3; i++) {
            cond.invokeOperation("newentry");
        }
        assertEquals("T03", cond.getModel().getValue("limitno", 2));
        // Deleting row 1 relabels the old T03 as T02.
        cond.getModel().deleteEntryRow("condsubentryentity", 1);
        assertEquals("T02", cond.getModel().getValue("limitno", 1));
        CustomControl control = cond.getControl("conditionlogic");
        // The newest message sent to the control has event "conditionChange", with args printing
        // as "[T02]".
        Map<?, ?> sent = (Map<?, ?>) control.getSent().get(control.getSent().size() - 1);
        assertEquals("conditionChange", sent.get("event"));
        assertEquals("[T02]", sent.get("args").toString());

        // The JSON "data" goes into logicstr and "conditionType" 1 into logictype. The IS_SYN
        // cache key is unset afterwards.
        cond.customEvent("conditionlogic", "getData", "{\"data\":\"T01 or T02\",\"conditionType\":1}");
        assertEquals("T01 or T02", cond.getModel().getValue("logicstr"));
        assertEquals(1L, ((Number) cond.getModel().getValue("logictype")).longValue());
        assertNull(cond.getPageCache().get("IS_SYN"));
    }
}
