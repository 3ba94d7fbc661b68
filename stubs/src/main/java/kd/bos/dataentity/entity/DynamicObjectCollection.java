// Stand-in of the host platform: a list of entity objects (entry rows of a parent, or query rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final transient DynamicObjectType itemType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    /** Adds a new row of the item type, its id 0. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        row.parent = parent;
        add(row);
        return row;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }
}
