// Stand-in for the host platform's form metadata cache: a form's configuration from its metadata file.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.FormMeta;

public class FormMetadataCache {
    /** The form's configuration, or null when the form has no metadata. */
    public static FormConfig getFormConfig(String formId) {
        FormMeta meta = FormMeta.of(formId);
        return meta.isKnown() ? new FormConfig(new LocaleString(meta.getCaption())) : null;
    }
}
