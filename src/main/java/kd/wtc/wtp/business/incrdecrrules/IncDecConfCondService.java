package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

/**
 * 增减条件页（wtp_incdeccond）：条件的显示文本、逻辑表达式的校验，以及结果子页面。
 */
public final class IncDecConfCondService {

    /** The result sub page, shown in the condition page's "resultaddflex". */
    public static final String RESULT_FORM = "wtp_incdecconfresult";

    private static final IncDecConfCondService INSTANCE = new IncDecConfCondService();
    private static final Pattern LABEL = Pattern.compile("T\\d+");
    private static final Pattern EXPRESSION = Pattern.compile("^\\(*T\\d+\\)*((and|or)\\(*T\\d+\\)*)*$");

    private final IncDecConfCommonService common = IncDecConfCommonService.getInstance();

    private IncDecConfCondService() {
    }

    public static IncDecConfCondService getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a result page in "resultaddflex" with the trigger type and org of the condition page. The
     * first page replaces the ones shown before and cannot be deleted ("new"); data fills the page.
     */
    public void openResultPage(IFormView view, boolean first, Object plugin, Map<String, Object> data) {
        if (first) {
            common.clearCache(view, "resultcache", "resultaddflex");
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("createorg", view.getFormShowParameter().getCustomParam("createorg"));
        params.put("triggertype", view.getModel().getValue("triggertype"));
        if (data != null) {
            params.put("data", data);
        }
        if (first) {
            params.put("new", "1");
        }
        common.openSubPage(view, plugin, RESULT_FORM, "resultactionid", "resultcache", "resultaddflex", params);
    }

    /** A result page asked for a copy: it comes back with its data, and a second page holds the same. */
    public void moveData(IFormView view, String actionId, Object plugin) {
        String pageId = common.getCache(view, "resultcache").get(actionId);
        IFormView old = pageId == null ? null : view.getView(pageId);
        if (old == null) {
            return;
        }
        DynamicObject result = old.getModel().getDataEntity();
        Map<String, Object> data = new HashMap<>(8);
        DynamicObject item = result.getDynamicObject("resultitem");
        data.put("resultitem", item == null ? null : item.getPkValue());
        data.put("resultrel", result.get("resultrel"));
        data.put("resultvalue", result.get("resultvalue"));
        common.closeOneSubView(view, "resultcache", actionId, "resultaddflex");
        openResultPage(view, false, plugin, data);
        openResultPage(view, false, plugin, data);
    }

    /**
     * The logic expression (custom logic) may only join the rows' labels with and/or, with balanced
     * brackets. A blank expression leaves the rows joined all by "and" or all by "or".
     */
    public boolean isValidCondition(IFormView view, DynamicObjectCollection rows, String logicStr) {
        if (logicStr == null || logicStr.trim().isEmpty()) {
            return true;
        }
        Set<String> labels = new HashSet<>();
        for (DynamicObject row : rows) {
            labels.add(row.getString("limitno"));
        }
        String compact = logicStr.replaceAll("\\s+", "");
        boolean valid = EXPRESSION.matcher(compact).matches()
                && balanced(compact);
        Matcher matcher = LABEL.matcher(compact);
        while (valid && matcher.find()) {
            valid = labels.contains(matcher.group());
        }
        if (!valid) {
            view.showErrorNotification(IncDecConfKDStringHelper.logicError());
        }
        return valid;
    }

    /**
     * The conditions as text: each row "【item+item】relation value"; logic type 0 joins them by
     * "and", 1 by "or", 2 puts them into the custom expression.
     */
    public String condShow(DynamicObjectCollection rows, String logicStr, String logicType) {
        Map<String, String> texts = new HashMap<>();
        List<String> ordered = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            List<String> names = new ArrayList<>();
            for (DynamicObject item : row.getDynamicObjectCollection("condattitem")) {
                names.add(item.getString("fbasedataid.name"));
            }
            String text = "【" + String.join("+", names) + "】" + nvl(row.getString("condrel")) + number(row.get("condvalue"));
            texts.put(row.getString("limitno"), text);
            ordered.add(text);
        }
        if ("2".equals(logicType) && logicStr != null && !logicStr.trim().isEmpty()) {
            StringBuffer out = new StringBuffer();
            Matcher matcher = Pattern.compile("T\\d+|and|or").matcher(logicStr);
            while (matcher.find()) {
                String token = matcher.group();
                String text = "and".equals(token) ? IncDecConfKDStringHelper.and()
                        : "or".equals(token) ? IncDecConfKDStringHelper.or() : texts.getOrDefault(token, token);
                matcher.appendReplacement(out, Matcher.quoteReplacement(text));
            }
            matcher.appendTail(out);
            return out.toString();
        }
        String joint = "1".equals(logicType) ? IncDecConfKDStringHelper.or() : IncDecConfKDStringHelper.and();
        return String.join(" " + joint + " ", ordered);
    }

    /** The results of the open result pages, each "【item】relation value", joined by ";". */
    public String resultShow(IFormView view) {
        List<String> texts = new ArrayList<>();
        for (String pageId : common.getCacheList(view, "resultcache")) {
            IFormView subView = view.getView(pageId);
            if (subView != null) {
                texts.add(resultText(subView.getModel().getDataEntity()));
            }
        }
        return String.join(";", texts);
    }

    /** The result of a serial limit: its item, relation and value, then the trigger when one is set. */
    public String resultShow(DynamicObject data) {
        String text = "【" + name(data.getDynamicObject("battitem")) + "】" + nvl(data.getString("indecrrel"))
                + number(data.get("indecrvalue"));
        if (data.getBoolean("istriggeritem")) {
            text += ";【" + name(data.getDynamicObject("triggeritem")) + "】" + nvl(data.getString("triggersign"))
                    + number(data.get("triggerresult"));
        }
        return text;
    }

    /** One result row or page: "【item】relation value". */
    String resultText(DynamicObject result) {
        return "【" + name(result.getDynamicObject("resultitem")) + "】" + nvl(result.getString("resultrel"))
                + number(result.get("resultvalue"));
    }

    private static boolean balanced(String s) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth < 0) {
                return false;
            }
        }
        return depth == 0;
    }

    static String name(DynamicObject item) {
        return item == null ? "" : nvl(item.getString("name"));
    }

    static String nvl(String s) {
        return s == null ? "" : s;
    }

    static String number(Object value) {
        return value == null ? "" : new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }
}
