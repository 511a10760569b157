/*
 * List plugin for coordination schemes that narrows the picker opened from the message-subscriber
 * filter field to subscription codes. It allows every code from SubscribeEnum except RESIGN and
 * PERSON_ATTACHE_INFO_MDF.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

/**
 * @Description 对接方案  列表插件
 */
public class CoordinationConfList extends HRDataBaseList {

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if ("msgsubscriber.name".equals(fieldName)) {
            // The allowed codes are the getCode values of the remaining enum constants, in
            // declaration order.
            List<String> subscribeList = Arrays.stream(SubscribeEnum.values()).filter(subscribeEnum ->
                    SubscribeEnum.RESIGN != subscribeEnum && SubscribeEnum.PERSON_ATTACHE_INFO_MDF != subscribeEnum
            ).map(SubscribeEnum::getCode).collect(Collectors.toList());
            // The constraint is added to the picker's filter list, next to any filters the parent
            // class added.
            args.getQfilters().add(new QFilter("number", "in", subscribeList));
        }
    }
}
