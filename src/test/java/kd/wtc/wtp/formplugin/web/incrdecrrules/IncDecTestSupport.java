package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * Opens the increase/decrease forms on the seed of their examples.
 */
final class IncDecTestSupport {

    private IncDecTestSupport() {
    }

    static Date date(String text) {
        return (Date) MemoryStore.parseDate(text);
    }

    /** A new configuration of org 1 effective from 2024-01-01. */
    static FormView newConf() {
        HostTestSupport.seedFile("seed-incdec.json");
        FormView conf = HostTestSupport.openForm("wtp_incdecconf", OperationStatus.ADDNEW, null);
        conf.getModel().setValue("createorg", 1L);
        conf.getModel().setValue("bsed", date("2024-01-01"));
        return conf;
    }

    /** Presses sure on a condition page: the logic control answers with the expression and runs it again. */
    static void sure(FormView cond, String logic, int type) {
        cond.invokeOperation("sure");
        cond.customEvent("conditionlogic", "getData",
                "{\"data\":\"" + logic + "\",\"conditionType\":" + type + ",\"opType\":\"sure\"}");
    }

    /** Fills condition row 0 of a condition page. */
    static void condition(FormView cond, Object[] items, String rel, double value) {
        cond.getModel().setValue("condattitem", items, 0);
        cond.getModel().setValue("condrel", rel, 0);
        cond.getModel().setValue("condvalue", value, 0);
    }

    /** Fills a result page. */
    static void result(FormView page, long item, String rel, double value) {
        page.getModel().setValue("resultitem", item);
        page.getModel().setValue("resultrel", rel);
        page.getModel().setValue("resultvalue", value);
    }
}
