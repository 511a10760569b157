/*
 * Tests the qualification info dialog through the host. setUp seeds the quota data and builds a
 * show parameter whose "createorg" custom parameter holds the create org id, a start date and an
 * entry JSON with the condition and limit fields. The first test opens the dialog under an opener
 * form whose Opener plugin records the close callback's return data, then checks the loaded
 * fields, the filtered F7 and the texts returned on "ok". The second test checks that switching
 * the type or limit method clears one field and makes the other one mandatory.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_DAY;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTQualificationInfoPluginTest {

    /**
     * Rebuilt before every test, so a close callback set in one test does not reach the next.
     */
    private FormShowParameter param;

    @Before
    public void setUp() {
        // Seeding comes first, so the lookups made while the dialog opens find the quota records;
        // it also resets the store for each test.
        QuotaTestData.seed();
        param = new FormShowParameter();
        param.setFormId("wtp_qtqualificationinfo");
        Map<String, Object> createOrg = new HashMap<>();
        createOrg.put("createorg", 1L);
        createOrg.put("bsed", date("2024-01-01"));
        // The entry nests the condition item as {"id":303} and carries relation ">=", value 365
        // and limit 5; the value 365 and the limit 5 are what appear in the rulecondition and
        // resultm texts asserted in the first test.
        createOrg.put("entry", JSONObject.parseObject("{\"qualitytype\":\"A\",\"condattitem\":{\"id\":303},"
                + "\"condrel\":\">=\",\"condvalue\":365,\"limitmethodm\":\"A\",\"limitquatitym\":5}"));
        // The whole map goes under the key "createorg", which is also the name of one of its inner
        // keys.
        param.setCustomParam("createorg", createOrg);
    }

    /** Plays the opener: keeps what the dialog returns. */
    public static class Opener extends AbstractFormPlugin {
        /**
         * Static because the host creates the plugin instance itself; the test reads it after "ok"
         * and the value stays set for later tests.
         */
        static Map<String, Object> returned;

        @Override
        @SuppressWarnings("unchecked")
        public void closedCallBack(ClosedCallBackEvent evt) {
            returned = (Map<String, Object>) evt.getReturnData();
        }
    }

    @Test
    public void editsOneQualificationAndReturnsItWithItsTexts() {
        FormShowParameter opener = new FormShowParameter();
        opener.setFormId("opener");
        // Passing the Opener class name makes the host create that plugin, so plugin 0 of the
        // parent is the Opener that receives the "info" callback.
        FormView parent = Host.open(opener, null, Collections.singletonList(Opener.class.getName()));
        param.setCloseCallBack(new CloseCallBack(parent.getPlugins().get(0), "info"));
        FormView info = Host.open(param, parent, null);
        // On open, the condition item must be NJ_DAY from the shared test data and the create org
        // id must be 1.
        assertEquals(NJ_DAY, info.getModel().getDataEntity().getLong("condattitem.id"));
        assertEquals(1L, info.getModel().getDataEntity().getLong("createorg.id"));
        // The condition item F7 on row 0 must not offer record 302.
        assertTrue(info.openF7("condattitem", 0).stream().noneMatch(r -> r.getLong("id") == 302L));

        // "ok" closes the dialog and fires the opener's callback; the returned map holds the
        // condition item id and the generated condition and limit texts.
        info.invokeOperation("ok");
        assertTrue(info.isClosed());
        assertEquals(NJ_DAY, Opener.returned.get("condattitem"));
        assertEquals("【司龄天数】大于等于“365”天", Opener.returned.get("rulecondition"));
        assertEquals("额度上限为5", Opener.returned.get("resultm"));
    }

    @Test
    public void switchingTypeOrMethodClearsAndRequiresTheOtherField() {
        // Opened without a parent, so no callback is involved and only the dialog's own rules are
        // checked.
        FormView info = Host.open(param, null, null);
        // Type "B" must clear the condition item and make varcondition mandatory; limit method "B"
        // likewise clears the quantity and makes the percentage mandatory.
        info.getModel().setValue("qualitytype", "B");
        assertNull(info.getModel().getValue("condattitem"));
        assertEquals(Boolean.TRUE, info.getMustInput("varcondition"));
        info.getModel().setValue("limitmethodm", "B");
        assertNull(info.getModel().getValue("limitquatitym"));
        assertEquals(Boolean.TRUE, info.getMustInput("limitprecentgm"));
        // Setting a value and then clearing it leaves the mandatory percentage empty, so "ok" must
        // fail with the empty-value message and the dialog must stay open.
        info.getModel().setValue("limitprecentgm", new BigDecimal("50"));
        info.getModel().setValue("limitprecentgm", null);
        assertFalse(info.invokeOperation("ok").isSuccess());
        assertTrue(info.getNotifications().toString().contains("值不能为空"));
        assertFalse(info.isClosed());
    }
}
