// Stand-in for the attendance platform's attendance file business: opens a file's detail page
// (wtp_attfiledetail), read-only in a new tab, with the version's job relation, id and boid as its
// custom variables; with an action id, its closing calls the plug-in back.
package kd.wtc.wtbs.business.web.file;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.MemoryStore;

public class AttFileBusiness {
    /** The detail page of an attendance file version. */
    public static final String DETAIL_PAGE = "wtp_attfiledetail";

    /** Opens the file version's detail page; the action id (when given) names the plug-in's close callback. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(DETAIL_PAGE);
        param.setPkId(attFileId);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        DynamicObject version = MemoryStore.load(AttFileQueryServiceImpl.ENTITY, attFileId);
        if (version != null) {
            Map<String, Object> variables = new HashMap<>();
            variables.put("empposorgrel", version.getLong("empposorgrel.id"));
            variables.put("attfileid", version.getLong("id"));
            variables.put("boid", version.getLong("boid"));
            param.setCustomParam("customvariables", variables);
        }
        if (actionId != null) {
            param.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(param);
    }
}
