package app.property;

/**
 * A typed property that concerns directly with {@link Integer} values.
 */
public abstract class IntegerProperty extends TypedProperty<Integer> {

    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * {@link #setValue(Object, Object)} delegates here with the value
     * of the property as an {@link Integer}.
     */
    public abstract void setIntValue(Object obj, int value);

    public final void setIntValue(Object item, Integer value) {
        setIntValue(item, value.intValue());
    }

    @Override
    public void setValue(Object item, Object value) {
        setIntValue(item, (Integer) value);
    }
}
