/*
 * Both fields are final, set once in the constructor and read only through getters. The boxed Long
 * and the Date may hold null.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

/**
 * 考勤状态信息：档案（boid）已结算（存储）至的日期
 */
public class AttStateInfoBO {
    private final Long fileBoId;
    private final Date storageTo;

    public AttStateInfoBO(Long fileBoId, Date storageTo) {
        this.fileBoId = fileBoId;
        this.storageTo = storageTo;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
