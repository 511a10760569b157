/*
 * Checks that state rows from the attendance file seed show the name of their file's current
 * version.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttStateInfoListProviderTest {

    @Test
    public void eachRowShowsTheCurrentNameOfItsFile() {
        AttFileTestData.seed();
        List<DynamicObject> rows = AttFileTestData.list("wtp_attstateinfo", "{}").getRows();
        assertEquals("张三", rows.get(0).getString("fileboid.name"));
        assertEquals("王五", rows.get(2).getString("fileboid.name"));
    }
}
