/*
 * Restricts attendance-file F7 lookup lists. It acts only when the list is opened for lookup: it
 * adds a normal-attendance-status filter, and when the source is a base-data field it also adds
 * usable-status and organization filters and maps fuzzy name searches to "textname". With those
 * filters plus version, data-status and optional file-type conditions it queries the matching file
 * ids, then replaces both the list filters and the event filters with one "id in" filter over
 * those ids.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasedataController;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.enums.FileGroupEnum;

/**
 * kd.wtc.wtp.formplugin.web.attfile.AttFileBaseF7FastFilter
 * 考勤档案F7过滤
 */

public class AttFileBaseF7FastFilter extends AbstractBasedataController {

    private final static String FTLIKE = "ftlike";

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        super.buildBaseDataCoreFilter(event);
        boolean isLookUp = event.getListShowParameter().isLookUp();
        // Outside lookup mode the list keeps only the filters set by the base class.
        if (!isLookUp) {
            return;
        }
        List<QFilter> qFilters = event.getListShowParameter().getListFilterParameter().getQFilters();

        //考勤状态正常的档案
        qFilters.add(new QFilter("atttag.attendstatus", "=", AttStatusEnum.ATT_NORMAL.getCode()));

        Object source = event.getSource();
        // The usable-status, organization and id-list rewrite steps run only when the list is
        // opened from a base-data field.
        if (source instanceof BasedataEdit) {
            qFilters.add(new QFilter("usablestatus", "=", "0"));
            AttFileHelper.addOrgQFilter(qFilters,event.getListShowParameter(),((BasedataEdit) event.getSource()).getView());

            resetNameQfilters(qFilters);
            DataSet finish = queryAttFileDataSet(event,qFilters);
            // The order matters: the name filters are rewritten before the query, and the query
            // result then replaces the whole filter list.
            resetQFliters(event, qFilters, finish);
        }

    }

    private void resetNameQfilters (List<QFilter> qFilters){
        if(CollectionUtils.isEmpty(qFilters)){
            return;
        }
        for(QFilter qFilter : qFilters){
            if(null == qFilter || !FTLIKE.equals(qFilter.getCP())){
                continue;
            }
            Object value = qFilter.getValue();
            if(!(value instanceof String)){
                continue;
            }
            String strValue = (String) value;
            if(WTCStringUtils.isEmpty(strValue)){
                continue;
            }
            // The text before the first "#" holds the searched field names; for example a first
            // segment "name" becomes "textname#", and the array is joined again with
            // WTCStringUtils.joinStr.
            String[] strArr = strValue.split("#");
            String likeName = strArr[0];
            if(likeName.contains("name")){
                likeName = likeName.replaceAll("name","textname");
                strArr[0] = likeName.concat("#");
                String strLike = WTCStringUtils.joinStr(strArr);
                qFilter.__setValue(strLike);
            }
        }
    }


    private void addOrgQFilter(BaseDataCustomControllerEvent event, List<QFilter> qFilters) {
        // 增加考勤组织过滤条件
        String billFormId = event.getListShowParameter().getBillFormId();
        // The app id is resolved from the list's bill form id; the organization filter is added
        // only when the user lacks permission on all organizations.
        String appId = FileGroupEnum.of(billFormId).getAppId();
        HasPermOrgResult hasPermOrgResult = WTCPermUtils.getAllPermOrgs(appId, billFormId);
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            qFilters.add(new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs()));
        }
    }

    private void resetQFliters(BaseDataCustomControllerEvent event, List<QFilter> qFilters, DataSet finish) {
        try {
            Iterator<Row> iterator = finish.iterator();
            ArrayList<Object> idList = new ArrayList<>();
            while (iterator.hasNext()) {
                idList.add(iterator.next().getLong("id"));
            }
            // If the query returned no rows, the single filter is "id in" an empty list.
            qFilters.clear();
            qFilters.add(new QFilter("id", "in", idList));
            List<QFilter> eventQfilters = event.getQfilters();
            // The event's own filter list is emptied and refilled so that it carries the same
            // single id filter.
            eventQfilters.clear();
            eventQfilters.addAll(qFilters);
        } finally {
            // The data set is closed even when reading the ids fails.
            finish.close();
        }
    }

    private DataSet queryAttFileDataSet(BaseDataCustomControllerEvent event, List<QFilter> qFilters) {
        // These conditions are added to the shared list before querying, but resetQFliters clears
        // that list afterwards.
        qFilters.add(new QFilter("iscurrentversion", "=", Boolean.FALSE));
        qFilters.add(new QFilter("datastatus", "in", Arrays.asList("1", "2")));
        Object attFileType = event.getListShowParameter().getCustomParam("filetype");
        // The file-type condition is added only when the list was opened with a "filetype" custom
        // parameter.
        if(attFileType != null){
            qFilters.add(new QFilter("type","=",attFileType));
        }
        return AttFileQueryHelper.queryAttFileDataSet(qFilters);
    }
}
