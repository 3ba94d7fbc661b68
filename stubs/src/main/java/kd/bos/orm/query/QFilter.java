// Stand-in of the host platform: a query condition, and-ed / or-ed with others, evaluated in Java.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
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
        switch (op) {
            case "=":
                return compare(v, value) == 0;
            case "!=":
            case "<>":
                return compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && v.toString().matches(value.toString().replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1").replace("%", ".*").replace("_", "."));
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            default:
                throw new RuntimeException("operator not supported: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> c = value instanceof Collection ? (Collection<?>) value : null;
        if (c == null) {
            List<Object> list = new ArrayList<>();
            int n = value != null && value.getClass().isArray() ? Array.getLength(value) : -1;
            for (int i = 0; i < n; i++) {
                list.add(Array.get(value, i));
            }
            if (n < 0) {
                list.add(value);
            }
            c = list;
        }
        for (Object o : c) {
            if (compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Compares loosely: numbers (and numeric text) by value, dates by time, objects by their id; null first. */
    static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof String || b instanceof Date && a instanceof String) {
            String t = (a instanceof String ? a : b).toString().trim();
            try {
                Date d = new java.text.SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
                a = a instanceof String ? d : a;
                b = b instanceof String ? d : b;
            } catch (java.text.ParseException e) {
                // compared as text below
            }
        }
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof BigDecimal && b instanceof String || b instanceof BigDecimal && a instanceof String) {
            try {
                return (a instanceof BigDecimal ? (BigDecimal) a : new BigDecimal(a.toString().trim()))
                        .compareTo(b instanceof BigDecimal ? (BigDecimal) b : new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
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
