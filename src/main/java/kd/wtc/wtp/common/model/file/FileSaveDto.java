package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.Date;

/**
 * 档案核心数据：一段任职（组织人员任职关系）带给考勤档案的人员、任职、组织和岗位
 */
public class FileSaveDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long empPosOrgRelId;
    private long depempId;
    private long personId;
    private String personName;
    private long employeeId;
    private long adminOrgId;
    private long positionId;
    private Date startDate;

    public long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public long getDepempId() {
        return depempId;
    }

    public void setDepempId(long depempId) {
        this.depempId = depempId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
