package co.selrania.android.medi.core.gigya.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A {@link dagger.internal.ModuleAdapter} for {@link MediCoreDaggerModule}: its injects list and
 * flags. The module provides nothing, so it contributes no bindings; GigyaApiManager comes from the
 * graph it is added to.
 */
public final class MediCoreDaggerModule$$ModuleAdapter extends ModuleAdapter<MediCoreDaggerModule> {
  private static final String[] INJECTS = { "members/co.selrania.android.medi.core.gigya.view.GigyaAccountFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public MediCoreDaggerModule$$ModuleAdapter() {
    // Flags in order: overrides false, complete false, library true, matching the module
    // annotation.
    super(MediCoreDaggerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, MediCoreDaggerModule module) {
  }
}
