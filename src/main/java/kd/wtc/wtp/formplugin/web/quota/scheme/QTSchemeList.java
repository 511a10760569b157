/*
 * Lists quota schemes newest created first, then by latest modification; it sets only this
 * ordering and does not call the base setFilter.
 */
package kd.wtc.wtp.formplugin.web.quota.scheme;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description 定额方案列表界面控制
 */

public class QTSchemeList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }
}
