// Stand-in for the host platform's id generator: the store's increasing ids.
package kd.bos.id;

import kd.bos.db.DB;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return DB.genGlobalLongId();
    }
}
