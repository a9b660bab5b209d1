package co.selrania.android.serviceprovider.core;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Service locator: the application registers one implementation per service type at start, and
 * every part of the app looks it up by that type.
 */
public final class ServiceProvider {

    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    private ServiceProvider() {
    }

    public static synchronized <T> void register(@NonNull Class<T> type, @NonNull T service) {
        sServices.put(type, service);
    }

    /**
     * @throws IllegalStateException when nothing was registered for the type
     */
    @NonNull
    public static synchronized <T> T get(@NonNull Class<T> type) {
        Object service = sServices.get(type);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return type.cast(service);
    }
}
