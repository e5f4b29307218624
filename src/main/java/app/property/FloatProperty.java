package app.property;

/**
 * A typed property that concerns directly with {@link Float} values.
 */
public abstract class FloatProperty extends TypedProperty<Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * {@link #setValue(Object, Object)} delegates here with the value
     * of the property as a {@link Float}.
     */
    public abstract void applyFloat(Object item, float value);

    public final void setFloatValue(Object obj, Float value) {
        applyFloat(obj, value);
    }

    @Override
    public void setValue(Object item, Object value) {
        setFloatValue(item, (Float) value);
    }
}
