// Stand-in for the HR platform's import event arguments: the template header column groups.
package kd.hr.impt.common.plugin;

public class BeforeCreateHeaderColumnEventArgs {
    private final java.util.List<kd.hr.hies.business.export.ExportHeaderWriterFormat> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(java.util.List<kd.hr.hies.business.export.ExportHeaderWriterFormat> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    public java.util.List<kd.hr.hies.business.export.ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
