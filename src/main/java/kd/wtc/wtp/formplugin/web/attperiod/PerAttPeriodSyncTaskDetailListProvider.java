/*
 * Post-processes each page that the base list provider loads. It re-queries the page's ids from
 * wtp_periodtaskdetail and, where a row has a non-empty exinfo_tag, puts that text into the row's
 * exinfo field.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class PerAttPeriodSyncTaskDetailListProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page skips the extra query.
        if(rows.isEmpty()){
            return rows;
        }
        Set<Long> ids = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtaskdetail");
        DynamicObject[] dys = helper.query("id,exinfo,exinfo_tag", new QFilter[]{new QFilter("id","in", ids)});
        // If an id is returned twice, the first record's tag is kept.
        Map<Long, String> map = Arrays.stream(dys).collect(Collectors.toMap(dy->dy.getLong("id"), dy->dy.getString("exinfo_tag"),(e1,e2)->e1 ));
        if(map.size() == 0){
            return rows;
        }
        rows.forEach(row->{
            long id = row.getLong("id");
            String exInfoTag = map.get(id);
            // Rows with an empty or missing tag keep the exinfo value loaded by the base provider.
            if (StringUtils.isNotEmpty(exInfoTag)) {
                row.set("exinfo", exInfoTag);
            }
        });

        return rows;
    }
}
