// Stand-in for com.branovex.android.adverts.Adverts (the registry of ad plugins; none is registered here): only the members that the first-commit files call.
package com.branovex.android.adverts;

import java.util.ArrayList;
import java.util.List;

public final class Adverts {
    private static final List<AdProvider> providers = new ArrayList<>();

    private Adverts() {
    }

    public static void register(AdProvider provider) {
        providers.add(provider);
    }

    public static List<AdProvider> getProviders() {
        return providers;
    }
}
