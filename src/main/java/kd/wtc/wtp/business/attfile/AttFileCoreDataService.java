package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案核心数据服务：由组织人员任职关系（hrpi_empposorgrel）得到档案的人员、任职、组织和岗位
 */
public final class AttFileCoreDataService {

    private static final AttFileCoreDataService INSTANCE = new AttFileCoreDataService();

    private AttFileCoreDataService() {
    }

    public static AttFileCoreDataService getInstance() {
        return INSTANCE;
    }

    /** The core data of each post relation, keyed by its service record (depemp) id. */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIds) {
        Map<Long, FileSaveDto> result = new HashMap<>();
        if (empPosOrgRelIds == null || empPosOrgRelIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rels = new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalArray(
                "id,person.id,person.name,employee.id,depemp.id,adminorg.id,position.id,startdate,enddate",
                new QFilter[]{new QFilter("id", "in", empPosOrgRelIds)});
        for (DynamicObject rel : rels) {
            FileSaveDto dto = new FileSaveDto();
            dto.setEmpPosOrgRelId(rel.getLong("id"));
            dto.setDepempId(rel.getLong("depemp.id"));
            dto.setPersonId(rel.getLong("person.id"));
            dto.setPersonName(rel.getString("person.name"));
            dto.setEmployeeId(rel.getLong("employee.id"));
            dto.setAdminOrgId(rel.getLong("adminorg.id"));
            dto.setPositionId(rel.getLong("position.id"));
            dto.setEmpStartDate(rel.getDate("startdate"));
            dto.setEmpEndDate(rel.getDate("enddate"));
            result.putIfAbsent(dto.getDepempId(), dto);
        }
        return result;
    }

    /**
     * Fills the file from the core data: person, employee, service record, post relation, admin org
     * (also as the affiliate admin org) and position, and the file starts with the service record.
     */
    public void initFileByFileSaveDto(FileSaveDto dto, DynamicObject file, IDataModel model) {
        model.setValue("person", dto.getPersonId());
        model.setValue("employee", dto.getEmployeeId());
        model.setValue("depemp", dto.getDepempId());
        model.setValue("empposorgrel", dto.getEmpPosOrgRelId());
        model.setValue("adminorg", dto.getAdminOrgId());
        model.setValue("affiliateadminorg", dto.getAdminOrgId());
        model.setValue("position", dto.getPositionId() == 0L ? null : dto.getPositionId());
        model.setValue("startdate", dto.getEmpStartDate());
    }

    /**
     * Points an imported file at the service record and post relation of the core data (through the
     * model when one is given, else on the file itself).
     */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto dto, DynamicObject file, IDataModel model) {
        if (model != null) {
            model.setValue("depemp", dto.getDepempId());
            model.setValue("empposorgrel", dto.getEmpPosOrgRelId());
            return;
        }
        HRBaseServiceHelper depemp = new HRBaseServiceHelper("hrpi_depemp");
        HRBaseServiceHelper rel = new HRBaseServiceHelper("hrpi_empposorgrel");
        file.set("depemp", depemp.queryOne("id,name", dto.getDepempId()));
        file.set("empposorgrel", rel.queryOne("id", dto.getEmpPosOrgRelId()));
    }
}
