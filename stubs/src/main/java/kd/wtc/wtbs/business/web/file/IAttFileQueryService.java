// Stand-in for the attendance platform's attendance file query service interface.
package kd.wtc.wtbs.business.web.file;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public interface IAttFileQueryService {
    List<DynamicObject> queryAttFiles(AttFileQueryParam param);
}
