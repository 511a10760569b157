// Stand-in for the attendance platform's bill types, with the name each one shows.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    EVECTIONBILL("出差", "BillTypeEnum_0");

    private final String name;
    private final String resourceId;

    BillTypeEnum(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, resourceId, "wtc-wtbs-common");
    }
}
