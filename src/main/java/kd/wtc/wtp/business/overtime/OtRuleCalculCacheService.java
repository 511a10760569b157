/*
 * Stores a list of ChildInfo entries as JSON in a view's page cache, with a flag in the same cache
 * acting as a lock: callers take it with getLock, read or write the list, then call unLock, and
 * show getTip when the lock is busy.
 */
package kd.wtc.wtp.business.overtime;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * 加班计算规则页面的补偿方式缓存：子页面列表（ChildInfo）以 JSON 存在计算规则页面的页面缓存中，
 * 读写前先取锁，用完释放，避免父子页面同时改写。
 */
public class OtRuleCalculCacheService {

    private static final String KEY_CHILD_INFO = "otrulecalcul_childinfo";
    private static final String KEY_LOCK = "otrulecalcul_lock";

    private final IPageCache pageCache;

    public OtRuleCalculCacheService(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /** Takes the lock; false when it is already held. */
    public boolean getLock() {
        // The flag is the string "1"; unLock removes the key, so a later getLock succeeds again.
        if ("1".equals(pageCache.get(KEY_LOCK))) {
            return false;
        }
        pageCache.put(KEY_LOCK, "1");
        return true;
    }

    public void unLock() {
        pageCache.remove(KEY_LOCK);
    }

    public String getTip() {
        return ResManager.loadKDString("补偿方式正在处理中，请稍后再试。", "OtRuleCalculCacheService_0", "wtc-wtp-business");
    }

    /** The cached child entries in order; empty when none are cached. */
    public List<ChildInfo> getChildInfoListWithLock() {
        String json = pageCache.get(KEY_CHILD_INFO);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>(10);
        }
        // A fresh ArrayList is returned, so a caller may add or remove entries before writing the
        // list back with setChildInfoWithLock.
        return new ArrayList<>(JSON.parseArray(json, ChildInfo.class));
    }

    public void setChildInfoWithLock(List<ChildInfo> childInfos) {
        pageCache.put(KEY_CHILD_INFO, JSON.toJSONString(childInfos));
    }
}
