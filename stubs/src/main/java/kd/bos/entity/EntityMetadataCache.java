// Stand-in of the host platform: entity types built from metadata.txt / metadata-stubs.txt and the tables' columns.
package kd.bos.entity;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.TextAreaProp;

/*
 * Metadata file format (every metadata.txt and metadata-stubs.txt on the classpath is read):
 *   # comment
 *   entity <entityName> <mainTable>
 *     col <field> <column>            only where the column is not "f" + field
 *     ref <field> <targetEntity>      the column holds the target's id; "<entity>.<entry>" names an entry row
 *     entry <entryName> <entryTable>  entry table: fid = parent id, fentryid = row id, fseq = order
 *     col <entryName>.<field> <column>
 *     ref <entryName>.<field> <targetEntity>
 * Fields come from the table's columns: fid -> id (fentryid -> id, fseq -> seq and fid the parent link
 * in an entry table), other fxxx -> xxx. Types come from the column types; text columns are TextAreaProp.
 */
public class EntityMetadataCache {

    private static Map<String, Def> defs;
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private static class Def {
        String table;
        Map<String, String> cols = new HashMap<>();
        Map<String, String> refs = new HashMap<>();
        Map<String, String> entries = new LinkedHashMap<>();
    }

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            Def def = defs().get(name);
            if (def == null) {
                throw new RuntimeException("entity " + name + " is not in the metadata");
            }
            type = new MainEntityType(name, def.table);
            addColumns(type, def, "");
            for (Map.Entry<String, String> e : def.entries.entrySet()) {
                DynamicObjectType item = new DynamicObjectType(e.getKey(), e.getValue());
                addColumns(item, def, e.getKey() + ".");
                type.getProperties().add(new DynamicProperty(e.getKey(), DynamicObjectCollection.class, null, null, item));
            }
            TYPES.put(name, type);
        }
        return type;
    }

    /** Forgets the types (the database changed). */
    public static synchronized void clear() {
        TYPES.clear();
        defs = null;
    }

    private static void addColumns(DynamicObjectType type, Def def, String prefix) {
        Map<String, String> fieldOf = new HashMap<>();
        for (Map.Entry<String, String> e : def.cols.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getKey().indexOf('.', prefix.length()) < 0) {
                fieldOf.put(e.getValue().toLowerCase(), e.getKey().substring(prefix.length()));
            }
        }
        boolean entry = !prefix.isEmpty();
        int n = DB.query(null, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE UPPER(TABLE_NAME) = UPPER(?) AND TABLE_SCHEMA = SCHEMA() ORDER BY ORDINAL_POSITION", new Object[]{type.getTableName()}, rs -> {
            int count = 0;
            while (rs.next()) {
                count++;
                String col = rs.getString(1).toLowerCase();
                String field = fieldOf.get(col);
                if (field == null) {
                    if (entry && col.equals("fid")) {
                        continue;
                    }
                    field = col.equals(entry ? "fentryid" : "fid") ? "id" : entry && col.equals("fseq") ? "seq"
                            : col.startsWith("f") ? col.substring(1) : col;
                }
                String ref = def.refs.get(prefix + field);
                Class<?> cls = javaType(rs.getString(2));
                DynamicProperty p = ref != null ? new DynamicProperty(field, DynamicObject.class, col, ref, null)
                        : cls == String.class ? new TextAreaProp(field, col, (int) Math.min(Integer.MAX_VALUE, rs.getLong(3)))
                        : new DynamicProperty(field, cls, col, null, null);
                type.getProperties().add(p);
            }
            return count;
        });
        if (n == 0) {
            throw new RuntimeException("table " + type.getTableName() + " of " + type.getName() + " does not exist");
        }
    }

    private static Class<?> javaType(String sqlType) {
        String t = sqlType.toUpperCase();
        return t.matches(".*(CHAR|CLOB).*") ? String.class : t.equals("BIGINT") ? Long.class : t.matches("INTEGER|SMALLINT|TINYINT") ? Integer.class
                : t.matches("NUMERIC|DECIMAL|DECFLOAT|DOUBLE.*|REAL") ? BigDecimal.class : t.matches("DATE|TIMESTAMP.*") ? Date.class
                : t.equals("BOOLEAN") ? Boolean.class : Object.class;
    }

    private static Map<String, Def> defs() {
        if (defs == null) {
            defs = new HashMap<>();
            try {
                for (String name : new String[]{"metadata-stubs.txt", "metadata.txt"}) {
                    for (Enumeration<URL> res = EntityMetadataCache.class.getClassLoader().getResources(name); res.hasMoreElements(); ) {
                        parse(DB.read(res.nextElement()));
                    }
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return defs;
    }

    private static void parse(String text) {
        Def def = null;
        for (String line : text.split("\r?\n")) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            if (w.length < 3) {
                continue;
            } else if (w[0].equals("entity")) {
                def = new Def();
                def.table = w[2];
                defs.putIfAbsent(w[1], def);
            } else {
                (w[0].equals("col") ? def.cols : w[0].equals("ref") ? def.refs : def.entries).put(w[1], w[2]);
            }
        }
    }
}
