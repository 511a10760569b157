/*
 * Tests the other-info section of the person detail form. That section has its own toolbar, whose
 * edit, save, cancel and history buttons lock and unlock the quota first effect date. Before every
 * test, setUp opens file 1001, whose stored date is 2024-01-01. The item helper clicks a button on
 * that toolbar.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttendPersonOtherInfoEditTest {

    private FormView view;

    @Before
    public void setUp() {
        AttFileTestData.seed();
        view = AttFileTestData.open("wtp_attendpersondetail", OperationStatus.ADDNEW, null,
                "{\"customvariables\": {\"attfileid\": 1001}}");
    }

    private void item(String key) {
        view.itemClick("tbmain_otherinfo", key, null);
    }

    @Test
    public void editsAndSavesTheFirstEffectDateWithItsHistory() {
        // The date is locked until edit is clicked. A save writes it to record 951 of
        // wtp_attperotherinfo and locks it again.
        assertEquals(Boolean.FALSE, view.getEnable("qtfirsteffectdate"));
        item("bar_otherinfo_edit");
        assertEquals(Boolean.TRUE, view.getEnable("qtfirsteffectdate"));
        view.getModel().setValue("qtfirsteffectdate", MemoryStore.parseDate("2024-02-01"));
        item("bar_otherinfo_save");
        assertEquals("保存成功。", view.getNotifications().get(0));
        assertEquals(Boolean.FALSE, view.getEnable("qtfirsteffectdate"));
        DynamicObject stored = MemoryStore.load("wtp_attperotherinfo", 951L);
        assertEquals(MemoryStore.parseDate("2024-02-01"), stored.getDate("qtfirsteffectdate"));

        item("bar_otherinfo_viewhis");
        // History opens a list of wtp_attperotherinfohis, the last form shown. After the save, one
        // history row exists for person 501.
        ListShowParameter his = (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("wtp_attperotherinfohis", his.getBillFormId());
        assertEquals(1, MemoryStore.query("wtp_attperotherinfohis",
                Collections.singletonList(new QFilter("person", "=", 501L)), null).size());
    }

    @Test
    public void anEmptyDateIsRefusedAndCancelRestoresTheDateBeforeEditing() {
        item("bar_otherinfo_edit");
        // An empty date is refused and the field stays editable. Cancel then restores the
        // 2024-01-01 from before editing and shows the edit button again.
        view.getModel().setValue("qtfirsteffectdate", null);
        item("bar_otherinfo_save");
        assertEquals("请填写“定额首次生效日期”。", view.getNotifications().get(0));
        assertEquals(Boolean.TRUE, view.getEnable("qtfirsteffectdate"));
        item("bar_otherinfo_cancle");
        assertEquals(MemoryStore.parseDate("2024-01-01"), view.getModel().getValue("qtfirsteffectdate"));
        assertEquals(Boolean.TRUE, view.getVisible("bar_otherinfo_edit"));
    }

    @Test
    public void aDiscardedFileCannotBeEdited() {
        // For file 1002 the edit button is expected to be hidden.
        FormView discarded = AttFileTestData.open("wtp_attendpersondetail", OperationStatus.ADDNEW, null,
                "{\"customvariables\": {\"attfileid\": 1002}}");
        assertEquals(Boolean.FALSE, discarded.getVisible("bar_otherinfo_edit"));
    }
}
