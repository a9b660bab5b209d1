// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): extensions registered by name, which an ad context
// loads (instantiates) by that name.
package tv.freewheel.extension;

import java.util.HashMap;
import java.util.Map;

public final class ExtensionManager {
    private static final Map<String, Class<?>> EXTENSIONS = new HashMap<String, Class<?>>();

    private ExtensionManager() {
    }

    public static synchronized void registerExtension(String name, Class<?> extension) {
        EXTENSIONS.put(name, extension);
    }

    public static synchronized Class<?> getExtension(String name) {
        return EXTENSIONS.get(name);
    }
}
