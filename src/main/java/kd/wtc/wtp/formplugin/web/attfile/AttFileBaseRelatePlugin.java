/*
 * Opens a related view of an attendance file, with the person's name from "customvariables"
 * appended to the form caption. After binding, it looks up the file's empposorgrel id and renders
 * the person header for that file.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;

public class AttFileBaseRelatePlugin extends HRDynamicFormBasePlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // "customvariables" is parsed as a JSON map; a missing "name" becomes the text "null"
        // through String.valueOf.
        String personName = String.valueOf(JSONObject.toJavaObject(
                (JSON) formShowParameter.getCustomParam("customvariables"),
                Map.class)
                .get("name"));
        e.getFormShowParameter().setCaption(WTCStringUtils.joinStr(
                formShowParameter.getFormName(), "-", personName
        ));
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The file id arrives as text in "currentObjectPKId" and is parsed to a long for the
        // query.
        String attFileId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
        Long attFileIdLong = Long.valueOf(attFileId);
        HRBaseServiceHelper fileService = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileIdLong);
        // The header needs the employee-position-org relation id, so it is loaded from the file
        // row first.
        attFileService.openFileHeader(getView(), file.getLong("empposorgrel.id"), attFileIdLong, "personheader");
    }
}
