/*
 * Backs the attendance file detail form. Before binding, it hides the roster and personal
 * attendance period buttons when the "filetype" parameter marks a virtual file. After binding, it
 * reads the "customvariables" map, opens the header sub-view, checks the job record in
 * wtp_depempjob, and then opens the schedule sub-view. A refresh reloads the file's empposorgrel
 * id into that map before updating the view, so the next bind uses the current relation. After an
 * operation, the viewroster and viewperperiod keys open other forms for the file id held in
 * "boid".
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileDetailPlugin extends HRDynamicFormBasePlugin implements AttFileConstants {

    private static final Log LOG = LogFactory.getLog(AttFileDetailPlugin.class);
    private static final String BUTTON_VIEW_ROSTER = "viewroster";//查看排班
    private static final String BUTTON_VIEW_QUOTA = "viewquota";
    private static final String BUTTON_VIEW_PERPERIOD = "viewperperiod";
    /**
     * Shared static helper bound to the wtp_depempjob entity; checkDepEmpJob reads datastatus and
     * isprimary through it.
     */
    private static final HRBaseServiceHelper depEmpJobPersonHelper = new HRBaseServiceHelper("wtp_depempjob");


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 获取自定义参数
        Object filetype = formShowParameter.getCustomParam("filetype");
        //如果是虚拟档案，则隐藏查看排班和查看个人考勤期间按钮
        if(FileTypeEnum.VCFILE.getFileType().equals(filetype)){
            // Each button is hidden by its own call; viewquota is left visible for virtual files.
            this.getView().setVisible(Boolean.FALSE,new String[]{BUTTON_VIEW_ROSTER});
            this.getView().setVisible(Boolean.FALSE,new String[]{BUTTON_VIEW_PERPERIOD});
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The form must be opened with a "customvariables" map; if it is absent, the get call
        // below throws a NullPointerException.
        Map<String, Object> customParams = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("customvariables");
        AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
        // An Integer here cannot be cast to Long at the openFileHeader call, so the method shows
        // an error and stops before the header, check and schedule steps.
        if(customParams.get("empposorgrel") instanceof Integer){
            this.getView().showErrorNotification(ResManager.loadKDString("任职经历数据异常。", "AttFileDetailPlugin_0", "wtc-wtp-formplugin", new Object[0]));
            return;
        }
        attFileService.openFileHeader(this.getView(),(Long)customParams.get("empposorgrel"),(Long)customParams.get("attfileid"), "personheader");
        // Runs after the header opens, so any warning below is shown on a form that already has
        // its header; the schedule is opened whatever the check finds.
        checkDepEmpJob(customParams);
        attFileService.openFileSchedule(this.getView(), customParams, "fileschedule");
    }

    private void checkDepEmpJob(Map<String, Object> customParams) {
        Long empPosOrgRelId = (Long)customParams.get("empposorgrel");
        if (LOG.isInfoEnabled()) {
            // Only the relation id is logged, and only when info logging is on.
            LOG.info("kd.wtc.wtp.formplugin.web.attfile.AttFileDetailPlugin.checkDepEmpJob :{}", empPosOrgRelId);
        }
        QFilter filter = new QFilter("id", "=", empPosOrgRelId);
        QFilter[] filters = {filter};
        DynamicObject[] dyArray = depEmpJobPersonHelper.queryOriginalArray("id,datastatus,isprimary", filters);
        // When no record matches the id, no notification is shown.
        if (null != dyArray && dyArray.length > 0) {
            //任职数据无效
            if("-1".equals(dyArray[0].getString("datastatus"))){
                this.getView().showErrorNotification(AttFileKDString.empPosOrgRelNotEffect());
            }else if(!dyArray[0].getBoolean("isprimary")){
                //主任职状态
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案的任职已由主任职变为非主任职，请关注任职信息。", "AttFileDetailPlugin_2", "wtc-wtp-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the refresh key is handled here; every other operation passes through unchanged.
        if(HRStringUtils.equals("refresh", operateKey)){
            Map<String, Object> customParams = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("customvariables");
            // When the map is empty, the lookup is skipped but the view is still refreshed below.
            if(MapUtils.isNotEmpty(customParams)){
                Long attFileId = (Long)customParams.get("attfileid");
                HRBaseServiceHelper fileService = new HRBaseServiceHelper("wtp_attfilebase");
                DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileId);
                if(null != file){
                    // Overwrites empposorgrel in the map taken from the show parameter, so
                    // afterBindData, which reads it from there, uses the file's current relation
                    // after updateView.
                    customParams.put("empposorgrel", file.getLong("empposorgrel.id"));
                }
            }
            this.getView().updateView();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Runs before the switch, so every operation that reaches this method needs a numeric
        // "boid". For example, 1001L becomes "1001" and then 1001, while a missing value becomes
        // "null", which Long.parseLong rejects.
        String attFileId = String.valueOf(((Map)this.getView().getFormShowParameter().getCustomParam("customvariables")).get("boid"));
        long fileId = Long.parseLong(String.valueOf(attFileId));
        switch(operateKey){
            case BUTTON_VIEW_ROSTER:
                // The roster view opens in a new main tab and is passed the file id as
                // "attperson"; the org is added only when the file is found.
                FormShowParameter rosterViewFormShowParameter = DataBaseEditService.getFormShowParameter("wts_rosterview", ShowType.MainNewTabPage);
                rosterViewFormShowParameter.setCustomParam("attperson", fileId);
                DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile("org.id",fileId);
                if (dynamicObject != null){
                    rosterViewFormShowParameter.setCustomParam("org", dynamicObject.getLong("org.id"));
                }
                // Opens the roster view under the wts app, not under this form's own app.
                WtbsBusinessUtils.openTargetFormView(this.getView(), rosterViewFormShowParameter, "wts");
                break;
            case BUTTON_VIEW_PERPERIOD:
                Map<String, Object> subCustomParams =  Maps.newHashMapWithExpectedSize(16);
                // Reads the usable status and org of the file so the period list can open filtered
                // to them; when no file is found, the list opens with an empty parameter map.
                DynamicObject dy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("usablestatus,org,org.id", Long.valueOf(attFileId));
                if (dy != null){
                    subCustomParams.put("usablestatus", dy.getString("usablestatus"));
                    // The org id is passed as a String, for example 42L becomes "42".
                    subCustomParams.put("perAttPeriodListDefaultOrg", String.valueOf(dy.getLong("org.id")));
                }
                // The page id joins this form's page id with "wtp_perattperiod", and only this one
                // file id is passed in the set.
                this.getView().showForm(PerAttPeriodDataService.getInstance().showPerAttPeriod(WTCStringUtils.joinStr(getView().getPageId(), "wtp_perattperiod"), subCustomParams, Sets.newHashSet(Long.valueOf(fileId))));
                break;
            default:
                break;
        }

    }

    private DynamicObject getDynamicObject(String queryField){
        String attFileId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        long fileId = Long.parseLong(attFileId);
        HRBaseServiceHelper file = new HRBaseServiceHelper("wtp_attfilebase");
        return file.queryOriginalOne(queryField, Long.valueOf(fileId));
    }

}
