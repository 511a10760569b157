// Stand-in for the HR platform's import plug-in base of history-model data; adds nothing to the host's.
package kd.hr.hbp.formplugin.web.newhismodel.impt;

import kd.bos.form.plugin.impt.BatchImportPlugin;

public class HisBatchImportPlugin extends BatchImportPlugin {
}
