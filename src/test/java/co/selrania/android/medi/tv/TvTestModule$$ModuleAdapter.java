package co.selrania.android.medi.tv;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Map;

/**
 * The module adapter of {@link TvTestModule}, in the form of the app's: one singleton binding per
 * instance the test bound.
 */
public final class TvTestModule$$ModuleAdapter extends ModuleAdapter<TvTestModule> {
  private static final String[] INJECTS = {
      "members/co.selrania.android.medi.tv.model.provider.FavoritesProvider",
      "members/co.selrania.android.medi.tv.model.provider.HistoryProvider",
      "members/co.selrania.android.medi.tv.releases.ExtraAppConfigManager",
  };

  public TvTestModule$$ModuleAdapter() {
    super(TvTestModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
  }

  @Override public void getBindings(BindingsGroup map, TvTestModule module) {
    for (Map.Entry<String, Object> entry : module.instances.entrySet()) {
      map.contributeProvidesBinding(entry.getKey(), new InstanceBinding(entry.getKey(), entry.getValue()));
    }
  }

  static final class InstanceBinding extends ProvidesBinding<Object> {
    private final Object instance;

    InstanceBinding(String key, Object instance) {
      super(key, true, TvTestModule.class.getName(), "bind");
      this.instance = instance;
      setLibrary(true);
    }

    @Override public Object get() {
      return instance;
    }
  }
}
