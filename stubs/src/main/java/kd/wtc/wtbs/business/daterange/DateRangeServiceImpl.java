// Stand-in for the attendance platform's service on date range conditions. A date range condition is a
// rule condition (JSON) whose conditions compare the day with a date ("=", "!=", ">", ">=", "<", "<=",
// value yyyy-MM-dd) and whose expression links them with "and"/"or" and brackets; the days it covers are
// worked out as sorted, disjoint spans of days, so two conditions overlap when their spans share a day.
package kd.wtc.wtbs.business.daterange;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public class DateRangeServiceImpl implements IDateRangeService {
    private static final long MIN = Long.MIN_VALUE / 4;
    private static final long MAX = Long.MAX_VALUE / 4;

    @Override
    public boolean isContentDateRange(List<String> existConditions, String condition) {
        List<long[]> days = days(condition);
        for (String exist : existConditions) {
            if (!intersect(days, days(exist)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The spans of days that a condition covers; an empty condition covers none. */
    private static List<long[]> days(String json) {
        RuleConditionInfo rule = json == null || json.trim().isEmpty() ? null : JSON.parseObject(json, RuleConditionInfo.class);
        if (rule == null || rule.getConditionList() == null || rule.getConditionList().isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, List<long[]>> byName = new HashMap<>();
        List<String> tokens = new ArrayList<>();
        for (ConditionInfo c : rule.getConditionList()) {
            byName.put(c.getName(), single(c));
            if (!tokens.isEmpty()) {
                tokens.add("and");
            }
            tokens.add(c.getName());
        }
        List<ConditionExpressInfo> terms = rule.getConditionExpressList();
        if (terms != null && !terms.isEmpty()) {
            tokens.clear();
            for (ConditionExpressInfo term : terms) {
                addEach(tokens, term.getLeftBracket(), "(");
                tokens.add(term.getName());
                addEach(tokens, term.getRightBracket(), ")");
                if (term.getLogical() != null && !term.getLogical().trim().isEmpty()) {
                    tokens.add(term.getLogical().trim().toLowerCase());
                }
            }
        }
        return new Parser(tokens, byName).or();
    }

    private static void addEach(List<String> tokens, String brackets, String bracket) {
        for (int i = 0; brackets != null && i < brackets.length(); i++) {
            if (brackets.charAt(i) == bracket.charAt(0)) {
                tokens.add(bracket);
            }
        }
    }

    /** The days of one condition; an operator that does not compare days leaves every day in. */
    private static List<long[]> single(ConditionInfo c) {
        long d = LocalDate.parse(c.getValue().trim().substring(0, 10)).toEpochDay();
        List<long[]> spans = new ArrayList<>();
        switch (c.getOperators() == null ? "" : c.getOperators()) {
            case "=":
                spans.add(new long[]{d, d});
                break;
            case "!=":
                spans.add(new long[]{MIN, d - 1});
                spans.add(new long[]{d + 1, MAX});
                break;
            case ">":
                spans.add(new long[]{d + 1, MAX});
                break;
            case ">=":
                spans.add(new long[]{d, MAX});
                break;
            case "<":
                spans.add(new long[]{MIN, d - 1});
                break;
            case "<=":
                spans.add(new long[]{MIN, d});
                break;
            default:
                spans.add(new long[]{MIN, MAX});
                break;
        }
        return spans;
    }

    private static List<long[]> intersect(List<long[]> a, List<long[]> b) {
        List<long[]> out = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < a.size() && j < b.size()) {
            long from = Math.max(a.get(i)[0], b.get(j)[0]);
            long to = Math.min(a.get(i)[1], b.get(j)[1]);
            if (from <= to) {
                out.add(new long[]{from, to});
            }
            if (a.get(i)[1] < b.get(j)[1]) {
                i++;
            } else {
                j++;
            }
        }
        return out;
    }

    private static List<long[]> union(List<long[]> a, List<long[]> b) {
        List<long[]> all = new ArrayList<>(a);
        all.addAll(b);
        all.sort((x, y) -> Long.compare(x[0], y[0]));
        List<long[]> out = new ArrayList<>();
        for (long[] span : all) {
            long[] last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (last != null && span[0] <= last[1] + 1) {
                last[1] = Math.max(last[1], span[1]);
            } else {
                out.add(new long[]{span[0], span[1]});
            }
        }
        return out;
    }

    /** "and" binds before "or"; brackets group. */
    private static final class Parser {
        private final List<String> tokens;
        private final Map<String, List<long[]>> byName;
        private int pos;

        Parser(List<String> tokens, Map<String, List<long[]>> byName) {
            this.tokens = tokens;
            this.byName = byName;
        }

        List<long[]> or() {
            List<long[]> result = and();
            while (pos < tokens.size() && "or".equals(tokens.get(pos))) {
                pos++;
                result = union(result, and());
            }
            return result;
        }

        private List<long[]> and() {
            List<long[]> result = atom();
            while (pos < tokens.size() && "and".equals(tokens.get(pos))) {
                pos++;
                result = intersect(result, atom());
            }
            return result;
        }

        private List<long[]> atom() {
            String token = pos < tokens.size() ? tokens.get(pos++) : null;
            if ("(".equals(token)) {
                List<long[]> inner = or();
                pos++;
                return inner;
            }
            List<long[]> spans = byName.get(token);
            return spans == null ? Collections.emptyList() : spans;
        }
    }
}
