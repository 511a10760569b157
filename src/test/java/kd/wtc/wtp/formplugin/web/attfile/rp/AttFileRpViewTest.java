/*
 * Opens the report-side views with parameters for a seeded file and person, and checks what each
 * view shows as its last child. These are the version list embedded in a panel, the latest state
 * record and the period report, plus the tip text of the no-permission page.
 */
package kd.wtc.wtp.formplugin.web.attfile.rp;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F3;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport;

public class AttFileRpViewTest {
    /**
     * Primary key of the seeded attendance person, passed as attperson.id.
     */
    private static final long PERSON = 1000000000301L;

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    @Test
    public void versionsViewListsTheFilesVersions() {
        // The version list is embedded into the view's pageimplantpanel and lists the file's three
        // versions.
        FormView view = open("wtp_atfileversionsrpview", params("currentObjectPKId", String.valueOf(F1)));
        ListView versions = (ListView) view.getLastChild();
        assertEquals("pageimplantpanel", versions.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(3, versions.getRows().size());
    }

    @Test
    public void stateInfoViewOpensTheLatestStateOrNothing() {
        // For F1, the latest state record 902 is shown, with the person id passed on as personid.
        // F3 has no state record, so no form is shown.
        FormView view = open("wtp_attstateinforpview", params("customvariables", params("boid", F1, "attperson.id", PERSON)));
        assertEquals(902L, view.getLastChild().getFormShowParameter().getPkId());
        assertEquals(PERSON, (long) view.getLastChild().getFormShowParameter().getCustomParam("personid"));
        FormView none = open("wtp_attstateinforpview", params("customvariables", params("boid", F3, "attperson.id", PERSON)));
        assertTrue(none.getShownForms().isEmpty());
    }

    @Test
    public void noPermissionPageNamesTheReportOnlyWhenGiven() {
        // The given report name is quoted inside the permission-change message. With no name, the
        // label text is never set.
        FormView view = open("wtp_attfilenopermpage", params("tipslabelap", "考勤档案查询"));
        assertEquals("对不起，您的\"考勤档案查询\"查询权限已发生变更，无法进行查看，请重新打开页面。",
                ((Label) view.getControl("tipslabelap")).getText());
        assertNull(((Label) open("wtp_attfilenopermpage", params()).getControl("tipslabelap")).getText());
    }

    @Test
    public void periodViewOpensTheReportQueriedForThePerson() {
        // The report opens with a query filter whose attperson value is the person id.
        FormView view = open("wtp_perattperiodrpview", params("customvariables", params("attperson.id", PERSON)));
        ReportShowParameter report = (ReportShowParameter) view.getLastChild().getFormShowParameter();
        assertEquals("wtp_perattperiodreport", report.getFormId());
        assertEquals(PERSON, report.getQueryParam().getFilter().getValue("attperson"));
    }
}
