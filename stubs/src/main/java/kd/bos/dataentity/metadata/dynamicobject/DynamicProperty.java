// Stand-in of the host platform: a property of an entity type (a column, a reference or an entry).
package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in internals: getColumn, getRefEntity (target of a reference), getItemType (row type of an entry). */
public class DynamicProperty {

    private final String name;
    private final Class<?> propertyType;
    private final String column;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, Class<?> propertyType, String column, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.propertyType = propertyType;
        this.column = column;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public String getColumn() {
        return column;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return name;
    }
}
