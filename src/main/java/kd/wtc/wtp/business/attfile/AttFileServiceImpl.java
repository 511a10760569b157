/*
 * Opens the two parts of an attendance file's detail page inside a container control of the given
 * view: the person header form and the file records tab. Both build their show parameter through
 * inContainer, then add their custom parameters and show the form on the passed view.
 */
package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 考勤档案详情页的组成：人员头部信息与档案记录页签
 */
public final class AttFileServiceImpl {

    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

    private AttFileServiceImpl() {
    }

    public static AttFileServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the person's header (wtp_attfileheader) in the container, for the job relation and file.
     */
    public void openFileHeader(IFormView view, Long empPosOrgRelId, Long attFileId, String targetKey) {
        Map<String, Object> variables = new HashMap<>(4);
        variables.put("empposorgrel", empPosOrgRelId);
        variables.put("attfileid", attFileId);
        FormShowParameter parameter = inContainer("wtp_attfileheader", targetKey);
        // The two ids go both into the customvariables map and in as top-level parameters, so a
        // change to either key belongs in both places.
        parameter.setCustomParam("customvariables", variables);
        parameter.setCustomParam("empposorgrel", empPosOrgRelId);
        parameter.setCustomParam("attfileid", attFileId);
        view.showForm(parameter);
    }

    /**
     * Opens the file's records tab (wtp_attfilebasetab) in the container, for the file boid of the
     * custom parameters.
     */
    public void openFileSchedule(IFormView view, Map<String, Object> customParams, String targetKey) {
        FormShowParameter parameter = inContainer("wtp_attfilebasetab", targetKey);
        parameter.setCustomParam("customvariables", customParams);
        // String.valueOf turns a missing boid into the text "null" rather than a null parameter.
        parameter.setCustomParam("currentObjectPKId", String.valueOf(customParams.get("boid")));
        view.showForm(parameter);
    }

    /**
     * The form opens inside the control named by targetKey, not as a new window.
     */
    private static FormShowParameter inContainer(String formId, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        return parameter;
    }
}
