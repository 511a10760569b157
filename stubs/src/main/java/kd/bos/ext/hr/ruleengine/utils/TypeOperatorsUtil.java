// Stand-in for the HR rule engine's comparison operators offered per parameter type. The map is shared,
// so a change made to it is seen by later callers.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeOperatorsUtil {
    private static final Map<String, List<Map<String, String>>> OPERATORS = new HashMap<>();

    static {
        OPERATORS.put("number", list("=", "等于", "!=", "不等于", ">", "大于", ">=", "大于等于", "<", "小于", "<=", "小于等于",
                "is_null", "为空", "is_not_null", "不为空"));
        OPERATORS.put("string", list("=", "等于", "!=", "不等于", "in", "包含", "not_in", "不包含",
                "is_null", "为空", "is_not_null", "不为空"));
        OPERATORS.put("enum", list("=", "等于", "!=", "不等于", "in", "包含", "not_in", "不包含"));
    }

    private static List<Map<String, String>> list(String... valueAndName) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < valueAndName.length; i += 2) {
            Map<String, String> op = new LinkedHashMap<>();
            op.put("name", valueAndName[i + 1]);
            op.put("value", valueAndName[i]);
            list.add(op);
        }
        return list;
    }

    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap() {
        return OPERATORS;
    }
}
