// Stand-in for the HR platform's revise record of one history version.
package kd.hr.hbp.business.domain.model.newhismodel.api.revise;

import java.io.Serializable;

public class HisReviseRecordReturnParamBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long versionId;
    private String reviseRecord;

    public HisReviseRecordReturnParamBo(Long versionId, String reviseRecord) {
        this.versionId = versionId;
        this.reviseRecord = reviseRecord;
    }

    public Long getVersionId() {
        return versionId;
    }

    public String getReviseRecord() {
        return reviseRecord;
    }
}
