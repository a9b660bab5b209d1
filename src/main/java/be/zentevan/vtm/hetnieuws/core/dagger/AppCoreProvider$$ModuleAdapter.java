/*
 * Connects each provider method of AppCoreProvider to a string key in the injection graph, so the
 * graph can find and call it by key. getBindings gives one binding object per key to the
 * BindingsGroup, and each binding holds the module instance and forwards get to the matching
 * provide method. A binding that needs other objects asks the Linker for them in attach, reports
 * them in getDependencies and reads them in get, so attach must run before get. Every Retrofit
 * binding depends on the OkHttpClient and Gson bindings, and the NavigationManager binding depends
 * on the ModuleManager and Navigator bindings.
 */
package be.zentevan.vtm.hetnieuws.core.dagger;

import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.core.navigation.NavigationManager;
import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.navigation.Navigator;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Registers the bindings provided by {@link AppCoreProvider}.
 */
@SuppressWarnings("ALL")
public final class AppCoreProvider$$ModuleAdapter extends ModuleAdapter<AppCoreProvider> {
  /**
   * Keys with the "members/" prefix name the types whose members this module may inject, the same
   * two types as the module's injects list.
   */
  private static final String[] INJECTS = { "members/co.selrania.android.core.navigation.NavigationManager", "members/co.selrania.android.core.modules.ModuleManager", };
  /**
   * Both arrays are empty because the module requests no static injection and includes no other
   * modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public AppCoreProvider$$ModuleAdapter() {
    // The arguments are, in order: the module class, the injectable keys, static injections,
    // overrides false (these bindings do not replace existing ones), includes, complete false
    // (keys this module cannot satisfy may come from other modules), and library true (unused
    // bindings are not reported).
    super(AppCoreProvider.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, AppCoreProvider module) {
    map.contributeProvidesBinding("co.selrania.android.core.modules.ModuleManager", new ProvideModuleManagerProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.core.apps.AppModuleManager", new ProvideAppModuleManagerProvidesAdapter(module));
    map.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideOkHttpClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidePicassoProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.gson.Gson", new ProvidesGsonProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit2.Retrofit", new ProvideVtmRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=nieuws)/retrofit2.Retrofit", new ProvideVtmNieuwsRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=zenderapp)/retrofit2.Retrofit", new ProvideZenderappRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=medialaan)/retrofit2.Retrofit", new ProvideMedialaanRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=epg)/retrofit2.Retrofit", new ProvideEpgRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=stream-live.medialaan)/retrofit2.Retrofit", new ProvideProxyRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=favorites.medialaan)/retrofit2.Retrofit", new ProvideFavoritesRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=history.medialaan)/retrofit2.Retrofit", new ProvideHistoryRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=releases.medialaan)/retrofit2.Retrofit", new ProvideReleasesRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.core.navigation.NavigationManager", new ProvideNavigationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.navigation.Navigator", new ProvideNavigatorProvidesAdapter(module));
  }

  /**
   * Has no dependencies, so it does not override attach or getDependencies. The super arguments
   * are the key, singleton true, and the module class and method name that identify where the
   * binding comes from. setLibrary(true) stops the graph from reporting the binding when nothing
   * uses it.
   */
  public static final class ProvideNavigatorProvidesAdapter extends ProvidesBinding<Navigator> {
    private final AppCoreProvider module;

    public ProvideNavigatorProvidesAdapter(AppCoreProvider module) {
      super("co.selrania.android.navigation.Navigator", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideNavigator");
      this.module = module;
      setLibrary(true);
    }

    /**
     * Because the binding is marked singleton, the graph keeps the first result instead of calling
     * provideNavigator again.
     */
    @Override public Navigator get() {
      return module.provideNavigator();
    }
  }

  /**
   * Builds NavigationManager from two other bindings of this same module. It can only be used once
   * both of those have been linked.
   */
  public static final class ProvideNavigationManagerProvidesAdapter extends ProvidesBinding<NavigationManager> {
    private final AppCoreProvider module;

    /**
     * These stay null until attach runs. If get is called before that, it fails on the null field.
     */
    private Binding<ModuleManager> moduleManager;
    private Binding<Navigator> navigator;

    public ProvideNavigationManagerProvidesAdapter(AppCoreProvider module) {
      super("co.selrania.android.core.navigation.NavigationManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideNavigationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The requests are made on behalf of AppCoreProvider through this class's loader. They
      // resolve the same keys that getBindings registers for ModuleManager and Navigator.
      moduleManager = (Binding<ModuleManager>) linker.requestBinding("co.selrania.android.core.modules.ModuleManager", AppCoreProvider.class, getClass().getClassLoader());
      navigator = (Binding<Navigator>) linker.requestBinding("co.selrania.android.navigation.Navigator", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting both bindings lets the graph check and link them before this one. The
      // members-injection set stays empty because a provide method injects no fields.
      getBindings.add(moduleManager);
      getBindings.add(navigator);
    }

    @Override public NavigationManager get() {
      // The two singleton bindings supply the same ModuleManager and Navigator instances that
      // other consumers of those keys receive.
      return module.provideNavigationManager(moduleManager.get(), navigator.get());
    }
  }

  /**
   * Serves the releases-qualified Retrofit. This and the other Retrofit adapters in this class
   * differ only in their key and in the provide method they call.
   */
  public static final class ProvideReleasesRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideReleasesRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=releases.medialaan)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideReleasesRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Each Retrofit adapter requests the unqualified OkHttpClient and Gson keys, so all of them
      // share one client and one Gson.
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // The graph links client and gson before this binding, so get can read both.
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      // client.get() is evaluated before gson.get(), and both results pass straight to
      // provideReleasesRetrofit.
      return module.provideReleasesRetrofit(client.get(), gson.get());
    }
  }

  /**
   * Serves the history-qualified Retrofit by calling provideHistoryRetrofit with the shared client
   * and Gson.
   */
  public static final class ProvideHistoryRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideHistoryRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=history.medialaan)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideHistoryRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      // The singleton flag means this runs once, and later lookups of the history key reuse the
      // same Retrofit.
      return module.provideHistoryRetrofit(client.get(), gson.get());
    }
  }

  /**
   * Serves the favorites-qualified Retrofit through provideFavoritesRetrofit.
   */
  public static final class ProvideFavoritesRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideFavoritesRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=favorites.medialaan)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideFavoritesRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideFavoritesRetrofit(client.get(), gson.get());
    }
  }

  /**
   * The key uses the "stream-live" qualifier while the method is provideProxyRetrofit. Lookups go
   * only by the key string, so the two names need not match.
   */
  public static final class ProvideProxyRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideProxyRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=stream-live.medialaan)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideProxyRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideProxyRetrofit(client.get(), gson.get());
    }
  }

  public static final class ProvideEpgRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideEpgRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=epg)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideEpgRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideEpgRetrofit(client.get(), gson.get());
    }
  }

  /**
   * Serves the Retrofit qualified with the plain "medialaan" name, through
   * provideMedialaanRetrofit.
   */
  public static final class ProvideMedialaanRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideMedialaanRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=medialaan)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideMedialaanRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideMedialaanRetrofit(client.get(), gson.get());
    }
  }

  /**
   * Serves the zenderapp-qualified Retrofit through provideZenderappRetrofit.
   */
  public static final class ProvideZenderappRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideZenderappRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=zenderapp)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideZenderappRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideZenderappRetrofit(client.get(), gson.get());
    }
  }

  /**
   * The "nieuws" qualifier in the key maps to provideVtmNieuwsRetrofit.
   */
  public static final class ProvideVtmNieuwsRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideVtmNieuwsRetrofitProvidesAdapter(AppCoreProvider module) {
      super("@javax.inject.Named(value=nieuws)/retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideVtmNieuwsRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideVtmNieuwsRetrofit(client.get(), gson.get());
    }
  }

  public static final class ProvideVtmRetrofitProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AppCoreProvider module;

    private Binding<OkHttpClient> client;
    private Binding<Gson> gson;

    public ProvideVtmRetrofitProvidesAdapter(AppCoreProvider module) {
      super("retrofit2.Retrofit", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideVtmRetrofit");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", AppCoreProvider.class, getClass().getClassLoader());
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(gson);
    }

    @Override public Retrofit get() {
      return module.provideVtmRetrofit(client.get(), gson.get());
    }
  }

  /**
   * Has no dependencies of its own. Its key is the one every Retrofit adapter requests in attach.
   */
  public static final class ProvidesGsonProvidesAdapter extends ProvidesBinding<Gson> {
    private final AppCoreProvider module;

    public ProvidesGsonProvidesAdapter(AppCoreProvider module) {
      super("com.google.gson.Gson", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "providesGson");
      this.module = module;
      setLibrary(true);
    }

    @Override public Gson get() {
      return module.providesGson();
    }
  }

  /**
   * Has no dependencies because providePicasso builds its own HTTP client and does not request the
   * OkHttpClient binding.
   */
  public static final class ProvidePicassoProvidesAdapter extends ProvidesBinding<Picasso> {
    private final AppCoreProvider module;

    public ProvidePicassoProvidesAdapter(AppCoreProvider module) {
      super("com.squareup.picasso.Picasso", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "providePicasso");
      this.module = module;
      setLibrary(true);
    }

    @Override public Picasso get() {
      return module.providePicasso();
    }
  }

  /**
   * Backs the okhttp3.OkHttpClient key that every Retrofit adapter requests. Because it is a
   * singleton, they all receive the same client.
   */
  public static final class ProvideOkHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> {
    private final AppCoreProvider module;

    public ProvideOkHttpClientProvidesAdapter(AppCoreProvider module) {
      super("okhttp3.OkHttpClient", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideOkHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override public OkHttpClient get() {
      return module.provideOkHttpClient();
    }
  }

  /**
   * Wraps the ModuleManager binding. The AppModuleManager it produces always holds the same
   * singleton ModuleManager that NavigationManager gets.
   */
  public static final class ProvideAppModuleManagerProvidesAdapter extends ProvidesBinding<AppModuleManager> {
    private final AppCoreProvider module;

    private Binding<ModuleManager> moduleManager;

    public ProvideAppModuleManagerProvidesAdapter(AppCoreProvider module) {
      super("co.selrania.android.medi.core.apps.AppModuleManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideAppModuleManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Requests the same ModuleManager key as the NavigationManager adapter.
      moduleManager = (Binding<ModuleManager>) linker.requestBinding("co.selrania.android.core.modules.ModuleManager", AppCoreProvider.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(moduleManager);
    }

    @Override public AppModuleManager get() {
      return module.provideAppModuleManager(moduleManager.get());
    }
  }

  /**
   * Has no dependencies and backs the ModuleManager key that two other adapters here request.
   */
  public static final class ProvideModuleManagerProvidesAdapter extends ProvidesBinding<ModuleManager> {
    private final AppCoreProvider module;

    public ProvideModuleManagerProvidesAdapter(AppCoreProvider module) {
      super("co.selrania.android.core.modules.ModuleManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider", "provideModuleManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public ModuleManager get() {
      return module.provideModuleManager();
    }
  }
}
