/*
 * After binding, rebuilds the entryentity grid of the current bill from the deal entries loaded
 * for its id. Each entry becomes one row, with billentry set to the entry id.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

public class QTBillDealEdit extends HRDataBaseEdit {


    @Override
    public void afterBindData(EventObject e) {
        DynamicObject dataEntity = getModel().getDataEntity();
        long id = dataEntity.getLong("id");

        // Deal entries are looked up by this bill's id.
        List<QTBillEntryDeal> qtBillEntryDeals = QTDealRecordDBService.loadBEDByBDID(id);
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("billentry");
        for (QTBillEntryDeal entry : qtBillEntryDeals) {
            tableValueSetter.addRow(new Object[]{entry.getId()});
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Existing rows are deleted first, so rebinding does not duplicate them.
        model.deleteEntryData("entryentity");
        // Rows are created in one batch between beginInit and endInit.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        // Refreshes the grid so the rebuilt rows are shown.
        this.getView().updateView("entryentity");
    }


}
