// Stand-in for the host platform's metadata cache: an entity's type from its form metadata.
package kd.bos.entity;

import kd.bos.host.FormMeta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(FormMeta.of(entityNumber));
    }
}
