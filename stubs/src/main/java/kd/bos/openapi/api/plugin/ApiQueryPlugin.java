// Stand-in for the host platform's OpenAPI query plug-in: it may change the filter of a query request.
package kd.bos.openapi.api.plugin;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ApiQueryPlugin {
    default QFilter getFilter(QFilter qFilter, Map<String, Object> reqData) {
        return qFilter;
    }
}
