/*
 * Serializable, mutable bean with the core data that one service segment gives an attendance file.
 * It holds the file version and boid it is for, the post relation and service record, the person,
 * employee, admin org and position, and the relation's start and end dates. The long ids default
 * to 0 until set, while the name and dates default to null.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.Date;

/**
 * 档案核心数据：一段任职（组织人员任职关系）带给考勤档案的人员、任职、组织和岗位
 */
public class FileSaveDto implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read by later builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long boId;
    private long empPosOrgRelId;
    private long depempId;
    private long personId;
    private String personName;
    private long employeeId;
    private long adminOrgId;
    private long positionId;
    /**
     * The dates are held by reference, since the getters and setters neither copy nor check them.
     * A caller's later change to a passed Date therefore shows up here.
     */
    private Date empStartDate;
    private Date empEndDate;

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

    /** The file version the data is for. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The file (boid) the data is for. */
    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    /** The start of the post relation. */
    public Date getEmpStartDate() {
        return empStartDate;
    }

    public void setEmpStartDate(Date empStartDate) {
        this.empStartDate = empStartDate;
    }

    /** The end of the post relation. */
    public Date getEmpEndDate() {
        return empEndDate;
    }

    public void setEmpEndDate(Date empEndDate) {
        this.empEndDate = empEndDate;
    }
}
