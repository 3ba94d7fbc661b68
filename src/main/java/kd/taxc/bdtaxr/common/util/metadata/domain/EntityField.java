package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * The data type of a report cell.
 */
public class EntityField {

    public static final String NUMBER = "number";

    private final String fieldType;

    public EntityField(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isNumber() {
        return NUMBER.equals(fieldType);
    }
}
