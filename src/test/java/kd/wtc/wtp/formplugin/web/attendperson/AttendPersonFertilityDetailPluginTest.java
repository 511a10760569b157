/*
 * Checks a single fertility card form, which reads its record from the JSON string parameter
 * fertilitydata and its number from index. The tests load no seed, because the card uses only
 * these parameters.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttendPersonFertilityDetailPluginTest {

    @Test
    public void fillsOneCardFromItsRecordAndNumbersIt() {
        Host.reset();
        // fertilitydata is a JSON string inside the parameter JSON, hence the double escaping. The
        // birthday is epoch milliseconds, and the test expects it to equal
        // parseDate("2023-08-01").
        FormView card = AttFileTestData.open("wtp_attendpersonfertility", OperationStatus.ADDNEW, null,
                "{\"fertilitydata\": \"{\\\"procreatmode\\\":\\\"2\\\",\\\"childrennumber\\\":2,"
                        + "\\\"birthday\\\":1690848000000}\", \"index\": 2}");
        assertEquals("2", card.getModel().getValue("fertilitymode"));
        assertEquals(2, card.getModel().getValue("childrennumber"));
        assertEquals(kd.bos.host.MemoryStore.parseDate("2023-08-01"), card.getModel().getValue("birthday"));
        // The label is the fixed caption with the index appended, so index 2 gives 生育信息2.
        assertEquals("生育信息2", ((Label) card.getControl("labelap")).getText());
    }

    @Test
    public void aRecordWithoutBirthdayLeavesItEmpty() {
        Host.reset();
        FormView card = AttFileTestData.open("wtp_attendpersonfertility", OperationStatus.ADDNEW, null,
                "{\"fertilitydata\": \"{}\", \"index\": 1}");
        // A record with no birthday leaves the field null, and the label is still numbered from
        // the index.
        assertNull(card.getModel().getValue("birthday"));
        assertEquals("生育信息1", ((Label) card.getControl("labelap")).getText());
    }
}
