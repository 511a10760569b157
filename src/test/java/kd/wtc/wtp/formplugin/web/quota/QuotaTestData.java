package kd.wtc.wtp.formplugin.web.quota;

import kd.bos.host.MemoryStore;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The quota examples' seed (stubs/examples/seed-qtgenconfig.json) and the ids the tests use from it.
 */
public final class QuotaTestData {

    public static final long TYPE_A = 1666695290893207552L;
    public static final long TYPE_B = 1666694639618459648L;
    public static final long NJ_GEN = 1661677582724104192L;
    public static final long NJ_OWN = 1661678070370675712L;
    public static final long TX_GEN = 1661681414514409472L;
    public static final long TX_MAX = 1661691632476498944L;
    public static final long OT_HOUR = 301L;
    public static final long OT_NEW = 302L;
    public static final long NJ_DAY = 303L;

    private QuotaTestData() {
    }

    public static void seed() {
        HostTestSupport.seedFile("seed-qtgenconfig.json");
    }

    public static Object date(String text) {
        return MemoryStore.parseDate(text);
    }

    /**
     * A rule condition JSON: each term is "name param operator value [logical]" ("-" for no value);
     * "(name" opens a bracket before the term and "name)" closes one after it.
     */
    public static String condition(String... terms) {
        StringBuilder conditions = new StringBuilder();
        StringBuilder express = new StringBuilder();
        for (String term : terms) {
            String[] p = term.split(" ");
            String name = p[0].replace("(", "").replace(")", "");
            conditions.append(conditions.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"param\":\"%s\",\"operators\":\"%s\",\"value\":%s,\"displayValue\":%<s}",
                    name, p[1], p[2], "-".equals(p[3]) ? "null" : "\"" + p[3] + "\""));
            express.append(express.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\"%s%s%s}", name, p[0].startsWith("(") ? ",\"leftBracket\":\"(\"" : "",
                    p[0].endsWith(")") ? ",\"rightBracket\":\")\"" : "",
                    p.length > 4 ? ",\"logical\":\"" + p[4] + "\"" : ""));
        }
        return "{\"conditionList\":[" + conditions + "],\"conditionExpressList\":[" + express + "]}";
    }
}
