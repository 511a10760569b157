/*
 * Adjusts the attendance file "update" import so rows can change existing files. Before validation
 * the rows are reset, and before the save the submit operation for wtp_attfilebase is set to
 * file_modify. Each imported row's person, org, position and employee are then matched against
 * existing files by a joined key. Matched rows have their employment data updated where needed,
 * and unmatched rows are cleared and their ids are passed on as a failure list. Other hooks drop
 * the non-time-historical schedule entities, keep audited reference data only, reset the export
 * header and turn off model selection on the start page.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * desc:更新考勤档案方案，业务操作插件
 */
public class AttFileImportUpdatePlugin extends HRDataBaseList implements HRImportPlugin {

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        // The raw imported rows are handed to the helper, which resets their import operation and
        // schedule org id before the platform validates them.
        List<String[]> items = args.getBillDatas();
        AttFileHelper.resetImportOpAndScheduleOrgID(items);
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Map<String,String> ops = args.getSubmitOPs();
        // The file_modify mapping is put in before the helper call, so the helper always receives
        // it.
        ops.put("wtp_attfilebase", "file_modify");
        String tip = "";
        AttFileHelper.resetSubmitOPs(ops,tip);

        // An empty batch stops here, after the operation mapping has already been set.
        Object[] dynamicObjs = args.getDynamicObjects();
        if (dynamicObjs == null || dynamicObjs.length <= 0){
            return;
        }

        //补齐部门和岗位编码
        List<Map<String,Object>> depAndEmpList = Lists.newArrayListWithExpectedSize(dynamicObjs.length);
        // Only wtp_attfilebase objects are collected, and the helper adds their department and
        // employee query parameters to depAndEmpList.
        for (Object obj: dynamicObjs) {
            if(obj instanceof DynamicObject){
                DynamicObject dy = (DynamicObject) obj;
                if("wtp_attfilebase".equals(dy.getDataEntityType().getName())){
                    AttFileHelper.getDepQueryParamList(depAndEmpList,dy);
                }
            }
        }

        if(WTCCollections.isEmpty(depAndEmpList)){
            return;
        }

        // No department/employee info found means there is nothing to match against, so the row
        // checks below are skipped.
        Map<String, List<DynamicObject>> depAndPosInfoMap = HRPIMServiceImpl.getInstance().listDepEmpInfo(depAndEmpList);
        if (WTCCollections.isEmpty(depAndPosInfoMap)) {
            return;
        }

        // All depemp record ids are flattened out of every map bucket so that they can feed a
        // single "in" query.
        List<Long> depEmpIdList = depAndPosInfoMap.values().stream()
                .flatMap(Collection::stream)
                .map(d-> d.getLong("id")).collect(Collectors.toList());

        //人员任职的组织关系对应的组织职位任职详细信息id
        QFilter qFilter = new QFilter("depemp.id", "in", depEmpIdList);
        // The position-org relation records are looked up by depemp id, and their own ids are what
        // the file service is keyed on.
        DynamicObject[] empPosOrgRelArr = HRPIMServiceImpl.getInstance().listFieldsFilterInfo("id,depemp", qFilter, "hrpi_empposorgrel");
        List<Long> empOrgRelIdList = Lists.newArrayListWithExpectedSize(depEmpIdList.size());
        Arrays.stream(empPosOrgRelArr).forEach(item->empOrgRelIdList.add((Long)item.get("id")));

        // Existing files are re-keyed by getKey over person, org, position and employee; if two
        // files share a key, the first one is kept.
        Map<Long,FileSaveDto> fileSaveDtoMap = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(empOrgRelIdList);
        //已有档案组织岗位人员
        Map<String,FileSaveDto> fileSaveDtoKeyMap = fileSaveDtoMap.values().stream().collect(
                Collectors.toMap(d -> getKey(d.getPersonId(), d.getAdminOrgId(), d.getPositionId(), d.getEmployeeId()), Function.identity(), (a, b)->a));

        List<Long> empPosOrgRelEmptyList = new ArrayList<>();
        for (Object dyObj : dynamicObjs) {
            if(dyObj instanceof DynamicObject){
                DynamicObject dy = (DynamicObject) dyObj;
                if(!"wtp_attfilebase".equals(dy.getDataEntityType().getName())){
                    continue;
                }
                // Uses the same key layout as the existing-file map, so a row matches only when
                // all four ids are equal.
                String key = getKey(dy.getLong("person.id"), dy.getLong("adminorg.id"), dy.getLong("position.id"), dy.getLong("employee.id"));
                if(WTCStringUtils.isNotEmpty(key)) {
                    if (fileSaveDtoKeyMap.get(key) != null) {
                        FileSaveDto fileSaveDto = fileSaveDtoKeyMap.get(key);
                        // The file's employment data is rewritten from the row only when its
                        // depemp id differs from the imported one.
                        if (fileSaveDto.getDepempId() != dy.getLong("depemp.id")) {
                            AttFileCoreDataService.getInstance().updateFileEmpDataByFileSaveDto(fileSaveDto, dy, null);
                        }
                    } else {
                        // With no existing file for the key, the relation is cleared and the row's
                        // id is recorded, e.g. ids 101 and 102 become "[101, 102]".
                        dy.set("empposorgrel", null);
                        empPosOrgRelEmptyList.add(WTCDynamicObjectUtils.getBaseDataId(dy, "id"));
                    }
                }
                // When the affiliate org differs from the position org, ismanaged is set to true;
                // it is never set back to false here.
                long affiliateAdminOrg = WTCDynamicObjectUtils.getBaseDataId(dy.getDynamicObject("affiliateadminorg"), "id");
                long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(dy.getDynamicObject("adminorg"), "id");
                if(affiliateAdminOrg != adminOrgId){
                    dy.set("ismanaged", true);
                }
            }
        }

        // The failure list reaches later save logic only through the wtp_attfilebase operate
        // option, and only if that option exists.
        if(CollectionUtils.isNotEmpty(empPosOrgRelEmptyList)){
            OperateOption operateOption = args.getOperateOptions().get("wtp_attfilebase");
            if(operateOption != null){
                operateOption.setVariableValue("importEmpPoOrgRelFailList",empPosOrgRelEmptyList.toString() );
            }
        }
    }

    /**
     * 按姓名、任职组织、岗位、人员获取key
     * @param personId 人员
     * @param adminOrgId 任职组织
     * @param positionId 岗位
     * @param employeeId 任职
     * @return key
     */
    String getKey(Long personId, Long adminOrgId, Long positionId, Long employeeId){
        // Builds the key in the order org, position, person, employee, with a null id becoming an
        // empty part.
        return WTCStringUtils.joinStr(
                adminOrgId == null ? "" : String.valueOf(adminOrgId),
                positionId == null ? "" : String.valueOf(positionId),
                personId == null ? "" : String.valueOf(personId),
                employeeId == null ? "" : String.valueOf(employeeId)
        );
    }

    /**
     * Loaded entity groups are removed while they are iterated, so only the groups that remain are
     * imported.
     */
    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs args) {
        Iterator<DynamicObject[]> iterator = args.getListDys().iterator();
        while (iterator.hasNext()){
            DynamicObject[] dys = iterator.next();
            if(dys == null || dys.length <=0){
                continue;
            }

            // A group is identified by the entity name of its first object.
            String mainEntityId = dys[0].getDataEntityType().getName();
            AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
            for (AttFileScheduleEnum value : values) {
                // Groups whose page id belongs to a schedule type that is not time-historical are
                // removed from the import.
                if(!value.isTimeHis() && value.getPageId().equals(mainEntityId)){
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        // The reference base-data rows are replaced by the helper's filtered list of audited
        // entries.
        args.setDatas(AttFileHelper.filterAuditedBaseData(args.getDatas()));
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        String tip = "";
        // The export header columns are rewritten in place by the helper.
        AttFileHelper.resetExportFields(headerWriterFormats,tip);
    }

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        // Both model view and model item selection are turned off on the import start page.
        args.setEnableSelectModelView(false);
        args.setEnableSelectModelItem(false);
    }
}
