/*
 * Checks the wtp_accountsteps edit form. Account type, result type and calculation rule filter the
 * calimpclass lookup, and they also decide whether calrule is visible and whether a chosen
 * implementation survives a rule change. The accounttype and resulttype fields also lock each
 * other, and accounttype locks once a step is stored. Picks go through selectF7, and saved results
 * are read from MemoryStore.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AccountStepsEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-accountsteps.json");
        view = HostTestSupport.openForm("wtp_accountsteps", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    /**
     * Ids offered by the row-0 calimpclass lookup, in lookup order.
     */
    private List<Long> implementations() {
        return view.openF7("calimpclass", 0).stream().map(DynamicObject::getPkValue).map(Long.class::cast)
                .collect(Collectors.toList());
    }

    @Test
    public void implementationLookupFollowsTypeResultAndRule() {
        // With nothing set, 1301 to 1303 are offered. Type A with result 0 shows calrule and drops
        // 1302, and rule 1 adds 1210 and 1220. Choosing 1210 and then switching the rule back to 0
        // clears the choice.
        assertEquals(Arrays.asList(1301L, 1302L, 1303L), implementations());
        model.setValue("accounttype", "A");
        model.setValue("resulttype", "0");
        assertEquals(Boolean.TRUE, view.getVisible("calrule"));
        assertEquals(Arrays.asList(1301L, 1303L), implementations());
        model.setValue("calrule", "1");
        assertEquals(Arrays.asList(1210L, 1220L, 1301L, 1303L), implementations());
        view.selectF7(Arrays.asList(1210L));
        model.setValue("calrule", "0");
        assertNull(model.getValue("calimpclass"));

        // The combined type A,C hides calrule and offers all three again. The chosen 1302 is what
        // gets stored on save.
        model.setValue("accounttype", "A,C");
        assertEquals(Boolean.FALSE, view.getVisible("calrule"));
        assertEquals(Arrays.asList(1301L, 1302L, 1303L), implementations());
        view.selectF7(Arrays.asList(1302L));
        model.setValue("number", "S201");
        view.invokeOperation("save");
        assertEquals(1302L, MemoryStore.load("wtp_accountsteps", view.getFormShowParameter().getPkId())
                .getLong("calimpclass.id"));
    }

    @Test
    public void ruleZeroKeepsAnImplementationThatIsNoPresetFormula() {
        // Unlike 1210, implementation 1301 survives the switch from rule 1 to rule 0.
        model.setValue("accounttype", "A");
        model.setValue("resulttype", "0");
        model.setValue("calrule", "1");
        model.setValue("calimpclass", 1301L);
        model.setValue("calrule", "0");
        assertEquals(1301L, model.getDataEntity().getLong("calimpclass.id"));
    }

    @Test
    public void quotaTypeFixesTheResultTypeAndStoredStepsKeepTheirType() {
        // Type C forces result type 0 and disables the field, and type A re-enables it. A stored
        // step opened for editing has accounttype locked, whereas a new wtp_accountstagetype
        // record leaves it editable.
        model.setValue("resulttype", "1");
        model.setValue("accounttype", "C");
        assertEquals("0", model.getValue("resulttype"));
        assertEquals(Boolean.FALSE, view.getEnable("resulttype"));
        model.setValue("accounttype", "A");
        assertEquals(Boolean.TRUE, view.getEnable("resulttype"));

        view = HostTestSupport.openForm("wtp_accountsteps", OperationStatus.EDIT, 103L);
        assertEquals(Boolean.FALSE, view.getEnable("accounttype"));
        view = HostTestSupport.openForm("wtp_accountstagetype", OperationStatus.ADDNEW, null);
        assertEquals(Boolean.TRUE, view.getEnable("accounttype"));
    }
}
