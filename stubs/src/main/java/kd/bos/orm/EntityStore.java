// Stand-in of the host platform: the shared ORM of the stand-in (load, save, delete and query entities on H2).
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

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
        for (Object id : ids == null ? new Object[]{null} : ids) {
            for (Row r : rows("SELECT * FROM " + type.getTableName() + (ids == null ? " ORDER BY fid" : " WHERE fid = ?"), ids == null ? null : id)) {
                DynamicObject o = read(new DynamicObject(type), r);
                for (DynamicProperty p : entries(type)) {
                    DynamicObjectCollection coll = o.getDynamicObjectCollection(p.getName());
                    String order = p.getItemType().getProperty("seq") != null ? "fseq, fentryid" : "fentryid";
                    for (Row er : rows("SELECT * FROM " + p.getItemType().getTableName() + " WHERE fid = ? ORDER BY " + order, o.getPkValue())) {
                        read(coll.addNew(), er);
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
        String entry = entryOf(type, new ArrayList<>(), filters);
        return load(type, null).stream().filter(o -> rowsOf(o, entry).stream().anyMatch(row -> matches(type, o, row, filters))).collect(Collectors.toList());
    }

    /** A referenced object by id; target "entity.entry" names an entry row (returned with its parent). */
    public static DynamicObject loadRef(String target, Object id) {
        String[] t = target.split("\\.");
        MainEntityType type = EntityMetadataCache.getDataEntityType(t[0]);
        if (t.length == 1) {
            List<DynamicObject> list = load(type, new Object[]{id});
            return list.isEmpty() ? null : list.get(0);
        }
        for (Row r : rows("SELECT fid FROM " + type.getProperty(t[1]).getItemType().getTableName() + " WHERE fentryid = ?", id)) {
            for (DynamicObject parent : load(type, new Object[]{r.get("fid")})) {
                for (DynamicObject row : parent.getDynamicObjectCollection(t[1])) {
                    if (String.valueOf(row.getPkValue()).equals(String.valueOf(id))) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /** Inserts (id 0, null or not stored) or updates each object; entry rows are replaced. */
    public static void save(DynamicObject[] objects) {
        inTx(() -> {
            for (DynamicObject o : objects) {
                DynamicObjectType type = o.getDynamicObjectType();
                Object id = o.getPkValue();
                boolean insert = isEmptyId(id) || !rows("SELECT fid FROM " + type.getTableName() + " WHERE fid = ?", id).hasNext();
                if (isEmptyId(id)) {
                    o.set("id", id = DB.genLongId(type.getTableName()));
                }
                write(type, o, insert, null);
                for (DynamicProperty p : entries(type)) {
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
        });
    }

    /** Deletes the matching objects with their entry rows; returns how many objects. */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> list = load(entity, filters);
        inTx(() -> {
            for (DynamicObject o : list) {
                for (DynamicProperty p : entries(o.getDynamicObjectType())) {
                    DB.update(null, "DELETE FROM " + p.getItemType().getTableName() + " WHERE fid = ?", new Object[]{o.getPkValue()});
                }
                DB.update(null, "DELETE FROM " + o.getDynamicObjectType().getTableName() + " WHERE fid = ?", new Object[]{o.getPkValue()});
            }
        });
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
                paths.add(own(type, pa[0].trim()));
                items.add(new String[]{paths.get(paths.size() - 1), pa.length > 1 ? pa[1].trim() : paths.get(paths.size() - 1)});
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
        boolean inEntry = segs.length > 1 && entries(type).contains(type.getProperty(segs[0]));
        DynamicObject cur = inEntry ? row : o;
        for (int i = inEntry ? 1 : 0; cur != null; i++) {
            DynamicProperty p = cur.getDynamicObjectType().getProperty(segs[i]);
            if (p == null) {
                throw new RuntimeException(type.getName() + " has no field " + path);
            } else if (i == segs.length - 1) {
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
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                paths.addAll(f.__properties());
            }
        }
        for (String path : paths) {
            String[] segs = own(type, path).split("\\.");
            if (segs.length > 1 && entries(type).contains(type.getProperty(segs[0]))) {
                return segs[0];
            }
        }
        return null;
    }

    private static List<DynamicProperty> entries(DynamicObjectType type) {
        return type.getProperties().stream().filter(p -> p.getItemType() != null).collect(Collectors.toList());
    }

    private static List<DynamicObject> rowsOf(DynamicObject o, String entry) {
        List<DynamicObject> rows = entry == null ? null : o.getDynamicObjectCollection(entry);
        return rows == null || rows.isEmpty() ? Collections.singletonList(null) : rows;
    }

    private static DynamicObject read(DynamicObject o, Row r) {
        for (DynamicProperty p : o.getDynamicObjectType().getProperties()) {
            Object v = p.getItemType() == null ? r.get(p.getColumn()) : null;
            Class<?> c = p.getRefEntity() == null ? p.getPropertyType() : null;
            if (p.getItemType() == null) {
                o.getValues().put(p.getName(), v == null ? DynamicObject.defaultValue(p) : c == Long.class ? (Object) ((Number) v).longValue()
                        : c == Integer.class ? (Object) ((Number) v).intValue() : c == String.class ? v.toString()
                        : c == BigDecimal.class ? new BigDecimal(v.toString()) : v);
            }
        }
        return o;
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

    private static void inTx(Runnable work) {
        try (TXHandle h = TX.required()) {
            try {
                work.run();
            } catch (RuntimeException e) {
                h.markRollback();
                throw e;
            }
        }
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "0".equals(id.toString()) || id.toString().trim().isEmpty();
    }

    private static DataSet rows(String sql, Object param) {
        return DB.queryDataSet("orm", null, sql, param == null ? null : new Object[]{param});
    }
}
