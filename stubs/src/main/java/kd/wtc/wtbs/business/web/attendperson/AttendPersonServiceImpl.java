// Stand-in for the attendance platform's attendance person service: a person's current HR data read from
// the in-memory store's HR tables (hrpi_pertsprop, hrpi_empentrel, hrpi_contrworkloc, hrpi_trialperiod,
// hrpi_cmpemp), the current version (iscurrentversion "1") of each, business id "boid"; and the persons'
// other information (wtp_attperotherinfo).
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.PersonHisRecord;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;

public class AttendPersonServiceImpl {
    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    public AttendPersonCurrResult getCurrentAttPerson(List<Long> personIds) {
        AttendPersonCurrResult result = new AttendPersonCurrResult();
        for (Long personId : personIds) {
            AttendPersonCurrModel model = new AttendPersonCurrModel();
            model.setPerTsProp(first(records("hrpi_pertsprop", personId, PerTsProp::new)));
            model.setEmpEntRel(first(records("hrpi_empentrel", personId, EmpEntRel::new)));
            model.setContrWorkLoc(first(records("hrpi_contrworkloc", personId, ContrWorkLoc::new)));
            model.setTrialPeriod(first(records("hrpi_trialperiod", personId, TrialPeriod::new)));
            model.getCmpEmpList().addAll(records("hrpi_cmpemp", personId, CmpEmp::new));
            result.getAttendPersonCurrModels().add(model);
        }
        return result;
    }

    private static <T> T first(List<T> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    private static <T extends PersonHisRecord> List<T> records(String entity, long personId, Supplier<T> type) {
        List<T> records = new java.util.ArrayList<>();
        for (DynamicObject row : MemoryStore.query(entity, Arrays.asList(new QFilter("person", "=", personId),
                new QFilter("iscurrentversion", "=", "1")), "id")) {
            T record = type.get();
            record.setBid(row.getLong("boid"));
            record.setStartDate(row.getDate("startdate"));
            records.add(record);
        }
        return records;
    }

    /** The persons' other information (wtp_attperotherinfo: person, qtfirsteffectdate), by person id. */
    public java.util.Map<Long, kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo>
            batchQueryAttPersonOtherInfoByPersonIds(List<Long> personIds) {
        java.util.Map<Long, kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo> result = new java.util.HashMap<>();
        for (DynamicObject row : MemoryStore.select("wtp_attperotherinfo", "person,qtfirsteffectdate",
                java.util.Collections.singletonList(new QFilter("person", "in", personIds)), "id", true)) {
            result.put(row.getLong("person"),
                    new kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo(row.getDate("qtfirsteffectdate")));
        }
        return result;
    }
}
