/*
 * Tests the attendance state list: the file filter it builds from the orgs that exist, the extra
 * person-number column added to the import template header, and how closing an import list also
 * closes the form that opened it.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.ImportRun;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttStateInfoListTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @Test
    public void listsTheStatesOfTheFilesTheUserMaySee() {
        // With org 2 deleted, only the files of the remaining orgs (1001 and 1002) are in the
        // filter, giving two rows.
        MemoryStore.delete("bos_org", Collections.singletonList(new kd.bos.orm.query.QFilter("id", "=", 2L)));
        ListView list = AttFileTestData.list("wtp_attstateinfo", "{}");
        assertEquals("[fileboid in (1001,1002)]", list.getFilters().toString());
        assertEquals(2, list.getRows().size());
    }

    @Test
    public void theImportTemplateGetsThePersonNumberAndClosingTheImportListClosesItsParent() {
        // The header has two fields and a following section that starts at column 2.
        ExportHeaderWriterFormat first = new ExportHeaderWriterFormat("wtp_attstateinfo_dg",
                Arrays.asList("fileboid", "allowreaccounttime"), 0);
        first.getNext().add(new ExportHeaderWriterFormat("entry", Collections.singletonList("x"), 2));
        new AttStateInfoList().beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(
                Collections.singletonList(first)));
        // person.number is inserted right after fileboid with the display name for employee
        // number. The next section's start column moves from 2 to 3 to make room.
        assertEquals("[fileboid, person.number, allowreaccounttime]", first.getFields().toString());
        assertEquals("工号", first.getProperties().get("person.number").get("DisplayName"));
        assertEquals(3, first.getNext().get(0).getStartColNumber());

        FormShowParameter parentParam = new FormShowParameter();
        parentParam.setFormId("wtp_attfilemodifybase");
        FormView parent = Host.open(parentParam, null, null);
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId("wtp_attstateinfo_dg");
        ListView list = (ListView) Host.open(param, parent, null);
        // Imports one row that refers to the file by its number, and expects one result.
        assertEquals(1, ImportRun.run(list, "wtp_attstateinfo_dg", "save", JSON.parseArray(
                "[{\"fileboid\": {\"number\": \"ATT-003\"}, \"allowreaccounttime\": \"2024-05-01\"}]")).size());
        // Closing the import list from its toolbar also closes the modify form that opened it.
        list.itemClick("toolbarap", "close", "close");
        assertTrue(parent.isClosed());
        assertTrue(list.isClosed());
    }
}
