// Stand-in for the host platform's metadata service: an entity's type from its form metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.FormMeta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(FormMeta.of(entityNumber));
    }
}
