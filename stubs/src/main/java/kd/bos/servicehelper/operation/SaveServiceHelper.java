// Stand-in of the host platform: saves entity objects (insert or update, entry rows too).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        EntityStore.save(objects);
        return objects;
    }
}
