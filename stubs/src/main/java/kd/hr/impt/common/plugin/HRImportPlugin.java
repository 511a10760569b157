// Stand-in for the HR platform's import plug-in: the import host calls these events in order
// (context, start page, template header and its check, referenced base data, rows before check,
// loaded entities, before the save operation); each does nothing unless the plug-in overrides it.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void beforeValidate(BeforeValidateEventArgs args) {
    }

    default void afterLoadEntity(AfterLoadEntityEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
