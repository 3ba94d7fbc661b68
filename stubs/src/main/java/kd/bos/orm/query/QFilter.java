// Stand-in of the host platform: a query condition, and-ed / or-ed with others, evaluated in Java.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in internals: __test (evaluate against a value lookup) and __properties (every property named). */
public class QFilter {

    private String property;
    private String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** This node and every and-ed node, flat. */
    public QFilter[] recombine() {
        List<QFilter> list = new ArrayList<>();
        list.add(this);
        for (Object[] n : nests) {
            if ("and".equals(n[0])) {
                for (QFilter f : ((QFilter) n[1]).recombine()) {
                    list.add(f);
                }
            }
        }
        return list.toArray(new QFilter[0]);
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

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public List<String> __properties() {
        List<String> list = new ArrayList<>();
        list.add(property.trim());
        for (Object[] n : nests) {
            list.addAll(((QFilter) n[1]).__properties());
        }
        return list;
    }

    /** Evaluates left to right: ((this and a) or b) ...; values gives a property's value. */
    public boolean __test(Function<String, Object> values) {
        boolean result = match(values.apply(property.trim()));
        for (Object[] n : nests) {
            result = "and".equals(n[0]) ? result && ((QFilter) n[1]).__test(values) : result || ((QFilter) n[1]).__test(values);
        }
        return result;
    }

    private boolean match(Object v) {
        String op = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        int c = op.matches("[=!<>]+") ? compare(v, value) : 0;
        if (v == null && !op.startsWith("is ")) {
            return false;
        }
        switch (op) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
            case ">=":
            case "<":
            case "<=":
                return op.contains("=") && c == 0 || op.startsWith(">") && c > 0 || op.startsWith("<") && c < 0;
            case "in":
            case "not in":
                Collection<?> all = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
                boolean in = all.stream().anyMatch(o -> compare(v, o) == 0);
                return op.equals("in") == in;
            case "like":
                // In this stub the pattern becomes a regex without the DOTALL flag, so % and _
                // never match a line break, unlike SQL LIKE, where both match any character.
                return v.toString().matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            case "is null":
            case "is not null":
                return op.equals("is null") == (v == null);
            default:
                throw new RuntimeException("operator not supported: " + cp);
        }
    }

    /** Compares loosely: numbers (and numeric text) by value, dates (and date text) by time, objects by their id; null first. */
    static int compare(Object a, Object b) {
        Object x = norm(a, b);
        Object y = norm(b, a);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        return x instanceof BigDecimal && y instanceof BigDecimal ? ((BigDecimal) x).compareTo((BigDecimal) y) : x.toString().compareTo(y.toString());
    }

    private static Object norm(Object v, Object other) {
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        if (v instanceof String && (other instanceof Date || other instanceof Number)) {
            String t = v.toString().trim();
            try {
                v = other instanceof Number ? new BigDecimal(t) : new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
            } catch (NumberFormatException | ParseException e) {
                return v;
            }
        }
        return v instanceof Date ? BigDecimal.valueOf(((Date) v).getTime()) : v instanceof Boolean ? ((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO)
                : v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] n : nests) {
            sb.append(' ').append(n[0]).append(' ').append(n[1]);
        }
        return sb.append(')').toString();
    }
}
