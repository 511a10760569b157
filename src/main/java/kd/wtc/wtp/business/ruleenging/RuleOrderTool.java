package kd.wtc.wtp.business.ruleenging;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

/**
 * 规则次序工具：按规则列表的行，一行一个次序，存于页面缓存。次序随位置：移动时规则换位，次序不动；
 * 新规则取最大次序加一；删除的行连同其次序移除。
 */
public class RuleOrderTool {

    private static final String CACHE_KEY = "ruleOrderList";

    /** The rows' orders as they stand; a row without one (0) gets the next after the largest so far. */
    public void init(DynamicObjectCollection rows, IPageCache pageCache) {
        List<RuleOrder> orders = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            int order = row.getInt("ruleorder");
            orders.add(new RuleOrder(row.getString("rulenumber"), order == 0 ? maxOrder(orders) + 1 : order));
        }
        save(orders, pageCache);
    }

    /** A new last row: its order is the largest plus one. */
    public int addNewRuleOrder(DynamicObject row, IPageCache pageCache) {
        ArrayList<RuleOrder> orders = getEntryRowList(pageCache);
        int order = maxOrder(orders) + 1;
        orders.add(new RuleOrder(row.getString("rulenumber"), order));
        save(orders, pageCache);
        return order;
    }

    /** The rule that stood at the row moved up one place: it takes the order above, the rule above takes its. */
    public void moveUpRuleOrder(int row, IPageCache pageCache) {
        swap(row - 1, row, pageCache);
    }

    /** The rule that stood at the row moved down one place. */
    public void moveDownRuleOrder(int row, IPageCache pageCache) {
        swap(row, row + 1, pageCache);
    }

    /** The rows deleted, by their indexes before the deletion. */
    public void deleteRuleOrder(int[] rows, IPageCache pageCache) {
        ArrayList<RuleOrder> orders = getEntryRowList(pageCache);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < orders.size()) {
                orders.remove(sorted[i]);
            }
        }
        save(orders, pageCache);
    }

    /** The orders, one a row, in the rows' sequence. */
    public ArrayList<RuleOrder> getEntryRowList(IPageCache pageCache) {
        String json = pageCache.get(CACHE_KEY);
        return json == null ? new ArrayList<>() : new ArrayList<>(SerializationUtils.fromJsonStringToList(json, RuleOrder.class));
    }

    private void swap(int upper, int lower, IPageCache pageCache) {
        ArrayList<RuleOrder> orders = getEntryRowList(pageCache);
        if (upper < 0 || lower >= orders.size()) {
            return;
        }
        String upperNumber = orders.get(upper).getRuleNumber();
        orders.get(upper).setRuleNumber(orders.get(lower).getRuleNumber());
        orders.get(lower).setRuleNumber(upperNumber);
        save(orders, pageCache);
    }

    private static int maxOrder(List<RuleOrder> orders) {
        int max = 0;
        for (RuleOrder order : orders) {
            max = Math.max(max, order.getOrder());
        }
        return max;
    }

    private static void save(List<RuleOrder> orders, IPageCache pageCache) {
        pageCache.put(CACHE_KEY, SerializationUtils.toJsonString(orders));
    }
}
