/*
 * Open API query filter for attendance files. It reads the "data" request entry as JSON and checks
 * that the bsed/bsled date pair is either complete and ordered or absent. It always adds
 * usablestatus = 0 to a non-null incoming filter. The dates are only validated here, not added to
 * the filter.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * desc:考勤档案搜索插件
 */
public class AttFileOpenApiQueryPlugin implements ApiQueryPlugin {

    private static final String DATA_PARAM = "data";

    @Override
    public QFilter getFilter(QFilter qFilter, Map<String, Object> reqData) {
        // A missing "data" entry skips date validation but still gets the usable-status condition.
        Object request =  reqData.get(DATA_PARAM);
        if (request != null) {
            // An empty JSON object returns the filter as it came in, without the usablestatus
            // condition.
            JSONObject paramRequestMap = JSON.parseObject(String.valueOf(request));
            if (paramRequestMap == null || paramRequestMap.isEmpty()) {
                return qFilter;
            }
            Date startDate = null;
            Date endDate = null;
            Object startDateObj = paramRequestMap.get("bsed");
            Object endDateObj = paramRequestMap.get("bsled");

            if(startDateObj != null){
                // Both dates are parsed with the pattern yyyy-MM-dd.
                startDate = WTCDateUtils.str2Date(String.valueOf(startDateObj), "yyyy-MM-dd");
            }

            if(endDateObj != null){
                endDate = WTCDateUtils.str2Date(String.valueOf(endDateObj), "yyyy-MM-dd");
            }

            if(startDate != null && endDate != null){
                // Equal start and end dates pass, because after() is false for them; only a start
                // date later than the end date gives ATT_FILE_1002.
                if(startDate.after(endDate)) {
                    throw new KDBizException(new ErrorCode("ATT_FILE_1002", ResManager.loadKDString("结束日期应晚于或等于开始日期。", "AttFileOpenApiQueryPlugin_0", "wtc-wtp-formplugin", new Object[0])));
                }
            } else if ((startDate == null && endDate != null) || (startDate != null && endDate == null)){
                throw new KDBizException(new ErrorCode("ATT_FILE_1001", ResManager.loadKDString("“开始日期与结束日期” 未填写完整，按日期范围查询时 “开始日期” 和 “结束日期” 均必填。", "AttFileOpenApiQueryPlugin_1", "wtc-wtp-formplugin", new Object[0])));
            }
        }
        // Only usable files (usablestatus "0") are matched; a null filter is returned as null.
        if(qFilter != null){
            //根据开平数据查询有效的档案数据
            qFilter.and(new QFilter("usablestatus", "=", "0"));
        }
        return qFilter;
    }
}
