/*
 * Blocks unaudit on the list when any selected record is still referenced by
 * t_wtp_triggerentry.ftotalid. It counts those rows with one parameterized query on the database
 * route of the wtp_timecombination entity. When the count is above zero, it cancels the click with
 * an error.
 */
package kd.wtc.wtp.formplugin.web.timesplit;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * @desc    列表页面插件
 **/
public class TimeTotalListPlugin extends HRCoreBaseBillList{

    /**
     * 反审核前校验是否已被时段组合引用
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        //反审核操作
        if ("unaudit".equals(evt.getOperationKey())) {
            //获取选中行数据
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            //取出id
            List<Object> collect = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            // With nothing selected, the click goes ahead unchecked.
            if (collect.isEmpty()) {
                return;
            }
            //按选中id数量拼接参数占位符
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append('(');
            for (final Object id : collect) {
                stringBuilder.append('?');
                stringBuilder.append(',');
            }
            // Builds one placeholder per id. For three ids the builder holds (?,?,?, and dropping
            // the last comma and then adding ) gives (?,?,?).
            String stringList = stringBuilder.substring(0, stringBuilder.length() - 1);
            stringList = stringList + ")";

            String sql = "select count(1) as counts from t_wtp_triggerentry where ftotalid in"+stringList;
            ResultSetHandler<Integer> callBackHanlder = rs -> {
                try {
                    if (rs.next()) {
                        return rs.getInt("counts");
                    }
                } catch (final Throwable e) {
                    throw sneakyThrow(e);
                }
                // Returns -1 when no row comes back. That value is not above zero, so the unaudit
                // is allowed.
                return -1;
            };
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("wtp_timecombination");
            DBRoute dbRoute = new DBRoute(dataEntityType.getDBRouteKey());
            // The selected ids are bound in order to the placeholders built above.
            Integer count = DB.query(dbRoute, sql, collect.toArray(), callBackHanlder);
            if(count>0){
                this.getView().showErrorNotification(ResManager.loadKDString("存在时段组合数据，无法反审核。" ,"TimeTotalListPlugin_0", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates unwrapped.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) inside the
        // handler.
        throw (T) thrown;
    }
}
