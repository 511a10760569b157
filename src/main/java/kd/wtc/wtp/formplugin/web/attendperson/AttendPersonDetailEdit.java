/*
 * Fills a person detail form as it opens, from the "customvariables" show parameter. The
 * attendance file named by "attfileid" is loaded first; when found, its relation id replaces the
 * passed "empposorgrel" and its usable status is put in the page cache. With a relation id in
 * hand, the wtp_depempjob record supplies the person and managing-scope ids. Permission checks
 * then hide sections or fill their fields, and initData loads current attendance values and one
 * fertility card per record. Each fertility card is a wtp_attendpersonfertility form shown inside
 * a flex panel built at run time and added to fs_baseinfo2.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class AttendPersonDetailEdit extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //获取url传参
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast is unchecked; when the parameter is absent, nothing below runs and the form
        // binds with no data.
        Map<String, Object> customParams = (Map<String, Object>) formShowParameter.getCustomParam("customvariables");
        if (customParams != null){
            Object filePk = customParams.get("attfileid");
            Object depEmpJobIdObj = customParams.get("empposorgrel");

            DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile(
                    "empposorgrel,empposorgrel.id, usablestatus, managingscope"
                    , filePk);

            if (fileDy != null){
                // The file's own relation id wins over the one passed in, so the two can only
                // differ when the file lookup succeeds.
                depEmpJobIdObj = fileDy.get("empposorgrel.id");
                // Stored as a string so later handlers can read it from the page cache without
                // reloading the file.
                getPageCache().put("usablestatus", fileDy.getString("usablestatus"));
            }
            
            if (depEmpJobIdObj != null){
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
                DynamicObject depempjobDy = serviceHelper.loadSingle(depEmpJobIdObj);

                // Both ids come from the job record through dotted id properties and feed the
                // permission checks and initData.
                long personId = depempjobDy.getLong("attperson.id");
                long managescopeId = depempjobDy.getLong("cmpemp.id");

                //基础信息和时间属权限检查
                hideFlexByPermission(depEmpJobIdObj, personId, managescopeId);

                //加载人员数据
                initData(personId, fileDy);
            }
        }


    }

    /**
     * fileDy is passed through as loaded and may be null when only "empposorgrel" was supplied and
     * no file matched.
     */
    private void initData(long personId, DynamicObject fileDy){
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        //人事组织人员
        long empPosorgrel = WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel");
        getModel().setValue("empposorgrelhr", empPosorgrel);

        // The service is asked for a single person, so only the first returned model is read.
        AttendPersonCurrResult currentAttPerson = AttendPersonServiceImpl.getInstance().getCurrentAttPerson(Collections.singletonList(personId));
        List<AttendPersonCurrModel> models = currentAttPerson.getAttendPersonCurrModels();
        if (CollectionUtils.isNotEmpty(models)) {
            AttendPersonCurrModel currModel = models.get(0);
            // 人员时间属性
            PerTsProp perTsProp = currModel.getPerTsProp();
            if (perTsProp != null){
                // Each sub-record writes only its bid; a missing sub-record leaves its field
                // unchanged rather than cleared.
                getModel().setValue("pertsprophr", perTsProp.getBid());
            }

            // 劳动关系
            EmpEntRel empEntRel = currModel.getEmpEntRel();
            if (empEntRel != null){
                getModel().setValue("empentrelhr", empEntRel.getBid());
            }

            // 合同工作地点
            ContrWorkLoc contrWorkLoc = currModel.getContrWorkLoc();
            if (contrWorkLoc != null){
                getModel().setValue("contrworklochr", contrWorkLoc.getBid());
            }

            // 试用期
            TrialPeriod trialPeriod = currModel.getTrialPeriod();
            if (trialPeriod != null){
                getModel().setValue("trialperiodhr", trialPeriod.getBid());
            }

            // 管理范围
            List<CmpEmp> cmpEmpList = currModel.getCmpEmpList();
            if (CollectionUtils.isNotEmpty(cmpEmpList)){
                // Null entries are dropped and the entry with the latest start date is kept; of
                // two entries, the one that starts later fills managescopehr.
                CmpEmp cmpEmp = cmpEmpList.stream().filter(Objects::nonNull).max(Comparator.comparing(CmpEmp::getStartDate)).orElse(null);
                if (cmpEmp != null) {
                    getModel().setValue("managescopehr", cmpEmp.getBid());
                }
            }
        }



        // Runs even when no current attendance model was returned, so the fertility cards always
        // render.
        initFertilityInfoData(personId, hrpimService);
    }


    /**
     * 生育信息显示
     */
    private void initFertilityInfoData(long personId, HRPIMServiceImpl hrpimService){
        // Attachment rows are grouped by person_id (cast to Long); rows without a person_id are
        // dropped before grouping.
        List<Map<String, Object>> fertilityInfo = hrpimService
                .listBatchPersonAttachs(Collections.singletonList(personId),
                        null, "hrpi_fertilityinfo");
        Map<Long, List<Map<String, Object>>> allFertilityInfoToMap = fertilityInfo.stream().filter(
                info -> info.get("person_id") != null
        ).collect(Collectors.groupingBy(info -> (Long) info.get("person_id")));
        List<Map<String, Object>> maps = allFertilityInfoToMap.get(personId);
        if (maps == null){
            // With no records, one empty map is used so a single blank card still shows.
            maps = Collections.singletonList(Maps.newHashMapWithExpectedSize(1));
        }else{
            //按生日降序，无生日的排在最后
            maps.sort(Comparator.comparing(map -> {
                // Missing birthdays are keyed by WTCDateUtils.getMinEndDate(), and the reversed
                // order puts the newest birthdays first.
                return (java.util.Date) (map.get("birthday") == null ? WTCDateUtils.getMinEndDate() : map.get("birthday"));
            }, Comparator.reverseOrder()));
        }

        Container mainFlex = this.getControl("fs_baseinfo2");
        List<Map<String, Object>> flexList = Lists.newArrayListWithCapacity(10);
        // Panel i gets key "cardcontentflex"+i, the same target key its embedded form uses, and a
        // 1-based index; three records give panels cardcontentflex0 to cardcontentflex2 labelled 1
        // to 3.
        for (int i =0; i < maps.size(); i++){
            FlexPanelAp container = createFlexPanelAp(i);
            flexList.add(container.createControl());
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtp_attendpersonfertility");
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("cardcontentflex"+i);
            // The record travels as JSON text; AttendPersonFertilityDetailPlugin parses it back
            // into a map.
            parameter.setCustomParam("fertilitydata", JSON.toJSONString(maps.get(i)));
            parameter.setCustomParam("index", i+1);
            this.getView().showForm(parameter);
        }

        // All panels are added to the container in one call after the loop.
        mainFlex.addControls(flexList);
    }
    
    
    /**
     * Builds an empty row-direction panel with centered items and shrink 0, keyed by the card
     * number.
     */
    private FlexPanelAp createFlexPanelAp(int num){
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("cardcontentflex"+num);
        flexPanelAp.setDirection("row");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setShrink(0);
        
        return flexPanelAp;
    }

    /**
     * Four checks use the same permission item against different entities; each denial hides its
     * sections, and each grant fills the matching field instead.
     */
    private void hideFlexByPermission(Object depEmpJobIdObj, long personId, long managescopeId){
        String appId = getView().getFormShowParameter().getAppId();
        boolean hasPersonPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                "wtp_attendperson", "47150e89000000ac");
        if (!hasPersonPerm){
            // These include fs_baseinfo2, so the fertility cards still get built but sit in a
            // hidden container.
            this.getView().setVisible(Boolean.FALSE, "fs_baseinfo1",
                    "fs_baseinfo11","fs_baseinfo12", "fs_baseinfo", "fs_baseinfo2");
        }else{
            //人员信息
            getModel().setValue("attendperson", personId);
        }

        //任职档案信息
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                "wtp_depempjob", "47150e89000000ac");
        if (!hasPerm){
            this.getView().setVisible(Boolean.FALSE, "fs_baseinfo1211");
        }else{
            getModel().setValue("depempjob", depEmpJobIdObj);
        }
        
        
        //管理范围信息
        boolean mHasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                "wtp_managescope", "47150e89000000ac");
        if (!mHasPerm){
            this.getView().setVisible(Boolean.FALSE, "fs_baseinfo121");
        }else{
            getModel().setValue("managescope", managescopeId);
        }


        //人员其他信息
        boolean hasOtherInfoPerm= PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                "wtp_attperotherinfo", "47150e89000000ac");
        if (!hasOtherInfoPerm){
            this.getView().setVisible(Boolean.FALSE, "attperotherinfoflex");
        }else{//加载首次生效日期
            // The first effective date is looked up by person id and written only if a record
            // exists.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperotherinfo");
            QFilter qFilter = new QFilter("person", "=", personId);
            DynamicObject attPersonOtherInfoDy = helper.queryOriginalOne("qtfirsteffectdate", qFilter);
            if (attPersonOtherInfoDy != null) {
                getModel().setValue("qtfirsteffectdate", attPersonOtherInfoDy.get("qtfirsteffectdate"));
            }
        }
    }
}
