package kd.wtc.wtp.business.incrdecrrules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;

/**
 * 增减配置的子页面：配置页的“无条件”“定期定时”两种明细，以及条件页的结果，各自是放在容器里的子页面。
 * 每种子页面的页面缓存记着 actionId 到子页面 pageId 的映射，按打开的先后排列。
 */
public final class IncDecConfCommonService {

    private static final IncDecConfCommonService INSTANCE = new IncDecConfCommonService();

    /** The most sub pages of one kind that a page holds. */
    static final int MAX_SUB_PAGES = 10;

    private IncDecConfCommonService() {
    }

    public static IncDecConfCommonService getInstance() {
        return INSTANCE;
    }

    /** The cache of the sub pages of one kind: actionId to pageId, in the order they were opened. */
    @SuppressWarnings("unchecked")
    Map<String, String> getCache(IFormView view, String cacheKey) {
        Map<String, String> cache = new WTCPageCache(view).get(cacheKey, Map.class);
        return cache == null ? new LinkedHashMap<>() : cache;
    }

    void putCache(IFormView view, String cacheKey, Map<String, String> cache) {
        new WTCPageCache(view).put(cacheKey, cache.isEmpty() ? null : cache);
    }

    /** The page ids of the open sub pages of one kind, in order. */
    public List<String> getCacheList(IFormView view, String cacheKey) {
        return new ArrayList<>(getCache(view, cacheKey).values());
    }

    /**
     * Shows a sub page of the form in the container of the parent page, calling back to the parent's
     * plug-in (or plug-in class) under a new actionId (prefix and a number), and keeps it in the cache.
     */
    String openSubPage(IFormView view, Object plugin, String formId, String prefix, String cacheKey, String flexKey,
                       Map<String, Object> params) {
        Map<String, String> cache = getCache(view, cacheKey);
        int next = 1;
        for (String actionId : cache.keySet()) {
            next = Math.max(next, Integer.parseInt(actionId.substring(prefix.length())) + 1);
        }
        String actionId = prefix + next;
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(flexKey);
        param.setCustomParams(params);
        param.setCustomParam("actionid", actionId);
        param.setCloseCallBack(plugin instanceof String ? new CloseCallBack((String) plugin, actionId)
                : new CloseCallBack(plugin, actionId));
        view.showForm(param);
        cache.put(actionId, param.getPageId());
        putCache(view, cacheKey, cache);
        return actionId;
    }

    /** A sub page closed by itself (deleted): it leaves the cache. */
    public void closeOneSubView(IFormView view, String cacheKey, String actionId, String flexKey) {
        Map<String, String> cache = getCache(view, cacheKey);
        cache.remove(actionId);
        putCache(view, cacheKey, cache);
        view.updateView(flexKey);
    }

    /** Closes every sub page of one kind and forgets them. */
    public void clearCache(IFormView view, String cacheKey, String flexKey) {
        Map<String, String> cache = getCache(view, cacheKey);
        putCache(view, cacheKey, Collections.emptyMap());
        for (String pageId : cache.values()) {
            IFormView subView = view.getView(pageId);
            if (subView != null) {
                subView.close();
            }
        }
        view.updateView(flexKey);
    }

    /** A copy adds a sub page, so the parent must hold fewer than ten of that kind. */
    public boolean beforeCopy(IFormView subView, String cacheKey) {
        IFormView parent = subView.getParentView();
        if (parent != null && getCache(parent, cacheKey).size() >= MAX_SUB_PAGES) {
            subView.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return false;
        }
        return true;
    }

    /**
     * Fills a detail sub page from the row its parent passed under the key (as JSON): the item, the
     * relation and value, and for a regular-time page its time.
     */
    public void beforeBindData(IFormView view, IDataModel model, String paramKey, boolean isTime) {
        JSONObject row = view.getFormShowParameter().getCustomParam(paramKey);
        if (row == null) {
            return;
        }
        model.beginInit();
        JSONObject item = row.getJSONObject("curattitem");
        model.setValue("curattitem", item == null ? null : item.get("id"));
        model.setValue("indecrrel", row.get("indecrrel"));
        model.setValue("indecrvalue", row.get("indecrvalue"));
        if (isTime) {
            model.setValue("regulartime", row.get("regulartime"));
        }
        model.endInit();
    }

    /** The detail item F7 of a sub page: detail items in force on the configuration's effective date. */
    public void beforeF7Select(BeforeF7SelectEvent evt, IFormView subView) {
        Date bsed = bsedOf(subView.getParentView());
        if (bsed == null) {
            evt.setCancel(true);
            return;
        }
        evt.addCustomQFilter(getQFilter(Collections.singletonList(AttItemItemType.DETAIL_ITEM.type), bsed));
    }

    /** The result item F7 of a result page (under the condition page, under the configuration). */
    public void beforeF7SelectOfResult(BeforeF7SelectEvent evt, IFormView resultView) {
        IFormView condView = resultView.getParentView();
        Date bsed = condView == null ? null : bsedOf(condView.getParentView());
        if (bsed == null) {
            evt.setCancel(true);
            return;
        }
        evt.addCustomQFilter(getQFilter(Collections.singletonList(AttItemItemType.DETAIL_ITEM.type), bsed));
    }

    private static Date bsedOf(IFormView confView) {
        return confView == null ? null : (Date) confView.getModel().getValue("bsed");
    }

    /** Stored items of the types that were first effective on or before the date. */
    public QFilter getQFilter(List<String> itemTypes, Date bsed) {
        return new QFilter("itemtype", "in", itemTypes).and(new QFilter("firstbsed", "<=", bsed));
    }

    /** Condition items: for a period (trigger type D) summary items, else detail and detail-sum items. */
    public QFilter getQFilterOfCond(boolean isPeriod, Date bsed) {
        List<String> types = new ArrayList<>(2);
        if (isPeriod) {
            types.add(AttItemItemType.SUMMARY_ITEM.type);
        } else {
            types.add(AttItemItemType.DETAIL_ITEM.type);
            types.add(AttItemItemType.DETAIL_SUM_ITEM.type);
        }
        return getQFilter(types, bsed);
    }
}
