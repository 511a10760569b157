// Stand-in for the host platform's import plug-in base. The host side (importRows) does the import of
// the rows given: in batches when the plug-in forces them, beforeSave on each batch, then the rows that
// are left are saved as bills of the import's form.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.MemoryStore;

public class BatchImportPlugin {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    /** The controls of the import start page that stay locked. */
    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected int getBatchImportSize() {
        return 1000;
    }

    /** Host side: imports the rows as bills of the form; returns the log of the rows refused. */
    public ImportLogger importRows(String formId, List<ImportBillData> rows) {
        this.billFormId = formId;
        ImportLogger logger = new ImportLogger();
        int size = isForceBatch() ? getBatchImportSize() : Math.max(rows.size(), 1);
        for (int start = 0; start < rows.size(); start += size) {
            List<ImportBillData> batch = new ArrayList<>(rows.subList(start, Math.min(start + size, rows.size())));
            beforeSave(batch, logger);
            for (ImportBillData row : batch) {
                MemoryStore.save(MemoryStore.fromJson(formId, row.getData()));
            }
        }
        return logger;
    }
}
