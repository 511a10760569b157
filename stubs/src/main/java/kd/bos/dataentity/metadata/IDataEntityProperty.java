// Stand-in for the host platform's property metadata.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    /** The property's position in its entity type's properties. */
    int getOrdinal();
}
