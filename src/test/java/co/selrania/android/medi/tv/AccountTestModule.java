package co.selrania.android.medi.tv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bindings that the TV providers inject, in place of the app's DataModelProvider (left out of the
 * build with the app): each key, as Dagger names it, to the instance a test builds as
 * DataModelProvider builds it.
 */
@dagger.Module(injects = {}, library = true, complete = false)
public class AccountTestModule {
    final Map<String, Object> instances = new LinkedHashMap<>();

    public <T> AccountTestModule bind(Class<T> type, T instance) {
        instances.put(type.getName(), instance);
        return this;
    }
}
