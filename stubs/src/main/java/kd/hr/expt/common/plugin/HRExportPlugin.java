// Stand-in for the HR platform's export plug-in: the exporter calls it before it writes the rows.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
