// Stand-in for the host platform's property metadata.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    /** The property's index among its entity's properties. */
    int getOrdinal();
}
