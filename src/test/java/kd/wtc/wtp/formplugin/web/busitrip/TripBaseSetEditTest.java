/*
 * Exercises the trip base setting form. It checks that the span choices depend on the unit, the
 * rule that the maximum duration must be at least the minimum, where a zero term is allowed, and
 * which fields each application flag makes required. Each test opens a new form on freshly seeded
 * data and works through its model.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripBaseSetEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-busitrip.json");
        view = HostTestSupport.openForm("wtp_tripbaseset", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    @Test
    public void savesWithZeroMaximumAsNoLimit() {
        // Day-unit span choices are shown first. Setting unit "B" clears the chosen span and
        // replaces the choices with hour spans.
        assertEquals("[1=1天, 2=2天, 3=3天]", view.<ComboEdit>getControl("applyspan").getComboItems().toString());
        model.setValue("applyspan", "1");
        model.setValue("unit", "B");
        assertNull(model.getValue("applyspan"));
        assertEquals("[1=1小时, 4=4小时, 8=8小时]", view.<ComboEdit>getControl("applyspan").getComboItems().toString());
        // A minimum of 5 and a maximum of 3 fail the save. Clearing the maximum lets it save, and
        // the store then holds 0 for both travelmaxnumber and afternumber.
        model.setValue("travelminnumber", new BigDecimal("5"));
        model.setValue("travelmaxnumber", new BigDecimal("3"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[“最大出差时长”必须大于等于“最小出差时长”。]", view.getNotifications().toString());
        model.setValue("travelmaxnumber", null);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object pk = model.getDataEntity().getPkValue();
        assertEquals(0, MemoryStore.load("wtp_tripbaseset", pk).getBigDecimal("travelmaxnumber").intValue());
        assertEquals(0, MemoryStore.load("wtp_tripbaseset", pk).getBigDecimal("afternumber").intValue());
    }

    @Test
    public void zeroTermOnlyForAttendancePeriodUnit() {
        // Zero is refused for advancenumber under its default unit and the value is cleared. After
        // afterunit is set to "C", zero is kept for afternumber.
        model.setValue("advancenumber", BigDecimal.ZERO);
        assertNull(model.getValue("advancenumber"));
        assertEquals("[仅在考勤期间条件下，可将最大期限数设置为0。]", view.getNotifications().toString());
        model.setValue("afterunit", "C");
        model.setValue("afternumber", BigDecimal.ZERO);
        assertEquals(BigDecimal.ZERO, model.getValue("afternumber"));
    }

    /** Each application flag makes its number and unit required. */
    @Test
    public void configFlagsRequireTheirPairs() {
        // Nothing is required at first. Clearing isadvanceapple drops only its own requirement,
        // and the late-advance pair stays required.
        assertEquals(Boolean.FALSE, view.getMustInput("advancenumber"));
        model.setValue("isadvanceapple", true);
        model.setValue("islateadvanceapple", true);
        assertEquals(Boolean.TRUE, view.getMustInput("advanceunit"));
        assertEquals(Boolean.TRUE, view.getMustInput("lateadvancenumber"));
        assertEquals(Boolean.FALSE, view.getMustInput("afterunit"));
        model.setValue("isadvanceapple", false);
        assertEquals(Boolean.FALSE, view.getMustInput("advanceunit"));
        assertEquals(Boolean.TRUE, view.getMustInput("lateadvanceunit"));
    }
}
