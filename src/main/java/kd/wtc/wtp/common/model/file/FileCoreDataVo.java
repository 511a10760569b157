/*
 * Serializable cache for the file page, holding a person's main service segments. Four fields link
 * the data: person to service record (depemp), service record to post relation, the segment list,
 * and service record to the FileSaveDto with that segment's core data. Each field starts empty,
 * and every setter except setDepempList stores the caller's object as it is.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 档案页面的任职缓存：人员的主任职分段（按开始日期），及每段任职的档案核心数据
 */
public class FileCoreDataVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, Long> depempToEmpPosOrgRelIdMap = new HashMap<>();
    private Map<Long, Long> personToDepempIdMap = new HashMap<>();
    private List<Map<String, Object>> depempList = new ArrayList<>();
    private Map<Long, FileSaveDto> depempToFileCoreDataVo = new HashMap<>();

    public Map<Long, Long> getDepempToEmpPosOrgRelIdMap() {
        return depempToEmpPosOrgRelIdMap;
    }

    public void setDepempToEmpPosOrgRelIdMap(Map<Long, Long> depempToEmpPosOrgRelIdMap) {
        this.depempToEmpPosOrgRelIdMap = depempToEmpPosOrgRelIdMap;
    }

    public Map<Long, Long> getPersonToDepempIdMap() {
        return personToDepempIdMap;
    }

    public void setPersonToDepempIdMap(Map<Long, Long> personToDepempIdMap) {
        this.personToDepempIdMap = personToDepempIdMap;
    }

    public List<Map<String, Object>> getDepempList() {
        return depempList;
    }

    /** The segments (depemp.id, startdate, enddate); the service record ids are kept as Long. */
    public void setDepempList(List<Map<String, Object>> depempList) {
        // Each segment map is copied in order, so later changes to the caller's maps do not reach
        // the cache. A numeric depemp.id such as Integer 12 becomes Long 12, so lookups in the
        // Long-keyed maps match. A null list throws NullPointerException.
        List<Map<String, Object>> segments = new ArrayList<>();
        for (Map<String, Object> segment : depempList) {
            Map<String, Object> copy = new LinkedHashMap<>(segment);
            Object depempId = copy.get("depemp.id");
            if (depempId instanceof Number) {
                copy.put("depemp.id", ((Number) depempId).longValue());
            }
            segments.add(copy);
        }
        this.depempList = segments;
    }

    public Map<Long, FileSaveDto> getDepempToFileCoreDataVo() {
        return depempToFileCoreDataVo;
    }

    public void setDepempToFileCoreDataVo(Map<Long, FileSaveDto> depempToFileCoreDataVo) {
        this.depempToFileCoreDataVo = depempToFileCoreDataVo;
    }
}
