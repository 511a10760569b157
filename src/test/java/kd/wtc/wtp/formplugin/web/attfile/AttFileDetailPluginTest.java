/*
 * Tests the attendance file detail form. Each test opens the detail form with a file type and a
 * relation id, both nested in customvariables. It then checks the sub-forms the detail shows, the
 * notices raised from the relation's state, the visibility of the roster and period buttons, and
 * the parameters those buttons pass to the forms they open. Each test reseeds the store first.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.REL;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/**
 * Fixtures F1 and REL come from the shared support class. REL is a relation that is valid but not
 * primary.
 */
public class AttFileDetailPluginTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    /**
     * Passes the file type at the top level. The relation and F1 are nested in customvariables,
     * with F1 serving as both attfileid and boid.
     */
    private static FormView detail(Object filetype, Object rel) {
        return open("wtp_attfiledetail", params("filetype", filetype,
                "customvariables", params("empposorgrel", rel, "attfileid", F1, "boid", F1)));
    }

    @Test
    public void opensHeaderAndScheduleAndTheFilesRosterAndPeriods() {
        FormView view = detail("1", REL);
        // The header opens first, into the personheader target. The base tab receives the file id
        // as a string under currentObjectPKId.
        assertEquals("wtp_attfileheader", view.getShownForms().get(0).getFormId());
        assertEquals("personheader", view.getShownForms().get(0).getOpenStyle().getTargetKey());
        assertEquals(String.valueOf(F1), shown(view, "wtp_attfilebasetab").getFormShowParameter()
                .getCustomParam("currentObjectPKId"));
        // Only the non-primary notice is raised. The roster button's visibility is never set, so
        // it reads null.
        assertEquals(Arrays.asList("当前档案的任职已由主任职变为非主任职，请关注任职信息。"), view.getNotifications());
        assertNull(view.getVisible("viewroster"));

        view.invokeOperation("viewroster");
        FormShowParameter roster = shown(view, "wts_rosterview").getFormShowParameter();
        // The roster form gets the org as a long in the wts app. The period list gets the same org
        // as the string "11", plus a filter on the file id.
        assertEquals(11L, (long) roster.getCustomParam("org"));
        assertEquals("wts", roster.getAppId());
        view.invokeOperation("viewperperiod");
        ListShowParameter periods = (ListShowParameter) shown(view, "wtp_perattperiod").getFormShowParameter();
        assertEquals("11", periods.getCustomParam("perAttPeriodListDefaultOrg"));
        assertEquals("[attfileid in (" + F1 + ")]", periods.getListFilterParameter().getQFilters().toString());
    }

    @Test
    public void virtualFileHidesRosterAndPeriodButtons() {
        // A file of type 2 explicitly hides both the roster and period buttons.
        FormView view = detail("2", REL);
        assertEquals(Boolean.FALSE, view.getVisible("viewroster"));
        assertEquals(Boolean.FALSE, view.getVisible("viewperperiod"));
    }

    @Test
    public void integerRelationStopsWithAnErrorAndOpensNothing() {
        // The same relation given as an Integer stops the form with the data-error notice, and no
        // sub-form opens.
        FormView view = detail("1", 101);
        assertEquals(Arrays.asList("任职经历数据异常。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void invalidRelationWarnsBeforeNonPrimary() {
        // A relation that is no longer valid raises only the invalidity notice, not the
        // non-primary one as well.
        FormView view = detail("1", 1000000000102L);
        assertEquals(Arrays.asList("当前档案的任职已失效，请关注任职信息。"), view.getNotifications());
    }

    @Test
    public void refreshReloadsTheFilesRelation() {
        FormView view = detail("1", 1000000000102L);
        // Refresh replaces the relation passed in with the one stored for the file, which is REL.
        view.invokeOperation("refresh");
        Map<?, ?> variables = view.getFormShowParameter().getCustomParam("customvariables");
        assertEquals(REL, variables.get("empposorgrel"));
    }
}
