/*
 * Removes from the account stage type list every record whose id is in a fixed exclusion set. The
 * parent filter is applied first, and this condition is added to it.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import java.util.Set;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.constants.account.AccountConstants;

/**
 * @desc 核算阶段类型列表
 */
public class AccountStageTypeList extends HRDataBaseList implements AccountConstants {

    /**
     * Filled once in the static block with a single preset stage type id. It is shared by all
     * instances and read only in setFilter.
     */
    private static final Set<Long> DEFAULT_FILTER_ID_SET = Sets.newHashSetWithExpectedSize(16);

    static {
        DEFAULT_FILTER_ID_SET.add(PreDataAccountStageType.PD_QT_1170_S);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.addCustomQFilter(new QFilter("id", "not in", DEFAULT_FILTER_ID_SET));
    }
}
