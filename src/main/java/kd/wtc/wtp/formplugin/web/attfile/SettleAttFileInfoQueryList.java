/*
 * Limits the list to the record ids passed in the ids custom parameter.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description: 结薪异动档案调动列表页插件
 */
public class SettleAttFileInfoQueryList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        JSONArray ids = (JSONArray)this.getView().getFormShowParameter().getCustomParam("ids");
        // The JSON array is turned back into text and parsed again to get typed Long values.
        List<Long> idSet = JSON.parseArray(JSON.toJSONString(ids), Long.class);
        QFilter qFilter;
        if (idSet != null && !idSet.isEmpty()) {
            qFilter = new QFilter("id", "in", idSet);
        } else {
            // When the id list is empty or absent, an "id is null" filter is used, so the list is
            // narrowed instead of showing every record.
            qFilter = new QFilter("id", "is null", null);
        }

        event.addCustomQFilter(qFilter);
    }
}
