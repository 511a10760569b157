// Stand-in for the host platform's query filter, evaluated for real against in-memory rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter extends QCP implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private Object value;
    /** The filters joined to this one, in order, each with "and" or "or". */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"AND", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"OR", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The filters joined to this one, in order. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (Object[] nest : nests) {
            QFilterNest n = new QFilterNest((String) nest[0], (QFilter) nest[1]);
            result.add(n);
            if (recursive) {
                result.addAll(n.getFilter().getNests(true));
            }
        }
        return result;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** A filter joined to another, with "AND" or "OR". */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** True when the row matches: "and" binds tighter than "or", as in SQL. */
    public boolean test(DynamicObject row) {
        boolean any = false;
        boolean group = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            if ("AND".equals(nest[0])) {
                group = group && next;
            } else {
                any = any || group;
                group = next;
            }
        }
        return any || group;
    }

    /** True when every filter matches the row. */
    public static boolean testAll(Collection<QFilter> filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        if (property.matches("\\d+")) {
            found.add(Long.valueOf(property));
        } else {
            // a property may start with the row's own entity number, as in "wtbd_shiftinner.id"
            String own = row.getDataEntityType() == null ? null : row.getDataEntityType().getName() + ".";
            String path = own != null && property.startsWith(own) ? property.substring(own.length()) : property;
            // property names are not case-sensitive, as in the platform's ORM ("ID" is "id")
            if (!row.containsProperty(path.split("\\.")[0]) && row.containsProperty(path.split("\\.")[0].toLowerCase())) {
                path = path.toLowerCase();
            }
            resolve(row, path, found);
        }
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = cp.equals("!=") || cp.equals("<>") || cp.equals("not in") || cp.equals("is not null")
                || cp.equals("not like");
        for (Object actual : found) {
            if (compare(actual)) {
                return !negative;
            }
        }
        return negative;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return value == null ? isEmpty(actual) : same(actual, value);
            case "!=":
            case "<>":
                return value == null ? isEmpty(actual) : same(actual, value);
            case "in":
            case "not in":
                for (Object v : values(value)) {
                    if (same(actual, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
                // Only % and _ are turned into regex wildcards here, so any other regex character
                // in the pattern, such as a dot, keeps its regex meaning; in SQL LIKE, where the
                // platform's filter is evaluated against a database, such a character matches only
                // itself.
                return actual != null && Pattern.compile(value.toString().replace("%", ".*").replace("_", "."),
                        Pattern.DOTALL).matcher(actual.toString()).matches();
            case "is null":
            case "is not null":
                return isEmpty(actual);
            case ">":
                return actual != null && order(actual, value) > 0;
            case ">=":
                return actual != null && order(actual, value) >= 0;
            case "<":
                return actual != null && order(actual, value) < 0;
            case "<=":
                return actual != null && order(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unknown filter operator: " + cp);
        }
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || (v instanceof String && ((String) v).trim().isEmpty());
    }

    private static void resolve(Object node, String path, List<Object> out) {
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) node) {
                resolve(row, path, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = obj.get(path);
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    out.add(row.get("fbasedataid") instanceof DynamicObject
                            ? ((DynamicObject) row.get("fbasedataid")).getPkValue() : row.getPkValue());
                }
                return;
            }
            out.add(v);
            return;
        }
        resolve(obj.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    private static Collection<?> values(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) v) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(v);
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        // A char parameter is compared as the one-letter text it is in SQL.
        a = a instanceof Character ? a.toString() : a;
        b = b instanceof Character ? b.toString() : b;
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    /** Orders two non-null values: numerically, by date, by their own order, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int order(Object a, Object b) {
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            sb.append(' ').append(text(value));
        }
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            String inner = other.toString();
            sb.append(' ').append(nest[0]).append(' ').append(other.nests.isEmpty() ? inner : "(" + inner + ")");
        }
        return sb.toString();
    }

    private static String text(Object v) {
        if (v instanceof String) {
            return "'" + v + "'";
        }
        if (v instanceof Date) {
            return "'" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        if (v instanceof Collection || v instanceof Object[] || v instanceof long[]) {
            List<String> parts = new ArrayList<>();
            for (Object o : values(v)) {
                parts.add(text(o));
            }
            return "(" + String.join(",", parts) + ")";
        }
        return String.valueOf(v);
    }

    /** The filter as text (serialized, Base64), to be read back by fromSerializedString. */
    public String toSerializedString() {
        try (java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
             java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(this);
            out.flush();
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static QFilter fromSerializedString(String text) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The filter split into its parts: itself without the joined filters, then each joined filter. */
    public QFilter[] recombine() {
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        for (Object[] nest : nests) {
            parts.add((QFilter) nest[1]);
        }
        return parts.toArray(new QFilter[0]);
    }
}
