/*
 * When the elastic feature is off, removes from the accounting step list every record whose boid
 * is in the elastic set. The parent filter is applied first.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;

/**
 * 核算步骤列表，弹性功能未开启时过滤弹性相关数据
 */
public class AccountStepsIsBlackList extends HRDataBaseList {


    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        if (!WTCGrayscaleUtils.isElastictityOpen()){
            setFilterEvent.addCustomQFilter(new QFilter("boid","not in",WTCGrayscaleUtils.ELASTIC_SET));
        }
    }
}
