package kd.wtc.wtp.business.attfile;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 考勤档案服务
 */
public final class AttFileServiceImpl {

    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

    private AttFileServiceImpl() {
    }

    public static AttFileServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the person header (wtp_attfileheader) of a file in the view's container: the person of the
     * file's post relation (empposorgrel) and the file.
     */
    public void openFileHeader(IFormView view, long empPosOrgRelId, Long attFileId, String containerKey) {
        FormShowParameter header = new FormShowParameter();
        header.setFormId("wtp_attfileheader");
        header.setCustomParam("empposorgrel", empPosOrgRelId);
        header.setCustomParam("attfileid", attFileId);
        header.getOpenStyle().setShowType(ShowType.InContainer);
        header.getOpenStyle().setTargetKey(containerKey);
        view.showForm(header);
    }
}
