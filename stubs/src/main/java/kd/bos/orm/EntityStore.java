// Stand-in of the host platform: the shared ORM of the stand-in (load, save, delete and query entities on H2).
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Filters run in Java over the loaded objects; one entry at most takes part in a query. */
public class EntityStore {

    /** Loads full objects (entries too): all of them when ids is null, else those ids in their order. */
    public static List<DynamicObject> load(DynamicObjectType type, Object[] ids) {
        List<DynamicObject> list = new ArrayList<>();
        String sql = "SELECT * FROM " + type.getTableName();
        for (Object id : ids == null ? new Object[]{null} : ids) {
            for (Row r : rows(ids == null ? sql + " ORDER BY fid" : sql + " WHERE fid = ?", ids == null ? null : new Object[]{id})) {
                DynamicObject o = new DynamicObject(type);
                read(o, r);
                for (DynamicProperty p : type.getProperties()) {
                    if (p.getItemType() != null) {
                        DynamicObjectType et = p.getItemType();
                        DynamicObjectCollection coll = o.getDynamicObjectCollection(p.getName());
                        String order = et.getProperty("seq") != null ? " ORDER BY fseq, fentryid" : " ORDER BY fentryid";
                        for (Row er : rows("SELECT * FROM " + et.getTableName() + " WHERE fid = ?" + order, new Object[]{o.getPkValue()})) {
                            read(coll.addNew(), er);
                        }
                    }
                }
                list.add(o);
            }
        }
        return list;
    }

    /** Objects matching all filters; with an entry filtered, an object matches when one of its rows does. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String entry = entryOf(type, Collections.<String>emptyList(), filters);
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject o : load(type, null)) {
            for (DynamicObject row : rowsOf(o, entry)) {
                if (matches(type, o, row, filters)) {
                    list.add(o);
                    break;
                }
            }
        }
        return list;
    }

    /** A referenced object by id; target "entity.entry" names an entry row (returned with its parent). */
    public static DynamicObject loadRef(String target, Object id) {
        int dot = target.indexOf('.');
        MainEntityType type = EntityMetadataCache.getDataEntityType(dot < 0 ? target : target.substring(0, dot));
        if (dot < 0) {
            List<DynamicObject> list = load(type, new Object[]{id});
            return list.isEmpty() ? null : list.get(0);
        }
        String entry = target.substring(dot + 1);
        DataSet ds = DB.queryDataSet("ref", null, "SELECT fid FROM " + type.getProperty(entry).getItemType().getTableName()
                + " WHERE fentryid = ?", new Object[]{id});
        if (!ds.hasNext()) {
            return null;
        }
        for (DynamicObject parent : load(type, new Object[]{ds.next().get("fid")})) {
            for (DynamicObject row : parent.getDynamicObjectCollection(entry)) {
                if (String.valueOf(row.getPkValue()).equals(String.valueOf(id))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Inserts (id 0, null or not stored) or updates each object; entry rows are replaced. */
    public static void save(DynamicObject[] objects) {
        try (TXHandle h = TX.required()) {
            try {
                for (DynamicObject o : objects) {
                    DynamicObjectType type = o.getDynamicObjectType();
                    Object id = o.getPkValue();
                    boolean insert = isEmptyId(id) || rows("SELECT fid FROM " + type.getTableName() + " WHERE fid = ?", new Object[]{id}).isEmpty();
                    if (isEmptyId(id)) {
                        id = DB.genLongId(type.getTableName());
                        o.set("id", id);
                    }
                    write(type, o, insert, null);
                    for (DynamicProperty p : type.getProperties()) {
                        if (p.getItemType() != null) {
                            DB.update(null, "DELETE FROM " + p.getItemType().getTableName() + " WHERE fid = ?", new Object[]{id});
                            int seq = 0;
                            for (DynamicObject row : o.getDynamicObjectCollection(p.getName())) {
                                if (isEmptyId(row.getPkValue())) {
                                    row.set("id", DB.genLongId(p.getItemType().getTableName()));
                                }
                                if (p.getItemType().getProperty("seq") != null) {
                                    row.set("seq", ++seq);
                                }
                                write(p.getItemType(), row, true, id);
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /** Deletes the matching objects with their entry rows; returns how many objects. */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> list = load(entity, filters);
        try (TXHandle h = TX.required()) {
            try {
                for (DynamicObject o : list) {
                    for (DynamicProperty p : o.getDynamicObjectType().getProperties()) {
                        if (p.getItemType() != null) {
                            DB.update(null, "DELETE FROM " + p.getItemType().getTableName() + " WHERE fid = ?", new Object[]{o.getPkValue()});
                        }
                    }
                    DB.update(null, "DELETE FROM " + o.getDynamicObjectType().getTableName() + " WHERE fid = ?", new Object[]{o.getPkValue()});
                }
            } catch (RuntimeException e) {
                h.markRollback();
                throw e;
            }
        }
        return list.size();
    }

    /** Flat rows keyed by the select text (or alias), one per entry row when an entry field is selected or filtered. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String s : select.split(",")) {
            if (!s.trim().isEmpty()) {
                String[] pa = s.trim().split("(?i)\\s+as\\s+");
                String path = own(type, pa[0].trim());
                items.add(new String[]{path, pa.length > 1 ? pa[1].trim() : path});
                paths.add(path);
            }
        }
        String entry = entryOf(type, paths, filters);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject o : load(type, null)) {
            for (DynamicObject row : rowsOf(o, entry)) {
                if (matches(type, o, row, filters)) {
                    DynamicObject r = new DynamicObject();
                    for (String[] item : items) {
                        r.set(item[1], value(type, o, row, item[0]));
                    }
                    result.add(r);
                }
            }
        }
        return result;
    }

    private static boolean matches(MainEntityType type, DynamicObject o, DynamicObject row, QFilter[] filters) {
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null && !f.__test(path -> value(type, o, row, path))) {
                return false;
            }
        }
        return true;
    }

    /** The value at a path: a field, "ref.field", "entry.field" (of the current entry row), ...; a reference gives its id. */
    private static Object value(MainEntityType type, DynamicObject o, DynamicObject row, String path) {
        String[] segs = own(type, path).split("\\.");
        DynamicObject cur = o;
        int i = 0;
        DynamicProperty first = type.getProperty(segs[0]);
        if (segs.length > 1 && first != null && first.getItemType() != null) {
            cur = row;
            i = 1;
        }
        for (; cur != null; i++) {
            DynamicProperty p = cur.getDynamicObjectType().getProperty(segs[i]);
            if (p == null) {
                throw new RuntimeException(type.getName() + " has no field " + path);
            }
            if (i == segs.length - 1) {
                Object v = cur.getValues().get(p.getName());
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            cur = cur.getDynamicObject(p.getName());
        }
        return null;
    }

    private static String own(MainEntityType type, String path) {
        return path.startsWith(type.getName() + ".") ? path.substring(type.getName().length() + 1) : path;
    }

    private static String entryOf(MainEntityType type, List<String> paths, QFilter[] filters) {
        List<String> all = new ArrayList<>(paths);
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                all.addAll(f.__properties());
            }
        }
        for (String path : all) {
            String[] segs = own(type, path).split("\\.");
            DynamicProperty p = type.getProperty(segs[0]);
            if (segs.length > 1 && p != null && p.getItemType() != null) {
                return p.getName();
            }
        }
        return null;
    }

    private static List<DynamicObject> rowsOf(DynamicObject o, String entry) {
        List<DynamicObject> rows = entry == null ? null : o.getDynamicObjectCollection(entry);
        return rows == null || rows.isEmpty() ? Arrays.asList((DynamicObject) null) : rows;
    }

    private static void read(DynamicObject o, Row r) {
        for (DynamicProperty p : o.getDynamicObjectType().getProperties()) {
            if (p.getItemType() == null) {
                Object v = r.get(p.getColumn());
                Class<?> c = p.getPropertyType();
                if (v == null || p.getRefEntity() != null) {
                    v = v == null ? DynamicObject.defaultValue(p) : v;
                } else if (c == Long.class) {
                    v = ((Number) v).longValue();
                } else if (c == Integer.class) {
                    v = ((Number) v).intValue();
                } else if (c == BigDecimal.class && !(v instanceof BigDecimal)) {
                    v = new BigDecimal(v.toString());
                } else if (c == String.class) {
                    v = v.toString();
                }
                o.getValues().put(p.getName(), v);
            }
        }
    }

    private static void write(DynamicObjectType type, DynamicObject o, boolean insert, Object parentId) {
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (DynamicProperty p : type.getProperties()) {
            if (p.getItemType() == null && !p.getName().equals("id")) {
                Object v = o.getValues().get(p.getName());
                cols.add(p.getColumn());
                vals.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        String pk = type.getProperty("id").getColumn();
        vals.add(o.getPkValue());
        if (insert) {
            cols.add(pk);
            if (parentId != null) {
                cols.add("fid");
                vals.add(parentId);
            }
            DB.update(null, "INSERT INTO " + type.getTableName() + " (" + String.join(", ", cols) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", vals.toArray());
        } else {
            DB.update(null, "UPDATE " + type.getTableName() + " SET " + String.join(" = ?, ", cols) + " = ? WHERE " + pk + " = ?", vals.toArray());
        }
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "0".equals(id.toString()) || id.toString().trim().isEmpty();
    }

    private static List<Row> rows(String sql, Object[] params) {
        List<Row> list = new ArrayList<>();
        for (Row r : DB.queryDataSet("orm", null, sql, params)) {
            list.add(r);
        }
        return list;
    }
}
