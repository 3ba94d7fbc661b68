// Stand-in of the host platform: a text property whose maximum length is its column's length.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextAreaProp extends DynamicProperty {

    private final int maxLenth;

    public TextAreaProp(String name, String column, int maxLenth) {
        super(name, String.class, column, null, null);
        this.maxLenth = maxLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }
}
