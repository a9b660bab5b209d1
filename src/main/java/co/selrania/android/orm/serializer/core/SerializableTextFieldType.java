package co.selrania.android.orm.serializer.core;

/**
 * Stores fields of the types it accepts as TEXT. The ORM asks canSerialize with a field's declared
 * type, and never passes null to serialize or deserialize: a null field is stored as NULL.
 */
public abstract class SerializableTextFieldType<T> {
    public abstract T deserialize(String serialized);

    public abstract String serialize(Object value);

    public abstract boolean canSerialize(Class<?> type);
}
