// Stand-in for the attendance platform's current HR data of one attendance person.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.ArrayList;
import java.util.List;

public class AttendPersonCurrModel {
    private PerTsProp perTsProp;
    private EmpEntRel empEntRel;
    private ContrWorkLoc contrWorkLoc;
    private TrialPeriod trialPeriod;
    private final List<CmpEmp> cmpEmpList = new ArrayList<>();

    public PerTsProp getPerTsProp() {
        return perTsProp;
    }

    public void setPerTsProp(PerTsProp perTsProp) {
        this.perTsProp = perTsProp;
    }

    public EmpEntRel getEmpEntRel() {
        return empEntRel;
    }

    public void setEmpEntRel(EmpEntRel empEntRel) {
        this.empEntRel = empEntRel;
    }

    public ContrWorkLoc getContrWorkLoc() {
        return contrWorkLoc;
    }

    public void setContrWorkLoc(ContrWorkLoc contrWorkLoc) {
        this.contrWorkLoc = contrWorkLoc;
    }

    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public List<CmpEmp> getCmpEmpList() {
        return cmpEmpList;
    }
}
