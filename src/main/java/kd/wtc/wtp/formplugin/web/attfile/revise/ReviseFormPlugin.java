/*
 * Handles custom events sent to the revise-record page, whose arguments arrive as a JSON string
 * parsed into a map. "afterShowSlideBill" reads boid, entity and pkId from the nested "params"
 * object and queries the revise records of the "wtp_attfilebase" history entity for that version.
 * It then pushes the matching record text to the "customcontrolap" control. "showLogDetail" opens
 * the revise-log form in a new main tab through showReviseLog. "showDetailVersion" opens the
 * attendance file detail form for the given id.
 */
package kd.wtc.wtp.formplugin.web.attfile.revise;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;

/**
 * @Description 修改记录页面处理插件类
 */
public class ReviseFormPlugin extends AbstractFormPlugin {

    public static final String FORM_ID = "hbp_revisepage";

    public static final String ENTITY = "entity";
    public static final String LOGID = "logId";
    public static final String PARAMS = "params";
    public static final String PKID = "pkId";
    public static final String ENTITY_NUMBER = "entityNumber";
    public static final String SHOW_LOG_DETAIL = "showLogDetail";
    public static final String SHOW_DETAIL_VERSION = "showDetailVersion";
    public static final String AFTER_SHOW_SLIDE_BILL = "afterShowSlideBill";
    public static final String HBP_HISREVISELOG = "hbp_hisreviselog";
    public static final String HBP_REVISEPAGE = "hbp_revisepage";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String id = null;
        String entity = "";
        // The map starts empty so the containsKey checks below simply fail when the event carries
        // no arguments.
        Map<String, Object> map = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(e.getEventArgs())) {
            map = (Map)JSONObject.parseObject(e.getEventArgs(), Map.class);
        }
        if (AFTER_SHOW_SLIDE_BILL.equals(e.getEventName())) {
            String entityNumber = "";
            String boid = null;
            String result = "";
            String pkId = "";
            // 配置了参数
            if (map.containsKey(PARAMS)) {
                Object params = map.get(PARAMS);
                if (ObjectUtils.isNotEmpty(params)) {
                    // The nested params value is serialized back to JSON and parsed again so it
                    // can be read as a plain Map, whatever object type the first parse produced.
                    String paramsStr = JSONObject.toJSONString(params);
                    Map paramsMap = JSONObject.parseObject(paramsStr, Map.class);
                    if (paramsMap.containsKey("boid")) {
                        boid = (String)paramsMap.get("boid");
                    }
                    if (paramsMap.containsKey(ReviseFormPlugin.ENTITY)) {
                        entityNumber = (String)paramsMap.get(ReviseFormPlugin.ENTITY);
                    }
                    if (paramsMap.containsKey(ReviseFormPlugin.PKID)) {
                        pkId = (String)paramsMap.get(ReviseFormPlugin.PKID);
                    }
                }
            }
            // The entity number only gates the query. The history entity queried is always
            // "wtp_attfilebase", with boid as the business object and pkId as the single version
            // id.
            if (HRStringUtils.isNotEmpty(entityNumber) && boid != null) {
                // 查询修改记录
                HrApiResponse<List<HisReviseRecordReturnParamBo>> reviseRecord = WTCHisServiceHelper.getReviseRecord(
                        "wtp_attfilebase", Long.valueOf(boid), Collections.singletonList(Long.valueOf(pkId)));
                if (reviseRecord != null && reviseRecord.getData() != null && reviseRecord.getData().size() > 0) {
                    List<HisReviseRecordReturnParamBo> data = reviseRecord.getData();
                    // When several returned records carry the pkId version, the last one wins.
                    // When none match, result stays an empty string.
                    for (HisReviseRecordReturnParamBo paramBo : data) {
                        Long versionId = paramBo.getVersionId();
                        if (versionId.equals(Long.valueOf(pkId))) {
                            // 所需修改的返回值
                            result = paramBo.getReviseRecord();
                        }
                    }
                }
            }
            // 将修改记录传到展示控件中
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            // The result is sent even when it is empty, so the control is always given a value for
            // this event.
            proxy.setEntryProperty("customcontrolap", "data", result);
        } else if (SHOW_LOG_DETAIL.equals(e.getEventName())) {
            if (map.containsKey(LOGID)) {
                id = (String)map.get(LOGID);
            }
            if (map.containsKey(ENTITY)) {
                entity = (String)map.get(ENTITY);
            }
            // Both the log id and the entity must be present. The id string is parsed as a Long
            // before the log form is opened.
            if (HRStringUtils.isNotEmpty(entity) && id != null) {
                showReviseLog(Long.valueOf(id), entity);
            }
        } else if (SHOW_DETAIL_VERSION.equals(e.getEventName())) {
            if (map.containsKey(LOGID)) {
                id = (String)map.get(LOGID);
            }
            if (map.containsKey(ENTITY)) {
                entity = (String)map.get(ENTITY);
            }
            if (HRStringUtils.isNotEmpty(entity) && id != null) {
                // The entity is checked only as a precondition and is not passed on, because the
                // detail form is opened from the id alone.
                AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, Long.valueOf(id));
            }
        }
    }

    /**
     * Opens the history revise-log form with the log id, the entity number and
     * "hasAttachSearchPerm" set to true. It shows as a new main tab, and setHasRight(true) marks
     * the form as already permitted.
     */
    private void showReviseLog(Long lodId, String entity) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(HBP_HISREVISELOG);
        showParameter.setCustomParam(LOGID, lodId);
        showParameter.setCustomParam(ENTITY_NUMBER, entity);
        showParameter.setCustomParam("hasAttachSearchPerm", true);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }
}
