/*
 * A Dagger 1 module adapter for AccountTestModule. It declares member injection for three classes,
 * and turns every type-to-instance pair stored by bind() into one singleton binding that always
 * returns that same instance.
 */
package co.selrania.android.medi.tv;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Map;

/**
 * The module adapter of {@link AccountTestModule}, in the form of the app's: one singleton binding per
 * instance the test bound.
 */
public final class AccountTestModule$$ModuleAdapter extends ModuleAdapter<AccountTestModule> {
  /**
   * Dagger's members/ key form, requesting field injection into these three classes.
   */
  private static final String[] INJECTS = {
      "members/co.selrania.android.medi.tv.model.provider.FavoritesProvider",
      "members/co.selrania.android.medi.tv.model.provider.HistoryProvider",
      "members/co.selrania.android.medi.tv.releases.ExtraAppConfigManager",
  };

  public AccountTestModule$$ModuleAdapter() {
    // Dagger 1's argument order is: module class, injects, static injections, overrides, includes,
    // complete, library. So this adapter is incomplete and a library, as the module's annotation
    // says.
    super(AccountTestModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
  }

  @Override public void getBindings(BindingsGroup map, AccountTestModule module) {
    // The key is the class name, which is Dagger's key for an unqualified class type. Because
    // instances is a map, binding a type twice keeps only the last instance.
    for (Map.Entry<String, Object> entry : module.instances.entrySet()) {
      map.contributeProvidesBinding(entry.getKey(), new InstanceBinding(entry.getKey(), entry.getValue()));
    }
  }

  static final class InstanceBinding extends ProvidesBinding<Object> {
    private final Object instance;

    InstanceBinding(String key, Object instance) {
      // Marked as a singleton and credited to a method named "bind". setLibrary keeps graph
      // validation from flagging it when no injection point uses it.
      super(key, true, AccountTestModule.class.getName(), "bind");
      this.instance = instance;
      setLibrary(true);
    }

    /**
     * Has no dependencies, so there is nothing to attach before the first get.
     */
    @Override public Object get() {
      return instance;
    }
  }
}
