/*
 * Tests the attendance person detail form, which loads a person's sections from the file id and
 * the optional empposorgrel passed as custom variables. It then opens one fertility card child
 * form for each fertility record. The cards helper reads each shown form's index and fertility
 * JSON, so the tests can check how many cards open and in what order.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttendPersonDetailEditTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    private static List<String> cards(FormView view) {
        // Each shown form becomes "index:fertilitydata", in the order the forms were shown.
        return view.getShownForms().stream().map(FormShowParameter::getCustomParams)
                .map(p -> p.get("index") + ":" + p.get("fertilitydata")).collect(Collectors.toList());
    }

    @Test
    public void fillsThePersonsSectionsFromTheFileAndItsCurrentHrData() {
        // File 1001 with relation 602 is expected to load person 501, job 601, scope 701 and the
        // HR records 801, 804 and 806, along with a first effect date.
        FormView view = AttFileTestData.open("wtp_attendpersondetail", OperationStatus.ADDNEW, null,
                "{\"customvariables\": {\"attfileid\": 1001, \"empposorgrel\": 602}}");
        assertEquals(501L, view.getModel().getDataEntity().getLong("attendperson.id"));
        assertEquals(601L, view.getModel().getDataEntity().getLong("depempjob.id"));
        assertEquals(701L, view.getModel().getDataEntity().getLong("managescope.id"));
        assertEquals(801L, view.getModel().getDataEntity().getLong("pertsprophr.id"));
        assertEquals(804L, view.getModel().getDataEntity().getLong("trialperiodhr.id"));
        assertEquals(806L, view.getModel().getDataEntity().getLong("managescopehr.id"));
        assertTrue(view.getModel().getDataEntity().getDate("qtfirsteffectdate") != null);

        List<String> cards = cards(view);
        // Three cards are numbered 1 to 3, holding records 902, 901 and 903 in that order, not in
        // id order.
        assertEquals(3, cards.size());
        assertTrue(cards.get(0).startsWith("1:") && cards.get(0).contains("\"id\":902"));
        assertTrue(cards.get(1).startsWith("2:") && cards.get(1).contains("\"id\":901"));
        assertTrue(cards.get(2).startsWith("3:") && cards.get(2).contains("\"id\":903"));
        // The third card is expected to open in the container cardcontentflex2.
        assertEquals("cardcontentflex2", view.getShownForms().get(2).getOpenStyle().getTargetKey());
    }

    @Test
    public void aPersonWithoutFertilityRecordsGetsOneBlankCardAndNoParameterLoadsNothing() {
        // File 1002 has no fertility records. It loads person 502 without HR data and still shows
        // one card, index 1, with an empty JSON object.
        FormView view = AttFileTestData.open("wtp_attendpersondetail", OperationStatus.ADDNEW, null,
                "{\"customvariables\": {\"attfileid\": 1002}}");
        assertEquals(502L, view.getModel().getDataEntity().getLong("attendperson.id"));
        assertNull(view.getModel().getValue("pertsprophr"));
        assertEquals("[1:{}]", cards(view).toString());

        // With no file id in the parameters, no person is loaded and no card is opened.
        FormView none = AttFileTestData.open("wtp_attendpersondetail", OperationStatus.ADDNEW, null, "{}");
        assertNull(none.getModel().getValue("attendperson"));
        assertTrue(none.getShownForms().isEmpty());
    }
}
