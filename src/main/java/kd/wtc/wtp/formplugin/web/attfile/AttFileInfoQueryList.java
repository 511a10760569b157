/*
 * Restricts the attendance file list to the ids passed in the form's "ids" custom parameter, on
 * top of the base filter.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 按传入的ids过滤考勤档案列表
 */
public class AttFileInfoQueryList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event){
        super.setFilter(event);
        JSONArray ids = (JSONArray) getView().getFormShowParameter().getCustomParam("ids");
        // The JSON array is serialized and parsed again so that its entries become Long values for
        // the "in" filter.
        List<Long> idSet = JSON.parseArray(JSON.toJSONString(ids), Long.class);
        QFilter qFilter = new QFilter("id", "in", idSet);
        event.addCustomQFilter(qFilter);
    }

}
