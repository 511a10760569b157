/*
 * Backs the attendance-file selection list by paging over a cached result set instead of querying
 * the list directly. Each getData call first rebuilds the cached DataSet when the filter text
 * changes or the cache is gone. It then reads one page of ids from that cache and swaps the list
 * filters for an id filter just long enough to load those rows. Finally it marks rows whose
 * business id has more than one matching version. The WTCPageCache carries the filter text, cache
 * id and row count between requests.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCPageCache;

/**
 * 考勤档案选择页面，数据格式化
 */
public class AttFileBaseF7ListProvider extends ListDataProvider {

    /**
     * Logs cache lookup failures, which are then treated as an invalid cache rather than rethrown.
     */
    private static final Log log = LogFactory.getLog(AttFileBaseF7ListProvider.class);

    /**
     * Page-scoped cache holding "qfilter", "cacheId" and "rowNum". It must outlive this provider
     * so paging reuses the same DataSet.
     */
    private WTCPageCache pageCache;

    //attfilbaseId-boid映射
    private Map<Long, Long> fileBoidMap;

    /**
     * Set only when the DataSet is rebuilt in this instance; zero means it must be read back from
     * the page cache.
     */
    private int rowNum;

    AttFileBaseF7ListProvider(WTCPageCache pageCache) {
        this.pageCache = pageCache;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // Must run before resetQFilter, which reads the "cacheId" this step stores.
        queryAttFileBaseDataSet();
        DynamicObjectCollection rows = resetQFilter(start, limit);
        resetColunmData(rows);
        // When no rebuild happened, rowNum is still 0, so the total from the earlier rebuild is
        // reused.
        if (rowNum == 0) {
            rowNum = pageCache.get("rowNum", Integer.class);
        }
        // Totals come from the cached DataSet, not the loaded page, so the pager shows the full
        // count.
        this.getQueryResult().setBillDataCount(rowNum);
        this.getQueryResult().setDataCount(rowNum);
        return rows;
    }

    /**
     * Looks up boid for every row on the page so all versions of each file can be counted.
     */
    private void resetColunmData(DynamicObjectCollection rows) {
        List<Object> attFileIdList = rows.stream().map(dy -> dy.get("id")).collect(Collectors.toList());
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, boid", attFileIdList);
        this.fileBoidMap = fileDys.stream().collect(Collectors.toMap(fileDy -> fileDy.getLong("id"),
                fileDy -> fileDy.getLong("boid"), (oldValue, newValue) -> oldValue));
        Set<Long> attFileBoidSet = fileDys.stream().map(fileDy -> fileDy.getLong("boid")).collect(Collectors.toSet());
        resetListViewHisData(rows, attFileBoidSet);
    }

    /**
     * Queries all versions of the page's files using the list filters, with the bsed condition
     * narrowed. For example, a boid with 3 matching versions gets the localized view text in
     * "description", while a boid with 1 gets an empty string.
     */
    private void resetListViewHisData(DynamicObjectCollection rows, Set<Long> attFileBoidSet) {
        // Copied so the narrowed bsed filter does not alter the list's own filters.
        List<QFilter> qFilters = new ArrayList<>(getQFilters());
        Date endDate = getEndDateAndResetQFliter(qFilters);
        qFilters.add(new QFilter("boid", "in", attFileBoidSet));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] dys = helper.queryOriginalArray("boid, id, bsled", qFilters.toArray(new QFilter[0]));
        // With an end date, only versions whose bsled is on or after it are kept; with none, every
        // version counts.
        List<DynamicObject> dynamicObjects = endDate == null ? Arrays.stream(dys).collect(Collectors.toList()) : Arrays.stream(dys).filter(dy -> dy.getDate("bsled").compareTo(endDate) >= 0).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> boidMap = dynamicObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        boolean containsDescProp = false;
        // Only the first row is checked, since every row of the page shares one entity type.
        if (!CollectionUtils.isEmpty(rows)) {
            containsDescProp = rows.get(0).containsProperty("description");
        }
        if (containsDescProp) {
            for (DynamicObject row : rows) {
                long id = row.getLong("id");
                Long boid = fileBoidMap.get(id);
                List<DynamicObject> boIdDys = boidMap.get(boid);
                // Rows whose boid matched no version keep their current description.
                if (boIdDys == null || boIdDys.size() == 0) {
                    continue;
                }
                int size = boIdDys.size();
                if (size > 1) {
                    row.set("description", ResManager.loadKDString("查看", "AttFileBaseF7ListProvider_0", "wtc-wtp-formplugin"));
                    continue;
                }
                row.set("description", "");
            }
        }

    }

    /**
     * Replaces each "bsed" filter by the first filter of its recombined array and returns the
     * value of the second as the end date. Scanning stops early, returning the date found so far,
     * at the first bsed filter that recombines into fewer than two parts.
     */
    private Date getEndDateAndResetQFliter(List<QFilter> qFilters) {
        Date endDate = null;
        int size = qFilters.size();
        for (int i = 0; i < size; i++) {
            QFilter qFilter = qFilters.get(i);
            String property = qFilter.getProperty();
            if ("bsed".equals(property)) {
                QFilter[] recombine = qFilter.recombine();
                if (recombine == null || recombine.length < 2) {
                    return endDate;
                }
                Object value = qFilter.recombine()[1].getValue();
                if (value != null) {
                    endDate = (Date) value;
                }
                qFilters.set(i, qFilter.recombine()[0]);
            }
        }
        return endDate;
    }

    private void queryAttFileBaseDataSet() {
        boolean isInvalided = dataCacheIsInvalided();
        List<QFilter> qFilters = getQFilters();
        String qFilterStr = qFilters.toString();
        // The filter's string form is the cache key, so any change of filter rebuilds the DataSet
        // and resets the count.
        if (!qFilterStr.equals(pageCache.get("qfilter", String.class)) || isInvalided) {
            pageCache.put("qfilter", qFilterStr);
            // The old cached DataSet is dropped before a new one replaces its id.
            Algo.removeCacheDataSet(pageCache.get("cacheId"));
            DataSet finish = AttFileQueryHelper.queryAttFileDataSet(qFilters);
            CachedDataSet cache = finish.cache(new CacheHint());
            String cacheId = cache.getCacheId();
            rowNum = cache.getRowCount();
            pageCache.put("cacheId", cacheId);
            // Stored as text; getData reads it back when a later request skips the rebuild.
            pageCache.put("rowNum", String.valueOf(rowNum));
        }
    }

    /**
     * Probes the cached DataSet by id; any exception, logged here, makes the caller rebuild it.
     */
    private boolean dataCacheIsInvalided() {
        String cacheId = (String) pageCache.get("cacheId", String.class);
        boolean isInvalided = false;
        try {
            Algo.getCacheDataSet(cacheId);
        } catch (Exception e) {
            log.error("考勤档案F7获取dataset缓存失败，失败原因", e);
            isInvalided = true;
        }
        return isInvalided;
    }

    /**
     * Returns the rows for one page. Whichever branch runs, the shared filter list is restored
     * afterwards.
     */
    private DynamicObjectCollection resetQFilter(int start, int limit) {
        List<QFilter> qFilters = getQFilters();
        List<QFilter> copyQFilters = new ArrayList<>(qFilters);
        //从缓存数据集中分页取出id，再按id过滤查询列表数据，之后恢复原过滤条件
        String cacheId = (String) pageCache.get("cacheId", String.class);
        CachedDataSet cachedDataSet = Algo.getCacheDataSet(cacheId);
        List<Row> list = cachedDataSet.getList(start, limit);
        DynamicObjectCollection dynamicObjectCollection;
        if (list.isEmpty()) {
            // An always-false condition so the parent returns no rows for a page past the end.
            qFilters.add(new QFilter("1", "!=", 1));
            dynamicObjectCollection = super.getData(start, limit);
        } else {
            List<Long> pkIds = list.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
            // The list filters are replaced, not extended, because the ids already satisfy them.
            qFilters.clear();
            qFilters.add(new QFilter("id", "in", pkIds));
            // Start is 0 because the id filter already limits the result to this page.
            dynamicObjectCollection = super.getData(0, limit);
        }
        // Restores the caller's filters; skipping this would leave the id filter on the list for
        // later requests.
        qFilters.clear();
        qFilters.addAll(copyQFilters);
        return dynamicObjectCollection;
    }
}
