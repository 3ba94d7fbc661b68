// Stand-in of the host platform: an entity object (typed) or a flat query row (untyped), a map of values.
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.EntityStore;

/** A reference holds the target's id until getDynamicObject loads it. Stand-in internal: getValues(). */
@JsonSerialize(using = DynamicObject.Json.class)
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    DynamicObject parent;

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (DynamicProperty p : type.getProperties()) {
                if (p.getItemType() == null) {
                    values.put(p.getName(), defaultValue(p));
                }
            }
        }
    }

    /** The value a property has when unset or null in the database. */
    public static Object defaultValue(DynamicProperty p) {
        Class<?> c = p.getPropertyType();
        return c == Long.class ? (Object) 0L : c == Integer.class ? (Object) 0 : c == BigDecimal.class ? BigDecimal.ZERO
                : c == Boolean.class ? Boolean.FALSE : null;
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = type == null ? null : type.getProperty(name);
        if (type != null && p == null) {
            throw new RuntimeException(type.getName() + " has no property " + name);
        }
        return p;
    }

    public Object get(String name) {
        DynamicProperty p = property(name);
        if (p == null) {
            return values.get(name);
        }
        if (p.getItemType() != null) {
            return getDynamicObjectCollection(name);
        }
        return p.getRefEntity() != null ? getDynamicObject(name) : values.get(p.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty p = property(name);
        values.put(p == null ? name : p.getName(), value);
    }

    public DynamicObject getDynamicObject(String name) {
        DynamicProperty p = property(name);
        Object v = values.get(p == null ? name : p.getName());
        if (v instanceof DynamicObject || v == null || p == null || p.getRefEntity() == null) {
            return (DynamicObject) v;
        }
        if ("0".equals(v.toString()) || v.toString().trim().isEmpty()) {
            return null;
        }
        DynamicObject target = EntityStore.loadRef(p.getRefEntity(), v);
        if (target != null) {
            values.put(p.getName(), target);
        }
        return target;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicProperty p = property(name);
        Object v = values.get(p == null ? name : p.getName());
        if (v == null && p != null) {
            v = new DynamicObjectCollection(p.getItemType(), this);
            values.put(p.getName(), v);
        }
        return v == null ? new DynamicObjectCollection() : (DynamicObjectCollection) v;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return getBigDecimal(name).longValue();
    }

    public int getInt(String name) {
        return getBigDecimal(name).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        DynamicProperty p = property(name);
        Object v = p != null && p.getRefEntity() != null ? values.get(p.getName()) : get(name);
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        return v == null || v.toString().trim().isEmpty() ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean containsProperty(String name) {
        return type == null ? values.containsKey(name) : type.getProperty(name) != null;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public Object getPkValue() {
        // This stub always reads the value stored under "id", unlike the platform, which reads the
        // value of the type's primary key property.
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Stand-in internal: the live values (references as ids or loaded objects). */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }

    /** Writes the values; a reference as its id. */
    public static class Json extends JsonSerializer<DynamicObject> {

        @Override
        public void serialize(DynamicObject o, JsonGenerator gen, SerializerProvider sp) throws IOException {
            gen.writeStartObject();
            for (Map.Entry<String, Object> e : o.values.entrySet()) {
                Object v = e.getValue();
                DynamicProperty p = o.type == null ? null : o.type.getProperty(e.getKey());
                sp.defaultSerializeField(e.getKey(), p != null && p.getRefEntity() != null && v instanceof DynamicObject
                        ? ((DynamicObject) v).getPkValue() : v, gen);
            }
            gen.writeEndObject();
        }
    }
}
