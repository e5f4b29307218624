package app.property;

/**
 * A named property whose values are of a given type.
 */
public abstract class TypedProperty<T> {

    public final String name;
    public final Class<T> valueType;

    /**
     * Base constructor, concerning the type of the values and the name of
     * the property.
     */
    public TypedProperty(Class<T> valueType, String name) {
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * Return the value of the named property from the given item.
     */
    public abstract Object getValue(Object item);

    /**
     * Set a value to the named property of the given item.
     * This method is not type safe.
     */
    public abstract void setValue(Object item, Object value);

    /**
     * Return the name of this property.
     */
    public String getName() {
        return name;
    }
}
