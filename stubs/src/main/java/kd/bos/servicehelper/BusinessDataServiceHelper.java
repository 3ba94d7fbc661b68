// Stand-in of the host platform: creates and loads full entity objects (entries too; references lazily).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** A new object of the entity, id 0, entries empty. */
    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        o.set("id", 0L);
        return o;
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return EntityStore.load(type, ids).toArray(new DynamicObject[0]);
    }

    /** Every property is loaded whatever selectProperties names. */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return EntityStore.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object id, String entity) {
        List<DynamicObject> list = EntityStore.load(EntityMetadataCache.getDataEntityType(entity), new Object[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object id, String entity) {
        return loadSingle(id, entity);
    }
}
